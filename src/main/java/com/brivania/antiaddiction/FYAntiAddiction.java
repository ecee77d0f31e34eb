/*
 * Fronts an anti-addiction module as a lazily created singleton. It checks caller input for init,
 * real-name, play-check, pay-limit and timeout requests, reports each of these calls to LogService
 * and to the FYDebugger, then hands valid requests to the real-name, addiction, limit-pay and
 * server-config managers. Results reach the game through the listener stored in
 * FYAntiAddictionListenerHolder, which doInit sets; every callback raised in this class is skipped
 * while that holder is empty. The bridge methods let a host that speaks JSON strings drive the
 * same flow and receive named JSON callbacks.
 */
package com.brivania.antiaddiction;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.brivania.antiaddiction.dialog.FYANAntiTimeDialog;
import com.brivania.antiaddiction.listener.FYAntiAddictionBridgeCallback;
import com.brivania.antiaddiction.listener.FYAntiAddictionListener;
import com.brivania.antiaddiction.listener.FYAntiAddictionListenerHolder;
import com.brivania.antiaddiction.manager.FYANAddictionManager;
import com.brivania.antiaddiction.manager.FYANLimitPayManager;
import com.brivania.antiaddiction.manager.FYANRealNameManager;
import com.brivania.antiaddiction.manager.FYANServerConfigManager;
import com.brivania.antiaddiction.model.FYANAntiAddictionInfo;
import com.brivania.antiaddiction.model.FYANLimitPayInfo;
import com.brivania.antiaddiction.model.FYANRealNameInfo;
import com.brivania.antiaddiction.model.FYANResponse;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.FYDateUtil;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYCLifecycle;
import com.brivania.core.utils.FYDrawableUtil;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYTimeUtils;
import com.brivania.core.widget.FYBigPopDialog;
import com.brivania.debuger.FYDebugger;
import com.brivania.debuger.model.FYDMethodInfo;
import com.brivania.debuger.model.FYDRegistModuleInfo;
import com.brivania.debuger.model.FYDRegistVersionInfo;
import com.brivania.debuger.model.FYDebugerVersionInfo;
import com.brivania.debuger.model.FYDebuggerInfo;
import com.brivania.debuger.model.FYDebuggerLogInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 防沉迷入口类
 */
public class FYAntiAddiction {


    /**
     * Sent to the debugger twice: in the module registration built by the constructor and in the
     * version registration done by doInit. It is also what version() returns.
     */
    public static final String VERSION = "3.3.52";
    public static final String INTERNAL_VERSION = "10289";
    public static final String NAME = "FYAntiAddiction";

    private FYANRealNameManager        realNameManager;
    /**
     * Set during field initialization, before the constructor body runs. Every play-time query and
     * lifecycle forward in this class goes through this shared manager instance.
     */
    private FYANAddictionManager       mAddictionManager = FYANAddictionManager.getInstance();
    private static  FYAntiAddiction    instance;
    private FYAntiAddictionListener    listener;

    private Map                        devURLMap;
    private boolean                    isDev;
    private FYDebugger                 debugger;

    /**
     * Private so that getInstance is the only way in. Building the instance also registers the
     * debugger module, so that happens exactly once, on the first getInstance call.
     */
    private FYAntiAddiction() {
        realNameManager = new FYANRealNameManager();
        debugger = FYDebugger.getInstance();

        registerDebugerModule();
    }

    /**
     * The first call creates the instance and, through the constructor, the real-name manager and
     * the debugger module registration. Later calls return the same object.
     */
    public static FYAntiAddiction getInstance() {
        if (instance == null) {
            instance = new FYAntiAddiction();
        }
        return instance;
    }

    /**
     * 初始化服务器配置并开始计时
     *
     * @param listener 回调
     */
    public void doInit(final FYAntiAddictionListener listener) {
        // This same string is registered as a method name in registerDebugerModule, which lets the
        // debugger match these reports to that entry.
        final String methodName = "doInit";
        // A null listener ends the call after the error reports. The holder keeps whatever
        // listener it had, no server config is fetched and the timer is not started.
        if (listener == null) {
            sendDebugger(methodName,"","listener 不能为空","fail", "失败");
            logDebugger(methodName, "", "listener 不能为空", "失败");
            LogService.init()
                    .eventId("11001")
                    .desc("调用-doInit")
                    .level("error")
                    .addExtra("message","初始化失败,listener 不能为空")
                    .report();

            return;
        }

        //上报
        LogService.init()
                .eventId("11001")
                .desc("调用-doInit")
                .report();
        sendDebugger(methodName,"","","success", "成功");
        logDebugger(methodName, "", "", "成功");


        // Stored before anything else is set up. Every callback path in this class reads the
        // listener from this holder, not from the unused instance field.
        FYAntiAddictionListenerHolder.getInstance().setListener(listener);
        //服务器初始化防沉迷配置
        FYANServerConfigManager.getInstance().configFromServer();

        // The language and version are hard-coded here. The registVersion branch of bridgeCallFunc
        // lets a host register its own values through the same call.
        FYDRegistVersionInfo registVersionInfo = new FYDRegistVersionInfo();
        registVersionInfo.setModule("antiaddiction");
        registVersionInfo.setVerSion(VERSION);
        registVersionInfo.setLanguage("Android(Java)");
        FYDebugger.getInstance().registVersion(registVersionInfo);

        //开始计时
        mAddictionManager.startTimer();

    }

