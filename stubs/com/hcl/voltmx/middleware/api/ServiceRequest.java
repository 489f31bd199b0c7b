// Stand-in for a call to one of the host's integration services (see ServicesManager).
package com.hcl.voltmx.middleware.api;

import com.hcl.voltmx.middleware.dataobject.Result;
import com.hcl.voltmx.middleware.exceptions.MiddlewareException;

import java.util.HashMap;
import java.util.Map;

public class ServiceRequest {

    private final Builder builder;

    private ServiceRequest(Builder builder) {
        this.builder = builder;
    }

    public Result invokeServiceAndGetResult() throws MiddlewareException {
        return builder.servicesManager.invoke(builder.operation, "inputs", builder.inputs, builder.headers);
    }

    public static class Builder {

        private final ServicesManager servicesManager;
        private final OperationData operation;
        private Map<String, Object> inputs = new HashMap<>();
        private Map<String, Object> headers = new HashMap<>();

        Builder(ServicesManager servicesManager, OperationData operation) {
            this.servicesManager = servicesManager;
            this.operation = operation;
        }

        public Builder withInputs(Map<String, Object> inputs) {
            this.inputs = inputs;
            return this;
        }

        public Builder withHeaders(Map<String, Object> headers) {
            this.headers = headers;
            return this;
        }

        public ServiceRequest build() {
            return new ServiceRequest(this);
        }
    }
}
