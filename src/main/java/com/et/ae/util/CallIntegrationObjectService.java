/*
 * Handles a middleware Java service call: for the module name "TestArray" it parses the
 * file_details request parameter as JSON, echoes its raw text, element count and re-serialized
 * form into the result, then builds an object-service invoker for the create operation of
 * activity_logs on service SQLServer with a fixed payload and returns that invoker's result
 * instead. The static getServiceInvoker helper builds operation data from service, object and
 * operation IDs, then an invoker carrying the request, its headers, the JSON payload and OData
 * parameters; DataBaseLogsV3 reuses it for its log writes.
 */
package com.et.ae.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.api.ObjectServiceInvoker;
import com.hcl.voltmx.middleware.api.ObjectServiceInvokerBuilder;
import com.hcl.voltmx.middleware.api.OperationData;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.common.JavaService2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;
import com.hcl.voltmx.middleware.exceptions.MiddlewareException;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class CallIntegrationObjectService implements JavaService2 {

    @Override
    @SuppressWarnings("Duplicates")
    public Object invoke(String methodID, Object[] objectArray, DataControllerRequest request,
                         DataControllerResponse response) throws Exception {

        // Stays null when building the invoker throws, which selects the fallback return below.
        ObjectServiceInvoker invokerSQL = null;
        Result result = new Result();

        String moduleName = request.getParameter("moduleName");

        // A missing or any other module name returns this call's empty result.
        if ("TestArray".equalsIgnoreCase(moduleName)) {
            String file_details = request.getParameter("file_details");

            ObjectMapper objectMapper = new ObjectMapper();
            // Malformed JSON makes readTree throw, and nothing in this method catches it, so
            // invoke ends with that exception.
            JsonNode jsonNode = objectMapper.readTree(file_details);
            result.addParam("file_details_type",file_details);
            // size() counts array elements or object fields, e.g. [{"a":1},{"b":2}] gives "2",
            // while a plain scalar gives "0".
            result.addParam("file_details_size",String.valueOf(jsonNode.size()));
            // toString re-serializes the tree in compact form, so whitespace from the input text
            // is dropped.
            result.addParam("file_details",jsonNode.toString());

            // The services manager comes from the request and is needed by getServiceInvoker for
            // both of its builders.
            ServicesManager servicesManager = request.getServicesManager();
            JsonObject payload = new JsonObject();
            payload.addProperty("component", "from java");
            try {
                // No HTTP response and no OData parameters are passed.
                invokerSQL = getServiceInvoker(request, null, servicesManager, "SQLServer", "activity_logs", "create",
                        payload, null);
            } catch (Exception e) {
                result.addParam("mess1", e.toString());
                result.addParam("mess2", "Error in line 58");
            }
            // If building the invoker failed above, this call's result with the error params is
            // returned.
            Result result1 = invokerSQL == null ? result : invokerSQL.invokeServiceAndGetResult();
            // Printed to standard output only; the returned result is not changed.
            System.out.println("result1 : " + result1);
            return result1;
        }


        return result;
    }

    @SuppressWarnings("Duplicates")
    public static ObjectServiceInvoker getServiceInvoker(DataControllerRequest request, HttpServletResponse response,
                                                         ServicesManager servicesManager, String serviceId, String objectId, String operation,
                                                         JsonObject payload, Map<String, String> oDataParam) throws MiddlewareException {
        // Names the target as service, object and operation, e.g. SQLServer, activity_logs,
        // create.
        OperationData operationData = servicesManager.getOperationDataBuilder().withServiceId(serviceId)
                .withObjectId(objectId).withOperationId(operation).build();
        ObjectServiceInvokerBuilder objectServiceRequestBuilder = servicesManager
                .getObjectServiceInvokerBuilder(operationData);
        // The caller's request and its full header map are passed on to the nested call.
        objectServiceRequestBuilder.withDCRRequest(request);
        objectServiceRequestBuilder.withHeaders(request.getHeaderMap());
        objectServiceRequestBuilder.withPayload(payload);
        objectServiceRequestBuilder.withODataParam(oDataParam);
        // Only builds the invoker; the service runs when the caller calls
        // invokeServiceAndGetResult on it.
        return objectServiceRequestBuilder.buildObjectService();
    }
}
