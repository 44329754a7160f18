/*
 * Tests DataManager's remote config lookups, its values kept in preferences, and the exact
 * matching of extern browser URLs.
 */
package com.galbedor.shoes.tools.datamgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.tools.application.PreferenceManager;
import com.galbedor.shoes.tools.datamgr.valueobj.ExternBrowserUrlData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class DataManagerTest extends AppTestBase {

    /**
     * Registers the callback and idles once. The value is read right after, so it stays null if
     * the callback hasn't run by then.
     */
    private static String lookUp(String key) {
        AtomicReference<String> value = new AtomicReference<>();
        DataManager.getInstance().getRemoteConfig(key, value::set);
        idle();
        return value.get();
    }

    @Test
    public void remoteConfig_fetchedValueThenLastOneAfterFailedFetch() throws Exception {
        // The remote config is read from the temp file named by the remoteconfig.file property.
        remoteConfig("{\"review_note\": \"v2\"}");
        assertEquals("v2", lookUp("review_note"));
        // An unknown key gives "" while an empty key gives null.
        assertEquals("", lookUp("unknown_key"));
        assertNull(lookUp(""));

        // With the property cleared the fetch fails, and the last fetched value is still returned.
        System.clearProperty("remoteconfig.file");
        assertEquals("v2", lookUp("review_note"));
    }

    @Test
    public void values_keptInPreferences() {
        DataManager data = DataManager.getInstance();
        PreferenceManager preferences = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());

        // The default splash expiry is 2, and 0 is stored as given.
        assertEquals(2, data.getSplashExpireSec());
        data.setSplashExpireSec(0);
        assertEquals(0, data.getSplashExpireSec());

        data.setFcmToken("tok-1");
        // An empty token does not overwrite the stored one.
        data.setFcmToken("");
        assertEquals("tok-1", data.getFcmToken());

        data.setRequestKey("rk");
        data.setKlaytnAddress("0xabc");
        data.setTheVideoId("vid");
        data.setTheVideoTitle("title");
        data.setTheVideoDescription("desc");
        // These are the preference keys DataManager writes its values under.
        assertEquals("rk", preferences.getSharedValueByString("kakaoklip-request-key", null));
        assertEquals("0xabc", preferences.getSharedValueByString("kakaoklip-klaytn-address", null));
        assertEquals("vid", preferences.getSharedValueByString("theVideoId", null));

        // After an empty title the getter reads preferences, so a value written there directly is
        // what it returns.
        data.setTheVideoTitle("");
        preferences.setSharedValueByString("theVideoTitle", "stored");
        assertEquals("stored", data.getTheVideoTitle());
        assertEquals("desc", data.getTheVideoDescription());
    }

    @Test
    public void isExterBrowserUrl_exactMatchOnly() {
        DataManager data = DataManager.getInstance();
        // With no URL list set, nothing matches.
        assertFalse(data.isExterBrowserUrl("https://a.example"));

        ExternBrowserUrlData urls = new ExternBrowserUrlData();
        urls.setUrls(Arrays.asList("https://a.example", "https://b.example/x"));
        data.setTheExternBrowserUrlData(urls);

        assertTrue(data.isExterBrowserUrl("https://b.example/x"));
        // Matching is exact string equality, so an added query string does not match and null does
        // not match.
        assertFalse(data.isExterBrowserUrl("https://b.example/x?y=1"));
        assertFalse(data.isExterBrowserUrl(null));
    }
}
