// Stand-in for the host's response object; this code only passes it on.
package com.hcl.voltmx.middleware.controller;

public class DataControllerResponse {
}
