/*
 * Forwards a config lookup to the "config-decrypt" operation of the "ms_config" integration
 * service and returns that service's Result unchanged. The inputs combine the request's config_key
 * with two server properties, and the request's user_token is sent as a header.
 */
package com.et.ae;

import com.hcl.voltmx.middleware.api.ConfigurableParametersHelper;
import com.hcl.voltmx.middleware.api.OperationData;
import com.hcl.voltmx.middleware.api.ServiceRequest;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.common.JavaService2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;
import java.util.Map;

public class InvokeIntegrationService implements JavaService2 {
    @Override
    public Object invoke(String methodID, Object[] objectArray, DataControllerRequest request,
            DataControllerResponse response) throws Exception {
        Result result = new Result();

        ServicesManager servicesManager = request.getServicesManager();
        ConfigurableParametersHelper paramHelper = servicesManager.getConfigurableParametersHelper();

        try {
            String app_key = paramHelper.getServerProperty("ALWATANEYA_DEV_APP_KEY");
            String app_secret = paramHelper.getServerProperty("ALWATANEYA_DEV_APP_SECRET");
            String config_key = request.getParameter("config_key");
            String user_token = request.getParameter("user_token");
            // The operation is identified by service id and operation id. The same ServicesManager
            // then builds the request from it, attaching inputs and headers as separate maps.
            OperationData serviceData = request.getServicesManager().getOperationDataBuilder().withServiceId("ms_config")
                    .withOperationId("config-decrypt").build();
            Map<String, Object> payload = new HashMap<>();
            payload.put("config_key", config_key);
            payload.put("app_key", app_key);
            payload.put("app_secret", app_secret);
            Map<String, Object> headerPayload = new HashMap<>();
            headerPayload.put("user_token", user_token);
            // Only the input names are printed, not their values.
            System.out.println("employeeInputs::: "+payload.keySet());
            ServiceRequest configDecryptServiceRequest = servicesManager.getRequestBuilder(serviceData)
                    .withInputs(payload)
                    .withHeaders(headerPayload)
                    .build();
            // The service's Result replaces the empty one created at the start, so the caller gets
            // whatever the operation returned.
            result = configDecryptServiceRequest.invokeServiceAndGetResult();

        }catch (Exception e){
            // a failed lookup or call fails the service, so the caller sees it
            throw e;
        }


        return result;
    }
}
