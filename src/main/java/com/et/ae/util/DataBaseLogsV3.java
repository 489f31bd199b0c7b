/*
 * Saves activity-log, error-log, object-image and seller-contract records through middleware
 * services and reports each outcome as a string map instead of throwing. The first three build a
 * Gson payload from a model, get an invoker from CallIntegrationObjectService.getServiceInvoker
 * for the create operation of an object on service SQLServerLocal, run it, and store its result
 * text plus a "status" of "true" or "false". saveSellerContractDetails instead calls the
 * integration operation create-seller-contract-details of fry_int_logs with a plain input map and
 * puts either the result or the error message under its own key, with no status entry.
 */
package com.et.ae.util;

import com.et.ae.model.ActivityLogsModel;
import com.et.ae.model.ErrorLogsModel;
import com.et.ae.model.ObjectImagesModelV5;
import com.et.ae.model.SellerContractDetails;
import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.api.ObjectServiceInvoker;
import com.hcl.voltmx.middleware.api.OperationData;
import com.hcl.voltmx.middleware.api.ServiceRequest;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;
import java.util.Map;

public class DataBaseLogsV3 {

    public static HashMap<String, String> saveActivityLog(DataControllerRequest request, ServicesManager servicesManager, ActivityLogsModel activity_log) {
        HashMap<String, String> result = new HashMap<String, String>();
        // Ends "true" only once a result has come back; when building the invoker fails, the
        // invoker stays null, the following call throws into the outer catch, and the status stays
        // "false".
        Boolean status = false;
        try {

            JsonObject payload = new JsonObject();
            // Each getter value becomes a JSON property named after its column, and Gson's
            // addProperty turns a null value into JSON null.
            payload.addProperty("platform", activity_log.getPlatform());
            payload.addProperty("module", activity_log.getModule());
            payload.addProperty("component", activity_log.getComponent());
            payload.addProperty("device", activity_log.getDevice());
            payload.addProperty("message", activity_log.getMessage());
            payload.addProperty("activity_type", activity_log.getActivityType());
            payload.addProperty("status", activity_log.getStatus());
            payload.addProperty("activity_by", activity_log.getActivityBy());

            ObjectServiceInvoker storageInvoker = null;
            try {
                // Targets activity_logs on SQLServerLocal, whereas CallIntegrationObjectService
                // writes the same object on SQLServer.
                storageInvoker = CallIntegrationObjectService.getServiceInvoker(request, null, servicesManager,"SQLServerLocal", "activity_logs", "create", payload, null);
            } catch (Exception e) {
                status = false;
            }
            Result result1 = storageInvoker.invokeServiceAndGetResult();
            // Callers read the raw result text under "result" and the outcome under "status" as
            // the text "true" or "false".
            result.put("result", result1.toString());
            if (result1 != null) {
                try {
                    status = true;
                } catch (Exception e) {
                    status = false;
                }
            }
        } catch (Exception e) {
            status = false;
        }
        // Put on every path, so each returned map carries a status entry.
        result.put("status",String.valueOf(status));
        return result;
    }

    /**
     * Same flow as saveActivityLog for the error_logs object, sending error_code and error_message
     * in place of status and activity_by.
     */
    public static HashMap<String, String> saveErrorLog(DataControllerRequest request, ServicesManager servicesManager, ErrorLogsModel errorLog) {
        HashMap<String, String> result = new HashMap<String, String>();
        Boolean status = false;
        try {
            JsonObject payload = new JsonObject();
            payload.addProperty("platform", errorLog.getPlatform());
            payload.addProperty("module", errorLog.getModule());
            payload.addProperty("component", errorLog.getComponent());
            payload.addProperty("device", errorLog.getDevice());
            payload.addProperty("message", errorLog.getMessage());
            payload.addProperty("activity_type", errorLog.getActivityType());
            payload.addProperty("error_code", errorLog.getErrorCode());
            payload.addProperty("error_message", errorLog.getErrorMessage());

            ObjectServiceInvoker storageInvoker = null;
            try {
                storageInvoker = CallIntegrationObjectService.getServiceInvoker(request, null, servicesManager,"SQLServerLocal", "error_logs", "create", payload, null);
            } catch (Exception e) {
                status = false;
            }
            Result result1 = storageInvoker.invokeServiceAndGetResult();
            result.put("result", result1.toString());
            if (result1 != null) {
                try {
                    status = true;
                } catch (Exception e) {
                    status = false;
                }
            }
        } catch (Exception e) {
            status = false;
        }
        result.put("status",String.valueOf(status));
        return result;
    }

    /**
     * Same flow for the object_images object; unlike DataBaseIntegrationLogs.saveObjectImages,
     * which calls fry_int_logs, this writes through SQLServerLocal.
     */
    public static HashMap<String, String> saveObjectImages(DataControllerRequest request, ServicesManager servicesManager, ObjectImagesModelV5 objectImage) {
        HashMap<String, String> result = new HashMap<String, String>();
        Boolean status = false;
        try {

            JsonObject payload = new JsonObject();
            payload.addProperty("file_url", objectImage.getFileUrl());
            payload.addProperty("added_by", objectImage.getAddedBy());
            // Gson writes the int flag as a JSON number, e.g. 1 rather than "1".
            payload.addProperty("thumbnail_image", objectImage.getThumbnailImage());
            payload.addProperty("object_id", objectImage.getObjectId());
            payload.addProperty("category", objectImage.getCategory());
            payload.addProperty("content_type", objectImage.getContentType());
            ObjectServiceInvoker storageInvoker = null;
            try {
                storageInvoker = CallIntegrationObjectService.getServiceInvoker(request, null, servicesManager,"SQLServerLocal", "object_images", "create", payload, null);
            } catch (Exception e) {
                status = false;
            }
            Result result1 = storageInvoker.invokeServiceAndGetResult();
            result.put("result", result1.toString());
            // The payload's JSON text is echoed back so a caller can see exactly what was sent,
            // e.g. thumbnail_image as a number.
            result.put("payload", payload.toString());
            // Set without inspecting the result, so any invocation that returns reports "true".
            status = true;
        } catch (Exception e) {
            status = false;
        }
        result.put("status",String.valueOf(status));
        return result;
    }

    public static HashMap<String, String> saveSellerContractDetails(DataControllerRequest request, ServicesManager servicesManager, SellerContractDetails sellerContractDetails) {
        HashMap<String, String> response = new HashMap<>();
        try {
            // As in DataBaseIntegrationLogs, the operation data comes from the request's services
            // manager while the request is built from the servicesManager argument.
            OperationData serviceData = request.getServicesManager().getOperationDataBuilder().withServiceId("fry_int_logs").withOperationId("create-seller-contract-details").build();
            Map<String, Object> payload = new HashMap<String, Object>();
            payload.put("seller_id", sellerContractDetails.getSellerId());
            payload.put("is_org", sellerContractDetails.getIsOrg());
            // The status input is always the fixed text "Contract Uploaded", whatever the model
            // holds.
            payload.put("status", "Contract Uploaded");

            ServiceRequest sellerContractServiceRequest = servicesManager.getRequestBuilder(serviceData).withInputs(payload)
                    .build();
            Result result = sellerContractServiceRequest.invokeServiceAndGetResult();
            // String.valueOf stores "null" if the call returns null instead of throwing.
            response.put("result_savesellerContractDetails", String.valueOf(result));
        } catch (Exception e) {
            // Exactly one of the two keys ends up in the returned map, and no status key is
            // written.
            response.put("error_savesellerContractDetails", e.getMessage());
        }
        return response;
    }

}
