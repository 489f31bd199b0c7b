/*
 * Fetches one rendition image from a DX digital asset service and returns it as Base64 in a string
 * map, logging in first when needed. tempImage drives the flow: it reads a session cookie and its
 * expiry from the caller's map, calls callPostEndpoint to log in when the cookie is missing or
 * expired, and then calls getDAMImage with the cookie. The caller's map carries the "cookie" and
 * "cookie_exp_time" entries between calls, so a caller that passes the same map again reuses the
 * session until it expires.
 */
package com.et.ae;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

public class DxDAM {
	
    /**
     * Sends postData as a JSON POST. On 200 it returns the Set-Cookie header values. On any other
     * status, or a 200 without a Set-Cookie header, it throws an IOException.
     */
    public static List<String> callPostEndpoint(String endpointUrl, String postData) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        URL url = new URL(endpointUrl);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);

            try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                // writeBytes keeps only the low eight bits of each char, so the body goes out as
                // one byte per character.
                os.writeBytes(postData);
                os.flush();
            }

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                
                
                
                //Get Header
                Map<String, List<String>> headerFields  = connection.getHeaderFields();
                // Header names are matched ignoring case. The first matching entry's list holds
                // every Set-Cookie value the server sent.
                List<String> cookiesHeader = headerFields.entrySet().stream().filter(header -> "set-cookie".equalsIgnoreCase(header.getKey()))
                        .map(Map.Entry::getValue).findFirst().orElseThrow(() -> new IOException("No Set-Cookie header in the login response"));
                System.out.println(cookiesHeader.toString());
                // The body is read to the end and closed before the cookie list is returned.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                reader.close();
                return cookiesHeader;
            } else {
                throw new IOException("Error: " + responseCode);
            }

        } finally {
            connection.disconnect();
        }
    }
    
    
    
    
    
    
    
    /**
     * Sends the given Cookie header value in a GET and returns the whole 200 response body as
     * Base64; any other status prints the code and returns null.
     */
    public static String getDAMImage(String endpoint, String cookies) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        URL url = new URL(endpoint);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie", cookies);

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int bytesRead;

                // The body is copied in 4096-byte chunks until read returns -1, so the whole image
                // is held in memory. The Base64 text is about a third longer, for example 3000
                // bytes become 4000 characters.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
                inputStream.close();

                byte[] imageBytes = byteArrayOutputStream.toByteArray();
                return Base64.getEncoder().encodeToString(imageBytes);
            } else {
                System.out.println("Error: " + responseCode);
                return null;
            }
        } finally {
            // This runs on every path, including when reading the body throws.
            connection.disconnect();
        }
    }

    
    
    
    
    /**
     * Mutates dam_cookie in place and returns a new map. The keys image_base64, message, is_error,
     * current_cookie and expiry_time are set on normal return, but only message and is_error on
     * failure. test_cookie records the branch taken: new_cookie, generated_cookie or old_cookie.
     */
    public static HashMap<String, String> tempImage(HashMap<String, String> dam_cookie) {
    	HashMap<String, String> result = new HashMap<>();
    	try {
    		String cookie = dam_cookie.get("cookie");
    		String expiry_time = null;
	    	// A map with "cookie" must also hold a numeric "cookie_exp_time". Otherwise
	    	// Long.parseLong throws below, and the catch reports it.
	    	if (cookie == null) {
	    		result.put("test_cookie", "new_cookie");
	    		// The login body comes from the DX_ADMIN_LOGIN system property. If it is unset,
	    		// writing the null body throws, and the failure ends in the catch block.
	    		List<String> cookies = callPostEndpoint("https://auth.example/dx/api/core/v1/auth/login", System.getProperty("DX_ADMIN_LOGIN"));
	    		// The name=value part of each Set-Cookie value is joined with "; " into one Cookie
	    		// header value, which is the form getDAMImage sends back unchanged.
	    		dam_cookie.put("cookie", cookies.stream().map(value -> value.split(";")[0]).collect(Collectors.joining("; ")));
	    		cookie = dam_cookie.get("cookie");
	    		//Get the current time
					Instant now = Instant.now();

					//Add 5 minutes
					Instant fiveMinutesLater = now.plus(5, ChronoUnit.MINUTES);

					//Convert to epoch seconds
					long cookie_exp_time = fiveMinutesLater.getEpochSecond();
					// The session is treated as valid for five minutes from login. For example, a
					// login at epoch 1000 stores 1300.
					dam_cookie.put("cookie_exp_time", String.valueOf(cookie_exp_time));
					expiry_time = String.valueOf(cookie_exp_time);
					System.out.println("line 165");
	    		System.out.println(dam_cookie.toString());
	    	} else {
	    	
	    		
	    		// Retrieve the stored expiry time
					String storedExpiryTime = dam_cookie.get("cookie_exp_time");
					long storedEpochSeconds = Long.parseLong(storedExpiryTime);

					// Get the current time in epoch seconds
					long currentEpochSeconds = Instant.now().getEpochSecond();
					expiry_time = storedExpiryTime;
					
					// Check if the current time is greater than or equal to the stored expiry time
					if (currentEpochSeconds >= storedEpochSeconds) {
						result.put("test_cookie", "generated_cookie");
						System.out.println("Cookie expired.");
						List<String> cookies = callPostEndpoint("https://portal.example/dx/api/core/v1/auth/login", System.getProperty("DX_ADMIN_LOGIN"));
			    		dam_cookie.put("cookie", cookies.stream().map(value -> value.split(";")[0]).collect(Collectors.joining("; ")));
			    		cookie = dam_cookie.get("cookie");
			    		//Get the current time
							Instant now = Instant.now();

							//Add 5 minutes
							Instant fiveMinutesLater = now.plus(5, ChronoUnit.MINUTES);

							//Convert to epoch seconds
							long cookie_exp_time = fiveMinutesLater.getEpochSecond();
							dam_cookie.put("cookie_exp_time", String.valueOf(cookie_exp_time));
							expiry_time = String.valueOf(cookie_exp_time);
							System.out.println("line 165");
			    		System.out.println(dam_cookie.toString());
	    		} else {
	    			result.put("test_cookie", "old_cookie");
	    			System.out.println("Cookie is still valid.");
	    		}
	    		
	    	}
				String image_base64 = getDAMImage("https://portal.example/dx/api/dam/v1/collections/929f4a29-22e9-46b4-bcc7-9f6ace56eb2c/items/0e85409e-01d6-442a-9062-d6e213db9225/renditions/45cfa3df-2e38-4410-a3ec-a0d77c585087?binary=true", cookie);
				// A non-200 reply gives null here, which is reported as an error.
				result.put("image_base64",image_base64);
				result.put("message", image_base64 == null ? "Image not fetched" : "Success");
				result.put("is_error", String.valueOf(image_base64 == null));
				result.put("current_cookie",cookie);
				result.put("expiry_time",expiry_time);
				return result;
    	}
    	catch(Exception e) {
				result.put("message", e.getMessage());
				result.put("is_error", "true");
				e.printStackTrace();
				return result;
			}
    }

    public static void main(String[] args) {
        try {
           
					HashMap<String, String> result = new HashMap<>();
					// An empty map has no cookie, so every run of main takes the login branch.
					result = tempImage(result);

            System.out.println("Inside Main");
            System.out.println(result.get("image_base64").charAt(1));
            System.out.println(result.get("current_cookie"));
            System.out.println(result.get("expiry_time"));
            System.out.println(result.get("test_cookie"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
