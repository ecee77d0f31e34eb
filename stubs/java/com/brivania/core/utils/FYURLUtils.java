/*
 * Stand-in for the core SDK's FYURLUtils (the maker's core SDK can't be had).
 */
package com.brivania.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FYURLUtils {

    /** "k=v&..." with keys and values URL-encoded. */
    public static String mapToURLParam(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(FYStringUtils.clearNull(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }
}
