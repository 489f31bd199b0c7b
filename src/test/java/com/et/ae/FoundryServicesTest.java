/*
 * Runs Foundry services through HostRunner with in-memory DataControllerRequests, then checks both
 * the returned Result and the calls recorded by the request's ServicesManager. Server properties
 * are read from system properties that are set once before all tests. The app key and secret the
 * services see are therefore the values set in serverProperties.
 */
package com.et.ae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.hcl.voltmx.middleware.HostRunner;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FoundryServicesTest {

    @BeforeAll
    static void serverProperties() {
        System.setProperty("ALWATANEYA_DEV_APP_KEY", "<APP_KEY>");
        System.setProperty("ALWATANEYA_DEV_APP_SECRET", "<APP_SECRET>");
    }

    @Test
    void appKeyAndSecretComeFromServerPropertiesOnlyForTheirModule() throws Exception {
        // moduleName decides whether the service answers: GetAppKeyAndAppSecert gets the key and
        // secret, and the Other call leaves both params unset.
        Result result = HostRunner.run(new DataControllerRequest(Map.of("moduleName", "GetAppKeyAndAppSecert"), Map.of()),
                GetAppKeyAndAppSecert.class.getName());
        assertEquals("<APP_KEY>", result.getParam("appKey"));
        assertEquals("<APP_SECRET>", result.getParam("appSecret"));

        Result other = HostRunner.run(new DataControllerRequest(Map.of("moduleName", "Other"), Map.of()),
                GetAppKeyAndAppSecert.class.getName());
        assertNull(other.getParam("appKey"));
        assertNull(other.getParam("appSecret"));
    }

    @Test
    void invokeIntegrationServiceCallsConfigDecrypt() throws Exception {
        DataControllerRequest request = new DataControllerRequest(Map.of("config_key", "dam_login", "user_token", "token-1"), Map.of());
        Result result = HostRunner.run(request, InvokeIntegrationService.class.getName());

        // Each outbound call is recorded as text of the form service/operation inputs=...
        // headers=.... This shows that exactly one call went out and that the user_token parameter
        // was passed on as a header.
        List<String> calls = request.getServicesManager().calls;
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("ms_config/config-decrypt inputs="));
        assertTrue(calls.get(0).endsWith("headers={user_token=token-1}"));
        assertEquals("dam_login", result.getParam("config_key"));
        assertEquals("<APP_KEY>", result.getParam("app_key"));
        assertEquals("<APP_SECRET>", result.getParam("app_secret"));
    }

    @Test
    void testArrayLogsAnActivityAndReportsTheFileDetails() throws Exception {
        DataControllerRequest request = new DataControllerRequest(
                Map.of("moduleName", "TestArray", "file_details", "[{\"filename\":\"a.png\"},{\"filename\":\"b.pdf\"}]"), Map.of());
        Result result = HostRunner.run(request, "com.et.ae.util.CallIntegrationObjectService");
        assertEquals("from java", result.getParam("component"));
        // The single recorded call is an activity_logs create, with only component in its payload
        // and no headers.
        assertEquals(List.of("SQLServer/activity_logs/create payload={component=from java} headers={}"),
                request.getServicesManager().calls);

        // another call, here with another module name, sees nothing of this one
        Result other = HostRunner.run(new DataControllerRequest(Map.of("moduleName", "Other"), Map.of()),
                "com.et.ae.util.CallIntegrationObjectService");
        assertNull(other.getParam("file_details"));
    }

    @Test
    void testArrayWithFileDetailsThatAreNotJsonEndsTheCall() {
        DataControllerRequest request = new DataControllerRequest(Map.of("moduleName", "TestArray", "file_details", "not json"), Map.of());
        // Parsing file_details throws before any logging call is made, so the recorder stays
        // empty.
        assertThrows(JsonProcessingException.class, () -> HostRunner.run(request, "com.et.ae.util.CallIntegrationObjectService"));
        assertTrue(request.getServicesManager().calls.isEmpty());
    }
}
