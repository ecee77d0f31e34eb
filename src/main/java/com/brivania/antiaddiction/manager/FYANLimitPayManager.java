/*
 * Decides whether a payment may go ahead under anti-addiction rules and reports the verdict to the
 * registered listener with status 0 (continue) or -1 (stop). getCountAmountWithInfo runs checks in
 * a fixed order: server switches first, then flags on the current user held by
 * FYANAddictionManager. Each check can end the decision early with a LogService event and a
 * callback. Only a user who passes none of these checks reaches the network query for the month's
 * paid amount. isLimit then matches the user's age to a configured band, shows a dialog when a
 * limit is hit, and the result goes out through limitPayCallback, which also writes to the
 * debugger.
 */
package com.brivania.antiaddiction.manager;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.brivania.antiaddiction.dialog.FYANAntiPayDialog;
import com.brivania.antiaddiction.dialog.FYANAntiTimeDialog;
import com.brivania.antiaddiction.listener.FYAntiAddictionListenerHolder;
import com.brivania.antiaddiction.model.FYANLimitPayInfo;
import com.brivania.antiaddiction.model.FYANResponse;
import com.brivania.antiaddiction.service.FYAntiActionHttpUtil;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYDrawableUtil;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYTimeUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.core.widget.FYBigPopDialog;
import com.brivania.debuger.FYDebugger;
import com.brivania.debuger.model.FYDebuggerInfo;
import com.brivania.debuger.model.FYDebuggerLogInfo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 防沉迷限制支付的管理器
 */
public class FYANLimitPayManager {

    /**
     * getUser() is called afresh at each check rather than cached, so a user stored later by
     * FYANRealNameManager is seen on the next payment.
     */
    FYANAddictionManager mAddictionManager = FYANAddictionManager.getInstance();
    private static FYANLimitPayManager instance;

