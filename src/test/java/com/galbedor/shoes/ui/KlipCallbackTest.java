/*
 * Simulates the wallet app handing control back to this app. Each test prepares a request through
 * KakaoKlipKit against the fake server, stores its request key in DataManager and registers a
 * counting observer. It then has the fake server approve the request or leaves it pending, and
 * launches SplashActivity with the callback deep link. The waiting step depends on that order:
 * splash blocks until the observer has counted a notice, so the key and the observer must be in
 * place before the splash starts. The assertions then read the fetched result, the stored address,
 * the clipboard and the toast.
 */
package com.galbedor.shoes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.tools.datamgr.DataManager;
import com.galbedor.shoes.tools.kakaoklip.KakaoKlipKit;
import com.galbedor.shoes.tools.kakaoklip.model.AbstractAppToAppDataBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class KlipCallbackTest extends AppTestBase {

    /**
     * Counts observer notices. JUnit makes a new test instance per test, so the count begins at
     * zero in each test.
     */
    private final AtomicInteger notices = new AtomicInteger();

    private String prepareAuth() throws Exception {
        AtomicReference<AbstractAppToAppDataBuilder.Result> prepared = new AtomicReference<>();
        // The prepare callback receives the result on another path, so the AtomicReference carries
        // it back and idleUntil waits for it to arrive.
        KakaoKlipKit.newInstance().prepareAuth(prepared::set);
        idleUntil(() -> prepared.get() != null);
        DataManager.getInstance().setRequestKey(prepared.get().getRequestKey());
        KakaoKlipKit.getInstance().addObserver(notices::incrementAndGet);
        return prepared.get().getRequestKey();
    }

    private void splash(String uri) throws Exception {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
        idleUntil(() -> notices.get() > 0);
    }

    @Test
    public void klipCallback_authSuccessStoresResultAndCopiesAddress() throws Exception {
        String key = prepareAuth();
        // The approve call puts the request on the fake server in the state the splash reads back:
        // status completed, with this address.
        klip.approve(key, "0x7a1b");

        splash("galbedor://kakaoklip/success/auth/");

        AbstractAppToAppDataBuilder.Result result = DataManager.getInstance().getTheKakaoKlipResult();
        assertEquals(key, result.getRequestKey());
        assertEquals("completed", result.getStatus());
        assertEquals("0x7a1b", DataManager.getInstance().getKlaytnAddress());
        assertEquals(1, notices.get());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // A successful auth places the address on the system clipboard, read here through the
        // application's ClipboardManager.
        assertEquals("0x7a1b", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Klaytn 주소가 클립보드에 복사되었습니다.", ShadowToast.getTextOfLatestToast());
        // Shows that the splash fetched the result by querying the result endpoint with the stored
        // key.
        assertTrue(klip.getRequests().contains("GET /v2/a2a/result?request_key=" + key));
    }

    @Test
    public void klipCallback_authFailureAtTheKitsFailUrlIsRecognised() throws Exception {
        String key = prepareAuth();
        // The fail URL is taken from the body the kit actually sent, so the test follows whatever
        // callback the kit registers.
        String failUrl = klip.getLastPrepared().getAsJsonObject("bapp").getAsJsonObject("callback").get("fail").getAsString();

        splash(failUrl);

        AbstractAppToAppDataBuilder.Result result = DataManager.getInstance().getTheKakaoKlipResult();
        assertEquals(key, result.getRequestKey());
        // Without an approve, the fetched status stays "prepared" and no address is stored.
        assertEquals("prepared", result.getStatus());
        assertNull(DataManager.getInstance().getKlaytnAddress());
        assertEquals("KakaoKlip 인증에 실패 하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void klipCallback_transferSuccessStoresTxHash() throws Exception {
        AtomicReference<AbstractAppToAppDataBuilder.Result> prepared = new AtomicReference<>();
        KakaoKlipKit.newInstance().prepareSendKlay("0xfrom", "0xto", "1", prepared::set);
        idleUntil(() -> prepared.get() != null);
        DataManager.getInstance().setRequestKey(prepared.get().getRequestKey());
        KakaoKlipKit.getInstance().addObserver(notices::incrementAndGet);
        // A transfer is approved with a null address, and a transaction hash is still expected in
        // the stored result.
        klip.approve(prepared.get().getRequestKey(), null);

        splash("galbedor://kakaoklip/success/send-klay/");

        assertNotNull(DataManager.getInstance().getTheKakaoKlipResult().getResultTxHash());
        assertEquals("KakaoKlip Klay 전송 성공", ShadowToast.getTextOfLatestToast());
    }
}
