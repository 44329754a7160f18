/*
 * Exercises the launch path from SplashActivity into MainActivity. splash captures the intent that
 * SplashActivity forwards, and mainAfterHomePage builds MainActivity from it and finishes the home
 * page so that deferred targets can load. The tests cover the offline dialog and its retry, push
 * extras under raw and named keys, external-browser targets, shortcut view links, and
 * server-switching deep links with their debug label. They also cover the loop that asks again for
 * refused permissions. Several tests depend on the static ENVIRONMENTS.SERVER_TYPE, which the
 * splash links themselves rewrite.
 */
package com.galbedor.shoes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.consts.ENVIRONMENTS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SplashTest extends AppTestBase {

    /**
     * Returns the intent SplashActivity started during setup, or null when it started none, as in
     * the offline case. MainActivity itself is never launched here.
     */
    private static Intent splash(Intent intent) {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** MainActivity started with the intent, after the home page has finished loading at url. */
    static WebView mainAfterHomePage(Intent intent, String url) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        WebView web = main.findViewById(R.id.webViewMain);
        // Calling onPageFinished directly stands in for the home page load finishing. The tests
        // show that deferred push, shortcut and return URLs only load after this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idleFor(300);
        return web;
    }

    /**
     * Sets a connected Wi-Fi network, or clears the active network (null) to mean offline.
     */
    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void launch_offlineShowsDialogWhoseButtonRetries() {
        // The network is cut before buildActivity, so setup shows the dialog instead of
        // forwarding.
        network(false);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("네트워크 연결상태를 확인 후 다시 실행 해주세요.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The network is restored before the click, so the retry goes on to start MainActivity and
        // the splash finishes.
        network(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The forwarded intent carries the target URL key even when no push was involved.
        assertTrue(main.hasExtra(MainActivity.INTENT_KEY_TARGET_URL));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushTap_rawExtrasLoadTargetAfterHomePage() {
        // These are the raw push keys. SplashActivity maps seq and is_extern_browser to
        // MainActivity's named extras, as the next two asserts show.
        Intent main = splash(new Intent().putExtra("seq", "31").putExtra("target_url", "https://shoes.example/drop/31")
                .putExtra("is_extern_browser", "N"));
        assertEquals("31", main.getStringExtra(MainActivity.INTENT_KEY_PUSH_SEQ));
        assertEquals("N", main.getStringExtra(MainActivity.INTENT_KEY_EXTERN_URL));

        WebView web = mainAfterHomePage(main, "https://shoes.example/main");

        // With "N" the target stays in the WebView and replaces the home page once it has
        // finished.
        assertEquals("https://shoes.example/drop/31", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pushTap_namedExtrasForTheBrowserOpenIt() {
        // With "Y" an ACTION_VIEW for the target is started from the application, while the
        // WebView stays on app_login.
        Intent main = splash(new Intent().putExtra(MainActivity.INTENT_KEY_TARGET_URL, "https://news.example/a")
                .putExtra(MainActivity.INTENT_KEY_EXTERN_URL, "Y"));

        WebView web = mainAfterHomePage(main, "https://shoes.example/main");

        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/a", browser.getDataString());
        assertEquals("https://shoes.example/app_login", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shortcutLink_loadedAfterHomePage() {
        // An https VIEW intent is forwarded unchanged as the shortcut URL extra.
        Intent main = splash(view("https://shoes.example/product/12"));
        assertEquals("https://shoes.example/product/12", main.getStringExtra(MainActivity.INTENT_KEY_SHORTCUT_URL));

        WebView web = mainAfterHomePage(main, "https://shoes.example/main");

        assertEquals("https://shoes.example/product/12", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void discordLink_switchesServerAndLoadsReturnUrlAfterHomePage() {
        // Each row holds the server query value, the SERVER_TYPE it selects, and the base URL the
        // return path is joined to. For example, "cass" selects 2 and returns to the cass host.
        String[][] cases = {{"bud", "1", "https://bud.sneaker-service.example"}, {"cass", "2", "https://cass.sneaker-service.example"},
                {"bigwave", "4", "https://bigwave.sneaker-service.example"}, {"prodtest", "5", "https://prodtest.sneaker-service.example"},
                {"live", "0", "https://sneaker-service.example"}};
        for (String[] c : cases) {
            Intent main = splash(view("galbedor://discord_auth?server=" + c[0] + "&amp;code=abc"));
            // The link sets the static SERVER_TYPE during the splash, before MainActivity is
            // built.
            assertEquals(Integer.parseInt(c[1]), ENVIRONMENTS.SERVER_TYPE);

            // The page finished here is index 3 of getHomeUrls for the server just selected.
            WebView web = mainAfterHomePage(main, ENVIRONMENTS.getHomeUrls()[3]);

            // The code query value "abc" is carried into the discordReturn URL on the selected
            // server's host.
            assertEquals(c[2] + "/auth/discordReturn?code=abc", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void serverLink_homeUrlAndDebugLabelFollowTheServer() {
        // Each row holds the open link, the app_login URL that MainActivity loads with no
        // page-finished call, and the server name the label must show.
        String[][] cases = {{"galbedor://open/stg", "https://bud.shoes.example/app_login", "버드"},
                {"galbedor://open/dev", "https://cass.shoes.example/app_login", "카스"},
                {"galbedor://open/ext", "https://terra.shoes.example/app_login", "테라"},
                {"galbedor://open/big", "https://bigwave.shoes.example/app_login", "빅웨이브"},
                {"galbedor://open/prt", "https://prodtest.shoes.example/app_login", "상용테스트"}};
        for (String[] c : cases) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, splash(view(c[0]))).setup().get();
            idle();

            assertEquals(c[1], shadowOf((WebView) main.findViewById(R.id.webViewMain)).getLastLoadedUrl());
            TextView label = main.findViewById(R.id.text_dev_server_label);
            assertEquals(View.VISIBLE, label.getVisibility());
            // The label puts the row's server name between a fixed version prefix and a fixed
            // suffix.
            assertEquals("1.5.0(65) " + c[2] + " 서버로 접속하였습니다.", label.getText().toString());
        }

        // When SERVER_TYPE starts at production, an unrecognised open path leaves it unchanged.
        ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.PRD;
        splash(view("galbedor://open/next"));
        assertEquals(ENVIRONMENTS.PRD, ENVIRONMENTS.SERVER_TYPE);
    }

    @Test
    public void splashPermissions_refusedAsksAgainGrantedStartsMain() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This drains the intent started during setup, so the final assert sees only the one
        // started after every permission is granted.
        shadowOf(activity).getNextStartedActivity();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        // Request code 1 with READ_EXTERNAL_STORAGE denied (0 is PERMISSION_GRANTED) makes the
        // activity show an explanation dialog.
        activity.onRequestPermissionsResult(1, permissions, new int[]{0, PackageManager.PERMISSION_DENIED, 0});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // READ_EXTERNAL_STORAGE stays denied at the application level before the dialog's button
        // requests permissions again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The repeat request lists CAMERA third, in the same order as the permissions array.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[2]);

        // Once all three are granted, MainActivity is started.
        activity.onRequestPermissionsResult(1, permissions, new int[]{0, 0, 0});
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
