package com.brivania.antiaddiction.listener;

import com.brivania.antiaddiction.model.FYANResponse;

/**
 * 防沉迷回调，由游戏在 doInit 时传入
 */
public interface FYAntiAddictionListener {
    //防沉迷弹窗回调
    void fyanAntiAddictionCallback(FYANResponse response);
    //是否到防沉迷时间回调
    void fyanTimeOutCallback(FYANResponse response);
    //支付限制回调
    void fyanLimitPayCallback(FYANResponse response);
    //实名认证回调
    void fyanRealNameCallback(FYANResponse response);
}
