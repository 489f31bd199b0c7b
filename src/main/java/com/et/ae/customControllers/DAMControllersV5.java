/*
 * Foundry Java service that uploads the files described by the file_details parameter into a DAM
 * collection. It first asks DAMCredentials for credentials, using the app key and secret server
 * properties, the user_token header, the jwt_token parameter and MERN_BASE_URL, and stops with a
 * message if none come back. Otherwise it passes the parsed file list, the shared dam_cookie map
 * and the request's parameters to DAMServicesV5, and returns that call's per-file results as a
 * JSON string in the files param.
 */
package com.et.ae.customControllers;

import com.et.ae.services.DAMServicesV5;
import com.et.ae.tokenUtil.DAMCredentials;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.voltmx.middleware.api.ConfigurableParametersHelper;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.common.JavaService2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DAMControllersV5 implements JavaService2 {

	public static String baseDxUrl = "https://dam-server.example/";
	public static String assetCustomersCollectionId = "680b987c-d9f6-4b43-8f3f-bfc153724305";
	public static String assetFleetCollectionId = "8bc647da-c80d-4a56-b0fc-c6e1e59375bb";
	/**
	 * Files marked as thumbnails are also stored as items of this collection, as DamJobsTest
	 * checks.
	 */
	public static String thumbnailCollectionId = "9597dad3-bcc1-4b05-b558-4b7daf6f92c8";

	// DAM session cookie and its expiry, kept across calls
	static HashMap<String, String> dam_cookie = new HashMap<>();

	@Override
	public Object invoke(String methodID, Object[] objectArray, DataControllerRequest request,
			DataControllerResponse response) throws Exception {

		Result result = new Result();
		ServicesManager servicesManager = request.getServicesManager();
		ConfigurableParametersHelper paramHelper = servicesManager.getConfigurableParametersHelper();

		JSONObject damCredentials = DAMCredentials.getDAMCredentials(paramHelper.getServerProperty("ALWATANEYA_DEV_APP_KEY"),
				paramHelper.getServerProperty("ALWATANEYA_DEV_APP_SECRET"), request.getHeader("user_token"),
				request.getParameter("jwt_token"), paramHelper.getServerProperty("MERN_BASE_URL"));
		// Without credentials no upload is attempted, and the result carries only this message.
		if (damCredentials == null) {
			result.addParam("message", "DAM credentials are not available");
			return result;
		}

		ObjectMapper objectMapper = new ObjectMapper();
		// A file_details value that is not JSON makes readTree throw, which ends the call with
		// that exception.
		JsonNode file_details = objectMapper.readTree(request.getParameter("file_details"));
		// The static dam_cookie map is handed over so that a DAM session opened by one call is
		// reused by later calls while its expiry holds.
		List<Map<String, String>> files = new DAMServicesV5().uploadMultipleFileToCollection(file_details,
				request.getParameter("collection_id"), dam_cookie, damCredentials.toString(), request.getParameter("type"),
				result, baseDxUrl, request, servicesManager, request.getParameter("module_type"),
				request.getParameter("user_id"), request.getParameter("is_org"));
		result.addParam("files", objectMapper.writeValueAsString(files));
		return result;
	}

}
