/*
 * Records a player's real-name status. It sends the identity info to the server and stores the
 * resulting FYANUser in FYANAddictionManager, where FYANLimitPayManager later reads it. Each path
 * after the null check stores a user before calling back, so the listener sees the new user.
 * Failures store an empty user and are still reported as success; only a null info reports -1.
 */
package com.brivania.antiaddiction.manager;

import com.brivania.antiaddiction.listener.FYAntiAddictionListenerHolder;
import com.brivania.antiaddiction.model.FYANRealNameInfo;
import com.brivania.antiaddiction.model.FYANResponse;
import com.brivania.antiaddiction.model.FYANUser;
import com.brivania.antiaddiction.service.FYAntiActionHttpUtil;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYTimeUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.debuger.FYDebugger;
import com.brivania.debuger.model.FYDebuggerInfo;
import com.brivania.debuger.model.FYDebuggerLogInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * There is no singleton accessor here, so each instance keeps its own info.
 */
public class FYANRealNameManager {

    private FYANAddictionManager mAddictionManager = FYANAddictionManager.getInstance();
    /**
     * This field is set only by isRealNameWithInfo; addRealName works from its own parameter
     * instead.
     */
    private FYANRealNameInfo info;


    /**
     * The info is stored only after the null check, then the work is handed to addRealName.
     */
    public void isRealNameWithInfo(FYANRealNameInfo info) {
        if (info == null) {
            //没有实名信息类
            realNameCallBack(false, "info为空");
            return;
        }
        this.info = info;
        addRealName(info);
    }

