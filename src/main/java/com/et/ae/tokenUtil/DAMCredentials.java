package com.et.ae.tokenUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

public class DAMCredentials {

	/**
	 * Posts app_key and app_secret to mern_base_url + "v1/config/decrypt" and returns the parsed
	 * JSON reply. It returns null on any failure.
	 */
	public static JSONObject getDAMCredentials(String app_key, String app_secret, String user_token, String jwt_token, String mern_base_url) {

		try {
			
			// The base URL is joined without a separator, so it must end with "/". For example,
			// "base/" gives "base/v1/config/decrypt".
			String config_decrypt_url=mern_base_url+"v1/config/decrypt";
			
            // Create the URL object
            URL url = new URL(config_decrypt_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Set the HTTP method to POST
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            
            // Add custom header
            conn.setRequestProperty("user_token", user_token);
            conn.setRequestProperty("jwt_token", jwt_token);

            // Enable output
            conn.setDoOutput(true);

            // Create the JSON body
            String config_key="dam_login";
            // config_key is always "dam_login"; only app_key and app_secret vary from call to
            // call.
            String jsonInput = "{" +
                    "\"config_key\":\"" + config_key + "\"," +
                    "\"app_key\":\"" + app_key + "\"," +
                    "\"app_secret\":\"" + app_secret + "\"" +
                    "}";

            // Send the JSON body
            try (OutputStream os = conn.getOutputStream()) {
                // Encoded as UTF-8 to match the JSON content type.
                byte[] input = jsonInput.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            // Get the response code
            int status = conn.getResponseCode();

            // Read the response
            Scanner scanner = new Scanner(conn.getInputStream(), StandardCharsets.UTF_8.name());
            StringBuilder response = new StringBuilder();
            // Lines are joined without separators, which only drops whitespace between JSON
            // tokens.
            while (scanner.hasNextLine()) {
                response.append(scanner.nextLine());
            }
            scanner.close();

            // Print the status code; the response holds decrypted credentials and is not printed
            System.out.println("Status: " + status);
            
            // Parse the response as a JSONObject
            JSONObject responseJson = new JSONObject(response.toString());

            // Disconnect the connection
            conn.disconnect();

            // Return the JSON response
            return responseJson;

        } 
        catch(Exception e) {
        	// Ends up here on a bad URL, an error status (getInputStream throws for 4xx/5xx) or an
        	// unparsable reply. The caller then gets null.
        	System.out.println("error");
            e.printStackTrace();
            return null;
        }
	}
}
