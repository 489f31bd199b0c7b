// Stand-in for the host's name of one operation of an integration or object service.
package com.hcl.voltmx.middleware.api;

public class OperationData {

    private final String serviceId;
    private final String objectId;
    private final String operationId;

    private OperationData(String serviceId, String objectId, String operationId) {
        this.serviceId = serviceId;
        this.objectId = objectId;
        this.operationId = operationId;
    }

    @Override
    public String toString() {
        return serviceId + (objectId == null ? "" : "/" + objectId) + "/" + operationId;
    }

    public static class Builder {

        private String serviceId;
        private String objectId;
        private String operationId;

        public Builder withServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder withObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder withOperationId(String operationId) {
            this.operationId = operationId;
            return this;
        }

        public OperationData build() {
            return new OperationData(serviceId, objectId, operationId);
        }
    }
}
