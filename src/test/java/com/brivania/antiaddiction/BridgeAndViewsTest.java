/*
 * Drives the library through the Unity bridge and checks the three dialog fragments and the toast
 * directly, on the activity and gateway that GameHost provides. Each bridge answer arrives as a
 * callback name and a response JSON. The dialog tests show a fragment with string arguments, idle
 * the main looper so it is laid out, then read and press its views by resource name.
 */
package com.brivania.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivania.antiaddiction.manager.FYANURLManager;
import com.brivania.antiaddiction.util.FYANToastUtil;
import com.brivania.antiaddiction.widget.FYANAlertView;
import com.brivania.antiaddiction.widget.FYANRealNameView;
import com.brivania.antiaddiction.widget.FYRealNameTipView;
import com.brivania.core.manager.FYCUrlService;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYResUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Unity bridge, FYANURLManager, the three dialogs and the toast. */
public class BridgeAndViewsTest extends GameHost {

    /**
     * Holds one entry per engine callback: the name, a space, then the JSON.
     */
    private final List<String> engine = new ArrayList<>();

    private String lastCallback() {
        return engine.get(engine.size() - 1);
    }

    @Test
    public void theBridgeRunsEachJobAndAnswersTheEngine() throws Exception {
        startGateway();
        // bridgeDoInit answers the engine through the lambda and returns an empty string itself.
        assertEquals("", anti.bridgeDoInit("{}", (name, json) -> engine.add(name + " " + json)));
        anti.bridgeCallFunc("realName", "{\"openId\":\"o1\",\"unionId\":\"u1\",\"identityAge\":\"30\",\"scene\":\"login\"}");
        // realName is the only call here that is waited for; the calls after it are asserted as
        // soon as they return.
        waitFor(() -> engine.size() == 1);
        assertTrue(lastCallback().startsWith("FYANRealNameCallback {\"status\":0"));

        anti.bridgeCallFunc("antiAddiction", "{\"scene\":\"enter\"}");
        // For the scene "enter", the test expects status 0 with the continue-playing message.
        assertTrue(lastCallback().startsWith("FYANAntiAddictionCallback {\"status\":0,\"message\":\"继续游戏\""));
        anti.bridgeCallFunc("isTimeOut", "");
        assertTrue(lastCallback().startsWith("FYANTimeOutCallback"));
        anti.bridgeCallFunc("limitPay", "{\"openId\":\"o1\",\"playerId\":\"p\",\"serverId\":\"s\",\"amount\":\"100\"}");
        // Cutting off the callback name and its space leaves the response JSON; amount comes back
        // unchanged in data.
        JSONObject pay = new JSONObject(lastCallback().substring("FYANLimitPayCallback ".length()));
        assertEquals("继续支付", pay.getString("message"));
        assertEquals("100", pay.getJSONObject("data").getString("amount"));

        // registVersion sends nothing to the engine, so the test checks the debugger log line
        // built from the module name and the json.
        anti.bridgeCallFunc("registVersion", "{\"version\":\"1.2.0\",\"language\":\"C#\"}");
        assertTrue(ShadowLog.getLogsForTag(FYLog.TAG).stream().anyMatch(log -> log.msg.startsWith(
                "FYDebugger registVersion {module=antiaddiction, verSion=1.2.0, language=C#}")));
    }

    @Test
    public void theBridgeOnlyLogsWhatItCannotRun() {
        // A null engine callback is accepted and still returns "".
        assertEquals("", anti.bridgeDoInit("{}", null));
        anti.bridgeDoInit("{}", (name, json) -> engine.add(name));
        // Covers empty, malformed and wrong-typed json, an empty name, doInit sent through
        // bridgeCallFunc, and an unknown name; each call must return "" at once.
        for (String[] call : new String[][]{{"realName", ""}, {"realName", "{oops"}, {"limitPay", "[1]"},
                {"antiAddiction", "not json"}, {"", "{}"}, {"doInit", "{}"}, {"unknown", "{}"}}) {
            assertEquals("", anti.bridgeCallFunc(call[0], call[1]));
        }
        // Idling runs anything posted to the main thread, so a late callback would be caught as
        // well.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.isEmpty());
    }

