/*
 * Tracks a minor's play time and decides whether play is allowed, through a lazily created
 * singleton that drives one repeating timer. Each tick first sends a periodic activity report.
 * Unless the app is backgrounded or the user is empty or age-limited, the tick then asks canPlay,
 * which uses the debug rules when the cached health switch is on and the server rules otherwise.
 * Allowed ticks add TIMER_DELAY to the user's play time, while a blocked result fires
 * timeoutCallBack once, until a later allowed tick clears the user's flag. The host supplies
 * setUser, onStart and onStop, and startTimer begins counting.
 */
package com.brivania.antiaddiction.manager;

import com.brivania.antiaddiction.listener.FYAntiAddictionListenerHolder;
import com.brivania.antiaddiction.model.FYANResponse;
import com.brivania.antiaddiction.model.FYANUser;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYTimeUtils;
import com.brivania.core.utils.FYTimer;
import com.brivania.debuger.FYDebugger;
import com.brivania.debuger.localdata.FYDCacheService;
import com.brivania.debuger.model.FYDHealthCacheModel;
import com.brivania.debuger.model.FYDebuggerInfo;
import com.brivania.debuger.model.FYDebuggerLogInfo;

public class FYANAddictionManager {
    /**
     * Created on the first getInstance call and never reset, so one manager serves the whole
     * process.
     */
    private static FYANAddictionManager instance;

    private FYTimer mTimer;//计时器
    /**
     * Read once in the constructor as the tick interval, and on every allowed tick as the
     * play-time increment, so the two stay equal only if it is set before the first getInstance
     * call.
     */
    public static int TIMER_DELAY = 10;
    /**
     * Starts as the empty user, so ticks count no time until setUser supplies a real one.
     */
    private FYANUser mUser;
    /**
     * True between onStop and onStart; ticks still send activity reports then but count no time.
     */
    private boolean mIsBackground;

    public static FYANAddictionManager getInstance() {
        if(instance == null) {
            instance = new FYANAddictionManager();
        }
        return instance;
    }

    private FYANAddictionManager() {
        mTimer = new FYTimer();
        mTimer.setIntervalSecond(TIMER_DELAY);
        mTimer.setListener(mTimerListener);

        mUser = FYANUser.createEmptyUser();
        mIsBackground = false;

        // Starting at 60 makes the first tick reach the threshold in reportTimerActive, so a
        // report goes out at once and then every 60 ticks, which is 600 seconds at the 10-second
        // interval.
        mReportCount = 60;
    }

    private FYTimer.FYTimerListener mTimerListener = new FYTimer.FYTimerListener() {

        @Override
        public void onTick() {
            // Runs before every early return, so activity reports keep their cadence in the
            // background or with no user.
            reportTimerActive();
            if(mIsBackground) {
                FYLog.d("防沉迷SDK>>置于后台");
                return;
            }

            if(mUser.isIsEmptyUser()) {
                FYLog.d("防沉迷SDK>>当前没有用户");
                return;
            }

            if(mUser.isAgeLimit()) {
                FYLog.d("防沉迷SDK>>限制年龄登录");
                return;
            }

            // Only the two BEYOND results block here; the empty and age-limited users already
            // returned above, so any other result counts as playable.
            int canPlayResult = canPlay();
            if(canPlayResult == BEYOND_SECTION) {
                // The flag limits the timeout callback to one per blocked stretch; only a later
                // playable tick clears it.
                if(!mUser.isIsTimeoutCallback()) {
                    timeoutCallBack();
                    mUser.setIsTimeoutCallback(true);
                }
            } else if(canPlayResult == BEYOND_DURATION) {
                if(!mUser.isIsTimeoutCallback()) {
                    timeoutCallBack();
                    mUser.setIsTimeoutCallback(true);
                }
            } else {
                // Adults and whitelisted users also accrue time here, because canPlay returns
                // CAN_PLAY for them; for example, 50 plus 10 gives 60.
                mUser.updatePlayTime(mUser.getPlayTime() + TIMER_DELAY);
                mUser.setIsTimeoutCallback(false);
            }
        }

        @Override
        public void onFinish() {

        }
    };

