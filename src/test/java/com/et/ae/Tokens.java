package com.et.ae;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Test tokens: a JWT whose payload holds the given claims, with a signature nobody checks. */
public class Tokens {

    public static String jwt(String claimsJson) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claimsJson.getBytes(StandardCharsets.UTF_8)) + ".unchecked";
    }
}
