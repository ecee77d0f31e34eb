/*
 * Tests the anti-addiction entry points (antiAddiction, isTimeOut, the play timer and a debug
 * health cache) against settings that each test changes before calling init(). The FYStorageUtils
 * map entries for play time and save time are seeded per openId before certify, and the tests then
 * check what the user is loaded with. Results are read back from the antiAddictions and timeOuts
 * lists, from the dialog, and from log lines.
 */
package com.brivania.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivania.antiaddiction.manager.FYANAddictionManager;
import com.brivania.antiaddiction.manager.FYANServerConfigManager;
import com.brivania.antiaddiction.model.FYANAntiAddictionInfo;
import com.brivania.antiaddiction.model.FYANResponse;
import com.brivania.antiaddiction.model.FYANUser;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStorageUtils;
import com.brivania.debuger.localdata.FYDCacheService;
import com.brivania.debuger.model.FYDHealthCacheModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** antiAddiction, isTimeOut, the play timer and the debug health mode. */
public class PlayJobsTest extends GameHost {

    /**
     * The scene "enter" matters: the first test shows that an info without a scene adds no
     * response and opens no dialog.
     */
    private void antiAddiction() {
        FYANAntiAddictionInfo info = new FYANAntiAddictionInfo();
        info.setScene("enter");
        anti.antiAddiction(info);
    }

    /**
     * The value is in seconds, and each play(n) below adds to it while the timer counts.
     */
    private int playTime() {
        return FYANAddictionManager.getInstance().getUser().getPlayTime();
    }

    /** Stores a play time for openId as saved at the given time in seconds. */
    private void savePlayTime(String openId, int seconds, long savedAt) {
        // Both entries are keyed by openId, so only a later certify of that same openId loads
        // them.
        new FYStorageUtils().setMapItem(FYANUser.FYAN_PLAY_TIME_FLAG, openId, String.valueOf(seconds));
        // Epoch seconds: a time one day back makes the stored play time count as 0, as the last
        // part of savedPlayTimeCountsOnlyForTheSameDay shows.
        new FYStorageUtils().setMapItem(FYANUser.FYAN_WHEN_DATE_FLAG, openId, String.valueOf(savedAt));
    }

    private FYANResponse timeOut() {
        // The answer is not returned, so it is taken as the last entry of timeOuts; an empty list
        // makes get(-1) throw IndexOutOfBoundsException.
        anti.isTimeOut();
        return timeOuts.get(timeOuts.size() - 1);
    }

    @Test
    public void antiAddictionLetsAnAdultPlay() throws Exception {
        init();
        certify("adult-1", "30", "");
        antiAddiction();
        assertEquals(0, antiAddictions.get(0).getStatus());
        assertEquals("继续游戏", antiAddictions.get(0).getMessage());
        assertNull(shownDialog());

        // The response count stays at 1 and no dialog opens, so a call without a scene gives no
        // answer here.
        FYANAntiAddictionInfo noScene = new FYANAntiAddictionInfo();
        anti.antiAddiction(noScene);
        assertEquals(1, antiAddictions.size());
        assertNull(shownDialog());
    }

    @Test
    public void antiAddictionStopsAMinorOutsideThePlayWindow() throws Exception {
        // The dialog then shows the holiday window as 00:00～00:00, so a minor is stopped at any
        // hour.
        settings.setProperty("window_end_hour", "0");
        init();
        certify("minor-1", "12", "");
        antiAddiction();
        String text = dialogText();
        assertTrue(text.startsWith("健康提示"));
        assertTrue(text.contains("法定节假日的00:00～00:00，"));
        // Nothing is answered while the dialog is open; only the confirm tap yields status -1 with
        // "退出游戏".
        assertTrue(antiAddictions.isEmpty());
        tapConfirm();
        assertEquals(-1, antiAddictions.get(0).getStatus());
        assertEquals("退出游戏", antiAddictions.get(0).getMessage());
        assertNull(shownDialog());
    }

    @Test
    public void antiAddictionStopsAMinorPastTheDuration() throws Exception {
        init();
        // 5400 seconds saved with the current time counts as today and reads as 1.5 hours in the
        // dialog.
        savePlayTime("minor-2", 5400, System.currentTimeMillis() / 1000);
        certify("minor-2", "12", "");
        antiAddiction();
        assertTrue(dialogText().contains("您今日游戏时长已达1.5小时"));
    }

    @Test
    public void antiAddictionShowsTheLoginAndAgeLimits() throws Exception {
        settings.setProperty("min_age", "8");
        init();
        // No certify has happened yet, so the login limit message is shown.
        antiAddiction();
        assertTrue(dialogText().contains(settings.getProperty("login_limit_msg")));
        tapConfirm();
        assertEquals(-1, antiAddictions.get(0).getStatus());

        // Age 6 is below the min_age of 8 set above, so the age limit message is shown.
        certify("child-1", "6", "");
        antiAddiction();
        assertTrue(dialogText().contains(settings.getProperty("age_limit_msg")));
    }

