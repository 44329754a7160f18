/*
 * Checks what MainActivity does with a push that arrives while it is open. The target URL is
 * loaded and the push is reported as viewed, and a failing report is retried a limited number of
 * times. Raw extras that arrive before the home page has finished loading reload the home page
 * instead. The helpers count view_push POSTs and build intents with the activity's named extras.
 */
package com.galbedor.shoes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.consts.ENVIRONMENTS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class PushViewReportTest extends AppTestBase {

    /**
     * The count covers every view_push POST since the last shop reset, so it spans all pushes sent
     * in between.
     */
    private long viewPushRequests() {
        return shop.getRequests().stream().filter(r -> r.startsWith("POST /mcp-api/v1/view_push")).count();
    }

    private static Intent push(String targetUrl, String seq) {
        return new Intent().putExtra(MainActivity.INTENT_KEY_TARGET_URL, targetUrl).putExtra(MainActivity.INTENT_KEY_PUSH_SEQ, seq);
    }

    @Test
    public void pushWhileOpen_loadsTargetAndReportsViewUpToThreeAttempts() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.STG; // off production an accepted report is toasted
        WebView web = controller.get().findViewById(R.id.webViewMain);
        // The home page is marked finished first, so the push counts as arriving on an app that
        // has already loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://shoes.example/main");
        // Every request now gets a 503, so each view report fails.
        shop.setStatus(503, null);

        controller.newIntent(push("https://shoes.example/event/7", "77"));
        assertEquals("https://shoes.example/event/7", shadowOf(web).getLastLoadedUrl());

        // The test waits for more than three reports, and the next assert requires exactly three.
        // Retries must therefore stop at the third attempt.
        idleUntil(() -> viewPushRequests() > 3);
        assertEquals(3, viewPushRequests());
        // No toast appears, because no report was accepted.
        assertNull(ShadowToast.getLatestToast());

        // After reset the next report is accepted, as shown by the toast and by viewedPushes
        // holding only "78".
        shop.reset();
        controller.newIntent(push("https://shoes.example/event/8", "78"));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Collections.singletonList("78"), shop.getViewedPushes());
        assertEquals("푸쉬확인완료!!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextView_toast_design)).getText().toString());
    }

    @Test
    public void pushWhileOpen_rawExtrasBeforeHomeLoadedReloadsHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.webViewMain);

        // Only the raw "target_url" key is sent, and onPageFinished is never called. The WebView
        // ends on the app_login home URL, not on the target.
        controller.newIntent(new Intent().putExtra("target_url", "https://shoes.example/event/8"));

        assertEquals("https://shoes.example/app_login", shadowOf(web).getLastLoadedUrl());
    }
}
