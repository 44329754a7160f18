/*
 * Covers the live-stream screen and its floating-window service. DataManager fetches the live
 * video and its chat id and stores them, and the player loads the video once the YouTube bridge
 * reports ready. Chat messages are polled into the message window until the activity is destroyed,
 * and chat can be sent from a dialog. Minimising either moves the video to the floating window,
 * when overlay permission exists, or asks for that permission. playerReady, sendChat and
 * sendFromChatDialog wrap the asynchronous steps and wait with idle or idleUntil, so the asserts
 * see settled state.
 */
package com.galbedor.shoes.ui.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.application.PreferenceManager;
import com.galbedor.shoes.tools.datamgr.DataManager;
import com.galbedor.shoes.ui.MainActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class LiveStreamingTest extends AppTestBase {

    /**
     * Plays the phone's part (the sticky connectivity broadcast that starts the player) and the
     * YouTube page's: the IFrame API loads and the player reports ready.
     */
    private static WebView playerReady(View root) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // find returns the player WebView under root, and the bridge is reached through the
        // JavaScript interface registered on it.
        WebView player = find(root, WebView.class);
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(player).getJavascriptInterface("YouTubePlayerBridge");
        // The IFrame-ready signal is sent before ready, and the idle that follows lets the
        // loadVideo call reach the WebView.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        idle();
        return player;
    }

    private static void sendChat(String message) throws Exception {
        // The callback's Boolean is used only as a completion signal; its value is never checked.
        AtomicReference<Boolean> sent = new AtomicReference<>();
        DataManager.getInstance().requestSendLiveStreamChatMessage(message, sent::set);
        idleUntil(() -> sent.get() != null);
    }

    @Test
    public void liveVideo_storedThenPlayedWithChatPolledEverySecond() throws Exception {
        // The fourth argument is the chat id, later found in preferences under theVideoLiveChatId.
        shop.setLiveVideo("v1d30", "Drop day", "Live drop", "chat-1");
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        DataManager.getInstance().requestGetLiveStreamVideo(loaded::set);
        idleUntil(() -> loaded.get() != null);
        assertTrue(loaded.get());
        assertEquals("chat-1", PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getSharedValueByString("theVideoLiveChatId", null));
        // "hi" is sent before the activity exists, so the first chat poll must already return it.
        sendChat("hi");

        ActivityController<LiveStreamingActivity> controller = Robolectric.buildActivity(LiveStreamingActivity.class).setup();
        LiveStreamingActivity activity = controller.get();
        WebView player = playerReady(activity.getWindow().getDecorView());
        // The actual URL is the assert's message, so a failure shows what was loaded.
        assertTrue(shadowOf(player).getLastLoadedUrl(), shadowOf(player).getLastLoadedUrl().startsWith("javascript:loadVideo('v1d30'"));

        TextView chat = activity.findViewById(R.id.tv_message_window);
        // Each message is shown on its own line ending in a newline. The window ends as
        // "hi\nyo\n", not with "hi" repeated, so a poll adds only messages not yet shown.
        idleUntil(() -> "hi\n".equals(chat.getText().toString()));
        assertEquals("hi\n", chat.getText().toString());
        sendChat("yo");
        idleUntil(() -> "hi\nyo\n".equals(chat.getText().toString()));
        assertEquals("hi\nyo\n", chat.getText().toString());

        // destroyed without finishing, as on rotation: the polling stops
        controller.pause().stop().destroy();
        // The poll count is taken right after destruction. The test waits for one more poll, and
        // the unchanged count shows that none came.
        long polls = chatPolls();
        idleUntil(() -> chatPolls() > polls);
        assertEquals(polls, chatPolls());
    }

    private static long chatPolls() {
        return shop.getRequests().stream().filter(r -> r.startsWith("GET /mcp-api/v1/youtube/live_chats")).count();
    }

    /**
     * Opens the chat dialog, types into its first EditText, presses its first Button, and waits
     * until the dialog closes. The non-200 test shows that it closes even when the send fails.
     */
    private static Dialog sendFromChatDialog(Activity activity, String message) throws Exception {
        activity.findViewById(R.id.btn_chatting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(message);
        find(dialog.getWindow().getDecorView(), Button.class).performClick();
        idleUntil(() -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void chatMessage_sentFromDialogReachesServer() throws Exception {
        LiveStreamingActivity activity = Robolectric.buildActivity(LiveStreamingActivity.class).setup().get();

        Dialog dialog = sendFromChatDialog(activity, "size 270?");

        assertFalse(dialog.isShowing());
        // The server received exactly one chat message, with the typed text unchanged.
        assertEquals(Arrays.asList("size 270?"), shop.getChatMessages());
    }

    @Test
    public void chatMessage_non200ShowsFailureToast() throws Exception {
        LiveStreamingActivity activity = Robolectric.buildActivity(LiveStreamingActivity.class).setup().get();
        // The 500 is set after setup, so only requests made from here on, including the chat send,
        // get it.
        shop.setStatus(500, null);

        sendFromChatDialog(activity, "hello");

        assertEquals("메시지 전송에 실패 했습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void minimise_withOverlayPermissionMovesVideoToFloatingWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        LiveStreamingActivity activity = Robolectric.buildActivity(LiveStreamingActivity.class).setup().get();

        activity.findViewById(R.id.btn_minimum).performClick();

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(LiveStreamingFloatingWindowService.class.getName(), service.getComponent().getClassName());
        // Minimising with permission both starts the service and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minimise_withoutOverlayPermissionAsksAgainAfterSettings() {
        ShadowSettings.setCanDrawOverlays(false);
        LiveStreamingActivity activity = Robolectric.buildActivity(LiveStreamingActivity.class).setup().get();

        activity.findViewById(R.id.btn_minimum).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The overlay settings screen is started for a result, addressed to this app's package,
        // and the activity stays open.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.galbedor.shoes", settings.getDataString());
        assertFalse(activity.isFinishing());

        // A canceled result with overlay still off opens a new dialog rather than showing the old
        // one again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void floatingWindow_playsStoredVideoDragsAndGoesBackToApp() {
        // The video id is stored in DataManager before create, because the player loads that
        // stored id.
        DataManager.getInstance().setTheVideoId("v1d30");
        ServiceController<LiveStreamingFloatingWindowService> controller = Robolectric.buildService(LiveStreamingFloatingWindowService.class).create();
        LiveStreamingFloatingWindowService service = controller.get();
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The floating window is the first view the service added to the window manager.
        View window = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);

        WebView player = playerReady(window);
        assertTrue(shadowOf(player).getLastLoadedUrl().startsWith("javascript:loadVideo('v1d30'"));

        View move = window.findViewById(R.id.btn_move);
        // A down at (500, 500) followed by a move to (620, 560) must leave the window's params at
        // x 120 and y 60, the size of the drag.
        move.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        move.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 620, 560, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(120, params.x);
        assertEquals(60, params.y);

        window.findViewById(R.id.btn_go_to_app).performClick();
        // Going back removes the window, stops the service itself, and starts MainActivity as a
        // new task with the old task cleared.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent main = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        idle();
        controller.destroy();
    }
}
