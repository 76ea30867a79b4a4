/*
 * Computes MD5 digests of strings, byte arrays, files and file paths, and every path ends in
 * hex(), which turns the 16 digest bytes into 32 lower-case hex characters. Strings are hashed as
 * their UTF-8 bytes. Files are streamed through an 8 KB buffer, so a large file is never held in
 * memory whole.
 */
package com.ixtavan.tata.library.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex; null when the input can't be read.
 */
public class MD5 {

    public static String getStringMD5(String value) {
        // UTF-8 is fixed so the same string gives the same digest whatever the device's default
        // charset is.
        return value == null ? null : getMD5(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] bytes) {
        MessageDigest md = digest();
        md.update(bytes);
        return hex(md.digest());
    }

    public static String getFileMD5(File file) {
        // Directories and missing paths give null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return getStreamMD5(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getStreamMD5(String filePath) {
        return filePath == null ? null : getFileMD5(new File(filePath));
    }

    private static String getStreamMD5(InputStream in) throws IOException {
        MessageDigest md = digest();
        byte[] buffer = new byte[8192];
        int n;
        // Only the n bytes actually read are fed in, because the end of the buffer may still hold
        // data from an earlier read.
        while ((n = in.read(buffer)) > 0) {
            md.update(buffer, 0, n);
        }
        return hex(md.digest());
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes an unchecked one so that callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf keeps the sign of negative bytes out of the high nibble. For
            // example, byte 0xAB (-85) gives "ab", and 0x05 gives "05", so leading zeros are kept.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
