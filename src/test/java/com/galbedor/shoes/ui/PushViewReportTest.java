package com.galbedor.shoes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class PushViewReportTest extends AppTestBase {

    private long viewPushRequests() {
        return shop.getRequests().stream().filter(r -> r.startsWith("POST /mcp-api/v1/view_push")).count();
    }

    @Test
    public void pushWhileOpen_loadsTargetAndReportsViewUntilAccepted() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        WebView web = controller.get().findViewById(R.id.webViewMain);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://shoes.example/main");
        shop.setStatus(503, null);

        controller.newIntent(new Intent()
                .putExtra(MainActivity.INTENT_KEY_TARGET_URL, "https://shoes.example/event/7")
                .putExtra(MainActivity.INTENT_KEY_PUSH_SEQ, "77"));
        assertEquals("https://shoes.example/event/7", shadowOf(web).getLastLoadedUrl());

        idleUntil(() -> viewPushRequests() >= 2);
        shop.reset();
        idleUntil(() -> !shop.getViewedPushes().isEmpty());
        assertEquals(Collections.singletonList("77"), shop.getViewedPushes());
    }

    @Test
    public void pushWhileOpen_rawExtrasBeforeHomeLoadedReloadsHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.webViewMain);

        controller.newIntent(new Intent().putExtra("target_url", "https://shoes.example/event/8"));

        assertEquals("https://shoes.example/app_login", shadowOf(web).getLastLoadedUrl());
    }
}
