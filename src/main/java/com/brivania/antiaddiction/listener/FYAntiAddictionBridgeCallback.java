package com.brivania.antiaddiction.listener;

/**
 * 引擎(Unity)回调：回调名和 FYANResponse 的 JSON
 */
public interface FYAntiAddictionBridgeCallback {
    /**
     * name is the callback's name, for example "FYANRealNameCallback"; json is
     * FYANResponse.toJSON().
     */
    void callback(String name, String json);
}
