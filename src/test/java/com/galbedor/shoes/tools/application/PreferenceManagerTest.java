/*
 * Tests PreferenceManager's typed setters and getters. Each type is checked to round-trip through
 * a second getInstance. Blank or null keys are refused, and reading a key as the wrong type gives
 * the default. A named file is kept apart from the main one, and clearing empties only the file it
 * belongs to.
 */
package com.galbedor.shoes.tools.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galbedor.shoes.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PreferenceManagerTest extends AppTestBase {
    /**
     * The application context is used by every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferences_typedValuesKeptAndRead() {
        PreferenceManager preferences = PreferenceManager.getInstance(context);

        assertTrue(preferences.setSharedValueByBoolean("b", true));
        assertTrue(preferences.setSharedValueByFloat("f", 1.5f));
        assertTrue(preferences.setSharedValueByInt("i", 7));
        // 1L << 40 is outside int range, so this checks that the long is stored without
        // truncation.
        assertTrue(preferences.setSharedValueByLong("l", 1L << 40));
        assertTrue(preferences.setSharedValueByString("s", "v"));

        PreferenceManager again = PreferenceManager.getInstance(context);
        assertTrue(again.getSharedValueByBoolean("b", false));
        assertEquals(1.5f, again.getSharedValueByFloat("f", 0f), 0f);
        // The int result widens to long for assertEquals.
        assertEquals(7L, again.getSharedValueByInt("i", 0));
        assertEquals(1L << 40, again.getSharedValueByLong("l", 0L));
        assertEquals("v", again.getSharedValueByString("s", null));
        // A blank file name yields the same SharedPreferences object as the default, so blank
        // names fall back to the main file.
        assertSame(PreferenceCreator.getSharedPreference(context), PreferenceCreator.getSharedPreference(context, " "));
    }

    @Test
    public void preferences_blankKeysRefusedAndOtherTypeGivesDefault() {
        PreferenceManager preferences = PreferenceManager.getInstance(context);

        // Whitespace-only and null keys make the setters return false, and a read with a blank key
        // returns the default.
        assertFalse(preferences.setSharedValueByString("  ", "x"));
        assertFalse(preferences.setSharedValueByInt(null, 1));
        assertEquals("d", preferences.getSharedValueByString(" ", "d"));

        // Key n holds a long. Reading it as int, String or boolean gives each default rather than
        // a conversion or an exception.
        preferences.setSharedValueByLong("n", 5L);
        assertEquals(3L, preferences.getSharedValueByInt("n", 3));
        assertEquals("d", preferences.getSharedValueByString("n", "d"));
        assertFalse(preferences.getSharedValueByBoolean("n", false));
    }

    @Test
    public void preferences_namedFilesAndClear() {
        PreferenceManager named = PreferenceManager.getInstance(context, "wallet");
        // An empty name opens the same file that getInstance(context) reads below.
        PreferenceManager main = PreferenceManager.getInstance(context, "");
        named.setSharedValueByString("k", "in wallet");
        main.setSharedValueByString("k", "in main");

        assertEquals("in wallet", PreferenceManager.getInstance(context, "wallet").getSharedValueByString("k", null));
        assertEquals("in main", PreferenceManager.getInstance(context).getSharedValueByString("k", null));

        // Clearing the named file leaves the main file's value in place.
        assertTrue(named.clearSharedValue());
        assertNull(named.getSharedValueByString("k", null));
        assertEquals("in main", main.getSharedValueByString("k", null));
    }
}
