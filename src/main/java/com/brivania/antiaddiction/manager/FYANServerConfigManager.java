/*
 * Holds the anti-addiction settings the SDK reads: whether limits are on, the age range, the
 * allowed play window and duration, per-age payment caps, and the texts shown to players. It
 * starts from built-in defaults and replaces them with server data. The singleton constructor
 * loads those defaults, then builds a request queue and ticks it. configFromServer asks the server
 * directly; if the connection fails, it queues a signed retry through tickTaskWithAction. The
 * direct reply and the queue listener both pass a reply's "data" object to setConfig only when its
 * status is "0". Time is kept as a stored timestamp plus a boot-clock anchor, so getServerTime
 * keeps advancing without further requests.
 */
package com.brivania.antiaddiction.manager;

import android.os.SystemClock;

import com.brivania.antiaddiction.FYAntiAddiction;
import com.brivania.antiaddiction.queue.FYAntiRequestQueue;
import com.brivania.antiaddiction.service.FYAntiActionHttpUtil;
import com.brivania.antiaddiction.util.FYDateUtil;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.antiaddiction.queue.FYAntiRequestQueueTask;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.volley.FYVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FYANServerConfigManager {

    /**
     * Passed as the first argument to the request queue built in the constructor.
     */
    public static final String FLAG = "FYAntiAddiction";

    /**
     * 实例
     */
    private static FYANServerConfigManager instance;

    /**
     * 启动时间(秒)
     */
    private Long mFirstOpenTime = 0l;

    private Long mDiffTime;

    /**
     * 请求队列
     */
    private FYAntiRequestQueue mQueue;

    /**
     * 当前时间
     */
    private Long currentTime;
    /**
     * Two entries read as a range; the defaults are ages 1 and 18.
     */
    private JSONArray ageSection;
    /**
     * Index 0 is the start and index 1 the end of the play window, read back by getMinTime and
     * getMaxTime.
     */
    private JSONArray gameSection;
    /**
     * One object per age tier, each with a "section" age pair, the "every_time" and "every_month"
     * caps, and the messages shown when a cap or a full block applies.
     */
    private JSONArray paySection;

    /**
     * Returns the timestamp last stored, in seconds: the local clock at init, or the server's
     * current_time after setConfig. It does not advance; use getServerTime for a moving value.
     */
    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * 游戏时长限制
     */
    private String mGameDurationMsg;

    public String getGameDurationMsg() {
        return mGameDurationMsg;
    }

    public void setGameDurationMsg(String str) {
        mGameDurationMsg = str;
    }

    public void setCurrentTime(Long currentTime) {
        this.currentTime = currentTime;
    }

    public JSONArray getAgeSection() {
        return ageSection;
    }

    public void setAgeSection(JSONArray ageSection) {
        this.ageSection = ageSection;
    }

    public JSONArray getGameSection() {
        return gameSection;
    }

    public void setGameSection(JSONArray gameSection) {
        this.gameSection = gameSection;
    }

    /**
     * False until setConfig receives an is_anti_addiction value that FYStringUtils.isEnable
     * accepts.
     */
    public boolean isAntiAddiction() {
        return isAntiAddiction;
    }

    public void setAntiAddiction(boolean antiAddiction) {
        isAntiAddiction = antiAddiction;
    }

    private boolean isAntiAddiction;

    public boolean isPayLimit() {
        return isPayLimit;
    }

    public void setPayLimit(boolean payLimit) {
        isPayLimit = payLimit;
    }

    public JSONArray getPaySection() {
        return paySection;
    }

    public void setPaySection(JSONArray paySection) {
        this.paySection = paySection;
    }

    private boolean isPayLimit;

    private String platform;

    /**
     * 平台
     * @return
     */
    @Deprecated
    public String getPlatform() {
        return platform;
    }

    /**
     * 平台
     * @param platform
     */
    @Deprecated
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Defaults to 5400 in initConfig. A server reply without game_duration sets 0, because optInt
     * falls back to 0.
     */
    public int getGameDuration() {
        return gameDuration;
    }

    public void setGameDuration(int gameDuration) {
        this.gameDuration = gameDuration;
    }

    /**
     * 游戏时长限制
     */
    private int gameDuration;

    /**
     * 游戏时段限制信息
     * @return
     */
    public String getmGameSectionMsg() {
        return mGameSectionMsg;
    }

    /**
     * 游戏时段限制信息
     * @param mGameSectionMsg
     */
    public void setmGameSectionMsg(String mGameSectionMsg) {
        this.mGameSectionMsg = mGameSectionMsg;
    }

    /**
     * 年龄限制
     * @return
     */
    public String getAgeLimitMsg() {
        // These three message getters pass the stored text through FYStringUtils.clearNull, unlike
        // the game duration and game section message getters.
        return FYStringUtils.clearNull(ageLimitMsg);
    }

    /**
     * 年龄限制
     * @param ageLimitMsg
     */
    public void setAgeLimitMsg(String ageLimitMsg) {
        this.ageLimitMsg = ageLimitMsg;
    }

    /**
     * 游戏时段限制信息
     */
    private String mGameSectionMsg;

    /**
     * 年龄限制
     */
    private String ageLimitMsg;

    /**
     * 未实名制
     * @return
     */
    public String getLoginLimitMsg() {
        return FYStringUtils.clearNull(loginLimitMsg);
    }

    /**
     * 未实名制
     * @param loginLimitMsg
     */
    public void setLoginLimitMsg(String loginLimitMsg) {
        this.loginLimitMsg = loginLimitMsg;
    }

    /**
     * 支付金额限制
     * @return
     */
    public String getPayLimitMsg() {
        return FYStringUtils.clearNull(payLimitMsg);
    }

    /**
     * 支付金额限制
     * @param payLimitMsg
     */
    public void setPayLimitMsg(String payLimitMsg) {
        this.payLimitMsg = payLimitMsg;
    }

    private String loginLimitMsg;
    private String payLimitMsg;

    /**
     * initConfig runs first, so every getter has a default value before any server reply arrives.
     */
    private FYANServerConfigManager(){
        // 初始化配置信息
        initConfig();

        // queueListener is a field initializer, and those run before the constructor body. It is
        // therefore already set here, even though it is declared below.
        mQueue = new FYAntiRequestQueue(FLAG,queueListener);
        // Ticks the new queue once, before any task has been added by this class.
        mQueue.tick();
    }

    private FYAntiRequestQueue.FYAntiRequestQueueListener queueListener = new FYAntiRequestQueue.FYAntiRequestQueueListener() {
        @Override
        public void response(boolean connect, String resp, Map httpInfo, FYAntiRequestQueueTask task) {
            // Replies from the queue are applied under the same rule as direct replies: a failed
            // connection or an unparseable body changes nothing.
            if(!connect) return;
            JSONObject respObj = FYJSONUtils.jsonToJSONObject(resp);
            if(respObj == null) return;

            String status = respObj.optString("status","");
            String message = respObj.optString("message","");
            JSONObject dataObj = respObj.optJSONObject("data");
            // Only the exact string "0" applies the config. A numeric 0 also passes, because
            // optString converts it to "0".
            if("0".equals(status)){
                setConfig(dataObj);
            }
        }
    };

    /**
     * 获取实例
     * @return
     */
    public static FYANServerConfigManager getInstance(){
        // Created lazily, so the first caller triggers initConfig and the queue setup.
        if(instance == null){
            instance = new FYANServerConfigManager();
        }
        return instance;
    }


    /**
     * 从服务器获取配置
     */
    public void configFromServer(){
        // The direct request and the queued fallback both end in setConfig. Only the fallback path
        // goes through the queue and its listener.
        FYAntiActionHttpUtil.getInstance().getConfig(new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean connect, String resp, Map map) {
                if(connect) {
                    // An empty body leaves the current config untouched.
                    if(FYStringUtils.isEmpty(resp)){
                        return;
                    }

                    JSONObject data = FYJSONUtils.jsonToJSONObject(resp);
                    if(data == null){
                        return;
                    }
                    // Like the queue listener, only an explicit status "0" applies the data; a
                    // missing or non-numeric status is a rejected reply.
                    String status = data.optString("status","");
                    if("0".equals(status)){
                        JSONObject jsonData =  data.optJSONObject("data");
                        setConfig(jsonData);
                    }
                }else{
                    // The nonce is the first 8 characters of a fresh random UUID, so each fallback
                    // request carries a different value.
                    String randomUUID = FYStringUtils.getRandomUUID().substring(0,8);
                    String isDebug = FYCoreConfigManager.getInstance().FY_GAME_DEBUG;
                    HashMap<String,String> dataMap = new HashMap<>();
                    dataMap.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
                    dataMap.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
                    dataMap.put("device_id", FYDeviceInfo.getDeviceUUID());
                    // The timestamp comes from the core FYServerConfigManager, not from this
                    // class's getServerTime.
                    dataMap.put("timestamp", FYServerConfigManager.getInstance().getServerTime());
                    dataMap.put("sdk_version", FYAntiAddiction.VERSION);
                    dataMap.put("sign_type","md5");
                    dataMap.put("sign_nonce", randomUUID);
                    dataMap.put("sign_version", "1.0");
                    dataMap.put("is_debug", isDebug);
                    dataMap.put("api_version", "1.1");
                    // No "sign" entry is added here; tickTaskWithAction computes it over these
                    // fields and appends it.
                    tickTaskWithAction("health/config/get",dataMap);
                }
            }
        });
    }

    /**
     * 初始化配置
     */
    private void initConfig() {

        // 启动时间
        mFirstOpenTime = getBootTime();

        // 是否开启防沉迷
        setAntiAddiction(false);

        // 是否进行支付限制
        setPayLimit(false);

        // 当前时间
        setCurrentTime(System.currentTimeMillis()/1000);

        // 防沉迷游戏时长
        setGameDuration(5400);

        // 游戏时段限制信息
        setmGameSectionMsg("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，未成年玩家游戏时间为周五、周末、法定节假日的{可玩时段}，请合理安排时间，享受健康生活。");

        // 游戏时长限制信息
        setGameDurationMsg("您今日游戏时长已达{限时}小时，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您今日不能再开始新的游戏，请合理安排时间，享受健康生活。");

        // 年龄限制
        setAgeLimitMsg("本游戏仅对已满17周岁用户开放，感谢您对游戏的支持。");

        // 未实名制
        setLoginLimitMsg("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，未实名账号不可体验游戏，感谢您对游戏的支持。");

        // 支付金额限制
        setPayLimitMsg("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，未实名用户不能进行游戏充值，感谢您对游戏的支持。");

        // 防沉迷玩家年龄段
        JSONArray ageSectionArray = new JSONArray();
        // Default age range used until the server sends age_section.
        ageSectionArray.put(1);
        ageSectionArray.put(18);
        setAgeSection(ageSectionArray);

        // 防沉迷玩家游戏时段
        JSONArray gameSectionArray = new JSONArray();
        // FYDateUtil.getEndTime is called with 20 and 21 to produce the window's start and end
        // values.
        long startTime = FYDateUtil.getEndTime(20);
        long endTime = FYDateUtil.getEndTime(21);
        gameSectionArray.put(startTime);
        gameSectionArray.put(endTime);
        setGameSection(gameSectionArray);

        // 防沉迷充值信息
        JSONArray paySection = new JSONArray();
        // Three default tiers by age: [1,8] with caps 0/0, [8,16] with caps 5000/20000, and
        // [16,18] with caps 10000/40000, as every_time/every_month. The messages carry placeholder
        // tokens in braces for the caps.
        JSONObject model1 = new JSONObject();
        JSONArray sectionArray1 = new JSONArray();
        JSONObject model2 = new JSONObject();
        JSONArray sectionArray2 = new JSONArray();
        JSONObject model3 = new JSONObject();
        JSONArray sectionArray3 = new JSONArray();

        // JSONObject.put declares the checked JSONException. If one is thrown, it is printed, and
        // the partly filled models are still appended below.
        try {
            sectionArray1.put(1);
            sectionArray1.put(8);
            model1.put("section",sectionArray1);
            model1.put("every_time",0);
            model1.put("every_month",0);
            model1.put("every_time_msg","根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您单笔充值不能超过{单笔限额}元，感谢您对游戏的支持。");
            model1.put("every_month_msg","根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您本月充值金额限额{月付限额}元，感谢您对游戏的支持。");
            model1.put("disabled_msg","根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您暂不能进行游戏充值，感谢您对游戏的支持，健康系统和你一起健康成长。");

            sectionArray2.put(8);
            sectionArray2.put(16);
            model2.put("section",sectionArray2);
            model2.put("every_time",5000);
            model2.put("every_month",20000);
            model2.put("every_time_msg","根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您单笔充值不能超过{单笔限额}元，感谢您对游戏的支持。");
            model2.put("every_month_msg","根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您本月充值金额限额{月付限额}元，感谢您对游戏的支持。");
            model2.put("disabled_msg","根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您暂不能进行游戏充值，感谢您对游戏的支持，健康系统和你一起健康成长。");

            sectionArray3.put(16);
            sectionArray3.put(18);
            model3.put("section",sectionArray3);
            model3.put("every_time",10000);
            model3.put("every_month",40000);
            model3.put("every_time_msg","根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您单笔充值不能超过{单笔限额}元，感谢您对游戏的支持。");
            model3.put("every_month_msg","根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您本月充值金额限额{月付限额}元，感谢您对游戏的支持。");
            model3.put("disabled_msg","根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您暂不能进行游戏充值，感谢您对游戏的支持，健康系统和你一起健康成长。");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tiers are appended in ascending age order, matching the section pairs.
        paySection.put(model1);
        paySection.put(model2);
        paySection.put(model3);
        setPaySection(paySection);
    }

    /**
     * 应用服务器下发的防沉迷配置
     * @param data
     */
    private void setConfig(JSONObject data){
        // A null "data" keeps the previous config, whether that is the defaults or an earlier
        // reply.
        if(data == null){
            return;
        }

        // The flags are read as ints and turned into strings for FYStringUtils.isEnable. A missing
        // key reads as 0, which becomes "0".
        int isAntiAddiction = data.optInt("is_anti_addiction");
        int isRealName = data.optInt("is_real_name");
        int is_pay_limit = data.optInt("is_pay_limit");
        setAntiAddiction(FYStringUtils.isEnable(String.valueOf(isAntiAddiction)));
        setPayLimit(FYStringUtils.isEnable(String.valueOf(is_pay_limit)));

        // 当前时间
        setCurrentTime(data.optLong("current_time"));
        // Re-anchors the boot clock at the same moment current_time is stored, so getServerTime
        // counts forward from the server's timestamp.
        mFirstOpenTime = getBootTime();

        // 防沉迷玩家年龄段
        setAgeSection(data.optJSONArray("age_section"));

        // 防沉迷游戏时长
        setGameDuration(data.optInt("game_duration"));

        // 防沉迷玩家游戏时段
        setGameSection(data.optJSONArray("game_section"));

        // 防沉迷充值信息
        setPaySection(data.optJSONArray("pay_section"));

        // 游戏时长提醒信息
        setGameDurationMsg(data.optString("game_duration_msg"));

        // 游戏时段提醒信息
        setmGameSectionMsg(data.optString("game_section_msg"));

        // 年龄限制提醒信息
        setAgeLimitMsg(data.optString("age_limit_msg"));

        // 未实名制
        setLoginLimitMsg(data.optString("login_limit_msg"));

        // 支付金额限制
        setPayLimitMsg(data.optString("pay_limit_msg"));

    }
    /**
     * 服务器时间: the stored time plus the seconds since boot that have passed since it was set
     * @return
     */
    public long getServerTime(){
        // Example: current_time 1000 is stored when the boot clock reads 50 s. Later, at 80 s on
        // the boot clock, this returns 1000 + 80 - 50 = 1030.
        return getCurrentTime() + getBootTime() - mFirstOpenTime;
    }

    public long getBootTime(){
        // elapsedRealtime counts milliseconds since boot, including deep sleep, and is unaffected
        // by wall-clock changes. Integer division truncates it to whole seconds.
        return SystemClock.elapsedRealtime()/1000;
    }

    /**
     * 请求服务器
     */
    private void tickTaskWithAction(String action,HashMap<String,String> params){
        // Each guard logs and drops the request without queueing anything.
        if(mQueue == null) {
            FYLog.d("queue is null");
            return;
        }

        if(FYStringUtils.isEmpty(action)){
            FYLog.d("action is null");
            return;
        }

        if(params == null) {
            FYLog.d("params is null");
            return;
        }

        // Each task gets its own random UUID as its id.
        String taskId = FYStringUtils.getRandomUUID();
        // The action is appended as a path to the base URL, e.g. base + "health/config/get".
        String url = FYANURLManager.getInstance().getBaseURL() + action;
        String sign = FYSignUtils.sign(params,FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        // <--- need to sign before put the sign key
        params.put("sign",sign);
        // The reply to this task reaches queueListener, which applies it under the same status "0"
        // rule.
        FYAntiRequestQueueTask task = new FYAntiRequestQueueTask(taskId,url,params);
        mQueue.addTask(task);
        // Ticks right after adding, so the new task is picked up now rather than at a later tick.
        mQueue.tick();
    }

    public long getMinTime() {
        long min =0;
        // Needs at least two entries. A one-element window returns 0 here even though index 0
        // exists.
        if(gameSection != null && gameSection.length()>1){
            min = gameSection.optLong(0);
        }
        return min;
    }

    /**
     * Same guard as getMinTime; returns 0 when the window is null or has fewer than two entries.
     */
    public long getMaxTime() {
        long max = 0;
        if(gameSection != null && gameSection.length()>1){
            max = gameSection.optLong(1);
        }
        return max;
    }
}