    /**
     * 实名认证
     *
     * @param info 参数
     */
    public void realName(FYANRealNameInfo info) {
        // Checks run in a fixed order: info, openId, unionId, optional identityAge, optional
        // identityBirthday, then scene. The first failure reports the error, sends the listener a
        // status -1 response with the message and returns, so a caller learns of only one problem
        // per call.
        String methodName = "realName";
        if (info == null) {
            LogService.init()
                    .eventId("11001")
                    .desc("调用-realName")
                    .level("error")
                    .addExtra("message","info 不能为空")
                    .report();
            sendDebugger(methodName,"","info 不能为空","fail", "失败");
            logDebugger(methodName, "", "info 不能为空", "失败");
            // info is null here, but realNameCallBack never reads its info argument, so the
            // failure still reaches the listener.
            realNameCallBack(info, "info 不能为空");
            return;
        }
        if (FYStringUtils.isEmpty(info.getOpenId())) {
            LogService.init()
                    .eventId("11001")
                    .desc("调用-realName")
                    .level("error")
                    .addExtra("message","openId 不能为空")
                    .report();
            sendDebugger(methodName,"","openId 不能为空","fail", "失败");
            logDebugger(methodName, info.getParams(), "openId 不能为空", "失败");
            realNameCallBack(info, "openId 不能为空");
            return;
        }
        if (FYStringUtils.isEmpty(info.getUnionId())) {
            LogService.init()
                    .eventId("11001")
                    .desc("调用-realName")
                    .level("error")
                    .addExtra("message","unionId 不能为空")
                    .report();
            sendDebugger(methodName,"","unionId 不能为空","fail", "失败");
            logDebugger(methodName, info.getParams(), "unionId 不能为空", "失败");
            realNameCallBack(info, "unionId 不能为空");
            return;
        }
        // identityAge may be empty. Only a non-empty value must pass FYStringUtils.isInteger, so
        // "" is accepted while "18a" is rejected.
        if (!FYStringUtils.isEmpty(info.getIdentityAge())) {
            if (!FYStringUtils.isInteger(info.getIdentityAge())) {
                LogService.init()
                        .eventId("11001")
                        .desc("调用-realName")
                        .level("error")
                        .addExtra("message","identityAge 必须为整数")
                        .report();
                sendDebugger(methodName,"","identityAge 必须为整数","fail", "失败");
                logDebugger(methodName, info.getParams(), "identityAge 必须为整数", "失败");
                realNameCallBack(info, "identityAge 必须为整数");
                return;
            }
        }
        // Like identityAge, the birthday is optional. Only a non-empty value is checked with
        // FYDateUtil.birthNumber.
        if (!FYStringUtils.isEmpty(info.getIdentityBirthday())) {
            if (!FYDateUtil.birthNumber(info.getIdentityBirthday())) {
                LogService.init()
                        .eventId("11001")
                        .desc("调用-realName")
                        .level("error")
                        .addExtra("message","identityBirthday 必须是YYYY-MM-DD格式")
                        .report();
                sendDebugger(methodName,"","identityBirthday 必须是YYYY-MM-DD格式","fail", "失败");
                logDebugger(methodName, info.getParams(), "identityBirthday 必须是YYYY-MM-DD格式", "失败");
                realNameCallBack(info, "必须是YYYY-MM-DD格式");
                return;
            }
        }
        if (FYStringUtils.isEmpty(info.getScene())) {
            LogService.init()
                    .eventId("11001")
                    .desc("调用-realName")
                    .level("error")
                    .addExtra("message","scene 不能为空")
                    .report();
            sendDebugger(methodName,"","scene 不能为空","fail", "失败");
            logDebugger(methodName, info.getParams(), "scene 不能为空", "失败");
            realNameCallBack(info, "scene 不能为空");
            return;
        }
        LogService.init()
                .eventId("11001")
                .desc("调用-realName")
                .addJsonExtra("params", info.getParams())
                .report();
        sendDebugger(methodName,info.getParams(),"","success", "成功");
        logDebugger(methodName, info.getParams(), "", "成功");

        // Reached only when every check has passed. The real-name result is then produced by the
        // manager, not by this method.
        realNameManager.isRealNameWithInfo(info);

    }

