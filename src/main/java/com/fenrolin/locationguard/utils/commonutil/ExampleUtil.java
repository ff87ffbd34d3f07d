package com.fenrolin.locationguard.utils.commonutil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class ExampleUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The map as one "k=v&k=v" string with the keys in ascending order. Values are URL-encoded
     * (UTF-8) when urlEncode is set, keys lower-cased when keyToLower is set. This is the string
     * the request key signs.
     */
    public static String formatUrlMap(Map<String, String> map, boolean urlEncode, boolean keyToLower) {
        // output key -> value, ascending by the key as it is written out
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            String value = e.getValue();
            if (urlEncode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            sorted.put(keyToLower ? e.getKey().toLowerCase() : e.getKey(), value);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
