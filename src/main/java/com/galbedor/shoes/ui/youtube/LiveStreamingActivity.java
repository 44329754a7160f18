package com.galbedor.shoes.ui.youtube;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.flatdialoglibrary.dialog.FlatDialog;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.AbstractActivity;
import com.galbedor.shoes.tools.datamgr.DataManager;
import com.galbedor.shoes.tools.trace.LOG;
import com.galbedor.shoes.tools.utils.UtilsString;

// -----------------------------
// Live Streaming Video Activity
// -----------------------------
public class LiveStreamingActivity extends AbstractActivity {

    /**
     * Matched in onActivityResult to recognise the return from the overlay settings screen.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    // ---------------------
    // Private Data Members
    // ---------------------
    private YouTubePlayerView theYouTubePlayerView;
    private YouTubePlayer theYouTubePlayer;
    private YouTubePlayerTracker theTracker;

    private LinearLayout theVideoMenuLayout;
    private Button theMinimumButton;
    private Button theChattingButton;
    private TextView theChattingWindow;


    private AlertDialog theDialog;
    private FlatDialog theFlatDialog;

    /**
     * Created before the player exists so onReady can attach it as a listener.
     */
    public LiveStreamingActivity() {
        theTracker = new YouTubePlayerTracker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streaming);

        // Any setup failure closes the screen instead of leaving it partly wired.
        try {
            initialize();
            installEvent();
        } catch (Exception e) {
            LOG.error(e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            // Prompts again while the permission stays denied; cancelling the dialog is the way
            // out of this loop.
            if (!Settings.canDrawOverlays(this)) {
                // SYSTEM_ALERT_WINDOW permission not granted...
                requestOverlayDisplayPermission();
            }
        }
    }

    @Override
    protected void initialize() throws Exception {
        theYouTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        // Lets the player view follow this activity's lifecycle.
        getLifecycle().addObserver(theYouTubePlayerView);

        theYouTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                theYouTubePlayer = youTubePlayer;
                String videoId = DataManager.getInstance().getTheVideoId();
                theYouTubePlayer.loadVideo(videoId, 0);
                theYouTubePlayer.addListener(theTracker);

                // Periodically, get a Chatting Message
                pollingChattingMessage();

            }
        });
        theYouTubePlayerView.enterFullScreen();

        // Check Running Service
        if (isMyServiceRunning()) {
            // Stops the floating window before this screen plays the same video, so the two
            // players do not run at once.
            stopService(new Intent(LiveStreamingActivity.this, LiveStreamingFloatingWindowService.class));
        }

        theVideoMenuLayout = (LinearLayout)findViewById(R.id.ll_video_menu);
        theMinimumButton = (Button)findViewById(R.id.btn_minimum);
        theChattingButton = (Button)findViewById(R.id.btn_chatting);
        theChattingWindow = (TextView) findViewById(R.id.tv_message_window);

        theVideoMenuLayout.setVisibility(View.VISIBLE);
        theMinimumButton.setVisibility(View.VISIBLE);
        theChattingButton.setVisibility(View.VISIBLE);
        theChattingWindow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void installEvent() {
        theMinimumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // an Android version less than marshmallow, SYSTEM_ALERT_WINDOW permission is granted by system.
                if(checkOverlayDisplayPermission()) {
                    // The service creates its own player, and finishing releases this one, so
                    // playback moves to the floating window.
                    startService(new Intent(LiveStreamingActivity.this, LiveStreamingFloatingWindowService.class));
                    finish();
                } else {
                    requestOverlayDisplayPermission();
                }
            }
        });

        theChattingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                theFlatDialog = new FlatDialog(LiveStreamingActivity.this);
                theFlatDialog.setCancelable(true);
                theFlatDialog
                        //Title
                        .setTitle("Send a message")
                        .setFirstTextFieldHint("write your text here...")
                        //first Button
                        .setFirstButtonText("SEND")
                        .withFirstButtonListner(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DataManager.getInstance().requestSendLiveStreamChatMessage(new String(theFlatDialog.getFirstTextField().getBytes()), new DataManager.CompletionListener<Boolean>() {
                                    @Override
                                    public void onResult(final Boolean result) {
                                        // The dialog closes whatever the send result is.
                                        theFlatDialog.dismiss();
                                        hideKeyboard();
                                    }
                                });
                            }
                        })
                        .show();
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Also reached from the onCreate error path, which frees the player there too.
        theYouTubePlayerView.release();
    }

    /**
     * Each response schedules the next request 1000 ms later, so requests never overlap. The chain
     * stops once the activity is finishing or destroyed. onResult must run on a Looper thread for new Handler()
     * and setText. If setText throws, no next poll is scheduled and polling ends.
     */
    public void pollingChattingMessage(){
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }
        DataManager.getInstance().requestGetLiveStreamChatMessages(new DataManager.CompletionListener<String>() {
            @Override
            public void onResult(String message) {
                try {
                    theChattingWindow.setText((UtilsString.isEmpty(message)) ? "" : message);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollingChattingMessage();
                        }
                    }, 1000);   // 1초마다 한번씩 Polling!
                } catch (Exception e) {
                    // TODO : 요것또한 해결 해야 하는 사항임. 일단은 에러 발생을 막기 위해서 try ~ catch를 이용함.
                }
            }
        });
    }

    /**
     * Check if the floating window service is running
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name. Since Android O this call returns only the app's own services,
        // which covers this service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LiveStreamingFloatingWindowService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void requestOverlayDisplayPermission() {
        //An alert Dialog with appropriate detail is shown to the user to understand the need of permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setCancelable(true);
        builder.setTitle("Screen Overlay Permission Needed");
        builder.setMessage("Enable 'Display over other apps' from System Settings.");

        //'Open Settings' button will be shown on the dialog. On pressing this button, the user will land on the system settings page where they can grant the overlay permission.
        builder.setPositiveButton("Open Settings",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //This will take the user to a page where they have to click/toggle perm
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        // The result comes back to onActivityResult under this request code for
                        // the permission recheck.
                        startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                    }
                });

        //Build the dialog and display
        theDialog = builder.create();
        theDialog.show();
    }

    private boolean checkOverlayDisplayPermission() {
        // an Android version less than marshmallow, SYSTEM_ALERT_WINDOW permission is granted by system.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? true : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this));
    }

}
