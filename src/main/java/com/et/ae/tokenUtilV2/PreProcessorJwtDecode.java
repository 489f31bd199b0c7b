/*
 * Reads JWT claims by Base64url-decoding the payload segment and parsing it as JSON, without
 * checking the signature. decodeJwtToken flattens each top-level claim into a string map; execute
 * copies seven identity claims from it onto the result, and JwtTokenAzureUserDetails reuses it.
 * main runs the same decode on a fixed sample token.
 */
package com.et.ae.tokenUtilV2;

import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class PreProcessorJwtDecode implements DataPreProcessor2 {

	private static final Logger logger = Logger.getLogger(PreProcessorJwtDecode.class.getName());
	/**
	 * Parameter key holding the token to decode.
	 */
	private static final String JWT_TOKEN = "token";

	/**
	 * Manual check that decodes the embedded sample token and prints eight claims including iss,
	 * logging any that are absent; exceptions are only printed.
	 */
	public static void main(String[] args) {
        String jwtToken="eyJhbGciOiJSUzI1NiIsImtpZCI6ImxpMF9zVWxDazh6Y3JyQUE1eFZYYlVsMGI5bVpYUDFPc2RtNTdQaUVESUEiLCJ0eXAiOiJKV1QifQ.eyJleHAiOjE3NDM1ODE4NTgsIm5iZiI6MTc0MzU3ODI1OCwidmVyIjoiMS4wIiwiaXNzIjoiaHR0cHM6Ly90ZWNuaWNzaW50ZXJuYWxhei5iMmNsb2dpbi5jb20vYWI2YWEwYjgtZjlhMy00NTdiLWIyZTctNjRiMWQ1YmU4YjcxL3YyLjAvIiwic3ViIjoiZmM5Njk4OWMtMGJkMS00YjllLWFlODAtOWIzMjU4YjY4NGY4IiwiYXVkIjoiZGUwNGM1MDktNzMxMS00ODczLThmZjktZDViOTI4ZjJhN2U2IiwiYWNyIjoiYjJjXzFhX215cG9saWN5MyIsIm5vbmNlIjoiZGVmYXVsdE5vbmNlIiwiaWF0IjoxNzQzNTc4MjU4LCJhdXRoX3RpbWUiOjE3NDM1NzgyNTgsInNpZ25Jbk5hbWUiOiJBc2hvazEwQHRlY25pY3NpbnRlcm5hbGF6Lm9ubWljcm9zb2Z0LmNvbSIsIm1haWwiOiJhc2hva2dyYW5kaGk0MDUyQGdtYWlsLmNvbSIsIm5hbWUiOiJBc2hvazEwIiwib3RoZXJNYWlscyI6WyJhc2hva2dyYW5kaGk0MDUyQGdtYWlsLmNvbSIsImFzZEBnbWFpbC5jb20iLCJ0ZXN0QGdtYWlsLmNvbSIsImhlbGxvQGdtYWlsLmNvbSIsInN1ZGhhbnZha29uYWthbGxhQGdtYWlsLmNvbSJdLCJnaXZlbl9uYW1lIjoiQXNob2sxMCIsImZhbWlseV9uYW1lIjoiZyIsImpvYl90aXRsZSI6IkJ1eWVyIiwiY2l0eSI6Imh5ZCIsInRpZCI6ImFiNmFhMGI4LWY5YTMtNDU3Yi1iMmU3LTY0YjFkNWJlOGI3MSJ9.WVSESXTOybYv_woJagWttzV_bBVyzpdrUfDqOHd7dXBQtLc5QL_Lx_RTXANhCFZquAN4_yLUcnu3mw0BwKBzmB-hinEjcllml55npED2r20uR5Tsu_PBy0S2pC6fJcspcu6oDoUlRN13TaA9nz6Ov5P0VpoFfxgrZKC63kS7Kfi1KPBNUQgmJbr46GwAPELiX-HemlrXsHcQ5eShCMMwWg0dmpnUj5ejEC8VNljWIqads3RVjY3bAoKzSOAhdFe1RnFbnaUlwXd61kpBSL3PJcdnfli_5PbDIGvT0aJgGRXxFkdoW3JRzMHxZ5HBudbA243YBnTIQB8Enn55X6pwog";
        try {
            HashMap<String, String> values = decodeJwtToken(jwtToken);
          
            String[] keys = {"sub", "signInName", "mail", "iss", "job_title", "name", "given_name", "family_name"};
            
            for (String key : keys) {
                String value = values.getOrDefault(key, "null");
                System.out.println(key + " : " + value);
                if ("null".equals(value)) {
                    logger.error(key + " not found in Token");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns false when the "token" parameter is missing; otherwise adds every listed claim to
	 * the result and returns true even if some were missing.
	 */
	@Override
	public boolean execute(HashMap parameterMap, DataControllerRequest request, DataControllerResponse response,
			Result result) throws Exception {

		String jwtToken=null;
		if(parameterMap.get(JWT_TOKEN)!=null) {
			jwtToken=(String) parameterMap.get(JWT_TOKEN);
			if (jwtToken != null) {
				HashMap<String, String> values=decodeJwtToken(jwtToken);

				String[] keys = {"sub", "signInName", "mail", "job_title", "name", "given_name", "family_name"};     

				for (String key : keys) {
					// A missing claim becomes the string "null"; a claim whose JSON value is null
					// also stringifies to "null", so both are logged as not found.
					String value = values.getOrDefault(key, "null");
					result.addParam(key, value);
					if ("null".equals(value)) {
						logger.error(key + " not found in Token");
					}
				}

				return true;
			}
		}

		return false;
	}


	/**
	 * Returns an empty map for null or empty input, fewer than three dot-separated segments, or a
	 * payload that is not valid JSON; only the second segment is read. Invalid Base64 throws
	 * IllegalArgumentException, which is not caught here.
	 */
	public static HashMap<String,String> decodeJwtToken(String jwtToken) {
		HashMap<String,String> tokenData = new HashMap<>();
		if (jwtToken == null || jwtToken.isEmpty()) {
			return tokenData;
		}
		String[] parts = jwtToken.split("\\.");
		if (parts.length < 3) {
			return tokenData;
		}
		// Decode the payload Base64 URL encoded part
		String payloadBase64 = addBase64Padding(parts[1]);
		byte[] decodedBytes = Base64.getUrlDecoder().decode(payloadBase64);
		String payloadJson = new String(decodedBytes, StandardCharsets.UTF_8);
		// Parse the JSON payload
		try {
			JSONObject payload = new JSONObject(payloadJson);
			Iterator<String> keys = payload.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = payload.get(key);
				// Values are flattened with toString: numbers become their decimal text and nested
				// objects or arrays become JSON text, e.g. an array ["a","b"] is stored as that
				// string.
				tokenData.put(key, value.toString());
			}
		} catch (JSONException e) {
			System.err.println("Error decoding JWT token: " + e.getMessage());
		}
		return tokenData;
	}

    // Helper method to add padding to the Base64 string if necessary
    private static String addBase64Padding(String input) {
        // Restores padding that JWT encoding strips: length 6 gives 6 % 4 = 2 and two "=", length
        // 7 gives one "=", and multiples of 4 are unchanged; a remainder of 1 is passed through
        // for the decoder to reject.
        switch (input.length() % 4) {
            case 2: return input + "==";
            case 3: return input + "=";
        }
        return input;
    }
}
