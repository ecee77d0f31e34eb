/*
 * Gives anti-addiction code a log builder already filled with the project name, SDK version, app
 * id and channel id, so callers only add event-specific fields.
 */
package com.brivania.antiaddiction.service;

import com.brivania.antiaddiction.FYAntiAddiction;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.trace.FYCLogService;

/**
 * 防沉迷的日志服务
 */

public class LogService {
    public static final String Id11001 = "11001";
    public static final String Id11002 = "11002";
    public static final String Id11010 = "11010";
    public static final String Id11003 = "11003";
    public static final String Id11004 = "11004";
    public static final String Id11005 = "11005";

    /**
     * Returns a new builder on every call, so extras added for one event never carry over to the
     * next. Callers chain their own fields and finish with a report call such as netWorkReport.
     */
    public static FYCLogService.Builder init() {
        return new FYCLogService.Builder()
                .projectVersion(FYAntiAddiction.VERSION)
                .project("FYAntiAddiction")
                .addExtra("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID)
                .addExtra("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
    }
}
