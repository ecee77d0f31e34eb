/*
 * Declares the anti-addiction network calls: reading the config, checking and adding real-name
 * verification, and fetching the paid amount. Each call answers through a FYVolley response
 * callback.
 */
package com.brivania.antiaddiction.api;

import com.brivania.antiaddiction.model.FYANLimitPayInfo;
import com.brivania.antiaddiction.model.FYANRealNameInfo;
import com.brivania.core.volley.FYVolley;

public interface IAntiAddtionApi {
    //获取防沉迷的配置
    void getConfig(FYVolley.FYVolleyResponse response);
    //是否实名认证
    void isRealName(FYANRealNameInfo info, FYVolley.FYVolleyResponse response);
    //添加实名制认证信息
    void addRealName(FYANRealNameInfo info, FYVolley.FYVolleyResponse response);
    //获取充值金额
    void getCountAmount(FYANLimitPayInfo info, FYVolley.FYVolleyResponse response);
}
