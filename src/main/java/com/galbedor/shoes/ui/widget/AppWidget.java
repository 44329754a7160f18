/*
 * Home-screen widget provider that swaps a launch image between two drawables each time it
 * redraws. Both widget buttons send a broadcast back to this provider with their own action.
 * onReceive turns either action into onUpdate over every placed instance. That calls
 * updateAppWidget to rebuild the RemoteViews, flip the image and re-attach the click intents.
 */
package com.galbedor.shoes.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.trace.LOG;

public class AppWidget extends AppWidgetProvider {

    /**
     * Custom actions that route button taps back to this receiver; both lead to the same full
     * redraw.
     */
    private static final String ACTION_BUTTON1 = "com.galbedor.shoes.ui.widget.AppWidget.BUTTON1";
    private static final String ACTION_BUTTON2 = "com.galbedor.shoes.ui.widget.AppWidget.BUTTON2";

    private static final int[] IMG_LAUNCHING_CALANDER = {R.drawable.img_launch_calander,
            R.drawable.img_launch_calander2};
    /**
     * Index into IMG_LAUNCHING_CALANDER, shared by every widget instance and held only while the
     * process lives; it stays 0 or 1.
     */
    private static int theIndexLaunchingCalender = 0;

    @Override
    public void onReceive(Context context, Intent intent) { // 브로드캐스트 메시지를 수신하는 곳
        // The base class dispatches the standard widget broadcasts such as update and enable; the
        // custom button actions fall through to the checks below.
        super.onReceive(context, intent);
        LOG.info(">> onReceive()");
        AppWidgetManager appWgMgr = AppWidgetManager.getInstance(context);
        // Looks up every placed instance of this provider, so a tap on one widget redraws them
        // all.
        int appWidgetIds[] = appWgMgr.getAppWidgetIds( new ComponentName( context.getPackageName( ), AppWidget.class.getName( ) ) );
        String action = intent.getAction();
        LOG.info("  ++ action : " + action);
        if (action.equals(ACTION_BUTTON1)) {
            onUpdate(context, appWgMgr, appWidgetIds);
        }
        else if(action.equals(ACTION_BUTTON2)) {
            onUpdate(context, appWgMgr, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LOG.info(">> onUpdate()");

        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        LOG.info(">> onEnabled()");
    }

    @Override
    public void onDisabled(Context context) {
        LOG.info(">> onDisabled()");
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        LOG.info(">> updateAppWidget()");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_galbedor);
        // Flips between 0 and 1 on each call, so a single widget alternates images per tap. With
        // two widgets, one pass flips it twice and the two show different images.
        theIndexLaunchingCalender = (theIndexLaunchingCalender == 0) ? 1 : 0;
        LOG.info("  ++ theIndexLaunchingCalender : " + theIndexLaunchingCalender);
        views.setImageViewResource(R.id.iv_launcing_calender,IMG_LAUNCHING_CALANDER[theIndexLaunchingCalender]);

        Intent intent = new Intent(context, AppWidget.class);
        intent.setAction(ACTION_BUTTON1); //인텐트 필터 이름지정
        views.setOnClickPendingIntent(
                R.id.btn_update,
                PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        );
        // Both PendingIntents use request code 0, but their actions differ, so the system keeps
        // them as two separate intents. FLAG_UPDATE_CURRENT reuses an existing match rather than
        // creating another.
        Intent intent2 = new Intent(context, AppWidget.class);
        intent2.setAction(ACTION_BUTTON2); //인텐트 필터 이름지정
        views.setOnClickPendingIntent(
                R.id.btn_update2,
                PendingIntent.getBroadcast( context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
        );

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
