/*
 * Talks to a DAM server over HTTPS using a session cookie kept in a map that the caller owns.
 * DAMLogin posts credentials and stores the joined Set-Cookie pairs under "cookie".
 * ValidateDAMLogin calls DAMLogin when no cookie is stored or when its five-minute expiry, kept
 * under "cookie_exp_time", has passed. CreateDAMCollection and uploadFileToDAM validate the login
 * first and then send the cookie with each request. CheckCollectionIsAlreadyExists only reads the
 * stored cookie, so it relies on a validation done before it. uploadMultipleFileToCollection
 * uploads each file in a JSON array, then saves a file record and an activity or error log through
 * platform object services.
 */
package com.et.ae;

import com.et.ae.model.ActivityLogsModel;
import com.et.ae.model.ErrorLogsModel;
import com.et.ae.util.CallIntegrationObjectService;
import com.et.ae.util.DataBaseLogsV3;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.api.ObjectServiceInvoker;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DxDAMServices {
	

	/**
	 * Every endpoint path is added straight onto this base, so it must end with a slash. Being
	 * static and non-final, it is shared by all callers and all requests.
	 */
	static String DAM_BASE_URL = "https://dam-server.example/";
	
	//--------------------------- Login to DAM --------------------------
	public static void DAMLogin(String endpointUrl, String postData, HashMap<String, String> dam_cookie ) throws IOException, NoSuchAlgorithmException, KeyManagementException {

        // The login path is joined to endpointUrl without a separator, so endpointUrl must end
        // with "/" just like the shared base.
        URL url = new URL(endpointUrl+"dx/api/core/v1/auth/login");
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);

            // writeBytes keeps only the low eight bits of each character, so postData is expected
            // to be plain ASCII JSON. Closing the stream here ends the request body before the
            // response code is read.
            try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                os.writeBytes(postData);
                os.flush();
            }

            System.out.println(connection.getResponseMessage());
            // Check the response code
            int responseCode = connection.getResponseCode();
            // Only 200 counts as success. Any other status, including other 2xx codes, raises an
            // IOException carrying the code, which ValidateDAMLogin wraps.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Get the response headers
                Map<String, List<String>> headerFields = connection.getHeaderFields();
                // The Set-Cookie entry is found by case-insensitive key. The status-line entry has
                // a null key, which equalsIgnoreCase treats as no match. The entry's list holds
                // one value per cookie.
                List<String> cookies = headerFields.entrySet().stream().filter(header -> "set-cookie".equalsIgnoreCase(header.getKey()))
                        .map(Map.Entry::getValue).findFirst().orElseThrow(() -> new IOException("No Set-Cookie header in the login response"));

                // Read the response body
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                
                // Keeps only the name=value part before the first semicolon of each cookie and
                // joins them into one Cookie header value. For example, "a=1; Path=/; HttpOnly"
                // and "b=2; Secure" become "a=1; b=2". An existing "cookie" entry is replaced.
                dam_cookie.put("cookie", cookies.stream().map(value -> value.split(";")[0]).collect(Collectors.joining("; ")));
                return ;
            } else {
                // On failure no cookie is stored
                throw new IOException("Error: " + responseCode);
            }

        } finally {
            connection.disconnect();
        }
    }
	
	//--------------------------- Validate DAM Login --------------------------
	public static void ValidateDAMLogin(HashMap<String, String> dam_cookie, String DAM_Credentials ) {
        // The session is refreshed only when needed: a missing cookie, or a stored expiry at or
        // before now, triggers DAMLogin; otherwise the stored cookie is reused. Any failure is
        // rethrown as an IllegalStateException, including a missing or non-numeric cookie_exp_time
        // next to a stored cookie.
        try {
            // Check if cookie exists in the map
            if (dam_cookie.get("cookie") == null) {

                DAMLogin(DAM_BASE_URL, DAM_Credentials, dam_cookie);
                // The expiry is computed after the login returns and counts five minutes from
                // then, in epoch seconds. For example, a login finishing at 1000 stores "1300".
                long expiryTime = Instant.now().plus(5, ChronoUnit.MINUTES).getEpochSecond();

                // Store expiry time in the map
                dam_cookie.put("cookie_exp_time", String.valueOf(expiryTime));
                System.out.println("line 165");
            } else {
                // Cookie exists, check expiry time
                long expiryTimeStored = Long.parseLong(dam_cookie.get("cookie_exp_time"));
                long currentTime = Instant.now().getEpochSecond();

                // The test uses >=, so with "1300" stored, a call at 1299 reuses the cookie and a
                // call at 1300 logs in again.
                if (currentTime >= expiryTimeStored) {
                    // Cookie is expired
                    System.out.println("Cookie expired.");
                    DAMLogin(DAM_BASE_URL, DAM_Credentials, dam_cookie);
                    long expiryTime = Instant.now().plus(5, ChronoUnit.MINUTES).getEpochSecond();

                    // Store expiry time in the map
                    dam_cookie.put("cookie_exp_time", String.valueOf(expiryTime));
                    System.out.println("line 165");
                } else {
                    // Cookie is still valid
                    System.out.println("Cookie is still valid.");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("DAM login failed", e);
        }
    }
	
	/**
	 * Looks up a collection by id with a GET and reports the outcome in a map. A 200 gives
	 * "is_collection_found"="true" plus the "id" read from the body, a 404 gives "false", and any
	 * other status gives "error" with the code. It does not log in, so dam_cookie must already
	 * hold a valid cookie.
	 */
	public static HashMap<String, String> CheckCollectionIsAlreadyExists(String collection_id, HashMap<String, String> dam_cookie ) throws IOException {
		
		String cookies = dam_cookie.get("cookie");

        URL url = new URL(DAM_BASE_URL + "dx/api/dam/v1/collections/" + collection_id);

        // Open the connection
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        // Initialize response map
        HashMap<String, String> response = new HashMap<>();

        try {
            // Set request method to GET
            connection.setRequestMethod("GET");
            
            // Set the request header
            connection.setRequestProperty("Cookie", cookies);
            connection.setRequestProperty("Content-Type", "application/json");

            // Execute the request
            connection.setDoOutput(false);

            // Get the response code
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
                    jsonResponse = new JSONObject(responseStr.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Extract "id" from response JSON
                try {
                    // String.valueOf turns a numeric id such as 42 into "42". A body without an
                    // "id" key only prints the JSONException, so the map still says found but has
                    // no "id".
                    response.put("id", String.valueOf(jsonResponse.get("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                response.put("is_collection_found", "true");
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND){
                response.put("is_collection_found", "false");
            } else {
                System.out.println("Unexpected response code: " + responseCode);
                response.put("error", String.valueOf(responseCode));
            }

        } finally {
            connection.disconnect(); // Always disconnect
        }

        return response;
    }
	
	//--------------------------- Create Collection in DAM --------------------------
	public static HashMap<String, String> CreateDAMCollection(HashMap<String, Object> jsonPostData, HashMap<String, String> dam_cookie, String DAM_Credentials) throws IOException, JSONException {
		

		// jsonPostData must hold an "id". Its string form serves as the lookup key, and it is also
		// part of the posted body, because the whole map is serialised to JSON next.
		String collection_id = jsonPostData.get("id").toString();
		
		JSONObject jsonPayload = new JSONObject(jsonPostData);
		String postData = jsonPayload.toString(); // Convert JSON object to a String

		// The login is validated before the cookie is read, so the lookup and the POST both carry
		// a current session.
		ValidateDAMLogin(dam_cookie, DAM_Credentials);
		String cookies = dam_cookie.get("cookie");

		URL url = new URL(DAM_BASE_URL+"dx/api/dam/v1/collections");
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		HashMap<String, String> response = new HashMap<>();
		// The lookup decides the branch. A missing collection is created. A found collection
		// returns its existing id with "is_collection_exsits"="true". A lookup error takes neither
		// branch, so only "res" reports it.
		HashMap<String, String> is_collection_exists = CheckCollectionIsAlreadyExists(collection_id, dam_cookie);

		if (is_collection_exists.get("is_collection_found") == "false") {

			try {
				System.out.println("postData -> "+ postData);
				System.out.println("collection_id -> "+ collection_id);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Cookie", cookies);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setDoOutput(true);

				try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
					os.writeBytes(postData);
					os.flush();
				}

				// Get response code
				int responseCode = connection.getResponseCode();
				System.out.println("Response Code 188: " + responseCode);
				System.out.println("Response Code 188: " + connection.getResponseMessage());
				// The POST status is recorded for every outcome. Only a 200 parses the body for
				// the new "id"; other codes keep just the server's response message.
				response.put("status", String.valueOf(responseCode));

				if (responseCode == HttpURLConnection.HTTP_OK) { // Expected HTTP 200 OK response
					// Read response
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder responseStr = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						responseStr.append(line);
					}
					reader.close();

					// Parse the response JSON
					JSONObject jsonResponse = new JSONObject(responseStr.toString());
					// getString throws a JSONException when "id" is absent, and that exception
					// propagates out of this method.
					response.put("id", jsonResponse.getString("id"));
					response.put("message", "Collection Created Successfully");

				} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {

					response.put("message", connection.getResponseMessage());
				} else {
					// Handle other error cases
					response.put("message", connection.getResponseMessage());

				}

			} finally {
				connection.disconnect(); // Always disconnect

			}
			//set status for collection create status
			response.put("is_collection_exsits", "false");
		} else if ("true".equals(is_collection_exists.get("is_collection_found"))) {
			response.put("is_collection_exsits", "true");
			response.put("id", is_collection_exists.get("id"));
		}

		// "res" summarises the outcome. After a POST it is the server's response message. For a
		// found collection it is "OK". After a failed lookup it is that lookup's status code, for
		// example "500".
		response.put("res", "false".equals(is_collection_exists.get("is_collection_found")) ? connection.getResponseMessage() : is_collection_exists.getOrDefault("error", "OK"));
		return response;
	}
	
	/**
	 * Maps the text after the last dot, lower-cased, to a MIME type, which uploads use as the file
	 * part's Content-Type. For example, "Scan.PDF" gives "application/pdf". A name without a dot
	 * is taken whole, so "README" falls back to application/octet-stream, as does an unlisted
	 * extension such as "gz".
	 */
	public static String getMimeType(String fileName) {
        String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();

        switch (fileExtension) {
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "jpeg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "csv": return "text/csv";
            case "txt": return "text/plain";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream"; // Generic binary file
        }
    }
	
	//--------------------------- Upload to DAM --------------------------
	public HashMap<String, String> uploadFileToDAM(String base64String, String fileName, String collection_id, HashMap<String, String> dam_cookie, String DAM_Credentials ) {
        // The login is checked on every upload, so a batch that runs past the five-minute expiry
        // logs in again partway through.
        ValidateDAMLogin(dam_cookie, DAM_Credentials);
        String apiUrl = DAM_BASE_URL + "dx/api/dam/v1/collections/" + collection_id + "/items";
        // The server splits parts on this boundary, so it must not appear inside the file bytes or
        // the field values.
        String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW"; // Custom boundary

		String cookie = dam_cookie.get("cookie");

		HashMap<String, String> responseMap = new HashMap<>();

		try {
			URL url = new URL(apiUrl);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Cookie", cookie);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setDoOutput(true);

			// Write multipart file data
			try (OutputStream outputStream = connection.getOutputStream();
				 PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true)) {

				// Decode Base64 file content
				byte[] decodedBytes = Base64.getDecoder().decode(base64String);
				
				String mimeType = getMimeType(fileName);

				// File Part
				writer.append("--" + boundary).append("\r\n");
				writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"").append("\r\n");
				writer.append("Content-Type: " + mimeType).append("\r\n"); // Use the correct MIME type
				// Each header block ends with a blank line. The writer is then flushed because it
				// shares one underlying stream with outputStream; unflushed text would land after
				// the raw file bytes.
				writer.append("\r\n").flush();

				// Write binary file data
				outputStream.write(decodedBytes);
				outputStream.flush();

				// This CRLF separates the file content from the next boundary line.
				writer.append("\r\n").flush();

				// Name field
				writer.append("--" + boundary).append("\r\n");
				writer.append("Content-Disposition: form-data; name=\"name\"").append("\r\n");
				writer.append("\r\n").flush();
				// The second part sends the file name as a plain "name" form field.
				writer.append(fileName).append("\r\n").flush();

				// End of multipart form
				writer.append("--" + boundary + "--").append("\r\n").flush();
			}

			// Get response code
			int responseCode = connection.getResponseCode();
				// statusCode is set only once a response arrives. An exception before this point,
				// such as invalid Base64 or a connection failure, leaves it out, and the batch
				// method reads that as -1.
				responseMap.put("statusCode", String.valueOf(responseCode));

			// Handle response; an error status has its body in the error stream
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream()));
			StringBuilder responseStr = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				responseStr.append(line);
			}
			reader.close();

			// Check for success
			if (responseCode == HttpURLConnection.HTTP_OK) {
				responseMap.put("hasError", "false");
				responseMap.put("message", "File uploaded successfully");
				responseMap.put("response", responseStr.toString());
			} else {
				responseMap.put("hasError", "true");
				responseMap.put("errorMessage", "Upload failed with response code: " + responseCode);
				responseMap.put("response", responseStr.toString());
			}
		} catch (Exception e) {
			// Failures inside the request are returned as an error entry rather than thrown, so
			// one failing file does not stop a batch. A login failure from the earlier validation
			// still propagates as an IllegalStateException.
			responseMap.put("hasError", "true");
			responseMap.put("errorMessage", "Exception occurred: " + e.getMessage());
		}

		return responseMap;
	}
	
	
	/*
	 * file_details = JSON array of files details
	 */
	public List<Map<String, String>> uploadMultipleFileToCollection(JsonNode file_details, String collectionId, HashMap<String, String> dam_cookie, String damCredentials, String type, Result result , String baseDxUrl, DataControllerRequest request, ServicesManager servicesManager ) {
		
		// Holds one map per array element, in input order. A null array gives an empty list.
		List<Map<String, String>> multipleFilesDataResponse = new ArrayList<>();
		
		if (file_details != null) {
		    for (int i = 0; i < file_details.size(); i++) {
		        JsonNode node = file_details.get(i);
		        Map<String, String> fileData = new HashMap<>();
		        
		        System.out.println(node.get("filename").asText());
		        
		        String fileName = node.get("filename").asText();
		        // Every occurrence of the text "/plus/" is turned back into "+" before decoding,
		        // so the incoming Base64 is expected to carry plus signs in that form.
		        String base64 = node.get("base64").asText().replaceAll("/plus/", "+");
			
		        // call DAM upload function
		        HashMap<String, String> res = uploadFileToDAM(base64, fileName, collectionId, dam_cookie, damCredentials);
		        
		        // no status code is present when the upload failed before a response arrived
		        String statusCode = res.get("statusCode");
		        // -1 marks an upload that produced no HTTP status, which sends it to the error
		        // branch with no real code.
		        int status = statusCode != null ? Integer.parseInt(statusCode) : -1;
		        
		        
		        try {
			        
			        // Only a 200 leads to the file record and the activity log. Every other
			        // status, including -1, is logged as an error.
			        if (status == HttpURLConnection.HTTP_OK) {
			        	// The upload response must contain a mediaInfo object with a "self" value.
			        	// The file URL is baseDxUrl, then that value, then "?binary=true"; for
			        	// example, "/items/7" becomes baseDxUrl + "/items/7?binary=true". A
			        	// missing key throws and lands in the per-file catch.
			        	JSONObject jsonObject = new JSONObject(res.get("response"));
		
			            // Extract the "mediaInfo" object
			            JSONObject mediaInfo = jsonObject.getJSONObject("mediaInfo");
			            
			            // Extract the "self" value from mediaInfo
			            String file_url = baseDxUrl + mediaInfo.getString("self") + "?binary=true";
			            
			            fileData.put("fileName", fileName);
			            fileData.put("file_url", file_url);
			            fileData.put("is_error", "false");
			            
			            JsonObject payload = new JsonObject();
			            payload.addProperty("file_name", fileName);
			            payload.addProperty("file_description", fileName);
			            payload.addProperty("type", type);
			            payload.addProperty("file_url", file_url);
			            payload.addProperty("uploaded_by", "4052");
			            
			            ObjectServiceInvoker storageInvoker = null;
						try{
							// A failure to build the invoker is recorded on the shared result and
							// leaves storageInvoker null, which skips the insert.
							storageInvoker = CallIntegrationObjectService.getServiceInvoker(request,null, servicesManager, "SQLServer", "object_files", "create", payload, null);
						}
						catch(Exception e){
							result.addParam("mess1",e.toString());
							result.addParam("mess2","Error in line 58");
						}
						// When no result comes back, "is_record_saved" is left unset rather than
						// set to "false".
						Result result1 = storageInvoker == null ? null : storageInvoker.invokeServiceAndGetResult();
						if(result1 != null) {
							fileData.put("is_record_saved", "true");
				            try {
				            	fileData.put("is_record_saved_result1", result1.toString());
				            }
				            catch(Exception e) {
				            	fileData.put("is_record_saved_result1_error", e.getMessage());
				            }
						}
			            
			            //-------------------- Activity Logs --------------------
			            ActivityLogsModel activity_log = new ActivityLogsModel();
			            activity_log.setMessage("Successfully saved file_name-> "+fileName);
			            activity_log.setActivityType("USER");
			            activity_log.setStatus("Success");
			            activity_log.setActivityRefId(file_url);
			            activity_log.setActivityBy("4052");
			            activity_log.setDevice("WEB");
			            activity_log.setPlatform("Foundary");
			            activity_log.setModule("DAM File Upload");
			            activity_log.setComponent("uploadMultipleFileToCollection");
			            
			            // The "status" and "result" entries from the saved activity log are copied
			            // into this file's map.
			            HashMap<String, String> activity_loged = DataBaseLogsV3.saveActivityLog(request, servicesManager, activity_log);
			            fileData.put("is_activity_loged", activity_loged.get("status"));
			            fileData.put("activity_loged_result", activity_loged.get("result"));
			            
			            
			        }else {
			        	// error_code is the HTTP status, or -1 when there was none. error_message
			        	// is the text uploadFileToDAM produced for that failure.
			        	fileData.put("error_code", String.valueOf(status));
			        	fileData.put("error_message", res.get("errorMessage"));
			        	
			        	//-------------------- Error Logs --------------------
			        	fileData.put("is_error", "true");
			        	
			        	ErrorLogsModel error_logs = new ErrorLogsModel();
			        	error_logs.setPlatform("Foundary");
			        	error_logs.setComponent("uploadMultipleFileToCollection");
			        	error_logs.setModule("DAM File Upload");
			        	error_logs.setDevice("WEB");
			        	error_logs.setMessage("Error filr not saved file_name-> "+ fileName);
			        	error_logs.setActivityType("USER");
			        	error_logs.setErrorCode(String.valueOf(status));
			        	error_logs.setErrorMessage(res.get("errorMessage"));
			        	
			        	HashMap<String, String> error_loged = DataBaseLogsV3.saveErrorLog(request, servicesManager, error_logs);
		              
			        	fileData.put("is_error_loged", error_loged.get("status"));
			        	fileData.put("error_loged_result", error_loged.get("result"));   
			        }
			        
		        }catch(Exception e){
			        // An exception while handling this file is written to the shared result under
			        // "status_error" plus the index, for example "status_error2" for the third
			        // file. The partly filled map is still added to the list.
			        result.addParam("status_error" + i, e.getMessage());
		        }
		        
		        
		        multipleFilesDataResponse.add(fileData);
		        
		    }
		    
		}
		
		
		return multipleFilesDataResponse;
		
	}

}
