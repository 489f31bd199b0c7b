/*
 * Pre-processor that takes an Azure-issued token from the "token" parameter, verifies its RSA
 * signature against a configured public key, and re-issues its identity claims in a new HS256
 * token signed with a server-property secret. The tokens and decoded claims go onto the request
 * for later stages and into the result.
 */
package com.et.ae.tokenUtilV2;

import com.hcl.voltmx.middleware.api.ConfigurableParametersHelper;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.SecretKey;

public class JwtTokenAzureUserDetails implements DataPreProcessor2 {
	/**
	 * Parameter key under which the incoming Azure token is expected.
	 */
	private static final String JWT_TOKEN = "token";

	/**
	 * Issuer and identity claims are copied from an unverified decode of jwtToken, so callers must
	 * verify it first; upn is filled from signInName. Keys.hmacShaKeyFor rejects secrets shorter
	 * than 32 bytes with a WeakKeyException, and getBytes uses the platform default charset.
	 */
	public  static String generateToken(String appSecret,String jwtToken) {
		SecretKey secretKey = Keys.hmacShaKeyFor(appSecret.getBytes());
		
		HashMap<String, String> values=PreProcessorJwtDecode.decodeJwtToken(jwtToken);
		// Expiry is 1000*60*60*240 = 864,000,000 ms, i.e. 240 hours or ten days from now, which
		// still fits in an int. The later sub claim writes the same key as setSubject, so the
		// Azure sub replaces the fixed subject text.
		return Jwts.builder().setSubject("Jwt Token")
				.setIssuer(values.get("iss"))
				.setIssuedAt(new Date())
				.setExpiration(new Date(System.currentTimeMillis() + (1000 * 60 * 60 * 240))) // Set expiration time
				.signWith(secretKey, SignatureAlgorithm.HS256)
				.claim("sub", values.get("sub"))
				.claim("upn", values.get("signInName"))
				.claim("mail", values.get("mail"))
	            .claim("job_title", values.get("job_title"))
	            .claim("name", values.get("name"))
	            .claim("given_name", values.get("given_name"))
	            .claim("family_name", values.get("family_name"))
				.compact();
	}

	@Override
	public boolean execute(HashMap parameterMap, DataControllerRequest request, DataControllerResponse response,
			Result result) throws Exception {
 
		ServicesManager sm = request.getServicesManager();
		ConfigurableParametersHelper paramHelper = sm.getConfigurableParametersHelper();
		
		String appSecret  = paramHelper.getServerProperty("ALWATANEYA_APP_SECRET_APP_2");
		
		String jwtToken=null;
		// Without a token nothing is added and the method still returns true, so later stages see
		// no jwt_token.
		if(parameterMap.get(JWT_TOKEN)!=null) {
			jwtToken=(String) parameterMap.get(JWT_TOKEN);
			// only a current token signed with the Azure issuer's key (Base64 X.509 RSA public key) is taken
			Jwts.parserBuilder().setSigningKey(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder()
					.decode(paramHelper.getServerProperty("ALWATANEYA_AZURE_PUBLIC_KEY"))))).build().parseClaimsJws(jwtToken);
			// Reached only when parseClaimsJws did not throw; a bad signature or expired token
			// raises out of execute before any parameter is set.
			HashMap<String, String> val=PreProcessorJwtDecode.decodeJwtToken(jwtToken);
		
			request.addRequestParam_("jwt_azure_token",jwtToken);
			request.addRequestParam_("jwt_token",generateToken(appSecret,jwtToken));
			request.addRequestParam_("sub", val.get("sub"));
			request.addRequestParam_("upn", val.get("signInName"));
			request.addRequestParam_("mail",val.get("mail"));
            request.addRequestParam_("job_title", val.get("job_title"));
            request.addRequestParam_("name", val.get("name"));
            request.addRequestParam_("given_name", val.get("given_name"));
            request.addRequestParam_("family_name",val.get("family_name"));

			// A second generateToken call builds the token returned to the client; it comes from
			// the same claims but is stamped with its own issue and expiry times.
			result.addParam("jwt_token", generateToken(appSecret,jwtToken));

			result.addParam("sub", val.get("sub"));
			result.addParam("upn", val.get("signInName"));
			result.addParam("mail",val.get("mail"));
            result.addParam("job_title", val.get("job_title"));
            result.addParam("name", val.get("name"));
            result.addParam("given_name", val.get("given_name"));
            result.addParam("family_name",val.get("family_name"));
		}
		return true;
	}

}
