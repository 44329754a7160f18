/*
 * Checks that app start fetches the FCM token, stores it in preferences, enables auto-init and
 * sets App's static instance.
 */
package com.galbedor.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbedor.shoes.tools.application.PreferenceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStart_fetchesAndStoresThePushToken() {
        // Lets the startup work queued on the main looper finish before the token is read.
        idle();

        AtomicReference<String> token = new AtomicReference<>();
        // The success listener runs on the looper, which is why a second idle comes before the
        // comparison.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> token.set(result.getToken()));
        idle();
        assertEquals(token.get(), PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getFcmToken());
        assertTrue(token.get().length() > 0);
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        assertEquals(RuntimeEnvironment.getApplication(), App.getsThis());
    }
}