    public void startTimer() {
        FYLog.d("防沉迷SDK>>计时器启动");
        mTimer.start();
    }

    /**
     * Result codes shared by every canPlay variant; timeoutCallBack only tells CAN_PLAY apart from
     * the rest.
     */
    public static int CAN_PLAY = 1;//可以玩
    public static int BEYOND_DURATION = 2;//超出可玩时间
    public static int BEYOND_SECTION = 3;//非可玩时间段
    public static int IS_EMPTY_USER = 4;//当前没有用户
    public static int IS_AGE_LIMIT_USER = 5;//当前用户已经被限制年龄


    /**
     * While the cached health switch is on, it fully replaces the server rules, so the server
     * switch and the server time window are ignored.
     */
    private int canPlay() {
        FYLog.d("防沉迷SDK>>判断是否可玩");
        if(FYDCacheService.getInstance().isOpenHealth()) {
            FYLog.d("防沉迷SDK>>调试开关开启");
            return debugCanPlay();
        } else {
            return regularCanPlay();
        }
    }

    /**
     * Public entry to the same decision; each call also logs through whichever path is chosen.
     */
    public int isCanPlay() {
        return canPlay();
    }

    /**
     * Checks run in a fixed order and the first match wins. A switched-off server, a whitelisted,
     * empty, age-limited or adult user all return before the time window and duration are read, so
     * a whitelisted user gets CAN_PLAY even outside the window.
     */
    public int regularCanPlay() {
        //没有开启防沉迷
        if (!FYANServerConfigManager.getInstance().isAntiAddiction()) {
            FYLog.d("防沉迷SDK>>开关没开>>可玩");
            return CAN_PLAY;
        }

        //白名单
        if(mUser.isWhiteList()) {
            FYLog.d("防沉迷SDK>>在白名单内>>可玩");
            return CAN_PLAY;
        }

        //空用户
        if(mUser.isIsEmptyUser()) {
            FYLog.d("防沉迷SDK>>当前没有用户>>可玩");
            return IS_EMPTY_USER;
        }

        //被限制年龄
        if(mUser.isAgeLimit()) {
            FYLog.d("防沉迷SDK>>当前用户>>年龄限制");
            return IS_AGE_LIMIT_USER;
        }

        //成年人
        if(mUser.isAdult()) {
            FYLog.d("防沉迷SDK>>成年人>>可玩");
            return CAN_PLAY;
        }

        //小于最小开始时间，大于最大结束时间
        long startTime = FYANServerConfigManager.getInstance().getMinTime();
        long endTime = FYANServerConfigManager.getInstance().getMaxTime();

        // Server time arrives as a string, and Long.valueOf throws NumberFormatException if it is
        // not numeric.
        long currentTime = Long.valueOf(FYServerConfigManager.getInstance().getServerTime());
        FYLog.d("防沉迷SDK>>可玩时间段:" + startTime + "~" + endTime + ">>当前时间:" + currentTime);
        // Both bounds are inclusive, so a time equal to the min or the max still counts as inside
        // the window.
        if(currentTime < startTime || currentTime > endTime) {
            FYLog.d("防沉迷SDK>>没在可玩时间段内");
            return BEYOND_SECTION;
        }

        //已玩时间与可玩时长比较，达到或超出则不可玩
        int duration = FYANServerConfigManager.getInstance().getGameDuration();
        FYLog.d("防沉迷SDK>>可玩时间:" + duration + ">>已玩时间:" + mUser.getPlayTime());
        // Reaching the duration exactly already blocks: with a duration of 3600 and a play time of
        // 3600, the result is BEYOND_DURATION.
        if(mUser.getPlayTime() >= duration){
            FYLog.d("防沉迷SDK>>已玩时间超出可玩时间");
            return BEYOND_DURATION;
        }

        FYLog.d("防沉迷SDK>>可玩");
        return CAN_PLAY;
    }

