/*
 * Builds the request signature as the lowercase hexadecimal MD5 of the user id followed by the
 * timestamp, encoded as UTF-8.
 */
package com.belvovik.insure.baobei.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名
 */
public class EncryptionUtil {

    /**
     * 签名 = MD5(userId + timestamp)，小写十六进制；userId 为 null 时按 "" 计
     */
    public static String sign(String userId, String timestamp) {
        String src = (userId == null ? "" : userId) + timestamp;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps each byte to 0–255, so %02x prints exactly two digits;
                // the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Rethrown unchecked so that callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
