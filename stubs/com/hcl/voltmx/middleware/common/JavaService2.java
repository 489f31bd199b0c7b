// Stand-in for the host's Java service contract: the host creates the class and calls invoke per request.
package com.hcl.voltmx.middleware.common;

import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;

public interface JavaService2 {

    Object invoke(String methodID, Object[] objectArray, DataControllerRequest request,
            DataControllerResponse response) throws Exception;
}
