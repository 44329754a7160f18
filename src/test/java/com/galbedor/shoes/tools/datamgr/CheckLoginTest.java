/*
 * Tests DataManager.requestCheckLogin against ShopApiServer. A registered device's login is parsed
 * into result, self-auth flag and gallery code. An error answer, an empty body or a data field
 * that isn't an object each give null.
 */
package com.galbedor.shoes.tools.datamgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.tools.datamgr.valueobj.CheckLoginResult;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class CheckLoginTest extends AppTestBase {
    /**
     * Carries device-42, the id the first test registers with addDevice.
     */
    private static final String USER_AGENT = "Mozilla/5.0;;;aos;1.5.0;device-42;token-1;";

    /**
     * The answer arrives through a callback, so this polls the looper until it has run. idleUntil
     * stops after 100 rounds of 50 ms, and the assert then fails if no answer came.
     */
    private CheckLoginResult checkLogin() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<CheckLoginResult> result = new AtomicReference<>();
        DataManager.getInstance().requestCheckLogin(USER_AGENT, r -> {
            result.set(r);
            answered.set(true);
        });
        idleUntil(answered::get);
        assertTrue(answered.get());
        return result.get();
    }

    @Test
    public void checkLogin_parsesTheDevicesLogin() throws Exception {
        shop.addDevice("device-42", "Y", true, false, "G-7");

        CheckLoginResult.Data login = checkLogin().getData();

        assertEquals("Y", login.getResult());
        assertTrue(login.isSelfAuth());
        assertEquals("G-7", login.getGalleryCode());
        assertTrue(shop.getRequests().contains("GET /mcp-api/v1/check_login_device"));
    }

    @Test
    public void checkLogin_nullOnBadStatusEmptyBodyOrBadJson() throws Exception {
        // With no device added, the server's answer yields null.
        assertNull(checkLogin());

        shop.setStatus(200, null);
        assertNull(checkLogin());

        shop.setStatus(200, "{\"data\": \"not an object\"}");
        assertNull(checkLogin());
    }
}
