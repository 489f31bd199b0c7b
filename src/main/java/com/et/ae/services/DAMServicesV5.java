/*
 * Wraps a DAM REST API reached over HTTPS at the base URL held in DAMControllersV5: it logs in for
 * a session cookie, checks for and creates collections, uploads base64 files as multipart posts,
 * and downloads one item. A HashMap owned by the caller carries the shared session state between
 * calls under the keys "cookie" and "cookie_exp_time". ValidateDAMLogin fills or refreshes that
 * map, and most request methods call it first, while CheckCollectionIsAlreadyExists only reads it.
 * uploadMultipleFileToCollection drives the main flow: it creates or reuses an object-level
 * collection, then a type-level collection beneath it, uploads each file there, and records every
 * outcome through database and object-service calls.
 */
package com.et.ae.services;

import com.et.ae.customControllers.DAMControllersV5;
import com.et.ae.model.ActivityLogsModel;
import com.et.ae.model.ErrorLogsModel;
import com.et.ae.model.ObjectImagesModelV5;
import com.et.ae.model.SellerContractDetails;
import com.et.ae.util.CallIntegrationObjectService;
import com.et.ae.util.DataBaseLogsV3;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.api.ObjectServiceInvoker;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; all session state lives in the map each caller passes in.
 */
public class  DAMServicesV5 {
	