    private FYANLimitPayManager() {

    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static FYANLimitPayManager getInstance() {
        if (instance == null)
            instance = new FYANLimitPayManager();
        return instance;
    }

    /**
     * 判断是否限制支付
     *
     * @param payInfo
     */
    public void getCountAmountWithInfo(final FYANLimitPayInfo payInfo) {
        // A null payInfo returns without any callback, so the caller gets no verdict at all.
        if (payInfo == null) {
            //支付信息为空
            return;
        }


        // The switches are checked before any user state, so when either switch is off even an
        // empty or age-limited user is allowed to pay.
        if (!FYANServerConfigManager.getInstance().isAntiAddiction()) {
            //防沉迷的开关没有开启
            LogService.init()
                    .eventId("11005")
                    .desc("后台防沉迷开关关闭,不需要判断")
                    .report();
            limitPayCallback(payInfo, 0);
            return;
        }
        if (!FYANServerConfigManager.getInstance().isPayLimit()) {
            //支付的开关没有开启
            LogService.init()
                    .eventId("11005")
                    .desc("后台防沉迷支付开关关闭,不需要判断")
                    .report();
            limitPayCallback(payInfo, 0);
            return;
        }


        //白名单用户直接不需要判断
        if (mAddictionManager.getUser().isWhiteList()) {
            // The white list is checked before the empty-user and age-limit flags, so a
            // white-listed user is allowed whatever those flags say.
            LogService.init()
                    .eventId("11005")
                    .desc("白名单用户不需要判断")
                    .report();
            limitPayCallback(payInfo, 0);
            return;
        }
        //用户为空用户
        if (mAddictionManager.getUser().isIsEmptyUser()) {
            LogService.init()
                    .eventId("11005")
                    .desc("未获取到用户")
                    .report();
            // The empty-user dialog shows the server's pay-limit message, not the age-limit one;
            // the dialog is shown before the -1 callback is sent.
            getIsUserEmptyDialog();
            limitPayCallback(payInfo, -1);
            return;
        }

        //已达到年龄限制
        if (mAddictionManager.getUser().isAgeLimit()) {
            LogService.init()
                    .eventId("11005")
                    .desc("用户年龄限制")
                    .report();
            // The age limit is checked before the adult flag, so a user flagged both adult and
            // age-limited is still stopped.
            getUserAgeLimitDialog();
            limitPayCallback(payInfo, -1);
            return;
        }
        //成年直接不需要判断
        if (mAddictionManager.getUser().isAdult()) {
            LogService.init()
                    .eventId("11005")
                    .desc("成年用户不需要判断")
                    .report();
            limitPayCallback(payInfo, 0);
            return;
        }
        // The request is asynchronous: the callback fires later from onResponse, after this method
        // has already returned.
        FYAntiActionHttpUtil.getInstance().getCountAmount(payInfo, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean connect, String resp, Map map) {

                // A failed connection, an empty body or a status other than "0" all leave
                // isPayLimit false, so payment continues when the server gives no usable answer.
                boolean isPayLimit = false;
                if (connect) {
                    if (FYStringUtils.isEmpty(resp))
                        isPayLimit = false;
                    else {
                        JSONObject data = FYJSONUtils.jsonToJSONObject(resp);
                        // An unparsable body is reported as continue directly and skips the shared
                        // callback at the end.
                        if (data == null) {
                            limitPayCallback(payInfo, 0);
                            return;
                        }
                        if ("0".equals(data.optString("status", ""))) {
                            JSONObject model = data.optJSONObject("data");
                            int monthAmount = model.optInt("month_pay_amount");
                            // The month total and the payment amount are compared in the same unit
                            // (fen). isLimit may show its own dialog before the -1 callback below
                            // is sent.
                            isPayLimit = isLimit(monthAmount, Integer.valueOf(payInfo.getAmount()));
                        } else {
                            isPayLimit = false;
                        }
                    }
                } else {
                    isPayLimit = false;
                }
                if (isPayLimit)
                    limitPayCallback(payInfo, -1);
                else {
                    limitPayCallback(payInfo, 0);
                }
            }
        });
    }

    /**
     * 判断是否到达月度和单笔支付上限
     *
     * @param monthAmount 月度支付
     * @param amount      传入支付金额，单位是分
     * @return 是否到达支付上限
     */
    public boolean isLimit(int monthAmount, int amount) {
        int age = mAddictionManager.getUser().getAge();
        JSONArray paySection = FYANServerConfigManager.getInstance().getPaySection();
        // Each band's "section" array gives an age range from its first to its last entry, upper
        // bound exclusive: with section [8, 16], age 15 matches and age 16 does not. A matching
        // band whose checks all pass does not stop the loop, so a later overlapping band can still
        // block. An age outside every band returns false.
        for (int i = 0; i < paySection.length(); i++) {
            JSONObject data = paySection.optJSONObject(i);
            JSONArray array = data.optJSONArray("section");
            int min = array.optInt(0);
            int max = array.optInt(array.length() - 1);
            if (age >= min && age < max) {
                int everyTime = data.optInt("every_time");
                int everyMonth = data.optInt("every_month");

                String everyTimeMsg = data.optString("every_time_msg");
                String everyMonthMsg = data.optString("every_month_msg");
                String disabledMsg = data.optString("disabled_msg");

                // An every_time of 0 means payment is disabled for the band, whatever the amount.
                if (everyTime == 0) {
                    disablePayDialog(disabledMsg);
                    return true;
                }
                // The comparison is strict, so an amount equal to the limit passes: with
                // every_time 5000, an amount of 5000 is allowed and 5001 is blocked.
                if (amount > everyTime) {
                    limitPayDialog(everyTime, everyTimeMsg, true);
                    return true;
                }
                // The month check adds this payment to what has already been paid: with
                // every_month 20000, monthAmount 18000 and amount 3000, the total of 21000 exceeds
                // the limit and is blocked.
                if (monthAmount + amount > everyMonth) {
                    limitPayDialog(everyMonth, everyMonthMsg, false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dialog 提示到达支付上限
     *
     * @param limit         限额，单位是分
     * @param msg
     * @param isSinglePay   true 为单笔限额，false 为月付限额
     */
    private void limitPayDialog(int limit, String msg, boolean isSinglePay) {
        // Integer division turns the fen limit into whole units of 100 fen, dropping any
        // remainder: 5000 gives 50 and 5050 also gives 50.
        int limitContent = limit / 100;
        FYLog.d(msg);
        if (isSinglePay) {
            // Only the placeholder for the limit type that was hit is replaced; any other
            // placeholder in the server text stays as written.
            msg = msg.replace("{单笔限额}", String.valueOf(limitContent));
        } else {
            msg = msg.replace("{月付限额}", String.valueOf(limitContent));
        }
        if (isSinglePay) {
            LogService.init()
                    .eventId("11005")
                    .desc("到达单笔支付限制,弹出弹窗")
                    .report();
        } else {
            LogService.init()
                    .eventId("11005")
                    .desc("到达月度支付限制,弹出弹窗")
                    .report();
        }
        // The confirm button background is drawn in the theme color; Color.parseColor throws if
        // that string is not a valid color.
        Drawable drawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(),
                2, 100, Color.parseColor(FYCoreConfigManager.getInstance().getThemeColor()));
        FYANAntiPayDialog dialog = new FYANAntiPayDialog();
        dialog.setTitleStr("健康提示");
        dialog.setTitleSize(16);
        dialog.setTitleColor("#333333");
        dialog.setContentStr(msg);
        dialog.setContentLeft(true);
        dialog.setIsmCancelHide(true);
        dialog.setContentColor("#333333");
        dialog.setContentSize(14);
        dialog.setmSuredrawabe(drawable);
        dialog.setmSureStr("确定");
        dialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
        // Both handlers are empty, so the buttons do nothing beyond the dialog's own dismiss
        // behavior.
        dialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String s) {

            }

            @Override
            public void onCancelClicked(String s) {

            }
        });
        if (!dialog.isAdded()) {
            // The dialog attaches to whichever activity is on top at this moment.
            dialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
        }
    }

    /**
     * Builds the same styled dialog as limitPayDialog, but shows disabled_msg unchanged and logs
     * event 11003 instead of 11005.
     */
    private void disablePayDialog(String msg) {
        LogService.init()
                .eventId("11003")
                .desc("未成年8岁不可支付,弹出弹窗")
                .report();
        Drawable drawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(),
                2, 100, Color.parseColor(FYCoreConfigManager.getInstance().getThemeColor()));
        FYANAntiPayDialog dialog = new FYANAntiPayDialog();
        dialog.setTitleSize(16);
        dialog.setTitleColor("#333333");
        dialog.setTitleStr("健康提示");
        dialog.setContentStr(msg);
        dialog.setContentLeft(true);
        dialog.setIsmCancelHide(true);
        dialog.setContentColor("#333333");
        dialog.setContentSize(14);
        dialog.setmSuredrawabe(drawable);
        dialog.setmSureStr("确定");
        dialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
        dialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String s) {

            }

            @Override
            public void onCancelClicked(String s) {

            }
        });
        dialog.setContentStr(msg);
        if (!dialog.isAdded()) {
            dialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
        }
    }

    /**
     * Writes a local debugger record and a debug log line; the status argument here carries the
     * response message.
     */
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
     * Sends the callback details to the debugger under the "combine" sdk name with an empty URL.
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

    /**
     * The response echoes the payInfo fields so the listener can match the verdict to its payment.
     * Only 0 and -1 get a message.
     */
    private void limitPayCallback(FYANLimitPayInfo payInfo, int status) {
        FYANResponse response = new FYANResponse();
        String method = "FYANLimitPayCallback";
        response.setDataValue("player_id", payInfo.getPlayerId());
        response.setDataValue("server_id", payInfo.getServerId());
        response.setDataValue("open_id", payInfo.getOpenId());
        response.setDataValue("amount", payInfo.getAmount());
        response.setDataValue("extra", payInfo.getExtra());
        response.setStatus(status);
        if (status == 0) {
            response.setMessage("继续支付");
        } else if (status == -1) {
            response.setMessage("结束支付");
        }
        // With no listener registered, the verdict is dropped and nothing is logged or sent to the
        // debugger.
        if (FYAntiAddictionListenerHolder.getInstance().getListener() != null) {
            LogService.init()
                    .eventId("11002")
                    .desc("回调-FYANLimitPayCallback")
                    .addJsonExtra("callbackInfo", response.toJSON())
                    .report();
            FYAntiAddictionListenerHolder.getInstance().getListener().fyanLimitPayCallback(response);
            logDebugger(method, response.toJSON(), "", response.getMessage());
            sendDebugger(method, response.toJSON(), "", "success", response.getMessage());
        }
    }

    private String getUserAgeLimitTips() {
        return FYANServerConfigManager.getInstance().getAgeLimitMsg();
    }

    private String getIsUserEmptyTips() {
        return FYANServerConfigManager.getInstance().getPayLimitMsg();
    }

    /**
     * Uses the small FYANAntiTimeDialog style with no button drawable, unlike the pay-limit
     * dialogs. It is shown without an isAdded check.
     */
    private void getIsUserEmptyDialog() {
        String tips = getIsUserEmptyTips();
        final FYANAntiTimeDialog timeDialog = new FYANAntiTimeDialog();
        timeDialog.setTitleStr("健康提示");
        timeDialog.setTitleSize(16);
        timeDialog.setTitleColor("#333333");
        timeDialog.setContentStr(tips);
        timeDialog.setContentLeft(true);
        timeDialog.setIsmCancelHide(true);
        timeDialog.setContentColor("#333333");
        timeDialog.setContentSize(14);
        timeDialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
        timeDialog.setmSureStr("确定");
        timeDialog.setType("FY_SMALL_DIALOG");
        timeDialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String s) {

            }

            @Override
            public void onCancelClicked(String s) {

            }
        });
        timeDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
    }

    private void getUserAgeLimitDialog() {
        String tips = getUserAgeLimitTips();
        final FYANAntiTimeDialog timeDialog = new FYANAntiTimeDialog();
        timeDialog.setTitleStr("健康提示");
        timeDialog.setTitleSize(16);
        timeDialog.setTitleColor("#333333");
        timeDialog.setContentStr(tips);
        timeDialog.setContentLeft(true);
        timeDialog.setIsmCancelHide(true);
        timeDialog.setContentColor("#333333");
        timeDialog.setContentSize(14);
        timeDialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
        timeDialog.setmSureStr("确定");
        timeDialog.setType("FY_SMALL_DIALOG");
        timeDialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String s) {

            }

            @Override
            public void onCancelClicked(String s) {

            }
        });
        timeDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
    }

}
