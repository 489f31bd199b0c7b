// Stand-in for a built call to one operation of an object service (see ServicesManager).
package com.hcl.voltmx.middleware.api;

import com.hcl.voltmx.middleware.dataobject.Result;
import com.hcl.voltmx.middleware.exceptions.MiddlewareException;

public interface ObjectServiceInvoker {

    Result invokeServiceAndGetResult() throws MiddlewareException;
}
