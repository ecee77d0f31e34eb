/*
 * Holds the scene of an anti-addiction prompt, and getParams turns it into a one-key JSON object;
 * JSONObject.put drops the key when scene is null, which gives {}.
 */
package com.brivania.antiaddiction.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷弹窗参数
 */
public class FYANAntiAddictionInfo {

    private String scene;

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("scene", scene);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
