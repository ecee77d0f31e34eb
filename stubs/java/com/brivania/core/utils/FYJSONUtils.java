/*
 * Stand-in for the core SDK's FYJSONUtils (the maker's core SDK can't be had).
 */
package com.brivania.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FYJSONUtils {

    /** The object, or null for empty or malformed text. */
    public static JSONObject jsonToJSONObject(String json) {
        if (FYStringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
