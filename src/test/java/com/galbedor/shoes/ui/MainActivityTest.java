/*
 * Tests MainActivity's WebView shell under Robolectric. It covers remote configuration applied at
 * start (first URL, splash timing, cache mode, update prompt, NFC and external-browser URLs) and
 * the WebViewClient's routing rules, which return true when the activity handles a URL and false
 * when the WebView loads it. It also covers page-finished handling, back-key rules, the file
 * chooser, popup windows, the JavaScript alert and share bridge, downloads and the permission
 * flow. Each test builds the activity through start and then calls the WebView client hooks
 * directly through Robolectric shadows. DataManager and ENVIRONMENTS hold static state, which some
 * tests read and some, such as the server type, change.
 */
package com.galbedor.shoes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galbedor.shoes.AppTestBase;
import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.consts.ENVIRONMENTS;
import com.galbedor.shoes.tools.datamgr.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MainActivityTest extends AppTestBase {
    private MainActivity main;
    private WebView web;

    private void start(Intent intent) {
        // setup runs the lifecycle through resume. The idle that follows drains posted work, so
        // the first load has happened before the assertions.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        web = main.findViewById(R.id.webViewMain);
    }

    private WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String message(Dialog dialog) {
        // Both the platform and appcompat AlertDialog show their message in android.R.id.message,
        // so one helper serves both.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void home_remoteConfigurationSplashAndDebugLabel() throws Exception {
        // The configuration value is itself a JSON string inside JSON, hence the doubled escaping.
        // It sets a 3-second splash, cache policy 1 and a review URL.
        remoteConfig("{\"configuration\": \"{\\\"splash_expried_sec\\\": 3, \\\"cache_policy\\\": 1,"
                + " \\\"review_url\\\": \\\"https://shoes.example/review\\\"}\"}");
        start(new Intent());

        // The review URL replaces the home page as the first load.
        assertEquals("https://shoes.example/review", shadowOf(web).getLastLoadedUrl());
        assertEquals(3, DataManager.getInstance().getSplashExpireSec());
        assertEquals(View.GONE, main.findViewById(R.id.text_dev_server_label).getVisibility());

        View splash = main.findViewById(R.id.image_splash);
        View video = main.findViewById(R.id.video_view);
        client().onPageFinished(web, "https://shoes.example/app_login");
        // splash_expried_sec is 3, so the splash is still visible 2.5 s after the page finishes
        // and gone once 3.5 s have passed.
        idleFor(2500);
        assertEquals(View.VISIBLE, splash.getVisibility());
        idleFor(1000);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, video.getVisibility());

        // Restarting with the staging server type shows the debug label with the version and
        // server text, and the cache mode becomes LOAD_CACHE_ELSE_NETWORK.
        ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.STG;
        start(new Intent());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
        TextView label = main.findViewById(R.id.text_dev_server_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("1.5.0(65) 버드 서버로 접속하였습니다.", label.getText().toString());
        View video2 = main.findViewById(R.id.video_view);
        client().onPageFinished(web, "https://bud.shoes.example/main");
        // On this host the splash is hidden as soon as the page finishes, while the video is gone
        // only after a further 500 ms.
        assertEquals(View.GONE, main.findViewById(R.id.image_splash).getVisibility());
        idleFor(500);
        assertEquals(View.GONE, video2.getVisibility());
    }

    @Test
    public void updatePrompt_otherVersionOpensUpdateUrlAndCloses() throws Exception {
        // The configured aos version 1.6.0 differs from the running 1.5.0 shown in the debug
        // label, so the update dialog appears.
        remoteConfig("{\"app_version\": \"{\\\"aos\\\": \\\"1.6.0\\\", \\\"aos_update_url\\\": \\\"market://details?id=com.galbedor.shoes\\\","
                + " \\\"message\\\": \\\"새 버전이 있습니다.\\\"}\"}");
        start(new Intent());

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("새 버전이 있습니다.", message(dialog));
        // The positive button opens the update URL and finishes the activity, which leaves the old
        // version unusable.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent update = nextStarted();
        assertEquals("market://details?id=com.galbedor.shoes", update.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void updatePrompt_sameVersionShowsNoDialog() throws Exception {
        // With a matching version no dialog is shown, even though a message is configured.
        remoteConfig("{\"app_version\": \"{\\\"aos\\\": \\\"1.5.0\\\", \\\"message\\\": \\\"x\\\"}\"}");
        start(new Intent());

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void remoteConfig_nfcAndExternBrowserUrlsStoredAndUsed() throws Exception {
        remoteConfig("{\"nfc_tagging_conf\": \"{\\\"isUsed\\\": true, \\\"pending_url\\\": \\\"/nfc/pending\\\"}\","
                + " \"extern_browser_urls\": \"{\\\"urls\\\": [\\\"https://partner.example/event\\\"]}\"}");
        // NFC hardware and the NFC feature are both declared so that an adapter exists. It stays
        // disabled until it is enabled further down.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        start(new Intent());

        assertTrue(DataManager.getInstance().getTheNfcTaggingConfigData().isUsed());
        assertTrue(DataManager.getInstance().isExterBrowserUrl("https://partner.example/event"));

        // The external-browser match is exact: the listed URL opens outside the app, while a
        // longer path under it returns false and loads in the WebView.
        assertTrue(client().shouldOverrideUrlLoading(web, "https://partner.example/event"));
        assertEquals("https://partner.example/event", nextStarted().getDataString());
        assertFalse(client().shouldOverrideUrlLoading(web, "https://partner.example/event/2"));

        // NFC off: the pending page asks to open the NFC settings
        String pending = ENVIRONMENTS.getHomeUrls()[2] + "/nfc/pending";
        // The pending URL is the third home URL plus the configured pending_url path. With NFC off
        // it is intercepted and a dialog asks to open the settings.
        assertTrue(client().shouldOverrideUrlLoading(web, pending));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("NFC 설정이 OFF 되었습니다.\n설정 화면으로 이동하시겠습니다.", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The settings intent is recorded on the application shadow, not the activity's, so it is
        // read from there.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // NFC on: the pending page loads
        shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(true);
        // Once NFC is enabled the same URL is still intercepted, but this time it is loaded into
        // the WebView itself.
        assertTrue(client().shouldOverrideUrlLoading(web, pending));
        assertEquals(pending, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linkRules_appSchemesGoToTheirAppOrStore() {
        start(new Intent());

        assertTrue(client().shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=kakaotalk;package=com.kakao.talk;end"));
        Intent app = nextStarted();
        assertEquals("com.kakao.talk", app.getPackage());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        // None of these apps is installed, so each scheme must lead to the store page of its
        // package. A Play store details URL is turned into a market: URL with the same id.
        String[][] stores = {{"ispmobile://TID=9", "kvp.jjy.MispAndroid320"}, {"supertoss://pay", "viva.republica.toss"}, {"nidlogin://access", "com.nhn.android.search"},
                {"com.wooricard.smartapp://pay", "com.wooricard.smartapp"},
                {"https://play.google.com/store/apps/details?id=com.foo.app", "com.foo.app"}};
        for (String[] store : stores) {
            assertTrue(store[0], client().shouldOverrideUrlLoading(web, store[0]));
            Intent market = nextStarted();
            // store[0] names the failing case in the assertion message, and the null check turns a
            // missing intent into a failed assertion instead of a NullPointerException.
            assertEquals(store[0], "market://details?id=" + store[1], market == null ? null : market.getDataString());
        }

        assertTrue(client().shouldOverrideUrlLoading(web, "market://details?id=com.bar"));
        assertEquals("market://details?id=com.bar", nextStarted().getDataString());

        // mailto links become ACTION_SENDTO with the address kept as the data.
        assertTrue(client().shouldOverrideUrlLoading(web, "mailto:help@shoes.example"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@shoes.example", mail.getDataString());
    }

    @Test
    public void linkRules_webLinks() {
        start(new Intent());

        // The isExternBrowser=Y query parameter sends a page to an outside browser, whatever its
        // host.
        assertTrue(client().shouldOverrideUrlLoading(web, "https://shoes.example/guide?isExternBrowser=Y"));
        assertEquals("https://shoes.example/guide?isExternBrowser=Y", nextStarted().getDataString());

        // Both of these are left to the WebView, since false means the client did not take the
        // URL.
        assertFalse(client().shouldOverrideUrlLoading(web, "https://shoes.example/main"));
        assertFalse(client().shouldOverrideUrlLoading(web, "https://bizmessage.kakao.com/chat/1"));

        // server=prodtest switches the static server type to PRT and loads that host's auth return
        // page. Only the code parameter is carried over from the escaped query.
        assertTrue(client().shouldOverrideUrlLoading(web, "galbedor://discord_auth?server=prodtest&amp;code=Q"));
        assertEquals(ENVIRONMENTS.PRT, ENVIRONMENTS.SERVER_TYPE);
        assertEquals("https://prodtest.shop.example/auth/discordReturn?code=Q", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void afterPageLoad_dynamicLinkActionBarAndRefresh() throws Exception {
        // The start intent is a dynamic link whose link parameter names the page to open once the
        // first page has finished.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shoes.page.example/?link=https://shop.example/drop/5")));

        shadowOf(web).pushEntryToHistory("https://shoes.example/main");
        shadowOf(web).pushEntryToHistory("https://shoes.example/drop/5");
        // showActionBar=Y in the finished URL shows the native action bar. After 300 ms the
        // dynamic-link target has been loaded.
        client().onPageFinished(web, "https://shoes.example/drop/5?showActionBar=Y");
        idleFor(300);
        assertEquals("https://shop.example/drop/5", shadowOf(web).getLastLoadedUrl());
        View actionBar = main.findViewById(R.id.rl_actionbar);
        assertEquals(View.VISIBLE, actionBar.getVisibility());

        // The action-bar back button goes back once in the WebView and hides the bar again.
        main.findViewById(R.id.btn_actionbar_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.GONE, actionBar.getVisibility());

        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
        refresh.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in the private mListener field, so the test calls
        // onRefresh through reflection instead of simulating a swipe. The expected result is one
        // reload.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void backKey_rules() {
        start(new Intent());
        // The NFC config supplies the success and error paths that the back-key rules check
        // against.
        DataManager.getInstance().setTheNfcTaggingConfigData(new com.google.gson.Gson().fromJson(
                "{\"success_url\": \"/nfc/success\", \"error_url\": \"/nfc/error\"}", com.galbedor.shoes.tools.datamgr.valueobj.NfcTaggingConfigData.class));

        web.loadUrl("https://shop.example/my/balance/3");
        main.onBackPressed();
        // On this balance page, back reloads the page with isAndroidBack=Y appended so the page
        // can handle the back itself.
        assertEquals("https://shop.example/my/balance/3?isAndroidBack=Y", shadowOf(web).getLastLoadedUrl());

        web.loadUrl("https://shoes.example/product/4");
        main.onBackPressed();
        // A product page with no history sends back to the home root.
        assertEquals("https://shoes.example/", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).setCanGoBack(true);
        web.loadUrl(ENVIRONMENTS.getHomeUrls()[2] + "/nfc/error");
        main.onBackPressed();
        // Even with history available, back from the NFC error page goes home, not one step back.
        assertEquals("https://shoes.example/", shadowOf(web).getLastLoadedUrl());

        web.loadUrl("https://shoes.example/product/5");
        main.onBackPressed();
        // An ordinary page with history goes back one step.
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        web.loadUrl("https://shoes.example/main");
        main.onBackPressed();
        // On the main page the first back press only shows the exit toast. The second press,
        // checked next, finishes the activity.
        assertEquals("한번 더 뒤로가기 누르면 종료됩니다.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextView_toast_design)).getText().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Plays the WebView provider's part in parsing a file chooser's result. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Returns a single-element array holding the data Uri, but only on RESULT_OK with
            // non-null data, and null otherwise. The camera case below reaches the page through
            // the activity, not through this method.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooser_cameraOrAlbumResultHandedBackToPage() {
        start(new Intent());
        // A camera activity is registered for IMAGE_CAPTURE so that the chooser can include a
        // capture intent.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capture);
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        AtomicBoolean answered = new AtomicBoolean();
        ValueCallback<Uri[]> callback = uris -> {
            chosen.set(uris);
            answered.set(true);
        };
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        assertTrue(chrome.onShowFileChooser(web, callback, null));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Intent captureIntent = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals("com.galbedor.shoes", photo.getAuthority());

        // RESULT_OK with no data means a photo was taken, so the page receives the capture Uri
        // prepared earlier.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(photo), Arrays.asList(chosen.get()));

        chrome.onShowFileChooser(web, callback, null);
        Uri album = Uri.parse("content://media/external/images/7");
        // An album pick returns its own Uri in the data, and the page receives that Uri.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(album));
        assertEquals(Arrays.asList(album), Arrays.asList(chosen.get()));

        // The flag is reset so the check proves that the cancelled chooser still answers the
        // callback, with null.
        answered.set(false);
        chrome.onShowFileChooser(web, callback, null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered.get());
        assertNull(chosen.get());
    }

    @Test
    public void popupWindow_dialogWithBackForwardAndClose() {
        start(new Intent());
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        // onCreateWindow expects a message whose obj is a WebViewTransport. The activity places
        // the popup WebView into that transport.
        message.obj = web.new WebViewTransport();

        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
        // The popup WebView must be inside the dialog's container_web, and find searches the view
        // tree for it.
        assertEquals(popup, find(dialog.findViewById(R.id.container_web), WebView.class));

        shadowOf(popup).setCanGoBack(true);
        dialog.findViewById(R.id.btn_back).performClick();
        assertEquals(1, shadowOf(popup).getGoBackInvocations());
        // Forward and close are clicked in that order, and closing both dismisses the dialog and
        // destroys the popup WebView.
        dialog.findViewById(R.id.btn_forward).performClick();
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    @Test
    public void javascript_alertDialogAndShareSheet() throws Exception {
        start(new Intent());
        AtomicBoolean confirmed = new AtomicBoolean();

        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "https://shoes.example/main", "품절되었습니다",
                new JsResult(result -> confirmed.set(true))));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GALBEDOR", shadowOf(alert).getTitle().toString());
        assertEquals("품절되었습니다", shadowOf(alert).getMessage().toString());
        assertTrue(confirmed.get());

        Object share = shadowOf(web).getJavascriptInterface("AndroidShareHandler");
        // The bridge object is reached by reflection, so the test depends only on the interface
        // name and the method signature share(String, String, String).
        share.getClass().getMethod("share", String.class, String.class, String.class).invoke(share, "shoe", "Share", "https://shoes.example/p/1");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://shoes.example/p/1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    private long download(String url, int status) throws Exception {
        // The content-disposition header supplies the file name receipt.pdf. The enqueued
        // download's id is then read from MainActivity's private field.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "agent", "attachment; filename=\"receipt.pdf\"", "application/pdf", 10);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        java.lang.reflect.Field reference = MainActivity.class.getDeclaredField("theDownloadReference");
        reference.setAccessible(true);
        long id = (long) reference.get(main);
        // The status is set on the shadow request before the completion broadcast, because the
        // receiver reads it to choose between the success path and the failure path.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(status);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        return id;
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextView_toast_design)).getText().toString();
    }

    @Test
    public void download_enqueuedThenOpenedThroughFileProvider() throws Exception {
        // as on a phone, the public Download folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // The external storage directory set above must be in place before start, so the saved
        // file falls under a path the FileProvider can share.
        start(new Intent());

        long id = download("https://shoes.example/files/receipt.pdf", DownloadManager.STATUS_SUCCESSFUL);

        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The enqueued request keeps the original URL, which shows the download was handed to
        // DownloadManager and not fetched by the WebView.
        assertEquals(Uri.parse("https://shoes.example/files/receipt.pdf"), shadowOf(shadowOf(manager).getRequest(id)).getUri());
        assertEquals("다운로드가 완료 되었습니다.", toast());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file opens through the app's FileProvider authority with the MIME type from
        // onDownloadStart, and the intent is recorded on the application shadow.
        assertEquals("com.galbedor.shoes.provider", open.getData().getAuthority());
        assertTrue(open.getDataString().endsWith("/receipt.pdf"));
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void download_failedShowsItsToast() throws Exception {
        start(new Intent());

        download("https://shoes.example/files/receipt.pdf", DownloadManager.STATUS_FAILED);

        // Any status other than success is shown here with the cancellation toast.
        assertEquals("다운로드가 취소 되었습니다.", toast());
    }

    @Test
    public void mainPermissions_requestedAndAskedAgainWhenRefused() {
        // Denying CAMERA makes start request all four permissions with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start(new Intent());
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

        Intent request = shadowOf(main).getNextStartedActivity();
        // Robolectric records a permission request as a started activity. Answering it with the
        // names and a results array delivers the outcome, where 0 means granted and the third
        // entry is refused.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, 0, PackageManager.PERMISSION_DENIED, 0}));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // A single refusal brings up the dialog, and its positive button starts one more activity
        // to ask again.
        assertEquals("서비스 이용을 위해 외부저장소 읽기/쓰기, 카메라 촬영 권한을 허용해 주세요", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }
}