    /**
     * Debug rules skip the server switch, the time window and the age-limit check; only the
     * whitelist, the empty user, adulthood and the cached duration decide.
     */
    public int debugCanPlay() {
        //白名单
        if(mUser.isWhiteList()) {
            FYLog.d("防沉迷SDK>>在白名单内>>可玩");
            return CAN_PLAY;
        }

        //空用户
        if(mUser.isIsEmptyUser()) {
            FYLog.d("防沉迷SDK>>当前没有用户>>不可玩");
            return IS_EMPTY_USER;
        }

        //成年人
        if(mUser.isAdult()) {
            FYLog.d("防沉迷SDK>>成年人>>可玩");
            return CAN_PLAY;
        }

        FYDHealthCacheModel healthModel = FYDCacheService.getInstance().getHealthModuleInfo();
        // The cached duration is a string parsed on each call, and a non-numeric value throws
        // NumberFormatException.
        int duration = Integer.valueOf(healthModel.getDuration());
        FYLog.d("防沉迷SDK>>debug可玩时间:" + duration + ">>已玩时间:" + mUser.getPlayTime());
        if(mUser.getPlayTime() >= duration){
            FYLog.d("防沉迷SDK>>已玩时间超出debug可玩时间");
            return BEYOND_DURATION;
        }

        FYLog.d("防沉迷SDK>>可玩");
        return CAN_PLAY;
    }

    //视图(activity)onStart
    public void onStart() {
        mIsBackground = false;
    }

    //视图(activity)onStop
    public void onStop() {
        mIsBackground = true;
    }

    //超出游戏时间，返回状态
    public void timeoutCallBack() {
        // Total and remaining time are taken before canPlay runs again, so the status shows the
        // rules at call time: -1 if play is now allowed, 0 otherwise.
        FYANResponse response = new FYANResponse();
        String totalTime = totalTime();
        String remainTime = remainTime();

        if(canPlay() == CAN_PLAY) {
            response.setStatus(-1);
            response.setMessage("未到达防沉迷时间");
        } else {
            response.setStatus(0);
            response.setMessage("到达防沉迷时间");
        }
        response.setDataValue("total_time", totalTime);
        response.setDataValue("remain_time", remainTime);

        // Nothing is reported or logged when no listener is registered; the report is sent before
        // the listener runs.
        if(FYAntiAddictionListenerHolder.getInstance().getListener() != null)
        {
            // 上报
            LogService.init().eventId("11002")
                    .desc("回调-FYANTimeOutCallback")
                    .addJsonExtra("callbackInfo", response.toJSON())
                    .report();

            FYAntiAddictionListenerHolder.getInstance().getListener().fyanTimeOutCallback(response);

            String method = "FYANTimeOutCallback";
            // logDebugger receives an empty message and the response message as its status
            // argument.
            logDebugger(method, response.toJSON(), "", response.getMessage());
            sendDebugger(method, response.toJSON(), "", "success", response.getMessage());
        }
    }

    public void setUser(FYANUser user) {
        // Replaces the tracked user together with its play time and timeout flag; a null user
        // makes the following log line throw.
        mUser = user;
        FYLog.d("防沉迷SDK>>当前用户>>" + mUser.toString());
    }

    public FYANUser getUser() {
        return mUser;
    }

    /**
     * 可玩时长: the cached debug duration while the debug health switch is on, else the server's
     */
    public int gameDuration() {
        if(FYDCacheService.getInstance().isOpenHealth()) {
            return Integer.valueOf(FYDCacheService.getInstance().getHealthModuleInfo().getDuration());
        }
        return FYANServerConfigManager.getInstance().getGameDuration();
    }

