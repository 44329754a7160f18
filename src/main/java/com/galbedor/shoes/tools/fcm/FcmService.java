/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens MainActivity. onMessageReceived reads seq, target_url and is_extern_browser from the data
 * payload, then takes the title and body from the notification payload. When there is no
 * notification payload, it uses a fixed title and the data map's body. Messages with an image URL
 * go to the static overload, which downloads the image through HttpSessionManager and posts a
 * picture notification; the rest go to the private overload, which posts a text notification at
 * once. onNewToken passes refreshed tokens to DataManager.
 */
package com.galbedor.shoes.tools.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galbedor.shoes.App;
import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.datamgr.DataManager;
import com.galbedor.shoes.tools.network.HttpSessionManager;
import com.galbedor.shoes.tools.trace.LOG;
import com.galbedor.shoes.ui.MainActivity;

import java.util.List;
import java.util.Map;

public class FcmService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "galbedor";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LOG.debug(">> onMessageReceived(RemoteMessage remoteMessage)");
        LOG.debug("  ++ remoteMessage : " + remoteMessage);
        LOG.debug("  ++ remoteMessage.getFrom() : " + remoteMessage.getFrom());

        String targetUrl = null;
        String isExternBrowserYn = null;
        String seq = null;

        // With an empty data map, seq, targetUrl and isExternBrowserYn stay null and are passed on
        // as null intent extras.
        if( remoteMessage.getData().size() > 0 ) {
            LOG.debug("  ++ remoteMessage.getData() : "+remoteMessage.getData());
            seq = remoteMessage.getData().get("seq");
            targetUrl = remoteMessage.getData().get("target_url");
            isExternBrowserYn = remoteMessage.getData().get("is_extern_browser");
        }

        if (remoteMessage.getNotification() != null) {
            final String title = remoteMessage.getNotification().getTitle();
            final String body = remoteMessage.getNotification().getBody();
            final Uri imageUrl = remoteMessage.getNotification().getImageUrl();

            LOG.debug("  ++ title : "+title );
            LOG.debug("  ++ body : "+body );
            LOG.debug("  ++ imageUrl : " + imageUrl );
            LOG.debug("  ++ targetUrl : " + targetUrl );

            // Only an image URL from the notification payload leads to the download path, so
            // data-only messages always get the text notification.
            if(imageUrl != null) {
                sendNotificationWithImage(title, body, imageUrl.toString(), targetUrl, isExternBrowserYn, seq);
            } else {
                sendNotificationWithImage(title, body, targetUrl, isExternBrowserYn, seq);
            }

        } else {

            String title = "GALBEDOR";
            String body = remoteMessage.getData().get("body");

            sendNotificationWithImage(title, body, targetUrl, isExternBrowserYn, seq);
        }
    }

    @Override
    public void onNewToken(String token) {
        LOG.debug(">> onNewToken()");
        LOG.debug( "  ++ token : " + token);

        // Only stores the refreshed token on the DataManager singleton.
        DataManager.getInstance().setFcmToken(token);
    }

    /**
     * Every call uses notification ID 0 and request code 0, so a new text push replaces the
     * previous text notification rather than adding another.
     */
    private void sendNotificationWithImage(String title, String messageBody, String targetUrl, String isExternBrowserYn, String seq) {
        LOG.info(">> sendNotification()");
        LOG.info("  ++ title : "+title);
        LOG.info("  ++ messageBody : "+messageBody);
        LOG.info("  ++ targetUrl : "+targetUrl);
        LOG.info("  ++ isExternBrowserYn : "+isExternBrowserYn);
        LOG.info("  ++ seq : "+seq);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra(MainActivity.INTENT_KEY_TARGET_URL, targetUrl);
        intent.putExtra(MainActivity.INTENT_KEY_EXTERN_URL, isExternBrowserYn);
        intent.putExtra(MainActivity.INTENT_KEY_PUSH_SEQ, seq);
        // CLEAR_TOP clears any activities above an existing MainActivity in the task when the
        // notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 matches every earlier text notification's pending intent, so
        // FLAG_UPDATE_CURRENT swaps in the latest extras and FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setTicker(messageBody)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);


        // Binding the style to the builder and building through the style applies it; only the
        // expanded title is set here.
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.setBigContentTitle(title);

        NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        // Channels exist only from API 26. Re-creating an existing channel ID keeps the channel
        // and updates its name, so the name shown is whichever of the two methods ran last.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel( new NotificationChannel( CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT));
        }

        notificationManager.notify(0, style.build());
    }

    /**
     * Static, so it takes its context from App.getsThis() rather than from the service. The
     * notification is built only inside the response callback, so nothing appears until the
     * request completes.
     */
    public static void sendNotificationWithImage(String title, String messageBody, String imageUrl, String targetUrl, String isExternBrowserYn, String seq) {
        LOG.info(">> sendNotificationWithImage()");

        LOG.info("  ++ title : "+title);
        LOG.info("  ++ messageBody : "+messageBody);
        LOG.info("  ++ imageUrl : "+imageUrl);
        LOG.info("  ++ targetUrl : "+targetUrl);
        LOG.info("  ++ isExternBrowserYn : "+isExternBrowserYn);
        LOG.info("  ++ seq : "+seq);

        HttpSessionManager.getInstance().getRequest(imageUrl, null, 30L, 0, 0, new HttpSessionManager.OnHttpResponse() {
            @Override
            public void onHttpResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
                // The no-argument Handler uses the looper of the thread that runs the callback, so
                // the notification work is queued there rather than run inline.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bitmap = null;
                        // A null body or bytes that BitmapFactory cannot decode leave bitmap null;
                        // the notification is still posted, just without a picture.
                        if(data != null) {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }

                        Intent intent = new Intent(App.getsThis(), MainActivity.class);
                        intent.putExtra(MainActivity.INTENT_KEY_TARGET_URL, targetUrl);
                        intent.putExtra(MainActivity.INTENT_KEY_EXTERN_URL, isExternBrowserYn);
                        intent.putExtra(MainActivity.INTENT_KEY_PUSH_SEQ, seq);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The ID comes from the current time, so image notifications stack instead
                        // of replacing each other, each with its own tap; the int cast keeps only
                        // the low 32 bits of the millisecond count.
                        int notificationId = (int) System.currentTimeMillis();
                        PendingIntent pendingIntent = PendingIntent.getActivity(App.getsThis(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

                        // This BigTextStyle is replaced when BigPictureStyle is bound to the
                        // builder below, because the builder holds one style and the last one
                        // applied wins.
                        final NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getsThis(), CHANNEL_ID)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(title)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

                        final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
                        style.setBigContentTitle(title);

                        if (bitmap != null) {
                            style.bigPicture(bitmap);
                        }

                        NotificationManager notificationManager = (NotificationManager) App.getsThis().getSystemService( Context.NOTIFICATION_SERVICE );
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            notificationManager.createNotificationChannel( new NotificationChannel( CHANNEL_ID, "galbedor", NotificationManager.IMPORTANCE_DEFAULT));
                        }

                        notificationManager.notify(notificationId, style.build());
                    }
                });
            }
        });
    }

}
