/*
 * Writes one object-image record through the integration operation create-object-images of service
 * fry_int_logs, mapping six fields of the image model to named inputs. The outcome is reported as
 * string entries in a map rather than thrown, so callers must read the keys to tell success from
 * failure.
 */
package com.et.ae.util;

import com.et.ae.model.ObjectImagesModelV5;
import com.hcl.voltmx.middleware.api.OperationData;
import com.hcl.voltmx.middleware.api.ServiceRequest;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;
import java.util.Map;

public class DataBaseIntegrationLogs {

    public static HashMap<String, String> saveObjectImages(DataControllerRequest request, ServicesManager servicesManager, ObjectImagesModelV5 objectImage) {
        Result result = new Result();
        HashMap<String, String> response = new HashMap<>();
        // Becomes true only after the service call returns; any exception in building or invoking
        // leaves it false.
        Boolean status = false;
        try {
            // The operation data comes from the request's services manager, while the request
            // below is built from the servicesManager argument.
            OperationData serviceData = request.getServicesManager().getOperationDataBuilder().withServiceId("fry_int_logs").withOperationId("create-object-images").build();
            Map<String, Object> payload = new HashMap<String, Object>();
            payload.put("file_url", objectImage.getFileUrl());
            payload.put("added_by", objectImage.getAddedBy());
            // The thumbnail flag is sent as text here, e.g. 1 becomes "1", unlike the JSON-number
            // form DataBaseLogsV3 sends.
            payload.put("thumbnail_image", String.valueOf(objectImage.getThumbnailImage()));
            payload.put("object_id", objectImage.getObjectId());
            payload.put("category", objectImage.getCategory());
            payload.put("content_type", objectImage.getContentType());

            ServiceRequest objectImagesServiceRequest = servicesManager.getRequestBuilder(serviceData).withInputs(payload)
                    .build();
            result = objectImagesServiceRequest.invokeServiceAndGetResult();
            response.put("result_object_images", result.toString());
            status = true;
        } catch (Exception e) {
            // On failure the map holds this error key instead of result_object_images, and status
            // reads "false".
            response.put("result_object_images_error", e.getMessage());
            status = false;
        }
        response.put("status", String.valueOf(status));
        return response;
    }

}
