/*
 * Checks whether the caller may use a service: the token comes from the user_token header, the
 * service name from the foundrySerivceName entry of the parameter map, and the groups from the
 * decoded token. hasPermission decides, and its verdict is returned with a message on the result.
 */
package com.et.ae.tokenUtilV2;

import com.et.ae.ValidateJwtTokenPermissionsV4;
import com.et.ae.tokenUtil.UserTokenDecoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;

public class ValidateUserPermissionsV4 implements DataPreProcessor2 {

	public boolean execute(HashMap parameterMap, DataControllerRequest request, DataControllerResponse response,
			Result result) throws Exception {
		
		String jwtToken=request.getHeader("user_token");

		String foundryServiceName=(String) parameterMap.get("foundrySerivceName");
		
		JsonNode userTokenData = UserTokenDecoder.getTokenDetails(jwtToken);
    	// When the decoded token has no groups field, Jackson's get returns null and that null is
    	// passed to hasPermission.
    	JsonNode userGroupsNode = userTokenData.get("groups");
		
		
		Boolean valid = ValidateJwtTokenPermissionsV4.hasPermission(jwtToken, foundryServiceName, userGroupsNode);

		if (valid) {
			result.addParam("message", "User has permissions to add fleet");
			valid = true;
		} else {
			result.addParam("message", "User don't have permissions");
			valid = false;
		}

		return valid;
	}

}
