/*
 * Checks cold start: a launcher intent makes SplashActivity start MainActivity, and MainActivity
 * built from that intent loads the production login page.
 */
package com.galbedor.shoes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    @Test
    public void launch_launcherOpensMainActivityOnProductionHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        // The started intent is reused unchanged to build MainActivity, so any extras the splash
        // adds reach it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling runs the work MainActivity posted, which includes the first page load.
        idle();
        WebView web = main.findViewById(R.id.webViewMain);
        assertEquals("https://shoes.example/app_login", shadowOf(web).getLastLoadedUrl());
    }
}
