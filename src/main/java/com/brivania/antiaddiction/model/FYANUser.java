/*
 * Holds one player's anti-addiction state: age, adult, whitelist and age-limit flags, and the play
 * time accumulated today. Play time is persisted per openId in two storage maps, one holding the
 * value and one holding the server timestamp of its last write. The constructor reads both back
 * and drops a value written on an earlier day. updatePlayTime always writes the pair together so
 * that a later construction can make the same same-day check.
 */
package com.brivania.antiaddiction.model;

import com.brivania.antiaddiction.manager.FYANServerConfigManager;
import com.brivania.antiaddiction.util.FYDateUtil;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStorageUtils;
import com.brivania.core.utils.FYStringUtils;

/**
 * 防沉迷 单用户实体
 */

public class FYANUser {

    /**
     * Names of the two storage maps; each is keyed by openId, and the play-time entry counts only
     * when a date entry exists beside it.
     */
    public static final String FYAN_PLAY_TIME_FLAG = "FYAN_PLAY_TIME_FLAG";
    public static final String FYAN_WHEN_DATE_FLAG = "FYAN_WHEN_DATE_FLAG";

    //以下属性为单个用户数据；
    private int mAge;               //用户年龄；
    private boolean mAdult;         //是不是成人标识符，false为需要防沉迷处理的用户，true为不需要处理的；
    private String mOpenId;         //用户openId；
    private int mPlayTime;          //用户当天已玩时间，按openId持久化；
    private boolean mIsWhiteList;     //是否为白名单用户
    private FYStorageUtils mStorageUtils;
    private boolean mIsEmptyUser;     // 是否为空用户
    private boolean mIsTimeoutCallback;  // 用户初始化接口返回超时标识符，true为获取数据超时

    private boolean isAgeLimit;

    /**
     * Loads persisted play time at construction, so FYANServerConfigManager must already be able
     * to report server time whenever a stored value exists.
     */
    public FYANUser(int age, boolean adult, String openId, boolean isWhiteList, boolean isAgeLimit) {
        mAge = age;
        mAdult = adult;
        mOpenId = openId;
        mIsWhiteList = isWhiteList;
        mStorageUtils = new FYStorageUtils();
        mIsEmptyUser = false;
        mIsTimeoutCallback = false;
        this.isAgeLimit = isAgeLimit;
        initPlayTime(openId);
    }

    /**
     * Builds a non-whitelisted, non-age-limited adult aged 20; play time is still loaded from
     * storage for this openId.
     */
    public static FYANUser createAdultUser(String openId) {
        FYANUser user = new FYANUser(20, true, openId, false, false);
        user.mIsEmptyUser = false;
        return user;
    }

    /**
     * The empty openId makes initPlayTime and updatePlayTime skip storage, so play time stays 0
     * for this placeholder user.
     */
    public static FYANUser createEmptyUser() {
        FYANUser user = new FYANUser(0, true, "", false, false);
        user.mIsEmptyUser = true;
        return user;
    }

    private void initPlayTime(String openId) {
        if (FYStringUtils.isEmpty(openId)){
            mPlayTime = 0;
            return;
        }
        // No stored value for this openId means nothing has been played yet, so play time is 0.
        String playTimeStr = mStorageUtils.getMapItem(FYAN_PLAY_TIME_FLAG, openId);
        if (FYStringUtils.isEmpty(playTimeStr)) {
            mPlayTime = 0;
            return;
        }

        mPlayTime = Integer.valueOf(playTimeStr);

        FYLog.d("当前用户openId:" + openId + ">>持久化读取当前用户已玩时间:" + mPlayTime);

        String whenDateStr = mStorageUtils.getMapItem(FYAN_WHEN_DATE_FLAG, openId);
        // A value without a stored date cannot be tied to a day, so it is discarded.
        if (FYStringUtils.isEmpty(whenDateStr)) {
            mPlayTime = 0;
            return;
        }
        long whenDate = Long.valueOf(whenDateStr);
        long currentDate = FYANServerConfigManager.getInstance().getServerTime();

        //判断是不是同一天，需要的是毫秒时间戳
        if (!FYDateUtil.isToday(whenDate * 1000L, currentDate * 1000L)) {
            // Only the in-memory value is reset; the stale stored entry stays until the next
            // updatePlayTime overwrites it.
            mPlayTime = 0;
        }

    }

    /**
     * Records the value together with the current server time so that a reload on the same day
     * keeps it; without an openId nothing is stored and mPlayTime is left unchanged.
     */
    public void updatePlayTime(int playTime) {
        if (FYStringUtils.isEmpty(mOpenId))
            return;
        mPlayTime = playTime;
        mStorageUtils.setMapItem(FYAN_PLAY_TIME_FLAG, mOpenId, String.valueOf(playTime));
        mStorageUtils.setMapItem(FYAN_WHEN_DATE_FLAG, mOpenId, String.valueOf(FYANServerConfigManager.getInstance().getServerTime()));
    }

    public int getAge() {
        return mAge;
    }

    public boolean isAdult() {
        return mAdult;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public int getPlayTime() {
        return mPlayTime;
    }

    public boolean isWhiteList() {
        return mIsWhiteList;
    }

    public boolean isIsEmptyUser() {
        return mIsEmptyUser;
    }

    /**
     * Starts false and changes only through setIsTimeoutCallback.
     */
    public boolean isIsTimeoutCallback() {
        return mIsTimeoutCallback;
    }

    public void setIsTimeoutCallback(boolean isTimeoutCallback) {
        mIsTimeoutCallback = isTimeoutCallback;
    }

    public boolean isAgeLimit() {
        return isAgeLimit;
    }

    public void setAgeLimit(boolean ageLimit) {
        isAgeLimit = ageLimit;
    }

    @Override
    public String toString() {
        // Leaves out the age-limit, empty-user and timeout flags.
        return "FYANUser{" +
                "mAge=" + mAge +
                ", mAdult=" + mAdult +
                ", mOpenId='" + mOpenId + '\'' +
                ", mPlayTime=" + mPlayTime +
                ", mIsWhiteList=" + mIsWhiteList +
                '}';
    }
}
