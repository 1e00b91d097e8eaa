/*
 * Hex form of a text's SHA-512 digest: 64 bytes, so always 128 characters.
 */
package com.landaza.generic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for the login
 */
public class CryptoUtils {

    /**
     * Lowercase hexadecimal SHA-512 of the UTF-8 bytes of the text.
     */
    public static String toSHA512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x gives two digits per byte with a leading zero, and negative bytes print as
                // unsigned: -1 gives "ff", 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
