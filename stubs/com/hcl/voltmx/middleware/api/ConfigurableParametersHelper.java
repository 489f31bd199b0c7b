// Stand-in for the host's server properties: here they are the JVM's system properties (-DNAME=value).
package com.hcl.voltmx.middleware.api;

public class ConfigurableParametersHelper {

    public String getServerProperty(String name) {
        return System.getProperty(name);
    }
}
