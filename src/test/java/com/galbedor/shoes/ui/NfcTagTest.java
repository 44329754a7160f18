/*
 * Drives NFC tag handling in MainActivity from start to finish. Setup turns NFC tagging on through
 * remote config, turns NFC on in the shadows, and sends the WebView to the configured pending
 * page. After that the resumed activity must be the adapter's enabled activity. Each test then
 * delivers an NDEF-discovered intent built by tag through newIntent, and follows the WebView from
 * the loading page to the success or error URL. The known-tag case also checks that the serial and
 * digest were posted to the auth endpoint.
 */
package com.galbedor.shoes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.webkit.WebView;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

public class NfcTagTest extends AppTestBase {
    private ActivityController<MainActivity> controller;
    private WebView web;
    private String api;

    @Before
    public void openPendingPage() throws Exception {
        // The config value is itself a JSON string, so its quotes are escaped twice. The asserts
        // show that the relative paths resolve against shop's base URL.
        remoteConfig("{\"nfc_tagging_conf\": \"{\\\"isUsed\\\": true, \\\"pending_url\\\": \\\"/nfc/pending\\\","
                + " \\\"loading_url\\\": \\\"/nfc/loading\\\", \\\"success_url\\\": \\\"/nfc/success\\\","
                + " \\\"error_url\\\": \\\"/nfc/error\\\", \\\"loading_sec\\\": 1}\"}");
        // All three NFC switches are set before buildActivity, so the activity finds NFC present
        // and enabled from its first lifecycle call.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        web = controller.get().findViewById(R.id.webViewMain);
        api = shop.getBaseUrl();

        // The client must claim the pending URL (return true) and still end up loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, api + "/nfc/pending"));
        assertEquals(api + "/nfc/pending", shadowOf(web).getLastLoadedUrl());
        // Pause and resume run only after the pending page is showing. The next assert then
        // requires the resumed activity to be the adapter's enabled activity.
        controller.pause().resume();
        assertEquals(controller.get(), shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).getEnabledActivity());
    }

    private Intent tag(String digest) {
        // The id bytes written as lowercase hex are the serial "04a13c" that the known-tag test
        // registers and expects in the POST body. No tech list or tech extras are given.
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xa1, 0x3c}, new int[]{}, new android.os.Bundle[]{}, 0L);
        // The digest travels as the text of a single English NDEF text record.
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", digest));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
    }

    @Test
    public void nfcTag_knownTagPostsSerialAndDigestThenLoadsResultPage() throws Exception {
        shop.addTag("04a13c", "d1g3st", "/nfc/success?item=9");

        // The loading page is checked right after newIntent, before any auth reply is processed.
        controller.newIntent(tag("d1g3st"));
        assertEquals(api + "/nfc/loading", shadowOf(web).getLastLoadedUrl());

        idleUntil(() -> (api + "/nfc/success?item=9").equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(api + "/nfc/success?item=9", shadowOf(web).getLastLoadedUrl());
        assertTrue(shop.getRequests().stream().anyMatch(r -> r.startsWith("POST /nfc/auth")
                && r.contains("\"serialNumber\":\"04a13c\"") && r.contains("\"digest\":\"d1g3st\"")));
    }

    @Test
    public void nfcTag_unknownTagLoadsErrorPage() throws Exception {
        // No addTag call is made here, so the digest "forged" matches nothing and the flow ends on
        // error_url.
        controller.newIntent(tag("forged"));

        idleUntil(() -> (api + "/nfc/error").equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(api + "/nfc/error", shadowOf(web).getLastLoadedUrl());
    }
}
