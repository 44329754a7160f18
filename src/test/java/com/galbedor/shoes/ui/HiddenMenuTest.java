/*
 * Drives HiddenMenuActivity under Robolectric against the fake server that the base class exposes
 * as klip. Each button prepares a request of its own type, stores the returned request key in
 * DataManager and opens the registered chat app with that key in the data URI. When no such app is
 * installed, the kit's request returns false, and a prepare sent to an unreachable URL ends in a
 * failure toast with nothing started. DataManager and the kit are reached as singletons, so one
 * test's state stays visible to the next unless it is cleared, as the button loop does before each
 * click.
 */
package com.galbedor.shoes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.datamgr.DataManager;
import com.galbedor.shoes.tools.kakaoklip.KakaoKlipKit;
import com.galbedor.shoes.tools.kakaoklip.model.AbstractAppToAppDataBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HiddenMenuTest extends AppTestBase {

    private HiddenMenuActivity openWithKakaoTalk() {
        // An activity with a MAIN/LAUNCHER filter is registered so that the kit can resolve a
        // launch intent for the package. The second test shows that request returns false without
        // it.
        HiddenMenuActivity activity = Robolectric.buildActivity(HiddenMenuActivity.class).setup().get();
        ComponentName kakaoTalk = new ComponentName("com.kakao.talk", "com.kakao.talk.activity.SplashActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(kakaoTalk);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(kakaoTalk, launcher);
        return activity;
    }

    @Test
    public void hiddenMenu_eachButtonPreparesStoresKeyAndOpensKakaoTalk() throws Exception {
        HiddenMenuActivity activity = openWithKakaoTalk();
        int[] buttons = {R.id.btn_auth, R.id.btn_send_klay, R.id.btn_send_token, R.id.btn_send_card};
        String[] types = {"auth", "send_klay", "send_token", "send_card"};

        for (int i = 0; i < buttons.length; i++) {
            // The key is cleared so that idleUntil waits for the key from this click and not the
            // one left by the previous click.
            DataManager.getInstance().setRequestKey(null);
            activity.findViewById(buttons[i]).performClick();
            idleUntil(() -> DataManager.getInstance().getRequestKey() != null);

            String key = DataManager.getInstance().getRequestKey();
            // getLastPrepared is the latest body the fake server received, and its type must match
            // the button at the same index in types.
            assertEquals(types[i], klip.getLastPrepared().get("type").getAsString());
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.kakao.talk", opened.getPackage());
            // The started intent must carry exactly the key that was stored, which ties the opened
            // app to the pending request.
            assertTrue(opened.getDataString(), opened.getDataString().endsWith("request_key=" + key));
        }
        // After the loop, the last prepare belongs to the card button. Its transaction recipient
        // is a fixed address set by the activity.
        assertEquals("0x18024346128445dd1028dfe2698d364AB897072d",
                klip.getLastPrepared().getAsJsonObject("transaction").get("to").getAsString());
    }

    @Test
    public void hiddenMenu_withoutKakaoTalkRequestGivesFalse() {
        HiddenMenuActivity activity = Robolectric.buildActivity(HiddenMenuActivity.class).setup().get();

        // Both a normal key and an empty key give false, and neither starts an activity.
        assertFalse(KakaoKlipKit.newInstance().request(activity, "key-1"));
        assertFalse(KakaoKlipKit.newInstance().request(activity, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hiddenMenu_failedPrepareShowsFailureToast() throws Exception {
        HiddenMenuActivity activity = openWithKakaoTalk();
        // API_URL is a static field. It is pointed at a path the fake server does not serve, and
        // the finally block restores it so that later tests reach the server even if the wait
        // fails.
        String api = KakaoKlipKit.API_URL;
        KakaoKlipKit.API_URL = klip.getBaseUrl() + "/unreachable";
        try {
            activity.findViewById(R.id.btn_auth).performClick();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            KakaoKlipKit.API_URL = api;
        }

        assertEquals("Kilp 연동에 실패 하였습니다.", ShadowToast.getTextOfLatestToast());
        // The failure path stores no request key and starts no activity.
        assertNull(DataManager.getInstance().getRequestKey());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hiddenMenu_resultTextFollowsObserverNotices() {
        HiddenMenuActivity activity = Robolectric.buildActivity(HiddenMenuActivity.class).setup().get();
        AbstractAppToAppDataBuilder.Result result = AbstractAppToAppDataBuilder.buildResult(
                "{\"request_key\":\"k-9\",\"status\":\"completed\",\"result\":{\"klaytn_address\":\"0x9\"}}".getBytes());

        // The result is stored first, because the activity's observer reads it from DataManager
        // when notified and writes its toString into the address view.
        DataManager.getInstance().setTheKakaoKlipResult(result);
        KakaoKlipKit.getInstance().notifyObserver();
        TextView text = activity.findViewById(R.id.tv_klaytn_address);
        assertEquals(result.toString(), text.getText().toString());

        // After finish, a second notice with a different result leaves the text unchanged. The
        // finished activity no longer updates its view.
        activity.finish();
        DataManager.getInstance().setTheKakaoKlipResult(AbstractAppToAppDataBuilder.buildResult("{\"status\":\"x\"}".getBytes()));
        KakaoKlipKit.getInstance().notifyObserver();
        assertEquals(result.toString(), text.getText().toString());
    }
}
