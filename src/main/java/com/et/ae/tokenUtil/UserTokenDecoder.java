package com.et.ae.tokenUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;

public class UserTokenDecoder {

	/*
	 * Payload claims of the JWT; a missing or malformed token gives an empty object
	 */
	public static JsonNode getTokenDetails(String jwtToken) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// The second dot-separated segment is the payload. A token with no dot throws here and
			// yields the empty object.
			String payload = jwtToken.split("\\.")[1];
			return objectMapper.readTree(Base64.getUrlDecoder().decode(payload));
		} catch (Exception e) {
			return objectMapper.createObjectNode();
		}
	}

}