	/**
	 * Posts postData as the login body and, on HTTP 200, stores under "cookie" in dam_cookie a
	 * header-ready string built from the Set-Cookie values. endpointUrl must end with a slash,
	 * because the path is appended to it directly. Any other status throws IOException carrying
	 * the code, and so does a 200 without Set-Cookie; in both cases the map is left unchanged.
	 */
	public static void DAMLogin(String endpointUrl, String postData,  HashMap<String, String> dam_cookie) throws IOException, NoSuchAlgorithmException, KeyManagementException {
		
        String urlPath = "dx/api/core/v1/auth/login";
        
        // Dynamically build the URL
        URL url = new URL(endpointUrl + urlPath);
        
        // Open connection
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        try {
        	System.out.println("42 -> login request (" + (postData == null ? 0 : postData.length()) + " chars)");
        	connection.setRequestMethod("POST");
    	    connection.setRequestProperty("Content-Type", "application/json");
    	    connection.setDoOutput(true);

    	    // Write JSON data to the request body
    	    try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
    	        // DataOutputStream.writeBytes sends only the low eight bits of each char, so
    	        // postData is expected to be single-byte (ASCII) JSON text.
    	        os.writeBytes(postData);
    	        os.flush();
    	    }
    	    
    	    // Reading the response message sends the request and reads the status line, so the
    	    // getResponseCode call below reuses that cached response rather than sending again.
    	    System.out.println(connection.getResponseMessage());
    	    
    	 // Get response code
           int responseCode = connection.getResponseCode();
           if (responseCode == HttpURLConnection.HTTP_OK) { // 200
                // Get the header fields
                Map<String, List<String>> headerFields = connection.getHeaderFields();

                // Report how many 'set-cookie' header values were received
                List<String> cookie_headers = headerFields.entrySet().stream().filter(header -> "set-cookie".equalsIgnoreCase(header.getKey()))
                        .map(Map.Entry::getValue).findFirst().orElseThrow(() -> new IOException("No Set-Cookie header in the login response"));
                // The lookup above matches the header name case-insensitively, and the null key
                // the status line uses simply fails that match; only the first matching entry's
                // list of values is used.
                System.out.println(cookie_headers.size() + " cookie(s) received");

                // Read the response body
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                
                 reader.close();
                 
                 // Keeps the part before the first ';' of each value, dropping its attributes, and
                 // joins the parts: values "a=1; Path=/; HttpOnly" and "b=2; Secure" become "a=1;
                 // b=2". Any earlier cookie in the map is overwritten.
                 dam_cookie.put("cookie", cookie_headers.stream().map(value -> value.split(";")[0]).collect(Collectors.joining("; ")));
           } else {
                throw new IOException("Error: " + responseCode);
           }
           
        } finally {  
            // Runs on every path, including the thrown errors above.
            connection.disconnect();
        }
       
    }
	
	
	
	

    /**
     * Ensures dam_cookie holds a usable cookie by logging in at DAMControllersV5.baseDxUrl when
     * none is stored or when the stored expiry, in epoch seconds, has been reached. It then
     * records a new expiry five minutes after the login returns. Example: a login finishing at
     * epoch 1000 stores 1300; a call at 1299 reuses the cookie, and one at 1300 logs in again. Any
     * failure is rethrown as IllegalStateException wrapping the cause, including a cookie stored
     * without an expiry, where parseLong receives null.
     */
    public static void ValidateDAMLogin(
            HashMap<String, String> dam_cookie,
            String DAM_Credentials) {
            try {
                // Check if "cookie" already exists in the HashMap
                if (dam_cookie.get("cookie") == null) {
                    // cookie not found, log in to retrieve it
                    DAMServicesV5.DAMLogin(DAMControllersV5.baseDxUrl, DAM_Credentials,dam_cookie);
                    // Store the expiration time in the HashMap with cookie
                    long expiryTime = java.time.Instant.now().plus(5, java.time.temporal.ChronoUnit.MINUTES).getEpochSecond(); // 5 minutes validity
                    // Stored only after DAMLogin returned normally, so a failed first login leaves
                    // neither key in the map and the next call tries again.
                    dam_cookie.put("cookie_exp_time", String.valueOf(expiryTime));
                    System.out.println("line 165");
                    System.out.println(dam_cookie.keySet().toString());
                    
                }else{
                	// Assumes both keys were written together by this method; the expiry is never
                	// taken from the server's cookie attributes.
                	long expiryTimeStored = Long.parseLong(dam_cookie.get("cookie_exp_time")); // Get the stored expiration time in epoch seconds
                    long currentTime = java.time.Instant.now().getEpochSecond();  // Get the current epoch time in seconds

                    // Check if the cookie has expired
                    if (currentTime >= expiryTimeStored) {
                        System.out.println("Cookie expired.");
                        // The new login overwrites "cookie" in place. The expiry is refreshed only
                        // after it succeeds, so on failure the old, expired time stays and the
                        // next call logs in again.
                        DAMServicesV5.DAMLogin(DAMControllersV5.baseDxUrl, DAM_Credentials,dam_cookie);
                        
                     // Store the expiration time in the HashMap with cookie
        				long expiryTime = java.time.Instant.now().plus(5, java.time.temporal.ChronoUnit.MINUTES).getEpochSecond(); // 5 minutes validity
        				dam_cookie.put("cookie_exp_time", String.valueOf(expiryTime));
        				System.out.println("line 165");
        				System.out.println(dam_cookie.keySet().toString());
                        
                        
                    } else {
                        System.out.println("Cookie is still valid.");
                    }
                }

            } catch (Exception e) {
                throw new IllegalStateException("DAM login failed", e);
            }
    }

    
    /**
     * Looks up a collection by its unique name using the cookie already in dam_cookie. Unlike the
     * other request methods it does not validate the login itself, so callers must do that first.
     * It returns "is_collection_found"="true" plus "id" on 200 and "false" on 404. Any other code
     * produces only an "error" entry holding the status, and then neither found flag is set.
     */
    public static HashMap<String, String> CheckCollectionIsAlreadyExists(String collection_uniqueName, HashMap<String, String> dam_cookie ) throws IOException {
    	
    	String cookies = dam_cookie.get("cookie");
        // collection_uniqueName is appended to the path as given, with no URL encoding, so it
        // should hold only characters that are valid in a path segment.
        URL url = new URL(DAMControllersV5.baseDxUrl+"dx/api/dam/v1/collections/" + collection_uniqueName);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        HashMap<String, String> response = new HashMap<>();

        try {
            
        	System.out.print("test -> cookie present: " + (cookies != null));
            // Set request method to GET
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie", cookies);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(false); // No output data to send in a GET request

            // Get response code
            int responseCode = connection.getResponseCode();
            System.out.println("Response Code 119: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Read the response
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder responseStr = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                	responseStr.append(line);
                }
                reader.close();
                JSONObject jsonResponse = null;
                try {
                    // Convert the string to a JSONObject
                	jsonResponse = new JSONObject(responseStr.toString());
                } catch (JSONException e) {
                    e.printStackTrace(); // Handle the exception
                }
                
           
              try {
                      // String.valueOf turns whatever type the "id" field holds, such as a number,
                      // into text for the string map.
                      response.put("id", String.valueOf(jsonResponse.get("id"))); 
            	  
              } catch (JSONException e) {
                    e.printStackTrace(); // Handle the exception
              }
            	
            	response.put("is_collection_found", "true"); 
                
                return response; // Return the collection details
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // Handle "Not Found" response
            	response.put("is_collection_found", "false"); 
            } else {
                // Handle other response codes
            	System.out.println("Unexpected response code: " + responseCode);
            	
            	// Callers can tell this case apart because "is_collection_found" is absent and
            	// "error" holds the status, e.g. "500".
            	response.put("error", 	String.valueOf(responseCode)); 
            }
            
            return response;
        } finally {
            // Disconnect connection
            connection.disconnect();
        }
    }
    
    
    /**
     * Creates a collection from jsonPostData unless one with the same "uniqueName" already exists.
     * jsonPostData must contain "uniqueName", or the toString call on the missing value throws
     * NullPointerException before any request is made. The returned map carries "id" (new or
     * existing), "is_collection_exsits" as "true" or "false", and "res", which callers treat as
     * success when it equals "OK".
     */
    public static HashMap<String, String> CreateDAMCollection(HashMap<String, Object> jsonPostData, HashMap<String, String> dam_cookie, String DAM_Credentials) throws IOException, JSONException {
        String collection_id = jsonPostData.get("uniqueName").toString();

        // Every entry of the map becomes a JSON field, so fields such as isCustomUniqueName and
        // parentid are sent with exactly the types the caller put in.
        JSONObject jsonPayload = new JSONObject(jsonPostData);
        String postData = jsonPayload.toString();

        // Validate login and get cookies from dam_cookie map
        ValidateDAMLogin(dam_cookie, DAM_Credentials);
        // Read after validation so it reflects any cookie the login has just stored.
        String cookies = dam_cookie.get("cookie");

        // Setup URL and connection
        URL url = new URL(DAMControllersV5.baseDxUrl + "dx/api/dam/v1/collections");
        // The connection is opened here but sends a request only on the create path; its response
        // message also feeds "res" below.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        HashMap<String, String> response = new HashMap<>();

        // Check if collection already exists
        HashMap<String, String> is_collection_exists = CheckCollectionIsAlreadyExists(collection_id, dam_cookie);

        // The create request is sent only when the existence check reported a 404. If the check
        // hit any other status, neither branch runs, and the only entry set is "res", which holds
        // that status code.
        if (is_collection_exists.get("is_collection_found") == "false") {
            try {
                System.out.println("test 177 -> cookie present: " + (cookies != null));
                System.out.println("postData -> " + postData);
                System.out.println("collection_id -> " + collection_id);

                // Set request type as POST
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", cookies);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true); // Allow output

                // Write data to the output stream
                try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                    os.writeBytes(postData);
                    os.flush();
                }

                // Get response code
                int responseCode = connection.getResponseCode(); // Get the HTTP response code
                System.out.println("Response Code 188: " + responseCode);
                System.out.println("Response Code 188: " + connection.getResponseMessage());
                // status is recorded for every create response, but "id" only for HTTP 200; other
                // codes store the server's reason phrase as the message instead.
                response.put("status", String.valueOf(responseCode)); // Update the response map with status code

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Create a BufferedReader to read the response
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder responseStr = new StringBuilder();
                    String line;

                    // Read response line by line
                    while ((line = reader.readLine()) != null) {
                        responseStr.append(line);
                    }

                    // Close the reader after using it
                    reader.close();

                    // Parse response to JSONObject
                    JSONObject jsonResponse = new JSONObject(responseStr.toString());

                    // Add ID and Message to response map
                    response.put("id", jsonResponse.getString("id"));
                    response.put("message", "Collection Created Successfully");
                } else {
                    // Add response message to response map
                    response.put("message", connection.getResponseMessage());
                }

            } finally {
                // Close the connection
                connection.disconnect();
            }

            // Mark collection as newly created
            response.put("is_collection_exsits", "false");
        } else if ("true".equals(is_collection_exists.get("is_collection_found"))) {
            // Collection already exists, return the existing collection ID
            response.put("is_collection_exsits", "true");
            // The id comes from the existence check, so an existing collection is reused without
            // any write.
            response.put("id", is_collection_exists.get("id"));
        }

        // Add final response message: the create request's, else the check's
        response.put("res", "false".equals(is_collection_exists.get("is_collection_found")) ? connection.getResponseMessage() : is_collection_exists.getOrDefault("error", "OK"));

        // Example values of "res": "OK" for a collection that was already found; "500" when the
        // check returned 500; and for a new collection, the create response's reason phrase, which
        // equals "OK" only when the server sends that phrase.
        return response;
    }
    
    
    // Maps the file extension to a MIME type; unknown extensions fall back to binary
    public static String getMimeType(String fileName) {
    	  
    	// Everything after the last dot is lowercased, so "Report.PDF" gives "pdf" and
    	// "archive.tar.gz" gives "gz". A name without a dot makes lastIndexOf return -1, so the
    	// whole lowercased name is used as the extension.
    	String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
  	    
  	    switch (fileExtension) {
		  case "doc":
		    return "application/msword";
		  
		  case "docx":
			    return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			    
		  case "xls":
			    return "application/vnd.ms-excel";
			  
		  case "xlsx":
			    return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			    
		  case "pdf":
			    return "application/pdf";
			    
		  case "jpeg":
			    return "image/jpeg";
		  
		  case "png":
			    return "image/png";
			    
		  case "jpg":
			    return "image/jpeg";
			    
		  case "txt":
			    return "text/plain";
			    
		  case "mp3":
			    return "audio/mpeg";
			    
		  case "mp4":
			    return "video/mp4";
			    
		  case "csv":
			    return "text/csv";
			   
		   // Any extension not listed above, including "gz" from the example, is sent as generic
		   // binary.
		   default:
			   return "application/octet-stream";
			  
			}
  	    
    }
    
    /**
     * Uploads one base64-encoded file into the given collection as a multipart/form-data POST,
     * with a "file" part carrying the bytes under mimeType and a "name" part carrying fileName. A
     * login failure in ValidateDAMLogin propagates as IllegalStateException. After that everything
     * is caught: the map always gets "hasError", plus "statusCode" and the body whenever the
     * server answered, or only "errorMessage" when an exception came first.
     */
    public HashMap<String, String> uploadFileToDAM(String base64String, String fileName, String collection_id,HashMap<String, String> dam_cookie, String DAM_Credentials, String mimeType) {
    	ValidateDAMLogin(dam_cookie, DAM_Credentials);
        // API URL
        String apiUrl = DAMControllersV5.baseDxUrl +"dx/api/dam/v1/collections/"+collection_id+"/items"; 
        // Each part starts with "--" followed by this boundary, and the body ends with the
        // boundary followed by "--", so the file bytes and name must not contain it.
        String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
        
        String cookie = dam_cookie.get("cookie");
        
        HashMap<String, String> responseMap = new HashMap<>();
        
        try {
            // Open URL connection
            URL url = new URL(apiUrl);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Cookie", cookie);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
           
            connection.setDoOutput(true);

            try (OutputStream outputStream = connection.getOutputStream();
                 PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true)) {
                // Decode the base64 string to binary data
                byte[] decodedBytes = Base64.getDecoder().decode(base64String);

                // Write the file part
                writer.append("--" + boundary).append("\r\n");
                // fileName is placed inside the quotes as given, so a quote or line break in it
                // would change the part header.
                writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"").append("\r\n");
                writer.append("Content-Type: "+mimeType).append("\r\n");
                // The PrintWriter's autoflush applies only to println, printf and format, not
                // append, so the explicit flush is needed here. It pushes the part headers into
                // the stream ahead of the raw bytes.
                writer.append("\r\n").flush();
                // The decoded bytes go straight to the underlying stream so that binary data
                // bypasses the UTF-8 writer.
                outputStream.write(decodedBytes);
                outputStream.flush();
                // This CRLF ends the file data before the next boundary line.
                writer.append("\r\n").flush();
                
                // Write the name part
                writer.append("--" + boundary).append("\r\n");
                writer.append("Content-Disposition: form-data; name=\"name\"").append("\r\n");
                writer.append("\r\n");
                writer.append(fileName).append("\r\n").flush();

                // End of multipart form
                writer.append("--" + boundary + "--").append("\r\n").flush();
            }

            // Get the response code
            int statusCode = connection.getResponseCode();
            // Stored before the body is read, so it stays in the map even if reading the body then
            // throws.
            responseMap.put("statusCode", String.valueOf(statusCode));
            
         // Read response from the input stream, or the error stream for an error status
            BufferedReader reader = new BufferedReader(new InputStreamReader(statusCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream()));
            StringBuilder responseStr = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                responseStr.append(line);
            }
            reader.close();


            // Only exactly 200 counts as success; other 2xx codes are reported with hasError
            // "true".
            if (statusCode == HttpURLConnection.HTTP_OK) {
                responseMap.put("hasError", "false");
                responseMap.put("message", "File uploaded successfully");
                responseMap.put("response", responseStr.toString());
            } else {
                responseMap.put("hasError", "true");
                responseMap.put("errorMessage", "Upload failed with response code: " + statusCode);
                responseMap.put("response", responseStr.toString());
            }

        } catch (Exception e) {
            // No statusCode entry exists when the failure comes before any response, such as
            // invalid base64 or a connection error.
            responseMap.put("hasError", "true");
            responseMap.put("errorMessage", "Exception occurred: " + e.getMessage());
        }

        return responseMap;
    }

    
    /**
     * Returns the session cookie string after ValidateDAMLogin has logged in or refreshed the
     * cookie as needed.
     */
    public String getDAMToken(HashMap<String, String> dam_cookie, String DAM_Credentials) {
    	ValidateDAMLogin(dam_cookie, DAM_Credentials);
        return dam_cookie.get("cookie");
    }
    
    

    /**
     * Builds a two-level collection tree and uploads every file in file_details into it, returning
     * one map per processed file. For "Customers" the object collection is named by user_id under
     * the customers parent, and for "Fleet" by collectionId under the fleet parent; a type
     * collection named type_<that name> sits beneath it. Each file node needs "is_thumbnail",
     * "filename" and "base64". If either collection's "res" is not "OK", or an exception escapes
     * the per-file handling, the returned list holds only the files finished so far, possibly
     * none.
     */
    public List<Map<String, String>> uploadMultipleFileToCollection(JsonNode file_details, String collectionId, HashMap<String, String> dam_cookie, String damCredentials, String type, Result result, String baseDxUrl , DataControllerRequest request, ServicesManager servicesManager, String ModuleType, String user_id, String is_org) {
    
    	List<Map<String, String>> multipleFilesDataResponse = new ArrayList<Map<String, String>>();
    	try {
    		String object_collection_id = "";
            String object_collection_status = "";
            String parent_collection_id = "";
            HashMap<String, Object> object_level_payload = new HashMap<>();
            
            String type_collection_status = "";
            String type_collection_id = "";
            HashMap<String, Object> type_level_payload = new HashMap<>();
            
            // Example: ModuleType "customers", type "Images" and user_id "u1" give an object
            // collection "u1" and a type collection "Images_u1".
            if (ModuleType.equalsIgnoreCase("Customers")) {
            	object_collection_id = DAMControllersV5.assetCustomersCollectionId;
            	object_level_payload.put("name", user_id);
            	object_level_payload.put("description", user_id);
            	object_level_payload.put("uniqueName", user_id);
            	type_level_payload.put("name", type +"_" + user_id);
            	type_level_payload.put("uniqueName", type + "_" + user_id);
            }else if (ModuleType.equalsIgnoreCase("Fleet")) {
            	object_collection_id = DAMControllersV5.assetFleetCollectionId;
            	object_level_payload.put("name", collectionId);
            	object_level_payload.put("description", collectionId);
            	object_level_payload.put("uniqueName", collectionId);
            	type_level_payload.put("name", type +"_" + collectionId);
            	type_level_payload.put("uniqueName", type + "_" + collectionId);
            }else {
            	// Any other module leaves both payloads without "uniqueName", so the
            	// CreateDAMCollection call below throws and the outer catch returns an empty list.
            	object_collection_id = "";
            }
            
            // Sent as a JSON boolean, since the payload map holds Object values.
            object_level_payload.put("isCustomUniqueName", true);
            object_level_payload.put("userid", "dam.user");
            object_level_payload.put("parentid", object_collection_id);
            // Create object level collection
            HashMap<String, String> object_level_collection = DAMServicesV5.CreateDAMCollection(object_level_payload, dam_cookie, damCredentials); 
            object_collection_status = object_level_collection.get("res");
            // res is "OK" both for a collection that was found already and for a create answered
            // with that reason phrase; anything else ends the method with no uploads.
            if (object_collection_status.equalsIgnoreCase("OK")) {
	            	parent_collection_id =  object_level_collection.get("id");
	            	
	            	//type level Collection
	            	
	            	type_level_payload.put("description", type);
	            	type_level_payload.put("isCustomUniqueName", true);
	            	type_level_payload.put("userid", "dam.user");
	            	// Setting parentid to the object collection's id is what nests the type
	            	// collection; when the object collection was reused, this is the existing id.
	            	type_level_payload.put("parentid", parent_collection_id);
	            	
	                HashMap<String, String> type_level_collection = DAMServicesV5.CreateDAMCollection(type_level_payload, dam_cookie, damCredentials);
	                type_collection_status = type_level_collection.get("res");
	                if (type_collection_status.equalsIgnoreCase("OK")) {
	                	type_collection_id = type_level_collection.get("id");
		                if (file_details != null) {
		                	
		                	 
		                    for (int i = 0; i < file_details.size(); i++) {
		                        JsonNode node = file_details.get(i);
		                        Map<String, String> fileData = new HashMap<>();
		                        // A node without "is_thumbnail" makes get return null, so this
		                        // line throws and the outer catch stops the whole loop.
		                        String is_thumbnail = node.get("is_thumbnail").asText();
		                        
		                        
		                        // A thumbnail file is uploaded twice: first into the shared
		                        // thumbnail collection here, then, like every file, into the type
		                        // collection below. Only the status of this first upload is kept,
		                        // under "thumbnail_res".
		                        if (is_thumbnail.equalsIgnoreCase("true")) {
		                        	String fileName = node.get("filename").asText();
			                        // Each literal "/plus/" in the incoming text is turned back
			                        // into '+' before the base64 is decoded.
			                        String base64 = node.get("base64").asText().replaceAll("/plus/", "+");
			                        String mimeType = getMimeType(fileName);
			                        HashMap<String, String> thumbnail_res = this.uploadFileToDAM(base64, fileName, DAMControllersV5.thumbnailCollectionId, dam_cookie, damCredentials, mimeType);
			                        
			                        // This parse sits outside the per-file try, so if the upload
			                        // map lacks "statusCode" the exception reaches the outer catch
			                        // and no later file is processed.
			                        int status = Integer.parseInt(thumbnail_res.get("statusCode"));
			                        fileData.put("thumbnail_res", String.valueOf(status));
		                        }
		                        
		                        System.out.println(node.get("filename").asText());
			                    String fileName = node.get("filename").asText();
			                    String base64 = node.get("base64").asText().replaceAll("/plus/", "+");
			                    String mimeType = getMimeType(fileName);
			                    
			                    
			                    // The main copy of every file goes into the type-level collection
			                    // created above.
			                    HashMap<String, String> res = this.uploadFileToDAM(base64, fileName, type_collection_id, dam_cookie, damCredentials, mimeType);
			                    int status = Integer.parseInt(res.get("statusCode"));
			                    try {
			
			                    	// Only a 200 upload is recorded as saved; any other status
			                    	// becomes an error record. The file's map is added to the list
			                    	// either way.
			                    	if (status == HttpURLConnection.HTTP_OK) {
				                		//File Url (db)
				                        JSONObject jsonObject = new JSONObject(res.get("response"));
				                        JSONObject mediaInfo = jsonObject.getJSONObject("mediaInfo");
				                        // Example: a "self" of "/collections/c1/items/i1" gives
				                        // baseDxUrl +
				                        // "dx/api/dam/v1/collections/c1/items/i1?binary=true". The
				                        // parameter baseDxUrl is used here, while the upload
				                        // itself went to DAMControllersV5.baseDxUrl.
				                        String file_url = (baseDxUrl +"dx/api/dam/v1"+   mediaInfo.getString("self") + "?binary=true"); 
				                       
				                        fileData.put("fileName", fileName);
				        				fileData.put("file_url", file_url);
				        				fileData.put("is_error", "false");
				                        //object image / file record (db)
				                        if (type.equalsIgnoreCase("Images")) {
				                        	ObjectImagesModelV5 object_image = new ObjectImagesModelV5();
				    		            	object_image.setAddedBy(user_id);
				    		            	object_image.setFileUrl(file_url);
				    		            	object_image.setContentType(mimeType);
				    		            	object_image.setObjectId(collectionId);
				    		            	// Both the category and the content type receive the
				    		            	// MIME type derived from the file name.
				    		            	object_image.setCategory(mimeType); 
				    		            	// Files flagged as thumbnails are stored with
				    		            	// thumbnail_image 1, and all other files with 0.
				    		            	if (is_thumbnail.equalsIgnoreCase("true")) {
				    		            		object_image.setThumbnailImage(1);
				    		            	}else {
				    		            		object_image.setThumbnailImage(0);
				    		            	}
				    		            	
				    		            	fileData.put("object_image", String.valueOf(object_image));
				    		            	JsonObject payload = new JsonObject();
				    		            	payload.addProperty("file_url", object_image.getFileUrl());
				    		            	payload.addProperty("added_by", object_image.getAddedBy());
				    		            	payload.addProperty("thumbnail_image", object_image.getThumbnailImage());
				    		            	payload.addProperty("object_id", object_image.getObjectId());
				    		            	payload.addProperty("category", object_image.getCategory());
				    		            	payload.addProperty("content_type", object_image.getContentType());
				    		            	
				    		            	// The Gson payload mirrors the model fields and is
				    		            	// kept only as text in fileData; the database call
				    		            	// below receives the model object itself.
				    		            	fileData.put("object_image_payload", payload.toString());
				    		            	HashMap<String, String> object_images = DataBaseLogsV3.saveObjectImages(request, servicesManager, object_image);
				    		            	fileData.put("is_object_image_loged",  object_images.get("status"));
				    		            	fileData.put("object_image_loged_result",   object_images.get("result"));
				    		            	fileData.put("object_image",   object_image.toString());
				    		            	
				                        }else {
				                        	 // Every non-image file, including contracts, is
				                        	 // recorded through the "create" operation of the
				                        	 // "object_files" object on the "SQLServerLocal"
				                        	 // service.
				                        	 JsonObject payload = new JsonObject();
				    			         	 payload.addProperty("file_name", fileName);
				    			         	 payload.addProperty("file_description", fileName);
				    			         	 payload.addProperty("type", type); 
				    			         	 payload.addProperty("file_url", file_url);
				    			         	 payload.addProperty("uploaded_by", "4052");
				    			         	 
				    			        	ObjectServiceInvoker storageInvoker = null;
				    			     		try {
				    			     			// If getting the invoker throws, the error goes into
				    			     			// the shared result under "mess1" and "mess2",
				    			     			// storageInvoker stays null, and no record is saved
				    			     			// for this file.
				    			     			storageInvoker = CallIntegrationObjectService.getServiceInvoker(request, null, servicesManager, "SQLServerLocal", "object_files", "create", payload, null);

				    			     			
				    			     		}catch(Exception e) {
				    			     			result.addParam("mess1", e.toString());
				    			     			result.addParam("mess2", "Error in line 58");
				    			     		}
				    			     		Result result1 = storageInvoker == null ? null : storageInvoker.invokeServiceAndGetResult();
				    			     		 // "is_record_saved" is set only when a result came
				    			     		 // back, so its absence in fileData means the record
				    			     		 // call never ran or returned null.
				    			     		 if (result1 != null ) {
				    			     			fileData.put("is_record_saved", "true");
				    			     			
				    			     			try {
				    			     				fileData.put("is_record_saved_result1", result1.toString());
				    			     			} catch(Exception e) {
				    			     				fileData.put("is_record_saved_result1_error", e.getMessage());
				    			     				
				    			     			}
				    			     		 }
				                        }
				                        
				                        // Contract files, being non-image, get both the
				                        // object_files record above and this seller contract
				                        // record.
				                        if (type.equalsIgnoreCase("contract")) {
				                        	SellerContractDetails sellerContractDetails = new SellerContractDetails();
				                        	sellerContractDetails.setSellerId(user_id);
				                        	sellerContractDetails.setIsOrg(is_org);
				                        	HashMap<String, String> object_images = DataBaseLogsV3.saveSellerContractDetails(request, servicesManager, sellerContractDetails);
				                        	fileData.put("result_savesellerContractDetails",   object_images.get("result_savesellerContractDetails"));
				                        }
				                        
				                        //activity log (db)
				                        ActivityLogsModel activity_log = new ActivityLogsModel();
				                        activity_log.setMessage("Successfully saved file_name-> " + fileName);
				                        activity_log.setActivityType("USER");
				                        activity_log.setStatus("Success");
				                        activity_log.setActivityRefId(file_url);
				                        activity_log.setActivityBy("4052");
				                        activity_log.setDevice("WEB");
				                        activity_log.setPlatform("Foundary");
				                        activity_log.setModule("DAM File Upload");
				                        activity_log.setComponent("uploadMultipleFileToCollection");
				                        // An activity log entry is written for every successful
				                        // upload, whatever its type; its status and result are
				                        // copied into the file's map.
				                        HashMap<String, String> activity_loged = DataBaseLogsV3.saveActivityLog(request, servicesManager, activity_log);
				                        fileData.put("is_activity_loged",  activity_loged.get("status"));
				                        fileData.put("activity_loged_result",   activity_loged.get("result"));
				                	} else {
				                		//error (db)
				                		fileData.put("error_code", String.valueOf(status));
				        				// The error message comes from uploadFileToDAM, so it
				        				// holds the failing status code or the exception text.
				        				fileData.put("error_message", res.get("errorMessage"));
				        				fileData.put("is_error", "true");
				        				ErrorLogsModel error_logs = new ErrorLogsModel();
				        				error_logs.setPlatform("Foundary");
				        				error_logs.setComponent("uploadMultipleFileToCollection");
				        				error_logs.setModule("DAM File Upload");
				        				error_logs.setDevice("WEB");
				        				error_logs.setMessage("Error filr not saved file_name-> " + fileName);
				        				error_logs.setActivityType("USER");
				        				error_logs.setErrorCode(String.valueOf(status));
				        				error_logs.setErrorMessage(res.get("errorMessage") );
				                        HashMap<String, String> error_loged = DataBaseLogsV3.saveErrorLog(request, servicesManager, error_logs);
				                        fileData.put("is_error_loged",  error_loged.get("status"));
				                        fileData.put("error_loged_result",   error_loged.get("result"));
				                	} 
			                    }catch (Exception e) {
			                    	// A failure while recording one file is reported under
			                    	// "status_error" followed by the file's index, e.g.
			                    	// "status_error2" for the third file, and the loop moves on to
			                    	// the next file.
			                    	result.addParam("status_error"+i, e.getMessage());
			                    }
			                	
		
			    	        // Added after the try, so a file whose recording failed part way still
			    	        // contributes the entries set before the failure.
			    	        multipleFilesDataResponse.add(fileData);
		                    }
		                } 
		                
	                } 
            } 
            
    	}
    	  
    	catch (Exception e) {
            // Errors here are only printed; the caller receives the list as filled so far.
            e.printStackTrace();
           
        }
    	
    	return multipleFilesDataResponse;
    }
    
    
    /**
     * Downloads the bytes of one fixed DAM item using the session cookie and returns them
     * Base64-encoded or decoded as UTF-8 text; a non-200 status throws IOException. The item URL
     * has its own fixed host, but the cookie comes from a login that ValidateDAMLogin made at
     * DAMControllersV5.baseDxUrl.
     */
    public static String getDamResponse(boolean base64Encoded, HashMap<String, String> dam_cookie, String DAM_Credentials) throws IOException {
    	ValidateDAMLogin(dam_cookie, DAM_Credentials);
        String urlString = "https://dam-dev.example/dx/api/dam/v1/collections/84067d26-5f1f-48f0-a6c4-829b09372c47/items/17b175d9-5609-4c1b-ae31-c7af44e0d950?binary=true";

        // Create a URL object
        URL url = new URL(urlString);

        // Open a connection
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        String cookie = dam_cookie.get("cookie");
        connection.setRequestProperty("Cookie", cookie);
        connection.setDoInput(true);

        // Check for the response code
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("Failed to connect: HTTP " + responseCode);
        }

        // Read the response stream
        InputStream inputStream = connection.getInputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Copies in 4096-byte chunks until read returns -1, so the whole item is held in memory
        // before it is encoded.
        byte[] buffer = new byte[4096];
        int bytesRead;

        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }

        // Get the complete response in byte array
        byte[] completeData = byteArrayOutputStream.toByteArray();

        // Convert the byte array to a Base64 encoded string if needed
        if (base64Encoded) {
        	// Base64 yields four characters for every three bytes, so a 3000-byte item becomes a
        	// 4000-character string.
        	return Base64.getEncoder().encodeToString(completeData);
        }else {
        	 // Malformed UTF-8 sequences are replaced during decoding, so binary items should be
        	 // requested with base64Encoded set to true.
        	 return new String(completeData, "UTF-8");
        }

       
    }

    /**
     * Manual entry point: it starts with an empty cookie map, so ValidateDAMLogin logs in before
     * the download, and then prints the item as Base64.
     */
    public static void main(String[] args) {
        try {
            HashMap<String, String> dam_cookie = new HashMap<String, String>();
            // The login body is a JSON object with "username" and "password" fields, which
            // DAMLogin posts unchanged.
            String DAM_Credentials = "{\"username\":\"dam.user\",\"password\":\"<DAM_PASSWORD>\"}";
          
            // Fetch the response using getDamResponse
            String imageInBase64 = getDamResponse(true, dam_cookie,DAM_Credentials);

            // Print the response (Base64 encoded string)
            System.out.println("Image in Base64: " + imageInBase64);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