    @Test
    public void isTimeOutTellsTheTimeLeft() throws Exception {
        settings.setProperty("game_duration", "3600");
        init();
        savePlayTime("minor-3", 600, System.currentTimeMillis() / 1000);
        certify("minor-3", "12", "");
        FYANResponse answer = timeOut();
        assertEquals(-1, answer.getStatus());
        assertEquals("未到达防沉迷时间", answer.getMessage());
        // Trace: 3600 duration − 600 played = 3000 seconds left, and status -1 means the limit is
        // not reached.
        assertEquals("3000", new JSONObject(answer.toJSON()).getJSONObject("data").getString("remain_time"));

        savePlayTime("minor-4", 4000, System.currentTimeMillis() / 1000);
        certify("minor-4", "12", "");
        answer = timeOut();
        assertEquals(0, answer.getStatus());
        assertEquals("到达防沉迷时间", answer.getMessage());
        JSONObject data = new JSONObject(answer.toJSON()).getJSONObject("data");
        assertEquals("3600", data.getString("total_time"));
        // 4000 played exceeds 3600, so the status becomes 0 and remain_time is reported as 0, not
        // −400.
        assertEquals("0", data.getString("remain_time"));
    }

    @Test
    public void theTimerCountsAMinorsPlayUntilTheDuration() throws Exception {
        settings.setProperty("game_duration", "30");
        init();
        certify("minor-5", "12", "");
        play(10);
        assertEquals(10, playTime());
        assertEquals("10", new FYStorageUtils().getMapItem(FYANUser.FYAN_PLAY_TIME_FLAG, "minor-5"));

        // After onStop, 30 ticks add nothing until onStart resumes the count.
        anti.onStop();
        play(30);
        assertEquals(10, playTime());
        anti.onStart();
        // 10 + 20 = 30 reaches the duration, yet no time-out is reported in this play.
        play(20);
        assertEquals(30, playTime());
        assertTrue(timeOuts.isEmpty());
        // The time-out comes only in this later play, exactly once, and the count stays capped at
        // 30.
        play(30);
        assertEquals(30, playTime());
        assertEquals(1, timeOuts.size());
        assertEquals(0, timeOuts.get(0).getStatus());
    }

    /**
     * Counts FYLog lines whose JSON carries eventId 11010, which are the activity reports.
     */
    private long activityReports() {
        return ShadowLog.getLogsForTag(FYLog.TAG).stream()
                .filter(log -> log.msg.contains("\"eventId\":\"11010\"")).count();
    }

    @Test
    public void theTimerReportsOnItsFirstTickAndEverySixtiethTick() throws Exception {
        init();
        play(10);
        assertEquals(1, activityReports());
        // At 600 ticks there is still only the first-tick report; the second one appears by tick
        // 610.
        play(590);
        assertEquals(1, activityReports());
        play(10);
        assertEquals(2, activityReports());
    }

    @Test
    public void savedPlayTimeCountsOnlyForTheSameDay() throws Exception {
        init();
        long configTime = FYANServerConfigManager.getInstance().getCurrentTime();
        certify("minor-6", "12", "");
        play(20);
        String savedAt = new FYStorageUtils().getMapItem(FYANUser.FYAN_WHEN_DATE_FLAG, "minor-6");
        // The save time advances from the config's current time by one second per tick (configTime
        // + 20), not from the wall clock.
        assertEquals(configTime + 20, Long.parseLong(savedAt));
        certify("minor-6", "12", "");
        assertEquals(20, playTime());

        // Saved 24 hours back, so certify loads a play time of 0.
        savePlayTime("minor-7", 1200, System.currentTimeMillis() / 1000 - 24 * 3600);
        certify("minor-7", "12", "");
        assertEquals(0, playTime());
    }

    @Test
    public void debugHealthModeTakesTheCachedDuration() throws Exception {
        // The anti-addiction switch is off, yet the cached health settings below still drive the
        // timer.
        settings.setProperty("is_anti_addiction", "0");
        init();
        FYDHealthCacheModel health = new FYDHealthCacheModel();
        health.setDuration("10");
        // With the health cache on, the cached duration of "10" seconds replaces the configured
        // duration.
        FYDCacheService.getInstance().setHealth(true, health);
        certify("minor-8", "12", "");
        antiAddiction();
        assertEquals(0, antiAddictions.get(0).getStatus());

        play(20);
        // The count stops at 10 of the 20 ticks, and one time-out is reported.
        assertEquals(10, playTime());
        assertEquals(1, timeOuts.size());
        antiAddiction();
        // 10 seconds is shown as 0 hours in the dialog text.
        assertTrue(dialogText().contains("已达0小时"));
    }
}
