/*
 * Carries one callback result, made of a status code, a message and string data values, and toJSON
 * renders it as {status, message, data} for the engine. In the tests, status 0 lets the action go
 * on and -1 refuses or rejects it.
 */
package com.brivania.antiaddiction.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷回调结果：status、message 和 data 中的值
 */
public class FYANResponse {

    private int status;
    private String message;
    /**
     * Keeps insertion order; setting a key twice keeps the later value in the key's first place.
     */
    private Map<String, String> data = new LinkedHashMap<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDataValue(String key, String value) {
        data.put(key, value);
    }

    public String toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            // A null message and null data values are written as "" so that every key reaches the
            // engine; put would otherwise drop them.
            object.put("message", message == null ? "" : message);
            JSONObject dataObj = new JSONObject();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                dataObj.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            object.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
