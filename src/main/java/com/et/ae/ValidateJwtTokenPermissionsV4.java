/*
 * Decides whether a caller's token groups may call a named service, checking against a per-service
 * group list that is loaded once from the classpath resource service_permissions.properties when
 * the class initializes.
 */
package com.et.ae;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class ValidateJwtTokenPermissionsV4 {

	// Foundry service name -> the token groups that may call it
	private static final Properties servicePermissions = new Properties();

	static {
		try (InputStream in = ValidateJwtTokenPermissionsV4.class.getResourceAsStream("/service_permissions.properties")) {
			servicePermissions.load(in);
		} catch (IOException e) {
			// A read failure makes class initialization fail, so the class cannot be used with an
			// empty permission table.
			throw new ExceptionInInitializerError(e);
		}
	}

	public static Boolean hasPermission(String jwtToken, String foundryServiceName, JsonNode userGroupsNode) {
		if (jwtToken == null || foundryServiceName == null || userGroupsNode == null) {
			return false;
		}
		String groups = servicePermissions.getProperty(foundryServiceName);
		if (groups == null) {
			return false;
		}
		// Entries are split on commas without trimming, so group names must match exactly.
		List<String> allowedGroups = Arrays.asList(groups.split(","));
		for (JsonNode group : userGroupsNode) {
			if (allowedGroups.contains(group.asText())) {
				return true;
			}
		}
		return false;
	}

}
