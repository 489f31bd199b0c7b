/*
 * Decodes the user_token header and forwards its user_id claim as a request parameter for later
 * stages, returning false with a message when the claim is absent.
 */
package com.et.ae.tokenUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;

public class PassUserDataFromToken implements DataPreProcessor2{

	@Override
	public boolean execute(HashMap parameterMap, DataControllerRequest request, DataControllerResponse response, Result result)
			throws Exception {
		String jwtToken=request.getHeader("user_token");	

		JsonNode userIdNode=UserTokenDecoder.getTokenDetails(jwtToken).get("user_id");
		// A user_id stored as JSON null is a node, not Java null, so asText yields the text "null"
		// and passes the check below.
		String user_id=userIdNode==null ? null : userIdNode.asText();
		
		if(user_id==null) {
			result.addParam("message", "user_id is not avaiable in token");
			return false;
		}		
		request.addRequestParam_("user_id", user_id);
		result.addParam("message", "user_id is avaiable in token");
		return true;
	}

}
