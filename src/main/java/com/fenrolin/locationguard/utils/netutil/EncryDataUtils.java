package com.fenrolin.locationguard.utils.netutil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request key: lower-case hex MD5 of (data + "&method=" + method), where data is the sorted
 * field string from ExampleUtil.formatUrlMap.
 */
public class EncryDataUtils {

    public static String encryData(String data, String method) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((data + "&method=" + method).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
