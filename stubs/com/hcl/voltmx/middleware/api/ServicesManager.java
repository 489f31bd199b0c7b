/*
 * Stand-in for the host's ServicesManager. The host's own integration and object services
 * (ms_config, fry_int_logs, SQLServer, SQLServerLocal ...) are not rebuilt: invoking one records
 * the call in calls and answers a Result holding the inputs or payload it was given.
 */
package com.hcl.voltmx.middleware.api;

import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServicesManager {

    /** Each service call made through this manager, in order, as one line of text. */
    public final List<String> calls = new ArrayList<>();

    public ConfigurableParametersHelper getConfigurableParametersHelper() {
        return new ConfigurableParametersHelper();
    }

    public OperationData.Builder getOperationDataBuilder() {
        return new OperationData.Builder();
    }

    public ServiceRequest.Builder getRequestBuilder(OperationData operation) {
        return new ServiceRequest.Builder(this, operation);
    }

    public ObjectServiceInvokerBuilder getObjectServiceInvokerBuilder(OperationData operation) {
        return new ObjectServiceInvokerBuilder(this, operation);
    }

    Result invoke(OperationData operation, String kind, Map<String, ?> fields, Map<String, ?> headers) {
        calls.add(operation + " " + kind + "=" + fields + " headers=" + headers);
        Result result = new Result();
        fields.forEach((name, value) -> result.addParam(name, String.valueOf(value)));
        return result;
    }
}
