/*
 * Answers a module request by reading two server properties and returning them as the "appKey" and
 * "appSecret" result parameters. This happens only when moduleName equals "GetAppKeyAndAppSecert",
 * ignoring case; any other value gives an empty Result.
 */
package com.et.ae;

import com.hcl.voltmx.middleware.api.ConfigurableParametersHelper;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.common.JavaService2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

public class GetAppKeyAndAppSecert implements JavaService2{

	@Override
	public Object invoke(String methodID, Object[] objectArray, DataControllerRequest request,
			DataControllerResponse response) throws Exception {
		
		String moduleName = request.getParameter("moduleName");
		Result result = new Result();
		
		// The request must carry moduleName, because the comparison is called on that value.
		if (moduleName.equalsIgnoreCase("GetAppKeyAndAppSecert")){
			ServicesManager sm = request.getServicesManager();
			ConfigurableParametersHelper paramHelper = sm.getConfigurableParametersHelper();
			String appKey = paramHelper.getServerProperty("ALWATANEYA_DEV_APP_KEY");
			String appSecret = paramHelper.getServerProperty("ALWATANEYA_DEV_APP_SECRET");
			result.addParam("appKey",appKey);
			result.addParam("appSecret",appSecret);
		}
		return result;
	}

}
