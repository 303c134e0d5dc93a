/*
 * Produces two SHA-1 hex strings and stores them in static volatile fields that other classes
 * read. computeHashes first joins the Build fields and ANDROID_ID with "|" and hashes the result.
 * It then sorts the entries of /system/fonts, joins them with newlines and hashes that text. Both
 * hashes go through sha1. The fields are null until the first call, and they hold an empty string
 * when the digest or the charset is unavailable.
 */
package com.lanvalor.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Computes the two hashes sent with every placement request: one of the device's identifying
 * values and one of the names of the fonts installed in /system/fonts.
 */
public class YMHash {

    /**
     * Volatile, so a value written by computeHashes on one thread is seen by readers on other
     * threads.
     */
    public static volatile String deviceHash = null;
    public static volatile String fontHash = null;

    private final Context context;

    public YMHash(Context context) {
        this.context = context;
    }

    public void computeHashes() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceHash = sha1(Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|"
                + Build.PRODUCT + "|" + Build.HARDWARE + "|" + Build.FINGERPRINT + "|" + androidId);

        // File.list returns null when the directory is missing or unreadable. The empty array then
        // produces the hash of an empty string rather than a crash.
        String[] fonts = new File("/system/fonts").list();
        if (fonts == null) {
            fonts = new String[0];
        }
        // Sorting makes the hash independent of the order in which the file system lists entries.
        // Ending each name with a newline keeps "ab","c" and "a","bc" from joining into the same
        // text.
        Arrays.sort(fonts);
        StringBuilder fontNames = new StringBuilder();
        for (String font : fonts) {
            fontNames.append(font).append('\n');
        }
        fontHash = sha1(fontNames.toString());
    }

    private static String sha1(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and formatting with %02x gives two lowercase hex digits per
                // byte, so byte -1 becomes "ff" and a 20-byte digest becomes 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            YMLogger.e("YMHash", "Unable to compute hash", e);
            return "";
        }
    }
}