    /**
     * 可玩时间
     */
    private String totalTime() {
        //没有开启防沉迷
        if(!FYANServerConfigManager.getInstance().isAntiAddiction() && !FYDCacheService.getInstance().isOpenHealth()) {
            // Returned only when both the server switch and the debug switch are off; either one
            // alone lets the method go on.
            return "0";
        }

        //空用户
        if(mUser.isIsEmptyUser()) {
            return "0";
        }

        if(!mUser.isAdult() && !mUser.isWhiteList()) {
            // Only a minor who is not whitelisted gets a nonzero total, taken from gameDuration,
            // so it follows the debug value while that switch is on.
            return String.valueOf(gameDuration());
        } else {
            return "0";
        }
    }

    /**
     * 剩余时间
     */
    private String remainTime() {
        //没有开启防沉迷
        if(!FYANServerConfigManager.getInstance().isAntiAddiction() && !FYDCacheService.getInstance().isOpenHealth()) {
            return "0";
        }

        //空用户
        if(mUser.isIsEmptyUser()) {
            return "0";
        }

        if(!mUser.isAdult() && !mUser.isWhiteList()) {
            int duration = gameDuration();
            // Clamped at zero: a duration of 3600 with 3700 already played gives 0, not -100.
            int remain = duration - mUser.getPlayTime();
            if(remain < 0) {
                remain = 0;
            }
            return String.valueOf(remain);
        } else {
            return "0";
        }
    }

    /**
     * Counts ticks between activity reports and is set back to 0 each time a report is sent.
     */
    private int mReportCount;
    private void reportTimerActive() {
        // These values are read on every tick, although only one tick in 60 reports them, so the
        // server-time parse can throw here too.
        long currentTime = Long.valueOf(FYServerConfigManager.getInstance().getServerTime());
        long min = FYANServerConfigManager.getInstance().getMinTime();
        long max = FYANServerConfigManager.getInstance().getMaxTime();
        int playTime = mUser.getPlayTime();
        int gameDuration = gameDuration();


        mReportCount++;
        if(mReportCount >= 60) {
            mReportCount = 0;

            boolean isOpenHealth = FYDCacheService.getInstance().isOpenHealth();
            LogService.init().eventId("11010")
                    .desc("计时器活跃")
                    .addExtra("currentTime", String.valueOf(currentTime))
                    .addExtra("min", String.valueOf(min))
                    .addExtra("max", String.valueOf(max))
                    .addExtra("playTime", String.valueOf(playTime))
                    .addExtra("gameDuration", String.valueOf(gameDuration))
                    .addExtra("openId", mUser.getOpenId())
                    .addExtra("isAudlt", String.valueOf(mUser.isAdult()))
                    .addExtra("mIsBackground", String.valueOf(mIsBackground))
                    .addExtra("OpenHealth", String.valueOf(isOpenHealth))
                    .report();
        }
    }



    /**
     * 日志
     */
    private void logDebugger(String method, String params, String message, String status) {
        // Records the call in the debugger log with the current date and echoes a one-line summary
        // to FYLog.
        FYDebuggerLogInfo logInfo = new FYDebuggerLogInfo();
        logInfo.setModule("antiaddiction");
        logInfo.setMethod(method);
        logInfo.setMessage(message);
        logInfo.setStatus(status);
        logInfo.setParams(params);
        logInfo.setTime(FYTimeUtils.getDate());
        FYDebugger.getInstance().log(logInfo);
        String loger = "SDK:FYAntiAddiction>>antiaddiction" + " >>method:" + method + ">>" + "message:" + message;
        FYLog.d(loger);
    }

    private void sendDebugger(String method, String params, String message, String status, String statusText) {
        // Builds the debugger record with an empty URL and hands it to FYDebugger.send.
        FYDebuggerInfo info = new FYDebuggerInfo();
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
