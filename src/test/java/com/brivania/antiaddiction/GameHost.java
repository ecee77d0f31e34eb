/*
 * Builds the game's side for every test. It clears the library's singletons, loads the gateway
 * stub's settings with an all-day play window and an empty payment history, reserves a free local
 * port, points the anti-addiction URL at it, gives FYAPP the Application and opens an activity.
 * The gateway starts only when a test asks, so a test can run the library with nothing listening.
 * Answers reach the four lists through listener. The helpers poll the main looper until an answer
 * arrives, or they read and press the dialog on screen.
 */
package com.brivania.antiaddiction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivania.antiaddiction.listener.FYAntiAddictionListener;
import com.brivania.antiaddiction.listener.FYAntiAddictionListenerHolder;
import com.brivania.antiaddiction.manager.FYANAddictionManager;
import com.brivania.antiaddiction.manager.FYANLimitPayManager;
import com.brivania.antiaddiction.manager.FYANServerConfigManager;
import com.brivania.antiaddiction.manager.FYANURLManager;
import com.brivania.antiaddiction.model.FYANRealNameInfo;
import com.brivania.antiaddiction.model.FYANResponse;
import com.brivania.antiaddiction.service.FYAntiActionHttpUtil;
import com.brivania.antiaddiction.util.FYDateUtil;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCUrlService;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.debuger.localdata.FYDCacheService;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gateway.GatewayServer;

/**
 * The game's part for the tests: a fresh library, the Application handed to FYAPP, an activity on
 * top, the gateway stand-in on a free port of this machine and a listener that keeps every answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {

    /**
     * One list per callback kind, in arrival order; the helpers compare sizes before and after a
     * call to spot a new answer.
     */
    protected final List<FYANResponse> realNames = new ArrayList<>();
    protected final List<FYANResponse> antiAddictions = new ArrayList<>();
    protected final List<FYANResponse> timeOuts = new ArrayList<>();
    protected final List<FYANResponse> limitPays = new ArrayList<>();
    protected final FYAntiAddictionListener listener = new FYAntiAddictionListener() {
        public void fyanAntiAddictionCallback(FYANResponse response) {
            antiAddictions.add(response);
        }

        public void fyanTimeOutCallback(FYANResponse response) {
            timeOuts.add(response);
        }

        public void fyanLimitPayCallback(FYANResponse response) {
            limitPays.add(response);
        }

        public void fyanRealNameCallback(FYANResponse response) {
            realNames.add(response);
        }
    };
    /**
     * The gateway stub's settings; a test may change them before startGateway passes them to the
     * server.
     */
    protected Properties settings;
    protected Path gatewayFolder;
    protected Activity activity;
    protected FYAntiAddiction anti;
    private GatewayServer gateway;
    /**
     * Reserved in setUp and used both in the URL override and by startGateway.
     */
    private int port;

    @Before
    public void setUpHost() throws Exception {
        // Each listed class keeps its singleton in a static field named instance. Setting that
        // field to null makes the next getInstance build a fresh object, so no state carries over
        // between tests. A class without that field fails setup with NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{FYAntiAddiction.class, FYANServerConfigManager.class,
                FYANAddictionManager.class, FYANLimitPayManager.class, FYAntiActionHttpUtil.class,
                FYANURLManager.class, FYAntiAddictionListenerHolder.class, FYDCacheService.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        settings = GatewayServer.loadSettings(Paths.get("stubs/gateway/gateway.properties"));
        // Window hours 0 to 24 allow play all day, whatever time the tests run.
        settings.setProperty("window_start_hour", "0");
        settings.setProperty("window_end_hour", "24");
        gatewayFolder = Files.createTempDirectory("gateway");
        // Each test starts with no earlier payments recorded.
        Files.write(gatewayFolder.resolve("payments.txt"), Collections.<String>emptyList());
        // Port 0 lets the system pick a free port; the socket closes at once so the gateway can
        // bind that port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FYAPP.getInstance().init(RuntimeEnvironment.getApplication());
        FYCoreConfigManager.getInstance().FY_GAME_APPID = "1001";
        FYCoreConfigManager.getInstance().FY_GAME_CHANNELID = "1";
        // The key is read from the stub's settings so that the library and the gateway use the
        // same one.
        FYCoreConfigManager.getInstance().FY_GAME_APPKEY = settings.getProperty("app_key");
        FYCUrlService.getInstance().setEnvironment("dev",
                Collections.singletonMap("FY_ANTIADDICTION_URL", "http://127.0.0.1:" + port + "/"));
        // setup runs the activity through create, start and resume, so dialogs have a window to
        // show in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anti = FYAntiAddiction.getInstance();
    }

    @After
    public void stopGateway() {
        if (gateway != null) {
            gateway.stop();
        }
    }

    /**
     * Kept apart from setUp so a test can run the library first with no server on the port.
     */
    protected void startGateway() throws IOException {
        gateway = new GatewayServer(settings, gatewayFolder);
        gateway.start(port);
    }

    /** Starts the gateway and initialises the library until its config is applied. */
    protected void init() throws IOException {
        startGateway();
        anti.doInit(listener);
        long windowStart = FYDateUtil.getEndTime(Integer.parseInt(settings.getProperty("window_start_hour")));
        // The test waits until getMinTime reports the config's window start, which is today at
        // window_start_hour in epoch seconds; for hour 0 that is today's midnight.
        waitFor(() -> FYANServerConfigManager.getInstance().getMinTime() == windowStart);
    }

    /** realName as a game calls it, waiting for its answer. */
    protected FYANResponse certify(String openId, String age, String birthday) {
        FYANRealNameInfo info = new FYANRealNameInfo();
        info.setOpenId(openId);
        // The union id is derived from openId and the scene is always login, so tests pass only
        // the values that change.
        info.setUnionId("union-" + openId);
        info.setIdentityAge(age);
        info.setIdentityBirthday(birthday);
        info.setScene("login");
        // Counting first means an answer already in the list is not mistaken for the new one.
        int before = realNames.size();
        anti.realName(info);
        waitFor(() -> realNames.size() > before);
        return realNames.get(realNames.size() - 1);
    }

    /**
     * Polls for up to 10 seconds. Each round idles the main looper so callbacks posted there run,
     * then sleeps 10 ms so background work can progress. A timeout fails the test with an
     * AssertionError.
     */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void play(int seconds) {
        // Advances the main looper's fake clock and runs every task due in that span, such as
        // timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The dialog on screen, or null. */
    protected static Dialog shownDialog() {
        // Idling first applies pending shows and dismisses; if the latest dialog has been
        // dismissed, the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the dialog on screen, buttons included. */
    protected static String dialogText() {
        StringBuilder text = new StringBuilder();
        // Needs a dialog on screen. Button extends TextView, so button captions appear too, one
        // per line in tree order.
        for (View view : views(shownDialog().getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown()) {
                text.append(((TextView) view).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Presses the last button shown in the dialog on screen: its confirm button. */
    protected static void tapConfirm() {
        // Keeps the last visible Button in depth-first order, which these dialogs use as confirm;
        // needs a dialog with at least one visible button.
        Button last = null;
        for (View view : views(shownDialog().getWindow().getDecorView())) {
            if (view instanceof Button && view.isShown()) {
                last = (Button) view;
            }
        }
        last.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order walk: the root first, then each child's whole subtree in child order.
     */
    protected static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }
}
