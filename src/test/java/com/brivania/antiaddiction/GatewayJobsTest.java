/*
 * Runs the library's gateway jobs against the local stub and checks each answer the listener gets.
 * The tests cover applying the config at init, queuing and retrying a request that cannot connect,
 * the ordered field checks and age rules of realName, the per-payment and monthly caps of
 * limitPay, and isRealName reading back a kept certification. Most tests go through init and
 * certify, which wait for the answer.
 */
package com.brivania.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivania.antiaddiction.manager.FYANAddictionManager;
import com.brivania.antiaddiction.manager.FYANServerConfigManager;
import com.brivania.antiaddiction.model.FYANLimitPayInfo;
import com.brivania.antiaddiction.model.FYANRealNameInfo;
import com.brivania.antiaddiction.model.FYANResponse;
import com.brivania.antiaddiction.model.FYANUser;
import com.brivania.antiaddiction.queue.FYAntiRequestQueue;
import com.brivania.antiaddiction.service.FYAntiActionHttpUtil;
import com.brivania.core.utils.FYStorageUtils;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

/** doInit, the retry queue, realName, limitPay and isRealName against the gateway stand-in. */
public class GatewayJobsTest extends GameHost {

    private FYANUser user() {
        return FYANAddictionManager.getInstance().getUser();
    }

    /**
     * Round-trips through toJSON, so null data values read back as "".
     */
    private JSONObject data(FYANResponse response) throws Exception {
        return new JSONObject(response.toJSON()).getJSONObject("data");
    }

    @Test
    public void doInitAppliesTheGatewayConfig() throws Exception {
        // Set before init so that the stub serves it; a minor's time-out answer then reports it as
        // total_time.
        settings.setProperty("game_duration", "3600");
        init();
        certify("minor-1", "12", "");
        anti.isTimeOut();
        assertEquals("3600", data(timeOuts.get(0)).getString("total_time"));
    }

    @Test
    public void configThatCannotConnectIsQueuedAndRetried() throws Exception {
        // No gateway is running, so the config request cannot connect and is kept in the persisted
        // queue list stored under this key.
        anti.doInit(listener);
        String list = "FYAntiAddiction_REQUEST_QUEUE_LIST";
        waitFor(() -> new FYStorageUtils().getList(list).size() == 1);
        assertEquals(1, new FYAntiRequestQueue("FYAntiAddiction").getAllTask().size());
        assertFalse(FYANServerConfigManager.getInstance().isAntiAddiction());

        startGateway();
        // Ten seconds of looper time let the queue retry once the stub is up; success empties the
        // stored list.
        play(10);
        waitFor(() -> FYANServerConfigManager.getInstance().isAntiAddiction());
        assertTrue(new FYStorageUtils().getList(list).isEmpty());
    }

    @Test
    public void realNameChecksItsFieldsInOrder() throws Exception {
        init();
        // Fields are checked in the order openId, identityAge, birthday, scene; "2012-02-30" has
        // the right shape but is not a real date, and "2012/02/03" has the wrong shape.
        assertEquals("openId 不能为空", certify("", "12", "").getMessage());
        assertEquals("identityAge 必须为整数", certify("o", "twelve", "").getMessage());
        assertEquals("必须是YYYY-MM-DD格式", certify("o", "", "2012-02-30").getMessage());
        assertEquals("必须是YYYY-MM-DD格式", certify("o", "", "2012/02/03").getMessage());
        // Age "x" with no scene still reports the age error, so age is checked before scene; once
        // the age is fixed, the scene error follows with status -1.
        FYANRealNameInfo noScene = new FYANRealNameInfo();
        noScene.setOpenId("o");
        noScene.setUnionId("u");
        noScene.setIdentityAge("x");
        anti.realName(noScene);
        assertEquals("identityAge 必须为整数", realNames.get(realNames.size() - 1).getMessage());
        noScene.setIdentityAge("12");
        anti.realName(noScene);
        assertEquals("scene 不能为空", realNames.get(realNames.size() - 1).getMessage());
        assertEquals(-1, realNames.get(realNames.size() - 1).getStatus());
        // No attempt passed the checks, so the user stays empty.
        assertTrue(user().isIsEmptyUser());
    }

    @Test
    public void realNameCertifiesByBirthdayOrAge() throws Exception {
        settings.setProperty("white_list", "white-1");
        settings.setProperty("min_age", "8");
        init();
        // With age empty, the birthday decides: the expected age is the full years from 2012-02-03
        // to today, as Period.between counts them.
        FYANResponse answer = certify("minor-2", "", "2012-02-03");
        assertEquals(0, answer.getStatus());
        int age = java.time.Period.between(LocalDate.of(2012, 2, 3), LocalDate.now()).getYears();
        assertEquals(age, user().getAge());
        assertFalse(user().isAdult());
        assertEquals("minor-2", user().getOpenId());

        certify("adult-1", "30", "");
        assertTrue(user().isAdult());
        certify("white-1", "12", "");
        assertTrue(user().isWhiteList());
        // 6 is below the min_age of 8, so this user is age-limited.
        certify("child-1", "6", "");
        assertTrue(user().isAgeLimit());
    }

