/*
 * Shows the live video in a floating overlay window drawn over other apps, taking over from
 * LiveStreamingActivity. onCreate inflates the overlay layout and loads the shared video id once
 * the player is ready. It sizes the window to a fraction of the screen, centres it and adds it to
 * the WindowManager. The move button drags the window by rewriting its layout params. The
 * go-to-app button stops the service, removes the window and restarts MainActivity in a fresh
 * task, and onDestroy releases the player and removes the window if it is still attached.
 */
package com.galbedor.shoes.ui.youtube;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.datamgr.DataManager;
import com.galbedor.shoes.ui.MainActivity;

// --------------------------------
// Live Streaming Floating Window Service
// --------------------------------
public class LiveStreamingFloatingWindowService extends Service {
    // ---------------------
    // Private Data Members
    // ---------------------
    private WindowManager theWindowManager;
    private ViewGroup theFloatView;
    private WindowManager.LayoutParams theFloatWindowLayoutParam;
    /**
     * Window type chosen by API level: from Android O apps must use TYPE_APPLICATION_OVERLAY for
     * overlays, while TYPE_TOAST is used below it.
     */
    private int LAYOUT_TYPE;

    private Button theButtonGoApp;
    private Button theButtonMove;
    private YouTubePlayerView theYouTubePlayerView;


    @Override
    public void onCreate() {
        super.onCreate();

        Resources theResource = this.getApplicationContext().getResources();
        DisplayMetrics theMetrics = theResource.getDisplayMetrics();
        int theScreenWidth = theMetrics.widthPixels;
        int theScreenHeight = theMetrics.heightPixels;

        theWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflate = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the WindowManager, not a view hierarchy, becomes its
        // container in addView.
        theFloatView = (ViewGroup) inflate.inflate(R.layout.layout_live_streaming_floating_window, null);

        theButtonGoApp = (Button)theFloatView.findViewById(R.id.btn_go_to_app);
        theButtonMove = (Button) theFloatView.findViewById(R.id.btn_move);
        theYouTubePlayerView = (YouTubePlayerView) theFloatView.findViewById(R.id.youtube_player_view);
        theYouTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                String videoId = DataManager.getInstance().getTheVideoId();
                youTubePlayer.loadVideo(videoId, 0);
            }
        });
        theYouTubePlayerView.enterFullScreen();

        // Define the View!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // Example: on a 1080 x 2280 screen the window is 594 x 1322 pixels, with the int cast
        // truncating 1322.4. FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        theFloatWindowLayoutParam = new WindowManager.LayoutParams(
                (int) (theScreenWidth * 0.55f),
                (int) (theScreenHeight * 0.58f),
                LAYOUT_TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        theFloatWindowLayoutParam.gravity = Gravity.CENTER;
        // With CENTER gravity, x and y are offsets from the screen centre, so 0,0 starts the
        // window in the middle and dragging shifts it from there.
        theFloatWindowLayoutParam.x = 0;
        theFloatWindowLayoutParam.y = 0;
        // addView needs the overlay permission, which LiveStreamingActivity checks before starting
        // this service.
        theWindowManager.addView(theFloatView, theFloatWindowLayoutParam);

        theButtonGoApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onDestroy runs later and finds the view already detached, so it skips a second
                // removeView.
                stopSelf();
                theWindowManager.removeView(theFloatView);
                Intent intent = new Intent(LiveStreamingFloatingWindowService.this , MainActivity.class  );
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK
                // discards the existing task so MainActivity starts alone in it.
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK  );
                startActivity(intent  );
            }
        });

        // Drag the floating window with the move button
        theFloatView.findViewById(R.id.btn_move).setOnTouchListener(new View.OnTouchListener() {
            // Aliases the same LayoutParams object the window was added with, so each move changes
            // the live params before updateViewLayout.
            final WindowManager.LayoutParams floatWindowLayoutUpdateParam = theFloatWindowLayoutParam;
            double x;
            double y;
            double px;
            double py;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the window and finger positions at touch-down; raw coordinates
                        // are screen-based, so the window moving under the finger does not skew
                        // them.
                        x = floatWindowLayoutUpdateParam.x;
                        y = floatWindowLayoutUpdateParam.y;

                        px = event.getRawX();
                        py = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // New position is the start position plus finger travel. For example, a
                        // window at x 0 touched at raw x 500 with the finger now at 620 gives x
                        // 120.
                        floatWindowLayoutUpdateParam.x = (int) (x + event.getRawX() - px);
                        floatWindowLayoutUpdateParam.y = (int) (y + event.getRawY() - py);

                        theWindowManager.updateViewLayout(theFloatView, floatWindowLayoutUpdateParam);
                        break;
                }
                // Returning false lets the button's own touch handling run too; as a clickable
                // view it claims the gesture at DOWN and keeps receiving the MOVE events.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
        theYouTubePlayerView.release();
        // The go-to-app button has already removed the window when it stops the service.
        if (theFloatView.getParent() != null) {
            theWindowManager.removeView(theFloatView);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
