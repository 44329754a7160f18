/*
 * Checks AppWidget across three widget instances. The first two start on different calendar
 * images, and each broadcast that a widget button holds changes the image of every widget. images
 * reads the resource id behind each widget's calendar drawable. button looks up the broadcast
 * PendingIntent already registered for an action, without creating one.
 */
package com.galbedor.shoes.ui.widget;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class AppWidgetTest extends AppTestBase {

    private static int image(View widget) {
        // Drawables are compared by the resource id they were created from, not by the drawable
        // objects.
        return shadowOf(((ImageView) widget.findViewById(R.id.iv_launcing_calender)).getDrawable()).getCreatedFromResId();
    }

    private static int[] images(ShadowAppWidgetManager shadow, int[] ids) {
        int[] images = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            images[i] = image(shadow.getViewFor(ids[i]));
        }
        return images;
    }

    private static PendingIntent button(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppWidget.class).setAction(action);
        // FLAG_NO_CREATE returns only a PendingIntent that already exists for this action, and
        // null when there is none.
        return PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, intent, PendingIntent.FLAG_NO_CREATE);
    }

    @Test
    public void widget_updateTogglesImageAndButtonsRefreshEveryWidget() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        ShadowAppWidgetManager shadow = shadowOf(manager);
        int[] ids = shadow.createWidgets(AppWidget.class, R.layout.widget_galbedor, 3);
        int[] before = images(shadow, ids);
        // Without this difference, the per-widget change checks below could not tell the images
        // apart.
        assertNotEquals(before[0], before[1]);

        // the buttons carry broadcasts back to the widget; a tap sends one, and a refresh leaves the ones widgets hold working
        PendingIntent[] held = {button("com.galbedor.shoes.ui.widget.AppWidget.BUTTON2"), button("com.galbedor.shoes.ui.widget.AppWidget.BUTTON1")};
        for (PendingIntent button : held) {
            // Each send must change every widget's image. The result then becomes the new
            // baseline, so the second button, sent after a refresh, shows that the intent it holds
            // still works.
            button.send();
            idle();
            int[] after = images(shadow, ids);
            for (int i = 0; i < ids.length; i++) {
                assertNotEquals(before[i], after[i]);
            }
            before = after;
        }
    }
}
