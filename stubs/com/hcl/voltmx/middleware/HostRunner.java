/*
 * Stand-in for the host's part: builds one request and runs the named classes on it in order, as
 * the host does. Arguments: class names, request params as name=value, headers as -Hname=value;
 * server properties are -D flags of the JVM. It prints each class's outcome, the last Result and
 * the service calls that the request made.
 */
package com.hcl.voltmx.middleware;

import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.common.JavaService2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostRunner {

    public static void main(String[] args) throws Exception {
        List<String> classNames = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        for (String arg : args) {
            Map<String, String> target = arg.startsWith("-H") ? headers : params;
            String pair = arg.startsWith("-H") ? arg.substring(2) : arg;
            int equals = pair.indexOf('=');
            if (equals < 0) {
                classNames.add(arg);
            } else {
                target.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        DataControllerRequest request = new DataControllerRequest(params, headers);
        Result result = run(request, classNames.toArray(new String[0]));
        System.out.println("Result: " + result);
        request.getServicesManager().calls.forEach(call -> System.out.println("service call: " + call));
    }

    /**
     * Preprocessors get the request's params as parameterMap and share one Result; one that returns
     * false ends the chain with that Result. A Java service's Result becomes the one returned.
     */
    public static Result run(DataControllerRequest request, String... classNames) throws Exception {
        DataControllerResponse response = new DataControllerResponse();
        Result result = new Result();
        for (String className : classNames) {
            Object service = Class.forName(className).getDeclaredConstructor().newInstance();
            if (service instanceof DataPreProcessor2) {
                boolean passed = ((DataPreProcessor2) service).execute(request.parameterMap(), request, response, result);
                System.out.println(className + " returned " + passed);
                if (!passed) {
                    return result;
                }
            } else {
                result = (Result) ((JavaService2) service).invoke(className, new Object[0], request, response);
                System.out.println(className + " invoked");
            }
        }
        return result;
    }
}
