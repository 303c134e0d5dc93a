/*
 * Static helpers shared by the SDK: hex transport encoding of UTF-8 text built on ByteUtil,
 * reading a text file from disk or the class path, and random numbers from one SecureRandom held
 * by the class.
 */
package cn.dralatia.sdk.rpc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Static helpers for encoding, files and random numbers.
 */
public class Utils {
    /**
     * One instance serves both genNonce and randInt; SecureRandom supports concurrent callers, so
     * no lock is needed.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Lower-case hex of the UTF-8 bytes: safe in a header value and inside a JSON string.
     */
    public static String transportEncode(String data) {
        return ByteUtil.toHexString(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Inverse of {@link #transportEncode(String)}.
     */
    public static String transportDecode(String data) {
        return new String(ByteUtil.hexStringToBytes(data), StandardCharsets.UTF_8);
    }

    /**
     * Reads a whole text file, line breaks kept. An absolute path is read from the file system,
     * any other path as a class-path resource.
     */
    public static String readFile(String path) throws Exception {
        // getResourceAsStream gives null for a missing resource, and the check below turns that
        // into FileNotFoundException; a missing absolute file already throws from the
        // FileInputStream constructor.
        InputStream in = isAbsolutePath(path) ? new FileInputStream(path)
                : Utils.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new java.io.FileNotFoundException(path);
        }
        StringBuilder sb = new StringBuilder();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            char[] buf = new char[4096];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        }
        return sb.toString();
    }

    public static byte[] hexStringToByteArray(String data) {
        return ByteUtil.hexStringToBytes(data);
    }

    /**
     * A random positive nonce.
     */
    public static long genNonce() {
        // Masking the sign bit maps any long to the range 0 to Long.MAX_VALUE; for example, -1
        // becomes Long.MAX_VALUE.
        return random.nextLong() & Long.MAX_VALUE;
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randInt(int min, int max) {
        // nextInt excludes its bound, so the +1 lets max be returned: randInt(3, 5) draws 0 to 2
        // and returns 3 to 5.
        return min + random.nextInt(max - min + 1);
    }

    public static boolean isAbsolutePath(String path) {
        return path != null && new File(path).isAbsolute();
    }
}