    /**
     * This method is public, so callers can use it directly without the info being stored in the
     * field.
     */
    public void addRealName(final FYANRealNameInfo info) {
        if (info == null) {
            //没有实名信息类
            realNameCallBack(false, "info为空");
            return;
        }
        //如果年龄和生日为空的情况下,则为空用户
        if (isEmptyThird(info)) {
            // Identity info counts as empty only when both age and birthday are empty. In that
            // case an empty user is stored without any server request; if either value is present,
            // the request is made.
            LogService.init()
                    .eventId("11003")
                    .desc("设置实名信息-没有获取到实名信息-默认为空")
                    .report();
            FYANUser emptyUser = FYANUser.createEmptyUser();
            mAddictionManager.setUser(emptyUser);
            realNameCallBack(true, "没有获取到实名信息");
            return;
        }
        // The request is asynchronous; the user is replaced only when the response arrives.
        FYAntiActionHttpUtil.getInstance().addRealName(info, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean connect, String resp, Map map) {
                // With isSuccess true, realNameCallBack sends status 0 and the fixed success
                // message; the text passed as the second argument is not put into the response.
                if (!connect) {
                    LogService.init()
                            .eventId("11003")
                            .desc("设置实名信息-网络连接失败-默认为空")
                            .report();
                    FYANUser emptyUser = FYANUser.createEmptyUser();
                    mAddictionManager.setUser(emptyUser);
                    realNameCallBack(true, "网络请求失败");
                    return;
                }
                if (FYStringUtils.isEmpty(resp)) {
                    LogService.init()
                            .eventId("11003")
                            .desc("设置实名信息-服务端返回为空-默认为空")
                            .report();
                    FYANUser emptyUser = FYANUser.createEmptyUser();
                    mAddictionManager.setUser(emptyUser);
                    realNameCallBack(true, "服务端返回为空");
                    return;
                }
                JSONObject object = FYJSONUtils.jsonToJSONObject(resp);
                if (object == null) {
                    LogService.init()
                            .eventId("11003")
                            .desc("设置实名信息-服务端返回失败-默认为空")
                            .addExtra("response", FYStringUtils.clearNull(resp))
                            .report();
                    FYANUser emptyUser = FYANUser.createEmptyUser();
                    mAddictionManager.setUser(emptyUser);
                    realNameCallBack(true, FYStringUtils.clearNull(resp));
                    return;
                }
                String status = object.optString("status", "");
                // Only status "0" with a data object produces a real user; any other status falls
                // through to an empty user.
                if ("0".equals(status)) {
                    JSONObject data = object.optJSONObject("data");
                    if (data == null) {
                        //无数据
                        LogService.init()
                                .eventId("11003")
                                .desc("设置实名信息-服务端返回失败-默认为空")
                                .addExtra("response", FYStringUtils.clearNull(resp))
                                .report();
                        FYANUser emptyUser = FYANUser.createEmptyUser();
                        mAddictionManager.setUser(emptyUser);
                        realNameCallBack(true, "");
                        return;
                    }
                    LogService.init()
                            .eventId("11003")
                            .desc("设置实名信息-服务端返回成功")
                            .addJsonExtra("response", FYStringUtils.clearNull(resp))
                            .report();
                    // optInt gives 0 for missing keys, so a missing age becomes 0 and missing
                    // flags become "0". The flags are turned into strings so that
                    // FYStringUtils.isEnable can read them.
                    int age = data.optInt("age");
                    String is_adult = String.valueOf(data.optInt("is_adult"));
                    String is_white_list = String.valueOf(data.optInt("is_white_list"));
                    String is_age_limit = String.valueOf(data.optInt("is_age_limit"));
                    // The openId comes from the request info rather than from the server response.
                    FYANUser user = new FYANUser(age, FYStringUtils.isEnable(is_adult),
                            info.getOpenId(), FYStringUtils.isEnable(is_white_list), FYStringUtils.isEnable(is_age_limit));
                    mAddictionManager.setUser(user);
                    realNameCallBack(true, FYStringUtils.clearNull(resp));
                } else {
                    LogService.init()
                            .eventId("11003")
                            .desc("设置实名信息-服务端返回失败-默认为空")
                            .addJsonExtra("response", FYStringUtils.clearNull(resp))
                            .report();
                    FYANUser emptyUser = FYANUser.createEmptyUser();
                    mAddictionManager.setUser(emptyUser);
                    realNameCallBack(true, FYStringUtils.clearNull(resp));
                }

            }
        });
    }

    /**
     * 判断是否是空实名信息
     */
    public boolean isEmptyThird(FYANRealNameInfo info) {
        // Both values must be empty; one non-empty value is enough for the info to be sent.
        return FYStringUtils.isEmpty(info.getIdentityAge()) && FYStringUtils.isEmpty(info.getIdentityBirthday());
    }

    /**
     * The errorMsg argument is used only on failure; success always reports the fixed message.
     */
    private void realNameCallBack(boolean isSuccess, String errorMsg) {
        String method = "FYANRealNameCallback";
        FYANResponse response = new FYANResponse();
        if (isSuccess) {
            response.setStatus(0);
            response.setMessage("成功");
        } else {
            response.setStatus(-1);
            response.setMessage(errorMsg);
        }

        // With no listener registered, the result is not reported or sent to the debugger,
        // although the user has already been stored.
        if (FYAntiAddictionListenerHolder.getInstance().getListener() != null) {
            LogService.init()
                    .eventId("11002")
                    .desc("回调-FYANRealNameCallback")
                    .addJsonExtra("callbackInfo", response.toJSON())
                    .report();
            FYAntiAddictionListenerHolder.getInstance().getListener().fyanRealNameCallback(response);
            logDebugger(method, response.toJSON(), "", response.getMessage());
            sendDebugger(method, response.toJSON(), "", isSuccess ? "success" : "fail", response.getMessage());
        }
    }

    private void logDebugger(String method, String params, String message, String status) {
        FYDebuggerLogInfo model = new FYDebuggerLogInfo();
        model.setModule("antiaddiction");
        model.setMethod(method);
        model.setMessage(message);
        model.setStatus(status);
        model.setParams(params);
        model.setTime(FYTimeUtils.getDate());
        FYDebugger.getInstance().log(model);
        String sdk = "SDK:FYAntiAddiction" + ">>" + "antiaddiction" + " >>" +
                "method:" + method + ">>" + "message:" + message;
        FYLog.d(sdk);
    }

    /**
     * The method and payload are sent to the debugger under the "combine" sdk name, with an empty
     * URL.
     */
    private void sendDebugger(String method, String params, String message, String status, String statusText) {
        FYDebuggerInfo info = new FYDebuggerInfo();
        info.setSdk("combine");
        info.setModule("antiaddiction");
        info.setMethod(method);
        info.setParams(params);
        info.setUrl("");
        info.setMessage(message);
        info.setStatus(status);
        info.setStatusText(statusText);
        FYDebugger.getInstance().send(info);
    }
}
