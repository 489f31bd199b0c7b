// Stand-in for the host's preprocessor contract: false stops the request before the service runs.
package com.hcl.voltmx.middleware.common;

import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;

public interface DataPreProcessor2 {

    boolean execute(HashMap parameterMap, DataControllerRequest request, DataControllerResponse response,
            Result result) throws Exception;
}
