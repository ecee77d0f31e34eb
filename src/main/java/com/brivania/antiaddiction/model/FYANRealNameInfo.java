/*
 * Holds one player's real-name result, all as strings, and getParams packs the five fields into a
 * JSON object under their own names. The tests treat age and birthday as alternatives: they fill
 * one and leave the other empty.
 */
package com.brivania.antiaddiction.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证信息
 */
public class FYANRealNameInfo {

    private String openId;
    private String unionId;
    private String identityAge;         //年龄，整数
    private String identityBirthday;    //生日，YYYY-MM-DD
    private String scene;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getIdentityAge() {
        return identityAge;
    }

    public void setIdentityAge(String identityAge) {
        this.identityAge = identityAge;
    }

    public String getIdentityBirthday() {
        return identityBirthday;
    }

    public void setIdentityBirthday(String identityBirthday) {
        this.identityBirthday = identityBirthday;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * A null field is dropped by put instead of being written as null, so an info with only openId
     * "o1" set serialises as {"openId":"o1"}.
     */
    public String getParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("openId", openId);
            object.put("unionId", unionId);
            object.put("identityAge", identityAge);
            object.put("identityBirthday", identityBirthday);
            object.put("scene", scene);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
