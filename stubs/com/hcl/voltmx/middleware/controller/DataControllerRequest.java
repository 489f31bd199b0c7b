// Stand-in for the host's request: the params and headers the host fills, and one ServicesManager.
package com.hcl.voltmx.middleware.controller;

import com.hcl.voltmx.middleware.api.ServicesManager;

import java.util.HashMap;
import java.util.Map;

public class DataControllerRequest {

    private final HashMap<String, String> params;
    private final HashMap<String, String> headers;
    private final ServicesManager servicesManager = new ServicesManager();

    public DataControllerRequest(Map<String, String> params, Map<String, String> headers) {
        this.params = new HashMap<>(params);
        this.headers = new HashMap<>(headers);
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    /** A param added here is seen by the classes that run after this one. */
    public void addRequestParam_(String name, String value) {
        params.put(name, value);
    }

    /** The copy of the params that the host hands to a preprocessor. */
    public HashMap<String, String> parameterMap() {
        return new HashMap<>(params);
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public Map<String, String> getHeaderMap() {
        return headers;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }
}
