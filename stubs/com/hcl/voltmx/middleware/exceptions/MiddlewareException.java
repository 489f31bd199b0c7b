// Stand-in for the host's checked exception from its service calls.
package com.hcl.voltmx.middleware.exceptions;

public class MiddlewareException extends Exception {
}
