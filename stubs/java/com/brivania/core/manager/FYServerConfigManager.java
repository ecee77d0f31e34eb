/*
 * Stand-in for the core SDK's FYServerConfigManager (the maker's core SDK can't be had).
 */
package com.brivania.core.manager;

public class FYServerConfigManager {

    private static FYServerConfigManager instance;

    public static FYServerConfigManager getInstance() {
        if (instance == null) {
            instance = new FYServerConfigManager();
        }
        return instance;
    }

    /** The current time in seconds. */
    public String getServerTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
