package com.et.ae;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Base64;

/** Test tokens: a JWT whose payload holds the given claims, with a signature nobody checks, or signed as Azure signs it. */
public class Tokens {

    /** The test's Azure issuer key; AZURE_PUBLIC_KEY is the server property ALWATANEYA_AZURE_PUBLIC_KEY that checks it. */
    static final KeyPair AZURE_KEYS = Keys.keyPairFor(SignatureAlgorithm.RS256);
    /**
     * The X.509 encoding of the public key in standard Base64, the form in which the server
     * property is given.
     */
    public static final String AZURE_PUBLIC_KEY = Base64.getEncoder().encodeToString(AZURE_KEYS.getPublic().getEncoded());

    /**
     * The header says alg none and the third segment is the literal text "unchecked", so this
     * token passes only where no signature is verified.
     */
    public static String jwt(String claimsJson) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claimsJson.getBytes(StandardCharsets.UTF_8)) + ".unchecked";
    }

    /** A JWT with the given claims, signed as the Azure issuer signs it. */
    public static String azure(String claimsJson) {
        return Jwts.builder().setPayload(claimsJson).signWith(AZURE_KEYS.getPrivate(), SignatureAlgorithm.RS256).compact();
    }
}
