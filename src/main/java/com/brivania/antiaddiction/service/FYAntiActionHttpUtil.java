/*
 * Sends the anti-addiction network requests (fetching config, checking and submitting real-name
 * data, and querying a monthly pay amount) through one shared FYVolley instance. Every request
 * follows the same path: it builds a parameter map from core config, device and server time, signs
 * it with the app key, sets the HTTP method on the shared volley, then sends. Each response is
 * first reported through LogService as event 2001, with the URL, signed params, success flag and
 * timing. The caller's callback is then invoked with the unchanged response.
 */
package com.brivania.antiaddiction.service;

import com.brivania.antiaddiction.FYAntiAddiction;
import com.brivania.antiaddiction.api.IAntiAddtionApi;
import com.brivania.antiaddiction.manager.FYANURLManager;
import com.brivania.antiaddiction.model.FYANLimitPayInfo;
import com.brivania.antiaddiction.model.FYANRealNameInfo;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYURLUtils;
import com.brivania.core.volley.FYVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IAntiAddtionApi as a lazily created singleton, so every caller shares one volley and
 * its current HTTP method setting.
 */
public class FYAntiActionHttpUtil implements IAntiAddtionApi {

    /**
     * Shared by all four requests; each method sets the HTTP method on it before calling request,
     * because the setting persists between calls.
     */
    private FYVolley volley;
    private static FYAntiActionHttpUtil instance;

    private FYAntiActionHttpUtil() {
        volley = new FYVolley(0);
    }

    /**
     * Creates the instance on first call and returns that same instance afterwards.
     */
    public static FYAntiActionHttpUtil getInstance() {
        if (instance == null) {
            instance = new FYAntiActionHttpUtil();
        }
        return instance;
    }

