/*
 * At startup this records the Application in a static field for global access, starts Firebase
 * Analytics and messaging auto-init, then asks DataManager to fetch the FCM token and stores the
 * result back in DataManager.
 */
package com.galbedor.shoes;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galbedor.shoes.tools.datamgr.DataManager;

public class App extends Application {

    /**
     * Stays null until onCreate runs, so getsThis returns null if called any earlier.
     */
    private static App sThis = null;


    public static App getsThis() {
        return sThis;
    }

    public static void setsThis(App sThis) {
        App.sThis = sThis;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        App.setsThis(this);

        FirebaseAnalytics.getInstance(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);


        DataManager.getInstance().reloadFcmToken(new DataManager.CompletionListener<String>() {
            @Override
            public void onResult(String result) {
                DataManager.getInstance().setFcmToken(result);
            }
        });

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
