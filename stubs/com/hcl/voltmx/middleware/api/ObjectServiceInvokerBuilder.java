// Stand-in for the host's builder of a call to one operation of an object service (see ServicesManager).
package com.hcl.voltmx.middleware.api;

import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectServiceInvokerBuilder {

    private final ServicesManager servicesManager;
    private final OperationData operation;
    private Map<String, String> headers = new HashMap<>();
    private JsonObject payload = new JsonObject();

    ObjectServiceInvokerBuilder(ServicesManager servicesManager, OperationData operation) {
        this.servicesManager = servicesManager;
        this.operation = operation;
    }

    /**
     * Ignored in this stub; the host's builder passes the request on with the call.
     */
    public ObjectServiceInvokerBuilder withDCRRequest(DataControllerRequest request) {
        return this;
    }

    public ObjectServiceInvokerBuilder withHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public ObjectServiceInvokerBuilder withPayload(JsonObject payload) {
        this.payload = payload;
        return this;
    }

    /**
     * Ignored here; the host forwards these OData params to the operation.
     */
    public ObjectServiceInvokerBuilder withODataParam(Map<String, String> oDataParam) {
        return this;
    }

    public ObjectServiceInvoker buildObjectService() {
        Map<String, Object> fields = new LinkedHashMap<>();
        payload.entrySet().forEach(field -> fields.put(field.getKey(),
                field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : field.getValue().toString()));
        return () -> servicesManager.invoke(operation, "payload", fields, headers);
    }
}