    @Test
    public void realNameWithoutAgeOrAnswerGivesTheEmptyUser() throws Exception {
        FYANRealNameInfo info = new FYANRealNameInfo();
        info.setOpenId("o");
        info.setUnionId("u");
        info.setScene("login");
        // With no gateway, realName with neither age nor birthday answers at once and leaves the
        // user empty; a later certify with age 12 still gets status 0 but no user either.
        anti.doInit(listener);
        anti.realName(info);
        assertEquals(0, realNames.get(0).getStatus());
        assertTrue(user().isIsEmptyUser());

        assertEquals(0, certify("minor-3", "12", "").getStatus());
        assertTrue(user().isIsEmptyUser());
    }

    private FYANResponse pay(String openId, String amount) {
        FYANLimitPayInfo info = new FYANLimitPayInfo();
        info.setOpenId(openId);
        info.setPlayerId("player-1");
        info.setServerId("s1");
        info.setAmount(amount);
        info.setExtra("order-1");
        int before = limitPays.size();
        anti.limitPay(info);
        waitFor(() -> limitPays.size() > before);
        return limitPays.get(limitPays.size() - 1);
    }

    @Test
    public void limitPayAppliesTheTierCaps() throws Exception {
        // The history line carries today's date, so the stub counts the 18000 fen already paid
        // toward this month.
        String month = LocalDate.now().toString();
        Files.write(gatewayFolder.resolve("payments.txt"),
                Collections.singletonList("minor-4 player-1 " + month + " 18000"));
        init();
        certify("minor-4", "12", "");

        // 6000 fen is 60 yuan, above the 50-yuan cap on a single payment; the refusal also opens a
        // dialog, which must be closed before the next payment.
        assertEquals(-1, pay("minor-4", "6000").getStatus());
        assertTrue(dialogText().contains("您单笔充值不能超过50元"));
        tapConfirm();
        // 18000 + 3000 = 21000 fen, which is over the 200-yuan monthly cap of 20000 fen, so this
        // payment is refused as well.
        FYANResponse monthly = pay("minor-4", "3000");
        assertEquals(-1, monthly.getStatus());
        assertEquals("结束支付", monthly.getMessage());
        assertTrue(dialogText().contains("您本月充值金额限额200元"));
        tapConfirm();
        // 18000 + 1000 = 19000 fen stays under 20000, so the payment passes, extra is echoed back
        // and no dialog appears.
        FYANResponse allowed = pay("minor-4", "1000");
        assertEquals(0, allowed.getStatus());
        assertEquals("order-1", data(allowed).getString("extra"));
        assertNull(shownDialog());

        // A user aged 6 is refused any payment, even one of 100 fen.
        certify("child-2", "6", "");
        assertEquals(-1, pay("child-2", "100").getStatus());
        assertTrue(dialogText().contains("您暂不能进行游戏充值"));
    }

    @Test
    public void limitPayLetsAnAdultPayWithoutARequest() throws Exception {
        init();
        certify("adult-2", "30", "");
        FYANLimitPayInfo info = new FYANLimitPayInfo();
        info.setOpenId("adult-2");
        info.setPlayerId("p");
        info.setServerId("s");
        info.setAmount("999999");
        // An adult's payment goes through synchronously, so the answer is already in limitPays
        // without waiting.
        anti.limitPay(info);
        assertEquals(0, limitPays.get(0).getStatus());

        // "12.5" is not a whole number of fen and produces no second answer.
        info.setAmount("12.5");
        anti.limitPay(info);
        assertEquals(1, limitPays.size());
    }

    @Test
    public void isRealNameAnswersWithTheKeptCertification() throws Exception {
        init();
        certify("minor-5", "15", "");
        FYANRealNameInfo info = new FYANRealNameInfo();
        info.setOpenId("minor-5");
        info.setUnionId("union-minor-5");
        AtomicReference<String> answer = new AtomicReference<>();
        // Calls the HTTP layer directly; the callback gets the raw response string, whose data.age
        // should be the 15 certified above.
        FYAntiActionHttpUtil.getInstance().isRealName(info, (connected, resp, httpInfo) -> answer.set(resp));
        waitFor(() -> answer.get() != null);
        assertEquals(15, new JSONObject(answer.get()).getJSONObject("data").getInt("age"));
    }
}
