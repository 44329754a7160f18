package com.galbedor.shoes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galbedor.shoes.tools.consts.ENVIRONMENTS;
import com.galbedor.shoes.tools.kakaoklip.KakaoKlipKit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.KlipApiServer;
import standin.ShopApiServer;

/**
 * Points the app at the stand-in servers before the first App.onCreate (DataManager fixes its API
 * address when it loads), and runs each test on a fresh app: the app's singletons and settings are
 * put back after every test, so the next App.onCreate starts as on a new phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ShopApiServer shop;
    protected static KlipApiServer klip;
    private static String[][] homeUrls;

    @BeforeClass
    public static void pointAppAtStandIns() throws Exception {
        if (shop == null) {
            shop = new ShopApiServer();
            klip = new KlipApiServer();
            ENVIRONMENTS.PRD_HOME_URLS[2] = shop.getBaseUrl();
            KakaoKlipKit.API_URL = klip.getBaseUrl() + "/v2/a2a";
            homeUrls = new String[][]{ENVIRONMENTS.PRD_HOME_URLS.clone(), ENVIRONMENTS.STG_HOME_URLS.clone(), ENVIRONMENTS.DEV_HOME_URLS.clone(),
                    ENVIRONMENTS.EXT_HOME_URLS.clone(), ENVIRONMENTS.BIG_HOME_URLS.clone(), ENVIRONMENTS.PRT_HOME_URLS.clone()};
        }
    }

    /** The user granted what the app asks for at start. */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void resetApp() throws Exception {
        shop.reset();
        klip.reset();
        for (int server = ENVIRONMENTS.PRD; server <= ENVIRONMENTS.PRT; server++) {
            ENVIRONMENTS.SERVER_TYPE = server;
            System.arraycopy(homeUrls[server], 0, ENVIRONMENTS.getHomeUrls(), 0, homeUrls[server].length);
        }
        ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.PRD;
        System.clearProperty("remoteconfig.file");
        setStatic(Class.forName("com.galbedor.shoes.tools.datamgr.DataManager"), "instance", null);
        setStatic(Class.forName("com.galbedor.shoes.tools.application.PreferenceCreator"), "instance", null);
        setStatic(Class.forName("com.galbedor.shoes.tools.application.PreferenceCreator"), "sharedPreferences", null);
        setStatic(KakaoKlipKit.class, "instance", null);
        setStatic(Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig"), "instance", null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Writes the remote config the Remote Config stand-in serves. */
    protected static void remoteConfig(String json) throws Exception {
        File file = File.createTempFile("remoteconfig", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    /** The first view of the type under root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the time given, delayed tasks included. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        idle();
    }
}
