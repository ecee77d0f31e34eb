/*
 * The example host: the game's part and no more. Robolectric is its Android host. It starts the
 * game's activity, sets the app's id, channel and key, points the library at the gateway stand-in
 * (-Dgateway, default http://127.0.0.1:8090/), initialises through the Unity bridge and runs the
 * lines of a script (-Dscript, default example/session.txt):
 *
 *     funcName json   bridgeCallFunc(funcName, json)
 *     wait SECONDS    that much game time passes on the main looper (the timer ticks)
 *     stop / start    the game goes to the background and comes back
 *     tap             presses the confirm button of the dialog on screen
 *
 * It prints each callback the engine gets and the text of each dialog that appears.
 *
 *     java stubs/gateway/GatewayServer.java 8090 &
 *     mvn -q -Pexample test
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivania.antiaddiction.FYAntiAddiction;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCUrlService;
import com.brivania.core.manager.FYCoreConfigManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric supplies the Android host, so the library's activity, dialogs and main looper run
 * inside this test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The game's activity forwards onStart and onStop, as a game does. */
    public static class GameActivity extends Activity {
        @Override
        protected void onStart() {
            super.onStart();
            // Forwarded after super so the library sees the game come to the foreground once the
            // activity has started.
            FYAntiAddiction.getInstance().onStart();
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Forwarded after super, so a "stop" line in the script reaches the library's
            // background handling.
            FYAntiAddiction.getInstance().onStop();
        }
    }

    /**
     * How many of ShadowDialog's shown dialogs are already printed, so each dialog is printed
     * once.
     */
    private int dialogsShown;

    @Test
    public void play() throws Exception {
        FYAPP.getInstance().init(RuntimeEnvironment.getApplication());
        FYCoreConfigManager.getInstance().FY_GAME_APPID = "1001";
        FYCoreConfigManager.getInstance().FY_GAME_CHANNELID = "1";
        FYCoreConfigManager.getInstance().FY_GAME_APPKEY = "demo-app-key";
        // A non-empty value under this key takes the place of the "dev" gateway address.
        FYCUrlService.getInstance().setEnvironment("dev", Collections.singletonMap("FY_ANTIADDICTION_URL",
                System.getProperty("gateway", "http://127.0.0.1:8090/")));
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

        FYAntiAddiction.getInstance().bridgeDoInit("{}",
                (name, json) -> System.out.println("callback " + name + " " + json));
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/session.txt")))) {
            // Limit 2 keeps the JSON argument whole even when it holds spaces; a bare name gives
            // one word.
            String[] words = line.trim().split("\\s+", 2);
            // Only a "#" in the first column marks a comment, because the untrimmed line is
            // tested.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("wait")) {
                // Advances the looper's clock, so posted timers fire; the argument must be a whole
                // number of seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
            } else if (words[0].equals("stop")) {
                // Pause before stop, the order Android uses, so GameActivity.onStop forwards to
                // the library.
                game.pause().stop();
            } else if (words[0].equals("start")) {
                // Restart then resume runs onStart again, which tells the library the game is
                // back.
                game.restart().resume();
            } else if (words[0].equals("tap")) {
                tapConfirm();
            } else {
                // A call without JSON passes an empty string, never null.
                FYAntiAddiction.getInstance().bridgeCallFunc(words[0], words.length > 1 ? words[1] : "");
            }
            // Settling after every line lets answers and new dialogs print before the next line
            // runs.
            settle();
        }
    }

    /** Lets the answers from the gateway arrive, then prints the dialogs that appeared. */
    private void settle() throws InterruptedException {
        // Forty rounds of idle and a 25 ms sleep give about one second for gateway answers to be
        // posted back to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsShown < shown.size(); dialogsShown++) {
            List<String> texts = new ArrayList<>();
            for (View view : views(shown.get(dialogsShown).getWindow().getDecorView())) {
                // isShown skips hidden views, such as a button set to GONE.
                if (view instanceof TextView && view.isShown()) {
                    texts.add(((TextView) view).getText().toString());
                }
            }
            System.out.println("dialog " + texts);
        }
    }

    private void tapConfirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button confirm = null;
        // The last visible Button wins; with no dialog showing, the loop runs over an empty list.
        for (View view : dialog == null || !dialog.isShowing() ? new ArrayList<View>() : views(dialog.getWindow().getDecorView())) {
            if (view instanceof Button && view.isShown()) {
                confirm = (Button) view;
            }
        }
        if (confirm == null) {
            System.out.println("no dialog on screen");
        } else {
            confirm.performClick();
        }
    }

    /**
     * Depth-first, root before children, so later buttons in the layout come later in the list.
     */
    private static List<View> views(View root) {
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