    @Override
    public void getConfig(final FYVolley.FYVolleyResponse response) {
        final String url = FYANURLManager.getInstance().getBaseURL() + "health/config/get";
        // The sign nonce is the first 8 characters of a random UUID, so each request's signature
        // input differs even for identical parameters.
        String randomUUIDStr = FYStringUtils.getRandomUUID().substring(0, 8);
        String isDebug = FYCoreConfigManager.getInstance().FY_GAME_DEBUG;

        final Map<String, String> map = new HashMap<>();
        map.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        map.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        map.put("device_id", FYDeviceInfo.getDeviceUUID());
        // Server time is used rather than device time, keeping the signed timestamp in the
        // server's clock.
        map.put("timestamp", FYServerConfigManager.getInstance().getServerTime());
        map.put("sdk_version", FYAntiAddiction.VERSION);
        map.put("sign_type", "md5");
        map.put("sign_nonce", randomUUIDStr);
        map.put("sign_version", "1.0");
        map.put("is_debug", isDebug);
        map.put("api_version", "1.1");
        // Sign must be added last: FYSignUtils.sign reads the map as it stands, so any field put
        // after this line would be sent but left out of the signed data.
        map.put("sign", FYSignUtils.sign(map,
                FYCoreConfigManager.getInstance().FY_GAME_APPKEY));

        // 0 = GET
        volley.setHttpMethod(0);

        // Captured just before sending; the callback subtracts it from its own timestamp, e.g.
        // start 1000 and end 1350 report a duration of 350 ms.
        final long clientStartTime = System.currentTimeMillis();
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean connected, String resp, Map httpInfo) {

                final long clientEndTime = System.currentTimeMillis();
                // Logs the full signed map, sign and nonce included, as URL-style parameters.
                final String httpMap = FYURLUtils.mapToURLParam(map);
                LogService.init().eventId("2001")
                        .desc(url)
                        .addExtra("params", httpMap)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(connected))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientEndTime))
                        .addExtra("duration", String.valueOf(clientEndTime - clientStartTime))
                        .addNetCodeExtra(httpInfo)
                        .addJsonExtra("response", resp)
                        .netWorkReport();

                // The caller gets the same connected flag, body and httpInfo the volley delivered,
                // after the log report has been built and sent.
                response.onResponse(connected, resp, httpInfo);

            }

        });


    }

    /**
     * Queries the certification state for the user given by the union and open ids in info, using
     * a signed GET like getConfig.
     */
    @Override
    public void isRealName(FYANRealNameInfo info, final FYVolley.FYVolleyResponse response) {
        final String url = FYANURLManager.getInstance().getBaseURL() + "health/certification/get";
        String randomUUIDStr = FYStringUtils.getRandomUUID().substring(0, 8);
        String isDebug = FYCoreConfigManager.getInstance().FY_GAME_DEBUG;

        final Map<String, String> map = new HashMap<>();
        map.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        map.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        // Unlike the open id in addRealName, these ids go into the map without clearNull.
        map.put("union_id", info.getUnionId());
        map.put("open_id", info.getOpenId());
        map.put("device_id", FYDeviceInfo.getDeviceUUID());
        map.put("timestamp", FYServerConfigManager.getInstance().getServerTime());
        map.put("sign_type", "md5");
        map.put("sign_nonce", randomUUIDStr);
        map.put("sign_version", "1.0");
        map.put("is_debug", isDebug);
        map.put("sdk_version", FYAntiAddiction.VERSION);
        map.put("api_version", "1.1");
        map.put("sign", FYSignUtils.sign(map, FYCoreConfigManager.getInstance().FY_GAME_APPKEY));

        volley.setHttpMethod(0);

        final long clientStartTime = System.currentTimeMillis();
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean connected, String resp, Map httpInfo) {
                final long clientEndTime = System.currentTimeMillis();
                final String httpMap = FYURLUtils.mapToURLParam(map);
                LogService.init().eventId("2001")
                        .desc(url)
                        .addExtra("params", httpMap)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(connected))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientEndTime))
                        .addExtra("duration", String.valueOf(clientEndTime - clientStartTime))
                        .addNetCodeExtra(httpInfo)
                        .addJsonExtra("response", resp)
                        .netWorkReport();

                response.onResponse(connected, resp, httpInfo);

            }

        });

    }

    /**
     * Submits real-name data as a signed POST, sending the birthday only in AES-CBC encrypted form
     * keyed with the app key.
     */
    @Override
    public void addRealName(FYANRealNameInfo info, final FYVolley.FYVolleyResponse response) {
        final String url = FYANURLManager.getInstance().getBaseURL() + "health/certification/set";
        String randomUUIDStr = FYStringUtils.getRandomUUID().substring(0, 8);
        // Type is chosen by which field is present: only age gives "3", a birthday gives "2" even
        // when age is also set, and neither leaves it empty.
        String type = "";
        if (!FYStringUtils.isEmpty(info.getIdentityAge()))
            type = "3";
        if (!FYStringUtils.isEmpty(info.getIdentityBirthday()))
            type = "2";
        String isDebug = FYCoreConfigManager.getInstance().FY_GAME_DEBUG;
        // Encryption runs whatever the birthday holds; the result passes through clearNull before
        // going into the map.
        String birthdayEncrypted = FYAESUtil.aesCBCEncrypt(info.getIdentityBirthday(),
                FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        final Map<String, String> map = new HashMap<>();
        map.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        map.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        map.put("device_id", FYDeviceInfo.getDeviceUUID());
        map.put("open_id", FYStringUtils.clearNull(info.getOpenId()));
        map.put("union_id", info.getUnionId());
        map.put("birthday_encrypted", FYStringUtils.clearNull(birthdayEncrypted));
        map.put("type", type);
        map.put("age", FYStringUtils.clearNull(info.getIdentityAge()));
        map.put("timestamp", FYServerConfigManager.getInstance().getServerTime());
        map.put("sign_type", "md5");
        map.put("sign_nonce", randomUUIDStr);
        map.put("sign_version", "1.0");
        map.put("is_debug", isDebug);
        map.put("api_version", "1.1");
        map.put("sdk_version", FYAntiAddiction.VERSION);
        map.put("sign", FYSignUtils.sign(map, FYCoreConfigManager.getInstance().FY_GAME_APPKEY));

        // 1 = POST
        volley.setHttpMethod(1);

        final long clientStartTime = System.currentTimeMillis();
        volley.request(url, map, new FYVolley.FYVolleyResponse() {

            @Override
            public void onResponse(boolean connected, String resp, Map httpInfo) {
                final long clientEndTime = System.currentTimeMillis();
                final String httpMap = FYURLUtils.mapToURLParam(map);
                LogService.init().eventId("2001")
                        .desc(url)
                        .addExtra("params", httpMap)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(connected))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientEndTime))
                        .addExtra("duration", String.valueOf(clientEndTime - clientStartTime))
                        .addNetCodeExtra(httpInfo)
                        .addJsonExtra("response", resp)
                        .netWorkReport();
                response.onResponse(connected, resp, httpInfo);

            }

        });

    }

    /**
     * Requests the user's monthly pay amount for the server, player and open id in payInfo, as a
     * signed GET.
     */
    @Override
    public void getCountAmount(FYANLimitPayInfo payInfo, final FYVolley.FYVolleyResponse response) {
        final String url = FYANURLManager.getInstance().getBaseURL() + "pay/api/getUserMonAmount";
        String randomUUIDStr = FYStringUtils.getRandomUUID().substring(0, 8);

        // This map has no is_debug field, unlike the other three requests.
        final Map<String, String> map = new HashMap<>();

        map.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        map.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        map.put("device_id", FYStringUtils.clearNull(FYDeviceInfo.getDeviceUUID()));
        map.put("server_id", payInfo.getServerId());
        map.put("player_id", FYStringUtils.clearNull(payInfo.getPlayerId()));
        map.put("open_id", FYStringUtils.clearNull(payInfo.getOpenId()));
        map.put("timestamp", FYServerConfigManager.getInstance().getServerTime());
        map.put("sign_type", "md5");
        map.put("sdk_version", FYAntiAddiction.VERSION);
        map.put("sign_nonce", randomUUIDStr);
        map.put("sign_version", "1.0");
        map.put("api_version", "1.1");
        map.put("sign", FYSignUtils.sign(map, FYCoreConfigManager.getInstance().FY_GAME_APPKEY));


        final long clientStartTime = System.currentTimeMillis();
        // Set after the start time is captured but before request, so the method is fixed by the
        // time the request is sent.
        volley.setHttpMethod(0);
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean connected, String resp, Map httpInfo) {
                final long clientEndTime = System.currentTimeMillis();
                final String httpMap = FYURLUtils.mapToURLParam(map);
                LogService.init().eventId("2001")
                        .desc(url)
                        .addExtra("params", httpMap)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(connected))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientEndTime))
                        .addExtra("duration", String.valueOf(clientEndTime - clientStartTime))
                        .addNetCodeExtra(httpInfo)
                        .addJsonExtra("response", resp)
                        .netWorkReport();
                response.onResponse(connected, resp, httpInfo);
            }
        });

    }


}
