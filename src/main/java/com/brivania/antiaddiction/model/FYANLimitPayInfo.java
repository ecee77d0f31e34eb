/*
 * Holds one payment request as six strings, with amount in fen, and getParams packs them into a
 * single JSON object, each under its own field name. JSONObject.put drops a key whose value is
 * null, so unset fields are left out rather than sent empty. The tests send amounts such as
 * "6000", which is 60 yuan.
 */
package com.brivania.antiaddiction.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值限制参数，amount 单位是分
 */
public class FYANLimitPayInfo {

    private String uuid;
    private String openId;
    private String playerId;
    private String serverId;
    private String amount;
    private String extra;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * For example, amount "100" with every other field unset gives {"amount":"100"}, while an
     * empty string is kept as "".
     */
    public String getParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("uuid", uuid);
            object.put("openId", openId);
            object.put("playerId", playerId);
            object.put("serverId", serverId);
            object.put("amount", amount);
            object.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
