/*
 * Runs the token preprocessors one at a time the way the host does, passing the request's
 * parameter map, and checks what each puts on the request and into the Result. Test tokens come
 * from Tokens. Tokens.jwt builds a token whose signature is not checked, so its claims are read as
 * they are. Tokens.azure signs a token with the test key pair, whose public half is set as
 * ALWATANEYA_AZURE_PUBLIC_KEY.
 */
package com.et.ae.tokenUtilV2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.et.ae.Tokens;
import com.et.ae.preprocesser.ValidateTokenPermissionsPreProcesser;
import com.et.ae.tokenUtil.PassUserDataFromToken;
import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.dataobject.Result;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class TokenPreprocessorsTest {

    /**
     * Holds every claim that the reissued token and the decoder are checked for; signInName is
     * expected back under the name upn.
     */
    static final String AZURE_TOKEN = Tokens.azure("{\"iss\":\"https://login.example/\",\"sub\":\"azure-user-1\","
            + "\"signInName\":\"user1@tenant.example\",\"mail\":\"user1@mail.example\",\"name\":\"User One\","
            + "\"given_name\":\"User\",\"family_name\":\"One\",\"job_title\":\"Buyer\"}");

    /** Runs one preprocessor as the host does: the request's params are its parameterMap. */
    static boolean execute(DataPreProcessor2 preprocessor, DataControllerRequest request, Result result) throws Exception {
        // No response object is given, so each preprocessor's effect is read only from the request
        // and the Result.
        return preprocessor.execute(request.parameterMap(), request, null, result);
    }

    @Test
    void userIdFromTheTokenIsPutOnTheRequest() throws Exception {
        // user_id may be a JSON number or text: both come out as the same string parameter. A
        // token without user_id makes the preprocessor return false, with a message.
        DataControllerRequest request = new DataControllerRequest(Map.of(), Map.of("user_token", Tokens.jwt("{\"user_id\":4052}")));
        Result result = new Result();
        assertTrue(execute(new PassUserDataFromToken(), request, result));
        assertEquals("4052", request.getParameter("user_id"));
        assertEquals("user_id is avaiable in token", result.getParam("message"));

        DataControllerRequest textId = new DataControllerRequest(Map.of(), Map.of("user_token", Tokens.jwt("{\"user_id\":\"4053\"}")));
        assertTrue(execute(new PassUserDataFromToken(), textId, new Result()));
        assertEquals("4053", textId.getParameter("user_id"));

        DataControllerRequest without = new DataControllerRequest(Map.of(), Map.of("user_token", Tokens.jwt("{\"name\":\"x\"}")));
        Result refused = new Result();
        assertFalse(execute(new PassUserDataFromToken(), without, refused));
        assertEquals("user_id is not avaiable in token", refused.getParam("message"));
    }

    @Test
    void azureTokenIsReissuedAsSignedJwtWithItsClaims() throws Exception {
        String secret = "<APP_SECRET_APP_2_OF_32_CHARACTERS_OR_MORE>";
        // This secret is the HMAC key the reissued token is verified with below, so it must be set
        // before execute runs.
        System.setProperty("ALWATANEYA_APP_SECRET_APP_2", secret);
        System.setProperty("ALWATANEYA_AZURE_PUBLIC_KEY", Tokens.AZURE_PUBLIC_KEY);
        DataControllerRequest request = new DataControllerRequest(Map.of("token", AZURE_TOKEN), Map.of());
        Result result = new Result();
        assertTrue(execute(new JwtTokenAzureUserDetails(), request, result));

        // Parsing with the same secret proves the new token was signed with it, since JJWT throws
        // on a signature that does not match.
        Claims claims = Jwts.parserBuilder().setSigningKey(Keys.hmacShaKeyFor(secret.getBytes())).build()
                .parseClaimsJws(result.getParam("jwt_token")).getBody();
        assertEquals("https://login.example/", claims.getIssuer());
        assertEquals("azure-user-1", claims.getSubject());
        assertEquals("user1@tenant.example", claims.get("upn"));
        assertEquals("Buyer", claims.get("job_title"));
        // Besides filling the Result, the preprocessor puts upn and the original token on the
        // request for later services.
        assertEquals("user1@tenant.example", request.getParameter("upn"));
        assertEquals(AZURE_TOKEN, request.getParameter("jwt_azure_token"));
        assertEquals("User One", result.getParam("name"));

        // an Azure token that has expired is not reissued
        Result refused = new Result();
        // An exp of 1 is one second after the epoch and long past, so the token is rejected and no
        // jwt_token is written.
        DataControllerRequest expired = new DataControllerRequest(Map.of("token", Tokens.azure("{\"sub\":\"azure-user-1\",\"exp\":1}")), Map.of());
        assertThrows(ExpiredJwtException.class, () -> execute(new JwtTokenAzureUserDetails(), expired, refused));
        assertNull(refused.getParam("jwt_token"));
    }

    @Test
    void decodePutsTheClaimsInTheResultAndNeedsAToken() throws Exception {
        Result result = new Result();
        // The decoder copies the claims into the Result; without a token param it returns false.
        assertTrue(execute(new PreProcessorJwtDecode(), new DataControllerRequest(Map.of("token", AZURE_TOKEN), Map.of()), result));
        assertEquals("user1@tenant.example", result.getParam("signInName"));
        assertEquals("One", result.getParam("family_name"));

        assertFalse(execute(new PreProcessorJwtDecode(), new DataControllerRequest(Map.of(), Map.of()), new Result()));
    }

    @Test
    void decodeMainPrintsTheSampleTokensClaims() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so its output is captured here and System.out is restored in
        // finally.
        System.setOut(new PrintStream(printed));
        try {
            PreProcessorJwtDecode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Each claim is printed as name : value, and no claim may come out as null.
        assertTrue(printed.toString().contains("sub : fc96989c-0bd1-4b9e-ae80-9b3258b684f8"));
        assertTrue(printed.toString().contains("job_title : Buyer"));
        assertFalse(printed.toString().contains(": null"));
    }

    @ParameterizedTest
    @ValueSource(classes = {ValidateUserPermissionsV4.class, ValidateTokenPermissionsToAddFleet.class,
            ValidateTokenPermissionsPreProcesser.class})
    void onlyAGroupThatMayCallTheServicePasses(Class<? extends DataPreProcessor2> validator) throws Exception {
        // A group list that includes FleetManager passes for AddFleet, Buyer alone does not, and a
        // missing user token is refused.
        assertEquals("User has permissions to add fleet", check(validator, Tokens.jwt("{\"groups\":[\"Buyer\",\"FleetManager\"]}")));
        assertEquals("User don't have permissions", check(validator, Tokens.jwt("{\"groups\":[\"Buyer\"]}")));
        assertEquals("User don't have permissions", check(validator, null));
    }

    /** The service name comes as a param to one validator and as a header to another: both are given. */
    static String check(Class<? extends DataPreProcessor2> validator, String userToken) throws Exception {
        Map<String, String> headers = new HashMap<>(Map.of("foundrySerivceName", "AddFleet"));
        if (userToken != null) {
            headers.put("user_token", userToken);
        }
        Result result = new Result();
        boolean valid = execute(validator.getDeclaredConstructor().newInstance(),
                new DataControllerRequest(Map.of("foundrySerivceName", "AddFleet"), headers), result);
        // The boolean result and the message must agree: the call returns true exactly when the
        // message starts with User has.
        assertEquals(result.getParam("message").startsWith("User has"), valid);
        return result.getParam("message");
    }
}
