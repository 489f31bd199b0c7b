/*
 * Pre-processor that hands every call to a fresh ValidateUserPermissionsV4, so the permission
 * check, the message put on the result and the returned verdict are all decided there.
 */
package com.et.ae.preprocesser;

import com.et.ae.tokenUtilV2.ValidateUserPermissionsV4;
import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;

public class ValidateTokenPermissionsPreProcesser implements DataPreProcessor2 {

	public boolean execute(HashMap parameterMap, DataControllerRequest request, DataControllerResponse response,
			Result result) throws Exception {

		return new ValidateUserPermissionsV4().execute(parameterMap, request, response, result);
	}

}
