/*
 * Tests FcmService by handing it messages as intents under Robolectric and reading the
 * notifications it posts. push builds a message with seq, target URL and extern browser flag, plus
 * an optional notification title and body. The tests check that a tap opens MainActivity with
 * those values as extras. They check that an image URL is downloaded into a big picture, or left
 * out when the download fails. They also check that a data-only message gets a default title and
 * that a new token is stored.
 */
package com.galbedor.shoes.tools.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.tools.application.PreferenceManager;
import com.galbedor.shoes.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class FcmServiceTest extends AppTestBase {

    /** FCM hands the message to the service as an intent whose extras are the message's Bundle. */
    private static void deliver(Intent message) {
        // A fresh service is built for each message, and startCommand passes the intent through
        // onStartCommand with start id 1.
        Robolectric.buildService(FcmService.class, message).create().startCommand(0, 1);
    }

    private static Intent push(String title, String body) {
        // FCM reads keys prefixed gcm.notification. as the notification part of a message; the
        // other keys are data.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "shop")
                .putExtra("seq", "12").putExtra("target_url", "https://shoes.example/drop/12").putExtra("is_extern_browser", "N");
        // A null title leaves out the notification part, which makes a data-only message.
        if (title != null) {
            message.putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        }
        return message;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification the app has posted, as recorded by Robolectric's NotificationManager
        // shadow.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void push_notificationOpensMainActivityWithExtras() {
        deliver(push("새 드롭", "오늘 10시"));

        Notification notification = notifications().get(0);
        assertEquals("새 드롭", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("오늘 10시", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the intent inside the PendingIntent, which is what a tap launches.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("12", tap.getStringExtra(MainActivity.INTENT_KEY_PUSH_SEQ));
        assertEquals("https://shoes.example/drop/12", tap.getStringExtra(MainActivity.INTENT_KEY_TARGET_URL));
        assertEquals("N", tap.getStringExtra(MainActivity.INTENT_KEY_EXTERN_URL));

        // After a second push with seq 13, the first listed notification's tap carries 13.
        deliver(push("새 드롭", "오늘 11시").putExtra("seq", "13"));
        assertEquals("13", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra(MainActivity.INTENT_KEY_PUSH_SEQ));
    }

    @Test
    public void push_imageDownloadedFirstOrLeftOutWhenItFails() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back from getAddress.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/drop.png", exchange -> {
            // Serves the app's launcher icon as the image. The path is relative to the module
            // directory the test runs in.
            byte[] bytes = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        images.start();
        String base = "http://127.0.0.1:" + images.getAddress().getPort();
        try {
            deliver(push("드롭", "사진").putExtra("gcm.notification.image", base + "/drop.png"));
            // The image is fetched off the main thread, so the notification appears only after the
            // download; this waits up to about 5 s.
            idleUntil(() -> !notifications().isEmpty());
            assertNotNull(notifications().get(0).extras.get(Notification.EXTRA_PICTURE));
            assertEquals("12", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra(MainActivity.INTENT_KEY_PUSH_SEQ));

            // Stopping the server makes the second download fail. The notification must still be
            // posted, without a picture.
            images.stop(0);
            deliver(push("드롭", "사진 없음").putExtra("gcm.notification.image", base + "/drop.png").putExtra("seq", "13"));
            idleUntil(() -> notifications().size() > 1);
            // Both notifications stay posted, so each is found by its body text rather than by
            // position.
            Notification withoutPicture = notifications().stream()
                    .filter(n -> "사진 없음".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
            assertNull(withoutPicture.extras.get(Notification.EXTRA_PICTURE));
            // each stacked notification keeps its own tap
            assertEquals("13", shadowOf(withoutPicture.contentIntent).getSavedIntent().getStringExtra(MainActivity.INTENT_KEY_PUSH_SEQ));
            Notification withPicture = notifications().stream()
                    .filter(n -> "사진".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
            assertEquals("12", shadowOf(withPicture.contentIntent).getSavedIntent().getStringExtra(MainActivity.INTENT_KEY_PUSH_SEQ));
        } finally {
            // Stops the server even when an assertion fails, so the port isn't left open.
            images.stop(0);
        }
    }

    @Test
    public void push_dataOnlyMessageTakesBodyFromData() {
        deliver(push(null, null).putExtra("body", "데이터 메시지"));

        Notification notification = notifications().get(0);
        // Without a notification title, the service uses GALBEDOR and takes the text from the data
        // key body.
        assertEquals("GALBEDOR", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("데이터 메시지", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void push_newTokenIsStored() {
        // A NEW_TOKEN intent carries the token in the token extra, and the service stores it where
        // getFcmToken reads it.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-2"));

        assertEquals("tok-2", PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getFcmToken());
    }
}