    /**
     * 弹玩家防沉迷弹窗
     *
     * @param info 参数
     */
    public void antiAddiction(FYANAntiAddictionInfo info) {

        // Unlike realName, a failed check here is only reported and logged. The listener gets no
        // callback, so the caller hears nothing back.
        if (info == null) {
            LogService.init()
                    .eventId("11001")
                    .desc("调用-antiAddiction")
                    .level("error")
                    .addExtra("message","info 不能为空")
                    .report();
            sendDebugger("antiAddiction","","info 不能为空","fail", "失败");
            logDebugger("antiAddiction", "", "info 不能为空", "失败");
            return;
        }
        if (FYStringUtils.isEmpty(info.getScene())) {
            sendDebugger("antiAddiction","","scene 不能为空","fail", "失败");
            logDebugger("antiAddiction", info.getParams(), "scene 不能为空", "失败");
            LogService.init()
                    .eventId("11001")
                    .desc("调用-antiAddiction")
                    .level("error")
                    .addExtra("message","scene 不能为空")
                    .report();
            return;
        }
        LogService.init()
                .eventId("11001")
                .desc("调用-antiAddiction")
                .addJsonExtra("params", info.getParams())
                .report();
        sendDebugger("antiAddiction",info.getParams(),"","success", "成功");
        logDebugger("antiAddiction", info.getParams(), "", "成功");

        // Two statuses are checked first and get their own small dialogs, whose text comes from
        // the server config: an empty user gets the login-limit message and an age-limited user
        // gets the age-limit message. Each branch returns before the generic time dialog below.
        if (mAddictionManager.isCanPlay() == FYANAddictionManager.IS_EMPTY_USER) {
            getIsUserEmptyDialog();
            return;
        }
        if (mAddictionManager.isCanPlay() == FYANAddictionManager.IS_AGE_LIMIT_USER) {
            getUserAgeLimitDialog();
            return;
        }
        // Asked a third time here. Every status other than CAN_PLAY (for example BEYOND_DURATION)
        // goes to the time dialog, whose text getTips chooses.
        int isCanPlayType = mAddictionManager.isCanPlay();

        if (isCanPlayType != FYANAddictionManager.CAN_PLAY) {
            LogService.init()
                    .eventId("11004")
                    .desc("防沉迷需要调控,弹出弹窗")
                    .report();


            // Color.parseColor throws IllegalArgumentException if the configured theme color is
            // not a valid color string such as "#RRGGBB". The same theme color is also used as the
            // confirm button's text color.
            Drawable drawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 2, 100, Color.parseColor(FYCoreConfigManager.getInstance().getThemeColor()));
            String tips = getTips();
            FYANAntiTimeDialog antiTimeDialog = new FYANAntiTimeDialog();
            antiTimeDialog.setTitleStr("健康提示");
            antiTimeDialog.setTitleSize(16);
            antiTimeDialog.setTitleColor("#333333");
            antiTimeDialog.setContentStr(tips);
            antiTimeDialog.setContentLeft(true);
            antiTimeDialog.setIsmCancelHide(true);
            antiTimeDialog.setContentColor("#333333");
            antiTimeDialog.setContentSize(14);

            antiTimeDialog.setmSuredrawabe(drawable);//设置自定义边角背景颜色
            antiTimeDialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
            antiTimeDialog.setmSureStr("确定");
            antiTimeDialog.setType("FY_ADAPTIVE_DIALOG");

            // Only the confirm button leads anywhere: it sends status -1 with "退出游戏". The cancel
            // handler is empty, so dismissing that way sends nothing to the listener.
            antiTimeDialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
                @Override
                public void onContinueClicked(String str) {
                    FYANResponse response = new FYANResponse();
                    response.setStatus(-1);
                    response.setMessage("退出游戏");
                    if (FYAntiAddictionListenerHolder.getInstance().getListener()  != null) {
                        LogService.init()
                                .eventId("11002")
                                .desc("回调-FYANAntiAddictionCallback")
                                .addJsonExtra("callbackInfo", response.toJSON())
                                .report();
                        // The event is reported before the listener runs, while the debugger
                        // entries follow it. An exception thrown by the listener would therefore
                        // skip the debugger entries but not the report.
                        FYAntiAddictionListenerHolder.getInstance().getListener() .fyanAntiAddictionCallback(response);

                        String methodName = "FYANAntiAddictionCallback";
                        logDebugger(methodName, response.toJSON(), "", response.getMessage());
                        sendDebugger(methodName,response.toJSON(),"","success", response.getMessage());
                    }
                }

                @Override
                public void onCancelClicked(String str) {
                }
            });

            // The dialog is attached to the fragment manager of whatever activity FYAPP reports as
            // topmost, with an empty tag.
            antiTimeDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");

        } else {
            LogService.init()
                    .eventId("11004")
                    .desc("防沉迷不需要调控,继续游戏")
                    .report();
            // When play is allowed there is no dialog: the listener at once receives status 0 with
            // "继续游戏".
            FYANResponse response = new FYANResponse();
            response.setStatus(0);
            response.setMessage("继续游戏");
            if (FYAntiAddictionListenerHolder.getInstance().getListener()  != null) {
                LogService.init()
                        .eventId("11002")
                        .desc("回调-FYANAntiAddictionCallback")
                        .addJsonExtra("callbackInfo", response.toJSON())
                        .report();
                FYAntiAddictionListenerHolder.getInstance().getListener() .fyanAntiAddictionCallback(response);

                String methodName = "FYANAntiAddictionCallback";
                logDebugger(methodName, response.toJSON(), "", response.getMessage());
                sendDebugger(methodName,response.toJSON(),"","success", response.getMessage());
            }
        }
    }

    /**
     * 充值限制检查
     */
    public void limitPay(FYANLimitPayInfo info) {
        // Requires playerId, serverId, openId and amount, checked in that order. uuid and extra
        // pass through unchecked. A failure is only reported and logged; no limit-pay callback is
        // sent.
        final String methodName = "limitPay";
        if (info == null) {
            LogService.init()
                    .eventId("11001")
                    .desc("调用-limitPay")
                    .level("error")
                    .addExtra("message","info 不能为空")
                    .report();
            sendDebugger(methodName,"","info 不能为空","fail", "失败");
            logDebugger(methodName, "", "info 不能为空", "失败");
            return;
        }
        if (FYStringUtils.isEmpty(info.getPlayerId())) {
            sendDebugger(methodName,"","playerId 不能为空","fail", "失败");
            logDebugger(methodName, info.getParams(), "playerId 不能为空", "失败");
            LogService.init()
                    .eventId("11001")
                    .level("error")
                    .desc("调用-limitPay")
                    .addExtra("message","playerId 不能为空")
                    .report();
            return;
        }
        if (FYStringUtils.isEmpty(info.getServerId())) {
            sendDebugger(methodName,"","serverId 不能为空","fail", "失败");
            logDebugger(methodName, info.getParams(), "serverId 不能为空", "失败");
            LogService.init()
                    .eventId("11001")
                    .level("error")
                    .desc("调用-limitPay")
                    .addExtra("message","serverId 不能为空")
                    .report();
            return;
        }
        if (FYStringUtils.isEmpty(info.getOpenId())) {
            sendDebugger(methodName,"","openId 不能为空","fail", "失败");
            logDebugger(methodName, info.getParams(), "openId 不能为空", "失败");
            LogService.init()
                    .eventId("11001")
                    .level("error")
                    .desc("调用-limitPay")
                    .addExtra("message","openId 不能为空")
                    .report();
            return;
        }
        if (FYStringUtils.isEmpty(info.getAmount())) {
            sendDebugger(methodName,"","amount 不能为空","fail", "失败");
            logDebugger(methodName, info.getParams(), "amount 不能为空", "失败");
            LogService.init()
                    .eventId("11001")
                    .level("error")
                    .desc("调用-limitPay")
                    .addExtra("message","amount 不能为空")
                    .report();
            return;
        }
        // Only FYStringUtils.isInteger is applied here. No separate sign check is made in this
        // method.
        if (!FYStringUtils.isInteger(info.getAmount())) {
            sendDebugger(methodName,"","amount 必须为正整数","fail", "失败");
            logDebugger(methodName, info.getParams(), "amount 必须为正整数", "失败");
            LogService.init()
                    .eventId("11001")
                    .level("error")
                    .desc("调用-limitPay")
                    .addExtra("message","amount 必须为正整数")
                    .report();
            return;
        }
        LogService.init()
                .eventId("11001")
                .desc("调用-limitPay")
                .addJsonExtra("params", info.getParams())
                .report();
        sendDebugger(methodName,info.getParams(),"","success", "成功");
        logDebugger(methodName, info.getParams(), "", "成功");
        // The pay-limit answer is produced by FYANLimitPayManager from this info.
        FYANLimitPayManager.getInstance().getCountAmountWithInfo(info);
    }

    /**
     * 是否超过防沉迷时间
     */
    public void isTimeOut() {
        // No input to check, so this always records success. The timeout answer itself comes from
        // the addiction manager's timeoutCallBack.
        String methodName = "isTimeOut";
        sendDebugger(methodName,"","","success", "成功");
        logDebugger(methodName, "", "", "成功");
        LogService.init()
                .eventId("11001")
                .desc("调用-isTimeOut")
                .addExtra("message","查询防沉迷时间")
                .report();
        mAddictionManager.timeoutCallBack();

    }

    @Deprecated
    public void setDev(boolean isDev) {
        this.isDev  = isDev ;
    }
    @Deprecated
    public void setDevURLMap(Map devURLMap) {
        this.devURLMap = devURLMap;
    }



    /**
     * Forwards the foreground event to the addiction manager, then marks the shared FYCLifecycle
     * as foreground and records "onStart" as the last lifecycle call.
     */
    public void onStart() {
        String methodName = "onStart";
        String message = "SDK:" + NAME + ">>"
                + "antiaddiction" + " >>"
                + "method:"+methodName;
        FYLog.d(message);
        mAddictionManager.onStart();

        FYCLifecycle.getInstance().setIsBackground(false);
        FYCLifecycle.getInstance().setFunName("onStart");
    }

    /**
     * Mirror of onStart: the manager is told first, then FYCLifecycle is marked as background with
     * "onStop" recorded.
     */
    public void onStop() {
        String methodName = "onStop";
        String message = "SDK:" + NAME + ">>"
                + "antiaddiction" + " >>"
                + "method:"+methodName;
        FYLog.d(message);
        mAddictionManager.onStop();

        FYCLifecycle.getInstance().setIsBackground(true);
        FYCLifecycle.getInstance().setFunName("onStop");
    }

    public String version() {
        return VERSION;
    }

    public String name() {
        return NAME;
    }

    /**
     * Builds a network-side debugger record. It is tagged sdk "combine", while logDebugger tags
     * its local records "FYAntiAddiction". The url is always blank because no request is made at
     * this layer.
     */
    private void sendDebugger(String methodName, String params, String message,String status,String statusText) {
        FYDebuggerInfo info = new FYDebuggerInfo();
        info.setSdk("combine");
        info.setModule("antiaddiction");
        info.setMethod(methodName);
        info.setParams(params);
        info.setUrl("");
        info.setMessage(message);
        info.setStatus(status);
        info.setStatusText(statusText);
        debugger.send(info);
    }


    private void sendVersionDebugger(String module,String version) {
        FYDebugerVersionInfo info = new FYDebugerVersionInfo();
        info.setModule(module);
        info.setVerSion(version);
        debugger.sendVersion(info);
    }

    /**
     * 打印log
     * @param methodName 方法名
     * @param message 信息
     */
    private void logDebuggerUnity(String methodName,String message) {
        // The name and the module tag are joined with no separator. For method "bridgeDoInit" and
        // message "x" this prints
        // "SDK:FYAntiAddictionantiaddiction>>method:bridgeDoInit>>message:x".
        String str = "SDK:" + name() + "antiaddiction" + ">>"
                + "method:"+methodName + ">>"
                +"message:"+message;
        FYLog.d(str);
    }

    //unity的接口//////////////////////////////////////////////////////////////////////////////////////////////
    public String bridgeDoInit(String infoJson,final FYAntiAddictionBridgeCallback bridgeCallback){
        // Without a bridge callback nothing is initialized: the listener is not set and the timer
        // is not started. The return value is "" either way.
        if (bridgeCallback == null) {
            logDebuggerUnity("bridgeDoInit","bridgeCallback 不能为空");
            return "";
        }
        // Turns each of the four listener methods into one bridge call whose first argument is the
        // callback name and whose second is the response JSON. These names match the callback
        // names registered with the debugger. infoJson is not read.
        doInit(new FYAntiAddictionListener() {
            @Override
            public void fyanAntiAddictionCallback(FYANResponse response) {
                bridgeCallback.callback("FYANAntiAddictionCallback",response.toJSON());
            }

            @Override
            public void fyanTimeOutCallback(FYANResponse response) {
                bridgeCallback.callback("FYANTimeOutCallback",response.toJSON());
            }

            @Override
            public void fyanLimitPayCallback(FYANResponse response) {
                bridgeCallback.callback("FYANLimitPayCallback",response.toJSON());
            }

            @Override
            public void fyanRealNameCallback(FYANResponse response) {
                bridgeCallback.callback("FYANRealNameCallback",response.toJSON());
            }
        });

        return "";
    }


    /**
     * Dispatches on funcName, always returns "" and reports problems only through
     * logDebuggerUnity. Each branch that takes input needs infoJson to be non-empty and parseable
     * by FYJSONUtils.jsonToJSONObject before anything is called.
     */
    public String bridgeCallFunc(String funcName,String infoJson){
        if (FYStringUtils.isEmpty(funcName)) {
            logDebuggerUnity("bridgeCallFunc", "funcName 不能为空");
            return "";
        }
        if ("doInit".equals(funcName)) {
            // doInit needs a callback object, which a JSON call can't carry, so this branch only
            // logs and points the caller to bridgeDoInit.
            logDebuggerUnity("bridgeCallFunc", "funcName:" + funcName + ">>" + "请使用 bridgeDoInit");
        }
        else if ("realName".equals(funcName)) {
            if (FYStringUtils.isEmpty(infoJson)) {
                logDebuggerUnity("bridgeCallFunc", "funcName:" + funcName + ">>" + "infoJson 不能为空");
                return "";
            }
            JSONObject infoObj = FYJSONUtils.jsonToJSONObject(infoJson);
            if (infoObj == null) {
                logDebuggerUnity("bridgeCallFunc", "funcName:" + funcName + ">>" + "infoJson 格式错误");
                return "";
            }
            FYANRealNameInfo realNameInfo = new FYANRealNameInfo();
            // optString returns "" for a missing key, so missing fields become empty strings that
            // realName then judges. For {"openId":"a"}, unionId is "" and the listener gets
            // "unionId 不能为空". A missing identityAge is "" and is skipped as optional.
            realNameInfo.setUnionId(infoObj.optString("unionId"));
            realNameInfo.setOpenId(infoObj.optString("openId"));
            realNameInfo.setIdentityBirthday(infoObj.optString("identityBirthday"));
            realNameInfo.setIdentityAge(infoObj.optString("identityAge"));
            realNameInfo.setScene(infoObj.optString("scene"));
            realName(realNameInfo);
        }
        else if ("antiAddiction".equals(funcName)) {
            if (FYStringUtils.isEmpty(infoJson)) {
                logDebuggerUnity("bridgeCallFunc", "funcName:" + funcName + ">>" + "infoJson 不能为空");
                return "";
            }
            JSONObject infoObj = FYJSONUtils.jsonToJSONObject(infoJson);
            if (infoObj == null) {
                logDebuggerUnity("bridgeCallFunc", "funcName:" + funcName + ">>" + "infoJson 格式错误");
                return "";
            }
            FYANAntiAddictionInfo info = new FYANAntiAddictionInfo();
            // Only scene is copied. Any other keys in infoJson are ignored.
            info.setScene(infoObj.optString("scene"));
            antiAddiction(info);
        }
        else if ("isTimeOut".equals(funcName)) {
            isTimeOut();
        }
        else if ("limitPay".equals(funcName)) {
            if (FYStringUtils.isEmpty(infoJson)) {
                logDebuggerUnity("bridgeCallFunc", "funcName:" + funcName + ">>" + "infoJson 不能为空");
                return "";
            }
            JSONObject infoObj = FYJSONUtils.jsonToJSONObject(infoJson);
            if (infoObj == null) {
                logDebuggerUnity("bridgeCallFunc", "funcName:" + funcName + ">>" + "infoJson 格式错误");
                return "";
            }
            FYANLimitPayInfo info = new FYANLimitPayInfo();
            // uuid and extra are copied but limitPay never checks them. An amount sent as a JSON
            // number such as 6 becomes the string "6" through optString and passes the integer
            // check.
            info.setUuid(infoObj.optString("uuid"));
            info.setOpenId(infoObj.optString("openId"));
            info.setPlayerId(infoObj.optString("playerId"));
            info.setServerId(infoObj.optString("serverId"));
            info.setAmount(infoObj.optString("amount"));
            info.setExtra(infoObj.optString("extra"));
            limitPay(info);
        }
        else if ("registVersion".equals(funcName)) {
            if (FYStringUtils.isEmpty(infoJson)) {
                logDebuggerUnity("registVersion", "infoJson 不能为空");
                return "";
            }
            JSONObject infoObj = FYJSONUtils.jsonToJSONObject(infoJson);
            if (infoObj == null) {
                logDebuggerUnity("registVersion", "infoJson 格式错误");
                return "";
            }
            // A missing or empty module name falls back to "antiaddiction". version and language
            // are passed on as given, so they may be empty.
            String module = infoObj.optString("module");
            if (FYStringUtils.isEmpty(module)) {
                module = "antiaddiction";
            }
            String version = infoObj.optString("version");
            String language = infoObj.optString("language");
            FYDRegistVersionInfo registVersionInfo = new FYDRegistVersionInfo();
            registVersionInfo.setModule(module);
            registVersionInfo.setVerSion(version);
            registVersionInfo.setLanguage(language);
            FYDebugger.getInstance().registVersion(registVersionInfo);
        }
        else {
            // Unknown names are logged but otherwise ignored, and the caller still receives "".
            logDebuggerUnity("bridgeCallFunc", "funcName 不存在:" + funcName);
        }

        return "";
    }

    //内部//////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 打印log
     * @param methodName 方法名
     * @param message 信息
     */
    private void logDebugger(String methodName, String params, String message, String status) {
        // Writes the same event twice: as a structured record through debugger.log, stamped with
        // FYTimeUtils.getDate, and as a FYLog.d line. params goes only into the structured record.
        FYDebuggerLogInfo info = new FYDebuggerLogInfo();
        info.setSdk("FYAntiAddiction");
        info.setModule("antiaddiction");
        info.setMethod(methodName);
        info.setMessage(message);
        info.setStatus(status);
        info.setParams(params);
        info.setTime(FYTimeUtils.getDate());
        debugger.log(info);
        String str = "SDK:" + NAME + ">>"
                + "antiaddiction" + " >>"
                + "method:"+methodName + ">>"
                +"message:"+message;
        FYLog.d(str);
    }

    /**
     * Tells the debugger which API methods and callbacks this module has. The method strings match
     * the methodName values passed to sendDebugger and logDebugger, and the callback strings match
     * the names used in the bridge callbacks.
     */
    private void registerDebugerModule() {
        //注册
        FYDRegistModuleInfo moduleInfo = new FYDRegistModuleInfo();
        moduleInfo.setModule("antiaddiction");
        moduleInfo.setVersion(VERSION);
        moduleInfo.setModuleName("防沉迷SDK");

        // Five entries, one per public API method: doInit, realName, antiAddiction, isTimeOut and
        // limitPay.
        ArrayList<FYDMethodInfo> methodInfoArraylist = new ArrayList<>();
        FYDMethodInfo doInit = new FYDMethodInfo();
        doInit.setMethod("doInit");
        doInit.setMethodName("初始化");
        methodInfoArraylist.add(doInit);
        FYDMethodInfo realName = new FYDMethodInfo();
        realName.setMethod("realName");
        realName.setMethodName("接收实名认证信息");
        methodInfoArraylist.add(realName);
        FYDMethodInfo antiAddiction = new FYDMethodInfo();
        antiAddiction.setMethod("antiAddiction");
        antiAddiction.setMethodName("防沉迷弹窗");
        methodInfoArraylist.add(antiAddiction);
        FYDMethodInfo isTimeOut = new FYDMethodInfo();
        isTimeOut.setMethod("isTimeOut");
        isTimeOut.setMethodName("是否到防沉迷时间");
        methodInfoArraylist.add(isTimeOut);
        FYDMethodInfo limitPay = new FYDMethodInfo();
        limitPay.setMethod("limitPay");
        limitPay.setMethodName("限制充值");
        methodInfoArraylist.add(limitPay);
        moduleInfo.setMethods(methodInfoArraylist);


        // Four entries, one per listener method, named as they appear in the bridge callbacks.
        ArrayList<FYDMethodInfo> callBackInfoArraylist = new ArrayList<>();
        FYDMethodInfo fyanRealNameCallback = new FYDMethodInfo();
        fyanRealNameCallback.setMethod("FYANRealNameCallback");
        fyanRealNameCallback.setMethodName("接收实名认证信息回调");
        callBackInfoArraylist.add(fyanRealNameCallback);
        FYDMethodInfo fyanAntiAddictionCallback = new FYDMethodInfo();
        fyanAntiAddictionCallback.setMethod("FYANAntiAddictionCallback");
        fyanAntiAddictionCallback.setMethodName("防沉迷回调");
        callBackInfoArraylist.add(fyanAntiAddictionCallback);
        FYDMethodInfo fyanTimeOutCallback = new FYDMethodInfo();
        fyanTimeOutCallback.setMethod("FYANTimeOutCallback");
        fyanTimeOutCallback.setMethodName("是否到防沉迷时间回调");
        callBackInfoArraylist.add(fyanTimeOutCallback);
        FYDMethodInfo fyanLimitPayCallback = new FYDMethodInfo();
        fyanLimitPayCallback.setMethod("FYANLimitPayCallback");
        fyanLimitPayCallback.setMethodName("支付限制回调");
        callBackInfoArraylist.add(fyanLimitPayCallback);
        moduleInfo.setCallbackMethods(callBackInfoArraylist);

        debugger.registModule(moduleInfo);
    }

    /**
     * 获得时间弹窗内容
     */
    private String getTips(){
        // A value of 0 for either bound counts as unconfigured and triggers the fixed fallback
        // window below.
        long min = FYANServerConfigManager.getInstance().getMinTime();
        long max = FYANServerConfigManager.getInstance().getMaxTime();
        String tips = "";
        //先确认时长超限，再确认时间段超限
        int status = mAddictionManager.isCanPlay();
        // isCanPlay is asked yet again here. Only BEYOND_DURATION selects the duration message;
        // every other status falls through to the time-window message.
        if(status == FYANAddictionManager.BEYOND_DURATION ){
            //时长超过限制
            int time = mAddictionManager.gameDuration();
            DecimalFormat fnum  =   new DecimalFormat("###.##");
            // The duration is divided by 3600 in float and formatted with at most two decimals.
            // For example, 5400 gives 1.5, shown as "1.5", while 7200 shows as "2".
            String duration = fnum.format((float)time/3600);

            tips = FYANServerConfigManager.getInstance().getGameDurationMsg().replace("{限时}",duration);

        }else{
            // Both bounds must be non-zero to be used. Each is scaled by 1000 before FYDateUtil
            // formats it as HH:mm, and the two times are joined with "～" into the "{可玩时段}"
            // placeholder.
            if(min != 0 && max != 0){
                String minStr = FYDateUtil.getDate2String(min*1000,"HH:mm");
                String maxStr = FYDateUtil.getDate2String(max*1000,"HH:mm");

                tips = FYANServerConfigManager.getInstance().getmGameSectionMsg().replace("{可玩时段}",minStr+"～"+maxStr);
            }else{
                // If either bound is 0, the placeholder gets the fixed text "08:00～22:00" instead.
                tips = FYANServerConfigManager.getInstance().getmGameSectionMsg().replace("{可玩时段}","08:00～22:00");
            }
        }
        return tips;
    }

    /**
     * 获得登录限制弹窗内容
     */
    private String getIsUserEmptyTips(){
        // The dialog text comes straight from the server config; no placeholders are filled in.
        return FYANServerConfigManager.getInstance().getLoginLimitMsg();
    }

    private String getIsUserAgeLimitTips(){
        return FYANServerConfigManager.getInstance().getAgeLimitMsg();
    }
    /**
     * Built like the time dialog in antiAddiction, but typed FY_SMALL_DIALOG and without the
     * custom confirm background. Its confirm button sends the same status -1 "退出游戏" response.
     */
    private void getIsUserEmptyDialog() {
        String tips = getIsUserEmptyTips();

        FYANAntiTimeDialog antiTimeDialog = new FYANAntiTimeDialog();
        antiTimeDialog.setTitleStr("健康提示");
        antiTimeDialog.setTitleSize(16);
        antiTimeDialog.setTitleColor("#333333");
        antiTimeDialog.setContentStr(tips);
        antiTimeDialog.setContentLeft(true);
        antiTimeDialog.setIsmCancelHide(true);

        antiTimeDialog.setContentColor("#333333");
        antiTimeDialog.setContentSize(14);
        antiTimeDialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
        antiTimeDialog.setmSureStr("确定");
        antiTimeDialog.setType("FY_SMALL_DIALOG");

        antiTimeDialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String str) {
                FYANResponse response = new FYANResponse();
                response.setStatus(-1);
                response.setMessage("退出游戏");
                if (FYAntiAddictionListenerHolder.getInstance().getListener() != null) {
                    LogService.init()
                            .eventId("11002")
                            .desc("回调-FYANAntiAddictionCallback")
                            .addJsonExtra("callbackInfo", response.toJSON())
                            .report();
                    FYAntiAddictionListenerHolder.getInstance().getListener().fyanAntiAddictionCallback(response);

                    String methodName = "FYANAntiAddictionCallback";
                    logDebugger(methodName, response.toJSON(), "", response.getMessage());
                    sendDebugger(methodName,response.toJSON(),"","success", response.getMessage());
                }
            }

            @Override
            public void onCancelClicked(String str) {
            }
        });

        antiTimeDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
    }

    /**
     * Identical to getIsUserEmptyDialog except for its text, which comes from the server config's
     * age-limit message.
     */
    private void getUserAgeLimitDialog() {
        String tips = getIsUserAgeLimitTips();

        FYANAntiTimeDialog antiTimeDialog = new FYANAntiTimeDialog();
        antiTimeDialog.setTitleStr("健康提示");
        antiTimeDialog.setTitleSize(16);
        antiTimeDialog.setTitleColor("#333333");

        antiTimeDialog.setContentStr(tips);
        antiTimeDialog.setContentLeft(true);
        antiTimeDialog.setIsmCancelHide(true);

        antiTimeDialog.setContentColor("#333333");
        antiTimeDialog.setContentSize(14);
        antiTimeDialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
        antiTimeDialog.setmSureStr("确定");
        antiTimeDialog.setType("FY_SMALL_DIALOG");

        antiTimeDialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String str) {
                FYANResponse response = new FYANResponse();
                response.setStatus(-1);
                response.setMessage("退出游戏");
                if (FYAntiAddictionListenerHolder.getInstance().getListener() != null) {
                    LogService.init()
                            .eventId("11002")
                            .desc("回调-FYANAntiAddictionCallback")
                            .addJsonExtra("callbackInfo", response.toJSON())
                            .report();
                    FYAntiAddictionListenerHolder.getInstance().getListener().fyanAntiAddictionCallback(response);

                    String methodName = "FYANAntiAddictionCallback";
                    logDebugger(methodName, response.toJSON(), "", response.getMessage());
                    sendDebugger(methodName,response.toJSON(),"","success", response.getMessage());
                }
            }

            @Override
            public void onCancelClicked(String str) {
            }
        });

        antiTimeDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
    }

    /**
     * Sends a status -1 real-name failure. clearNull guards the message before it goes into the
     * response. Here the listener runs before the debugger entries and the report, the reverse of
     * the anti-addiction callbacks. info is not read.
     */
    private void realNameCallBack(FYANRealNameInfo info, String msg) {
        String methodName = "FYANRealNameCallback";
        FYANResponse response = new FYANResponse();
        response.setStatus(-1);
        response.setMessage(FYStringUtils.clearNull(msg));
        if (FYAntiAddictionListenerHolder.getInstance().getListener() !=null) {
            FYAntiAddictionListenerHolder.getInstance().getListener() .fyanRealNameCallback(response);
            logDebugger(methodName, response.toJSON(), "", response.getMessage());
            sendDebugger(methodName,response.toJSON(),"","success", response.getMessage());
            LogService.init()
                    .eventId("11002")
                    .desc("回调-FYANRealNameCallback")
                    .addJsonExtra("callbackInfo", response.toJSON())
                    .report();
        }
    }




}
