/*
 * Stand-in for the core SDK's FYCoreConfigManager (the maker's core SDK can't be had): the game's
 * id, channel, key and debug flag, which the host sets as fields, and the theme colour.
 */
package com.brivania.core.manager;

public class FYCoreConfigManager {

    private static FYCoreConfigManager instance;

    public String FY_GAME_APPID = "";
    public String FY_GAME_CHANNELID = "";
    public String FY_GAME_APPKEY = "";
    public String FY_GAME_DEBUG = "0";

    public static FYCoreConfigManager getInstance() {
        if (instance == null) {
            instance = new FYCoreConfigManager();
        }
        return instance;
    }

    public String getThemeColor() {
        return "#1E6FD9";
    }
}
