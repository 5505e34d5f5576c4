/*
 * Computes MD5 digests of a UTF-8 string or of a file's bytes and renders them as lowercase hex.
 * Both paths take a fresh MessageDigest from md5() and finish with the same toHex step.
 */
package com.lanveria.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为32位小写十六进制
 */
public class MD5Utils {

    public static String createMD5(String content) {
        MessageDigest digest = md5();
        return toHex(digest.digest(content.getBytes(StandardCharsets.UTF_8)));
    }

    public static String generateFileMD5(String file) throws IOException {
        MessageDigest digest = md5();
        // The stream is closed in finally, so a failed read still releases the file, and the
        // IOException then reaches the caller.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending, so -1 becomes ff. Each
            // byte therefore gives exactly two digits, which makes 32 characters for a 16-byte
            // digest.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