    @Test
    public void theBaseURLFollowsTheEnvironment() {
        FYANURLManager urls = FYANURLManager.getInstance();
        assertTrue(urls.getBaseURL().startsWith("http://127.0.0.1:"));
        // A null or an empty override falls back to the built-in dev address.
        FYCUrlService.getInstance().setEnvironment("dev", null);
        assertEquals("http://dev-antiaddiction-gate.example/", urls.getBaseURL());
        FYCUrlService.getInstance().setEnvironment("dev", Collections.singletonMap("FY_ANTIADDICTION_URL", ""));
        assertEquals("http://dev-antiaddiction-gate.example/", urls.getBaseURL());
        // The environment name alone then picks the default: sit uses https, and an empty name
        // gives the production-style address.
        FYCUrlService.getInstance().setEnvironment("sit", null);
        assertEquals("https://sit-antiaddiction-gate.example/", urls.getBaseURL());
        FYCUrlService.getInstance().setEnvironment("", null);
        assertEquals("https://antiaddiction-gate.example/", urls.getBaseURL());
    }

    /**
     * Arguments come in key/value pairs, so an odd count throws on arguments[i + 1]. Idling lets
     * the fragment transaction commit so that getView is ready.
     */
    private <T extends DialogFragment> T show(T dialog, String... arguments) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < arguments.length; i += 2) {
            bundle.putString(arguments[i], arguments[i + 1]);
        }
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Looks the id up by its resource name; getView is null until show has been idled.
     */
    private View find(DialogFragment dialog, String id) {
        return dialog.getView().findViewById(FYResUtils.getId(id));
    }

    @Test
    public void theAlertShowsItsButtonOnlyWhenAsked() {
        FYANAlertView hidden = show(new FYANAlertView(), "title", "提示", "content", "请稍后再试");
        assertEquals("提示", ((TextView) find(hidden, "tv_title")).getText().toString());
        assertEquals("请稍后再试", ((TextView) find(hidden, "tv_content")).getText().toString());
        // Without an isVisable argument the msure button stays GONE; passing "1" below makes it
        // visible.
        assertEquals(View.GONE, find(hidden, "msure").getVisibility());
        hidden.dismiss();

        FYANAlertView alert = show(new FYANAlertView(), "title", "提示", "isVisable", "1");
        assertEquals(View.VISIBLE, find(alert, "msure").getVisibility());
        find(alert, "msure").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing msure dismisses the alert, so no dialog is showing once the looper idles.
        assertNull(shownDialog());
    }

    @Test
    public void theTipOpensTheRealNameForm() {
        List<String> clicks = new ArrayList<>();
        FYRealNameTipView tip = new FYRealNameTipView();
        tip.setOnContinueCancelClick(new FYRealNameTipView.OnContinueCancelClick() {
            public void onContinueClicked() {
                clicks.add("continue");
            }

            public void onCancelClicked() {
                clicks.add("cancel");
            }
        });
        show(tip, "title", "实名认证", "content", "请先实名", "uuid", "id-1", "openId", "o1", "unionId", "u1");
        assertEquals("请先实名", ((TextView) find(tip, "tv_content")).getText().toString());
        // On the tip, msure fires onCancelClicked rather than onContinueClicked, and closes the
        // tip.
        find(tip, "msure").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("cancel"), clicks);
        assertFalse(tip.isAdded());

        // The tip puts the real-name form in its place and passes uuid, openId and unionId on
        // under the keys uuid, open_id and union_id.
        FYANRealNameView form = (FYANRealNameView) activity.getFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof FYANRealNameView).findFirst().get();
        assertEquals("o1", form.getArguments().getString("open_id"));
        assertEquals("u1", form.getArguments().getString("union_id"));
        assertEquals("id-1", form.getArguments().getString("uuid"));
        ((EditText) find(form, "hint_real_name")).setText("张三");
        ((EditText) find(form, "hint_input_id_number")).setText("110101201202030011");
        // Filling both fields and pressing namecheck must not throw; nothing is asserted after it.
        find(form, "namecheck").performClick();

        // A tip with no click listener set still closes on nextime.
        FYRealNameTipView plain = show(new FYRealNameTipView(), "title", "实名认证");
        find(plain, "nextime").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plain.isAdded());
    }

    @Test
    public void theToastShowsOncePerTwoSeconds() {
        // The toast is centred and uses its own layout; its fyShowErrorMsg text holds the message.
        FYANToastUtil.show(activity, "网络异常");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals("网络异常", ((TextView) toast.getView().findViewById(FYResUtils.getId("fyShowErrorMsg"))).getText());
        // The paused Robolectric clock does not move, so this second show falls inside the
        // two-second window and is dropped, and the three-argument call only builds a toast; one
        // toast is counted in all.
        FYANToastUtil.show(activity, "again");
        FYANToastUtil.show(activity, activity, "built only");
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
