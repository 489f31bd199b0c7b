package com.et.ae.preprocesser;

import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;

public class ValidateTokenPermissionsPreProcesser implements DataPreProcessor2 {

	public boolean execute(HashMap parameterMap, DataControllerRequest request, DataControllerResponse response,
			Result result) throws Exception {

		throw new Error("Unresolved compilation problem: \n\tThe method checkPermissions(String) in the type ValidateJwtTokenPermissionsV4 is not applicable for the arguments (String, String, String)\n");
	}

}
