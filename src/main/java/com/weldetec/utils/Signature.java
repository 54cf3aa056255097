/*
 * Instances come only from newSignature, because the constructor is private, and toString returns
 * the stored lowercase hex digest.
 */
package com.weldetec.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 of the values' strings joined in order; a null adds nothing.
 */
public class Signature {

    private final String sign;

    private Signature(String sign) {
        this.sign = sign;
    }

    public static Signature newSignature(Object[] values) {
        StringBuilder joined = new StringBuilder();
        // Each value is added through its string form, with no separator. For example,
        // {"weldetec", 10001L, null, "A1001", 0, key} joins to weldetec10001A10010 followed by the
        // key.
        for (Object value : values) {
            if (value != null) {
                joined.append(value);
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger read the digest as positive, and %032x restores any
            // leading zero digits that BigInteger would drop, so the result is always 32
            // characters.
            return new Signature(String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return sign;
    }
}
