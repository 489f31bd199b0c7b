// Stand-in for the host's Result: the named params that go back to the client.
package com.hcl.voltmx.middleware.dataobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Result {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /** How the host reads a param back. */
    public String getParam(String name) {
        return params.get(name);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
