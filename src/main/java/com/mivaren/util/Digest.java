package com.mivaren.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests as lowercase hex text.
 */
public class Digest {

    /** The SHA-256 of the UTF-8 bytes of `text`, 64 lowercase hex digits. */
    public static String Sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(64);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /** True for exactly 64 hex digits, in either case; false for null. */
    public static boolean ValidSha256(String text) {
        return text != null && text.matches("[0-9a-fA-F]{64}");
    }
}
