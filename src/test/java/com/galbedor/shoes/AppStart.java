/*
 * Runs the app under Robolectric from SplashActivity, follows the activities it starts, and prints
 * what the last screen shows. startStandIns first redirects the production home URLs and the Klip
 * API URL to local ShopApiServer and KlipApiServer instances. start then builds each activity from
 * the intent the previous one started. run advances the main looper in real time so that answers
 * from other threads can land. The test prints its findings and asserts nothing.
 */
package com.galbedor.shoes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedor.shoes.tools.consts.ENVIRONMENTS;
import com.galbedor.shoes.tools.kakaoklip.KakaoKlipKit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.KlipApiServer;
import standin.ShopApiServer;

/**
 * Starts the app as a phone would (see README): the launcher intent, or the URI given as
 * -Dstart.uri, goes to SplashActivity; each activity it starts is started in turn; the main looper
 * runs a few seconds; then it prints what the screen shows. The shop's API and Klip run as
 * stand-ins on this machine, and the production home URLs point at the shop stand-in (with
 * -Dstart.productionHome=true only its API entry does).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Runs once before the test, so the app reads the local addresses when it first loads. With
     * start.productionHome only index 2 of PRD_HOME_URLS is replaced; otherwise entries 0 to 4 are
     * overwritten with paths on the shop server.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        String shop = new ShopApiServer().getBaseUrl();
        if (Boolean.getBoolean("start.productionHome")) {
            ENVIRONMENTS.PRD_HOME_URLS[2] = shop;
        } else {
            String[] home = {shop + "/app_login", shop + "/", shop, shop + "/main", shop + "/main/"};
            System.arraycopy(home, 0, ENVIRONMENTS.PRD_HOME_URLS, 0, home.length);
        }
        // Klip requests go to the local Klip server under /v2/a2a.
        KakaoKlipKit.API_URL = new KlipApiServer().getBaseUrl() + "/v2/a2a";
    }

    @Test
    public void start() throws Exception {
        // An empty start.uri, the default, means a launcher start; any other value is opened as a
        // VIEW intent on that URI.
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Both kinds of intent are pinned to SplashActivity, so the first pass has a component to
        // load.
        intent.setClassName("com.galbedor.shoes", "com.galbedor.shoes.ui.SplashActivity");

        Activity activity = null;
        // At most five activities are built, which bounds a loop of redirects. The chain also ends
        // when nothing new was started.
        for (int i = 0; i < 5 && intent != null; i++) {
            // setup() drives create, start and resume. The activity class is loaded by the name in
            // the intent's component.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            run(Duration.ofSeconds(1));
            // The intent this activity started, if any, becomes the next one to build.
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, or one aimed at another package, can't be built here,
            // so it is printed and ends the chain.
            if (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals("com.galbedor.shoes"))) {
                System.out.println("started outside the app: " + intent);
                intent = null;
            }
        }
        // Gives pending loads and delayed tasks on the final screen time to finish.
        run(Duration.ofSeconds(3));

        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        // Each lookup can be null when the final activity's layout lacks that view, so every print
        // is guarded.
        WebView web = activity.findViewById(R.id.webViewMain);
        if (web != null) {
            System.out.println("web view: " + shadowOf(web).getLastLoadedUrl());
        }
        TextView label = activity.findViewById(R.id.text_dev_server_label);
        if (label != null && label.getVisibility() == View.VISIBLE) {
            System.out.println("debug label: " + label.getText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + (message == null ? dialog : message.getText()));
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            // The toast text comes from the custom layout's TextView when there is one, else from
            // the text Robolectric recorded.
            TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.TextView_toast_design);
            System.out.println("toast: " + (text != null ? text.getText() : ShadowToast.getTextOfLatestToast()));
        }
    }

    /**
     * Sleeps 100 ms and then advances the looper clock by the same step, so one second takes ten
     * steps. The real sleep lets work on other threads post its results between steps.
     */
    private static void run(Duration duration) throws InterruptedException {
        for (long waited = 0; waited < duration.toMillis(); waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
