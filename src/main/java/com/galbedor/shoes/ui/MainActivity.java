/*
 * Hosts a WebView-based shop front and routes everything around it: launch and new intents, push
 * payloads, dynamic links, NFC tags, file uploads, downloads and popup windows. onCreate binds
 * views and listeners and registers the download receiver, then loadContents fetches remote
 * configuration; when the configuration callback fires, fillContents runs and the first home URL
 * loads. Pending URLs from intents, dynamic links and shortcuts wait in fields until
 * onPageFinished sees a non-login page, and each is cleared once used. Navigation from the main
 * WebView and from popup WebViews goes through bridgeShouldOverrideUrlLoading, which hands app
 * schemes, store links, mail and configured external URLs to other activities. DataManager holds
 * the shared configuration, NFC settings and push token, and ENVIRONMENTS holds the server type
 * and the home URL list that several methods read and rewrite.
 */
package com.galbedor.shoes.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.appfoundry.nfclibrary.utilities.sync.NfcReadUtilityImpl;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbedor.shoes.App;
import com.galbedor.shoes.BuildConfig;
import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.AbstractActivity;
import com.galbedor.shoes.tools.consts.ENVIRONMENTS;
import com.galbedor.shoes.tools.datamgr.DataManager;
import com.galbedor.shoes.tools.datamgr.valueobj.ConfigurationData;
import com.galbedor.shoes.tools.datamgr.valueobj.ExternBrowserUrlData;
import com.galbedor.shoes.tools.datamgr.valueobj.NfcTaggingConfigData;
import com.galbedor.shoes.tools.hardware.Hardware;
import com.galbedor.shoes.tools.network.HttpSessionManager;
import com.galbedor.shoes.tools.network.valueobbj.NfcAuthenticationResult;
import com.galbedor.shoes.tools.trace.LOG;
import com.galbedor.shoes.tools.utils.UtilByte;
import com.galbedor.shoes.tools.utils.UtilsGson;
import com.galbedor.shoes.tools.utils.UtilsString;
import com.galbedor.shoes.tools.utils.UtilsUI;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls initialize, installEvent, showToast, showDialog and logEvent without a qualifier, so they
 * come from the superclass chain.
 */
public class MainActivity extends AbstractActivity {
	
    /**
     * Extra key read by initialize and onNewIntent. When it is absent, both fall back to the raw
     * bundle keys target_url, is_extern_browser and seq.
     */
    public static String INTENT_KEY_TARGET_URL  = "MainActivity.INTENT_KEY_TARGET_URL";
    /**
     * Its value is compared with Y, ignoring case. A match sends the target URL to an external
     * ACTION_VIEW handler instead of the WebView.
     */
    public static String INTENT_KEY_EXTERN_URL  = "MainActivity.INTENT_KEY_EXTERN_URL";
    /**
     * Read on every launch and every new intent. The URL loads after the next finished page that
     * is not a login page.
     */
    public static String INTENT_KEY_SHORTCUT_URL= "MainActivity.INTENT_KEY_SHORTCUT_URL";
    /**
     * A non-empty sequence is reported through DataManager.requestViewPush and then cleared, so it
     * is reported once. onNewIntent reports it immediately; a sequence from the launch intent
     * waits for the first URL override in bridgeShouldOverrideUrlLoading.
     */
    public static String INTENT_KEY_PUSH_SEQ    = "MainActivity.INTENT_KEY_PUSH_SEQ";

    /*
     * @function
     * @desc    ui components
     * =====================================================  */
    protected SwipeRefreshLayout theSwipreRefreshLayout        = null;
    /**
     * These views are bound from the layout in initialize, so any use before initialize runs finds
     * null.
     */
    protected WebView            theWebViewMain                = null;
    protected TextView           theTextViewTopDebug           = null;
    protected ImageView          theImageViewSplash            = null;
    protected VideoView          theVideoView                  = null;
    protected RelativeLayout     theActionBar                  = null;
    protected Button             theButtonActionBarBack        = null;


	/*
     * @function
     * @desc    environment values
     * =====================================================  */
    private String               thePushSeq                    = null;
    /**
     * Set from the launching or new intent and consumed in onPageFinished or onNewIntent. It is
     * reset to null after opening so later page loads do not open it again.
     */
    private String               theTargetUrlFromIntent        = null;
    private String               theExternBrowserYnFromIntent  = null;
    private String               theShortcutUrlFromIntent      = null;
    /**
     * Set by onShowFileChooser and answered in onActivityResult. The page's file input waits for
     * this callback to be invoked with URIs or null.
     */
    private ValueCallback<Uri[]> theFilePathCallbackFromWeb    = null;
    /**
     * The temp JPEG and its content URI are set up for the camera option. onActivityResult uses
     * thePhotoUri when the result intent carries no data, which is how a capture written to
     * EXTRA_OUTPUT comes back.
     */
    private File                 thePhotoFile                  = null;
    private Uri                  thePhotoUri                   = null;
	/**
	 * Time of the last back press on a home URL. A second press within 2000 ms finishes the
	 * activity.
	 */
	private long                 theBackPressedTime            = 0;
	/**
	 * ID returned by DownloadManager.enqueue for the latest download. The completion receiver
	 * ignores broadcasts with any other ID, so only the most recently started download is opened.
	 */
	private long                 theDownloadReference          = 0;
	/**
	 * File name guessed when the download is enqueued. On completion it is used again to find the
	 * file and derive its MIME type.
	 */
	private String               theDownloadFileName           = "";
	/**
	 * Set asynchronously by the Firebase Dynamic Links callback in installEvent. It loads at the
	 * next qualifying onPageFinished and is then cleared.
	 */
	private String               theDeepLink                   = null;
	/**
	 * Becomes true after any page finishes, login and error pages included. onNewIntent uses it to
	 * decide whether a pushed target URL can load now or whether home must load first.
	 */
	private boolean              isLoadedHomeUrl               = false;
	/**
	 * Foreground-dispatch objects are created lazily in onResume, and only once NFC tagging is
	 * reported as used in the remote configuration.
	 */
	private PendingIntent        thePendingIntent              = null;
	private IntentFilter[]       theIntentFilters              = null;
	private String[][]           theTechLists                  = null;
	private NfcAdapter           theNfcAdapter                 = null;
	private Button               theYoutubeLiveStreamMenu      = null;
	/**
	 * Cache for getCustomUserAgent. It is built once from the main WebView's default agent and
	 * reused while non-empty.
	 */
	private String               theCustomUserAgent            = "";

	/**
	 * Client for the main WebView only. Popup WebViews get their own client with the same routing
	 * but different page-finished handling.
	 */
	private WebViewClient theWebViewClient = new WebViewClient() {
		@RequiresApi(api = Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
			// Hides the action bar on every navigation. onPageFinished shows it again only when
			// the finished URL contains showActionBar=Y.
			theActionBar.setVisibility(View.GONE);


			String tempUrl = request.getUrl().toString();
			// These two chat-service prefixes return false so the WebView loads them itself. They
			// skip the bridge entirely, so its external-browser rules, logging and push reporting
			// do not apply to them.
			if (tempUrl.startsWith("https://api.happytalk.io/api/kakao/chat_open")) {
				return false;
			}
			if (tempUrl.startsWith("https://bizmessage.kakao.com/chat")) {
				return false;
			}

			// True means the bridge already started another activity, showed a dialog or loaded
			// something itself, so the WebView must not load this URL.
			if (bridgeShouldOverrideUrlLoading(webview, tempUrl)) {
				return true;
			}

			// The default implementation returns false, which lets the WebView load the URL
			// normally.
			return super.shouldOverrideUrlLoading(webview, request);
		}

		// Used by the platform before API 24. From API 24 the request-based overload above is
		// called instead; the routing is the same.
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {


			//카카오 상담톡
			if (url.startsWith("https://api.happytalk.io/api/kakao/chat_open")) {
				return false;
			}
			if (url.startsWith("https://bizmessage.kakao.com/chat")) {
				return false;
			}

			if (bridgeShouldOverrideUrlLoading(webview, url)) {
				return true;
			}

			return super.shouldOverrideUrlLoading(webview, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Set on every finished page, including login pages and error pages.
			isLoadedHomeUrl = true;

			// Stops the spinner started by a pull-to-refresh reload.
			theSwipreRefreshLayout.setRefreshing(false);

			// I don't want to hide splash view in case of LOGIN page
			if(!url.contains("/app_login")) {
				theImageViewSplash.setVisibility(View.GONE);

				// Hide the splash video after a short delay
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						theVideoView.setVisibility(View.GONE);
					}
				}, 400);


				// Each pending URL is posted with the same 200 ms delay, so the runnables run in
				// posting order. If several URLs are pending, each later loadUrl replaces the load
				// started by an earlier one.
				if (UtilsString.isNotEmpty(theTargetUrlFromIntent)) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							logEvent("fcm_target_url", theTargetUrlFromIntent);

							// On both paths the URL and flag fields are cleared, so the next
							// finished page does not open the target again.
							if ("Y".equalsIgnoreCase(theExternBrowserYnFromIntent)) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theTargetUrlFromIntent));
								startActivity(intent);
								theTargetUrlFromIntent = null;
								theExternBrowserYnFromIntent = null;
								return;
							}
							view.loadUrl(theTargetUrlFromIntent);
							theTargetUrlFromIntent = null;
							theExternBrowserYnFromIntent = null;
						}
					}, 200);
				}

				// Load Deep-Link URL
				if (UtilsString.isNotEmpty(theDeepLink)) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							logEvent("depp_link_url", theDeepLink);
							view.loadUrl(theDeepLink);
							theDeepLink = null;
						}
					}, 200);
				}

				// Load ShortcutURL
				if (UtilsString.isNotEmpty(theShortcutUrlFromIntent)) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							logEvent("short_cut_url", theShortcutUrlFromIntent);
							view.loadUrl(theShortcutUrlFromIntent);
							theShortcutUrlFromIntent = null;
						}
					}, 200);
				}

				// A return URL stored in DataManager is read again inside the runnable, loaded the
				// same way, and then cleared in DataManager.
				if (UtilsString.isNotEmpty(DataManager.getInstance().getTheDiscordReturnUrl())) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							logEvent("discord_return_url", DataManager.getInstance().getTheDiscordReturnUrl());
							view.loadUrl(DataManager.getInstance().getTheDiscordReturnUrl());
							DataManager.getInstance().setTheDiscordReturnUrl(null);
						}
					}, 200);
				}
			}

			// Clear the splash image after the configured expiry
			if(theImageViewSplash.getVisibility() == View.VISIBLE) {

			    // The image can still be visible here only on /app_login pages, because every
			    // other page hid it above. The image gets a timer only once configuration exists;
			    // splash-expired seconds are multiplied by 1000, so 3 becomes a 3000 ms delay.
			    if(DataManager.getInstance().getTheConfigurationData() != null ) {
                    long sleepMSec = 1;
                    if(DataManager.getInstance().getTheConfigurationData() != null) {
                        sleepMSec      = DataManager.getInstance().getTheConfigurationData().getTheSplashExpiredSec();
                    }
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            theImageViewSplash.setVisibility(View.GONE);
                        }
                    }, sleepMSec * 1000);
				}
			}

			// Show ActionBar
			if(url.contains("showActionBar=Y")){
				theActionBar.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		}


		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webResourceError) {
			// Any resource error hides the splash image, video and action bar so the page shows,
			// and stops the refresh spinner. On API 23 and later this includes errors on
			// sub-resources.
			super.onReceivedError(view, request, webResourceError);
			theImageViewSplash.setVisibility(View.GONE);
			theVideoView.setVisibility(View.GONE);
			theActionBar.setVisibility(View.GONE);

			theSwipreRefreshLayout.setRefreshing(false);
		}


	};


	/**
	 * Chrome client for the main WebView. It opens window.open targets in a dialog WebView, shows
	 * JS alerts as native dialogs, runs the camera and gallery chooser for file inputs, and moves
	 * fullscreen video into a container on the window's decor view.
	 */
	private class FullscreenableChromeClient extends WebChromeClient {
		private Activity theActivity                       = null;
		private View theCustomView                         = null;
		private CustomViewCallback theCustomViewCallback   = null;
		private FrameLayout theFullscreenContainer         = null;
		/**
		 * Requested orientation saved on entering fullscreen and restored in onHideCustomView.
		 */
		private int theOriginalOrientation                 = 0;

		/**
		 * Used for both the holder and the video view inside it. When a soft navigation bar is
		 * detected, the constructor adds a bottom margin equal to the bar's height so fullscreen
		 * content is not laid under it.
		 */
		private FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

		public FullscreenableChromeClient(Activity activity) {
			theActivity = activity;

			if(isUseSoftNavigation()) {
				COVER_SCREEN_PARAMS.setMargins(
						0,
						0,
						0,
						getSoftButtonsBarHeight());
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// Answers window.open by passing a freshly built dialog WebView through the transport.
			// sendToTarget completes the handshake so the new window's content loads there;
			// returning true reports that a window was created.
			WebView newWebViewDialog = showNewWebViewDialog();
			WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
			transport.setWebView(newWebViewDialog);
			resultMsg.sendToTarget();
			return true;
		}



		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			new android.app.AlertDialog.Builder( view.getContext(), R.style.MyDialogTheme )
					.setTitle("GALBEDOR")
					.setMessage(message)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					} )
					.create()
					.show();
			// result.confirm() runs right after the dialog is shown. Page script therefore resumes
			// without waiting for the user to press the button.
			result.confirm();
			return true;
		}

		// For Android 5.0+
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(
				  WebView webView, ValueCallback<Uri[]> filePathCallback,
				  FileChooserParams fileChooserParams) {

			// Replaces any earlier callback, so only the latest chooser is answered in
			// onActivityResult.
			theFilePathCallbackFromWeb = filePathCallback;

			// Camera
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The camera entry is offered only if some activity handles image capture and the temp
			// file was created. Otherwise takePictureIntent becomes null and only the gallery
			// picker is shown.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Create the File where the photo should go
				thePhotoFile = null;
				try {
					thePhotoFile = createImageFile();
				} catch (IOException ex) {
					LOG.error(ex);
				}
				// Continue only if the File was successfully created
				if (thePhotoFile != null) {
					// The authority passed here is the package name. The camera app writes the
					// photo to this URI.
					thePhotoUri = FileProvider.getUriForFile(MainActivity.this, getPackageName(), thePhotoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, thePhotoUri);
				} else {
					takePictureIntent = null;
				}
			}

			// Album-Image
			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");
			// Allows selecting several images. Multiple picks return as ClipData, which
			// onActivityResult unpacks.
			contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

			// Intent to be shown
			Parcelable[] intentArray;
			if (takePictureIntent != null) {
				intentArray = new Parcelable[]{takePictureIntent};
			} else {
				intentArray = new Parcelable[0];
			}

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "GALBEDOR");
			// When a camera intent exists, it appears as an extra choice next to the gallery
			// picker.
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			// onActivityResult checks request code 0 to route the result back to the web callback.
			startActivityForResult(chooserIntent, 0);
			return true;
		}

		/**
		 * Creates a uniquely named galbedor_*.jpg in the app's external pictures directory;
		 * createTempFile inserts a random part, so earlier photos are kept. An IOException
		 * propagates to the caller, which logs it.
		 */
		private File createImageFile() throws IOException {
			String imageFileName = "galbedor_";
			File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			File imageFile = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir /* directory */);
			return imageFile;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// While a custom view is already shown, a new one is refused by telling its
				// callback it is hidden at once.
				if (theCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}

				theOriginalOrientation = theActivity.getRequestedOrientation();
				FrameLayout decor = (FrameLayout)theActivity.getWindow().getDecorView();
				decor.setBackgroundColor(0x01000000);
				// The holder consumes every touch, so taps do not reach the WebView underneath
				// while fullscreen video is up.
				theFullscreenContainer = new FullscreenHolder(theActivity);
				theFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
				decor.addView(theFullscreenContainer, COVER_SCREEN_PARAMS);
				theCustomView = view;
				theCustomViewCallback = callback;
				// The orientation is saved before FLAG_FULLSCREEN is set, so onHideCustomView can
				// restore it.
				setFullscreen(true);
			}
			super.onShowCustomView(view, callback);
		}


		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// This overload ignores requestedOrientation and reuses the two-argument path.
			onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			// A hide with no custom view shown does nothing, so repeated hide calls are harmless.
			if (theCustomView == null) {
				return;
			}

			// Fullscreen is cleared while theCustomView is still set. This lets setFullscreen
			// reset that view's system UI flags before the references are dropped.
			setFullscreen(false);
			FrameLayout decor = (FrameLayout)theActivity.getWindow().getDecorView();
			decor.removeView(theFullscreenContainer);
			theFullscreenContainer = null;
			theCustomView = null;
			// Tells the WebView its custom view is gone so it can return the video to the page.
			theCustomViewCallback.onCustomViewHidden();
			theActivity.setRequestedOrientation(theOriginalOrientation);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// A blank 10x10 ARGB bitmap replaces the default poster shown before a video plays.
			return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}

		/**
		 * Only FLAG_FULLSCREEN changes: flags |= bits sets it and flags &= ~bits clears it,
		 * leaving all other window flags as they were. The attributes take effect only when
		 * written back with setAttributes.
		 */
		private void setFullscreen(boolean enabled) {
			Window window = theActivity.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (enabled) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
				if (theCustomView != null) {
					theCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
			}

			window.setAttributes(winParams);
		}


		/**
		 * Derives the navigation bar height as real display height minus usable height; for
		 * example, real 2340 px and usable 2214 px give 126 px. Returns 0 below API 17, where
		 * getRealMetrics is unavailable, and when the usable height is not smaller.
		 */
		private int getSoftButtonsBarHeight() {
			// getRealMetrics is only available with API 17 and +
			int usableHeight = 0;
			int realHeight = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				usableHeight = metrics.heightPixels;
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
				realHeight = metrics.heightPixels;
				if (realHeight > usableHeight)
					return realHeight - usableHeight;
				else
					return 0;
			}
			return 0;
		}

		/**
		 * Prefers the framework boolean resource config_showNavigationBar. getIdentifier returns 0
		 * when that resource does not exist; in that case a soft bar is assumed if the device
		 * lacks a hardware back or home key.
		 */
		private boolean isUseSoftNavigation() {
			boolean hasSoftNavigationBar;
			int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
			if (id > 0) {
				hasSoftNavigationBar = getResources().getBoolean(id);
			}
			else {  // Check for keys
				boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
				boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
				hasSoftNavigationBar = !hasBackKey || !hasHomeKey;
			}
			return hasSoftNavigationBar;
		}


		private class FullscreenHolder extends FrameLayout {
			public FullscreenHolder(Context ctx) {
				super(ctx);
				setBackgroundColor(0x01000000);
			}

			/**
			 * Returns true for every touch that reaches the holder itself, so touches do not fall
			 * through to views below.
			 */
			@Override
			public boolean onTouchEvent(MotionEvent evt) {
				return true;
			}
		}
	}

	/*
     * @function
     * @desc    Notification Download Completed Handler
     * =====================================================  */
	private BroadcastReceiver theDownloadCompleteReceiver = new BroadcastReceiver(){
		// DownloadManager sends this broadcast for any finished download. Only the ID saved at
		// enqueue is processed; a missing extra yields -1.
		@Override
		public void onReceive(Context context, Intent intent) {
			//check if the broadcast message is for our Enqueued download
			long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (theDownloadReference == referenceId) {

				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(referenceId);
				// Reads this download's row. The cursor is closed as soon as the status has been
				// read.
				Cursor c = ((DownloadManager)App.getsThis().getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
				c.moveToFirst();
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				c.close();
				// Any status other than the three handled produces no toast.
				switch(status){
					case DownloadManager.STATUS_SUCCESSFUL :
						showToast("다운로드가 완료 되었습니다.", Toast.LENGTH_SHORT);

						// Get MimeType of Downloading File
						String extension   = MimeTypeMap.getFileExtensionFromUrl(theDownloadFileName);
						String theMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

						// 다운로드한 파일을 연다
						File downloadedFile = new File(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + theDownloadFileName).getPath());
						Uri downloadedFileUri = FileProvider.getUriForFile(MainActivity.this, "com.galbedor.shoes.provider", downloadedFile );

						Intent viewIntent = new Intent(Intent.ACTION_VIEW);
						viewIntent.setDataAndType(downloadedFileUri, theMimeType);
						// NEW_TASK is set together with the read grant before handing the file to
						// another app.
						viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(viewIntent);
						break;
					case DownloadManager.STATUS_PAUSED :
						showToast("다운로드가 중지 되었습니다.", Toast.LENGTH_SHORT);
						break;
					case DownloadManager.STATUS_FAILED :
						showToast("다운로드가 취소 되었습니다.", Toast.LENGTH_SHORT);
						break;
				}
			}
		}
	};

	/*
     * @function Activity LifeCycle Methods
     * @desc
     * =====================================================  */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try{
            // initialize must run before installEvent, which attaches listeners to the views
            // initialize binds. Any exception in this block is logged, and onCreate still goes on
            // to loadContents.
            initialize();
            installEvent();
            // The launch intent's tag is checked against whatever NFC settings DataManager holds
            // at this moment; with none, the tag is ignored.
            handleNfcMessage(getIntent());
            WebView.setWebContentsDebuggingEnabled(!ENVIRONMENTS.isProduct()); // WebView 디버깅 ON/OFF
            // Registration comes last in the try block, so an earlier exception skips it;
            // onDestroy tolerates that.
            registerReceiver( theDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        } catch (Exception e) {
            LOG.error(e);
        }

        // The listener runs from the configuration request's callback. setupWebViewSettings,
        // already run inside initialize, read the cache policy from configuration DataManager held
        // before this request returns.
        loadContents(new LoadListener() {
            @Override
            public void onLoaded() {
                fillContents();

                if(DataManager.getInstance().getTheConfigurationData() != null && UtilsString.isNotEmpty(DataManager.getInstance().getTheConfigurationData().getTheReviewUrl())) {
                    // A non-empty review URL from configuration is written into slot 0 of the home
                    // URL array right before that slot is loaded below.
                    ENVIRONMENTS.getHomeUrls()[0] = DataManager.getInstance().getTheConfigurationData().getTheReviewUrl();
                }

                theWebViewMain.loadUrl(ENVIRONMENTS.getHomeUrls()[0]);

                // Permissions are requested only after the first page load has been started.
                ifNeedRequestPermissions();
            }
        });
	}

	@Override
	protected void onResume() {
    	super.onResume();

    	// Setup happens once, on the first resume after NFC tagging is reported as used, so
    	// configuration that arrives later is picked up on a later resume. getDefaultAdapter
    	// returns null on devices without NFC, which leaves dispatch off.
    	if(theNfcAdapter == null && DataManager.getInstance().getTheNfcTaggingConfigData() != null && DataManager.getInstance().getTheNfcTaggingConfigData().isUsed()) {
			theNfcAdapter = NfcAdapter.getDefaultAdapter(this);
			// SINGLE_TOP delivers tag intents to this instance through onNewIntent instead of
			// starting a new activity.
			thePendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).
					addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			theIntentFilters = new IntentFilter[] {
					new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
			};

			// Either tech list matches, so both NDEF and NDEF-formatable tags are dispatched here.
			theTechLists = new String[][] {
					new String[] { Ndef.class.getName() },
					new String[] { NdefFormatable.class.getName() }
			};

		}

    	if(theNfcAdapter != null) {
			// Foreground dispatch is enabled in onResume and disabled in onPause, so it is active
			// only while this activity is in the foreground.
			theNfcAdapter.enableForegroundDispatch(this, thePendingIntent, theIntentFilters, theTechLists);
		}
	}

	@Override
	protected void onPause() {
    	super.onPause();
    	if(theNfcAdapter != null) {
			theNfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unregisterReceiver throws if the receiver was never registered, as when onCreate failed
		// before registering; that exception is ignored here.
		try {unregisterReceiver(theDownloadCompleteReceiver);} catch (Exception e) {}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		try {
			// Same extraction as initialize: the named extras first, then the raw push bundle keys
			// when the target URL is empty.
			theTargetUrlFromIntent = intent.getStringExtra(INTENT_KEY_TARGET_URL);
			theExternBrowserYnFromIntent = intent.getStringExtra(INTENT_KEY_EXTERN_URL);
			thePushSeq = intent.getStringExtra(INTENT_KEY_PUSH_SEQ);

			if(UtilsString.isEmpty(theTargetUrlFromIntent)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					theTargetUrlFromIntent = (String) bundle.get("target_url");
					theExternBrowserYnFromIntent = (String) bundle.get("is_extern_browser");
					thePushSeq = (String) bundle.get("seq");
					bundle.clear();
				}
			}

			if(UtilsString.isNotEmpty(theTargetUrlFromIntent)) {
				// Once a page has finished, the target opens right away. Before that, home loads
				// and the target stays in its field for onPageFinished to open.
				if(isLoadedHomeUrl) {
					logEvent("fcm_target_url", theTargetUrlFromIntent);
					if ("Y".equalsIgnoreCase(theExternBrowserYnFromIntent)) {
						Intent intentTemp = new Intent(Intent.ACTION_VIEW, Uri.parse(theTargetUrlFromIntent));
						startActivity(intentTemp);
					} else {
						theWebViewMain.loadUrl(theTargetUrlFromIntent);
					}
					theTargetUrlFromIntent = null;
					theExternBrowserYnFromIntent = null;
				} else {
					theWebViewMain.loadUrl(ENVIRONMENTS.getHomeUrls()[0]);
				}
			}

			// The callback may arrive on another thread, so runOnUiThread is used for the toast.
			// The toast shows only in non-production builds.
			if(UtilsString.isNotEmpty(thePushSeq)) {
				DataManager.getInstance().requestViewPush(getCustomUserAgent(), thePushSeq, new DataManager.CompletionListener<Boolean>() {
					@Override
					public void onResult(Boolean result) {
						if(result && !ENVIRONMENTS.isProduct()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast("푸쉬확인완료!!", Toast.LENGTH_LONG);
								}
							});
						}
					}
				});
				thePushSeq = null;
			}

			// Overwritten on each new intent, so a missing extra clears a shortcut URL that was
			// still pending.
			theShortcutUrlFromIntent = intent.getStringExtra(INTENT_KEY_SHORTCUT_URL);

			// Tags are handled only while NFC hardware is enabled.
			if(Hardware.isNfcEnable(App.getsThis().getApplicationContext())) {
				handleNfcMessage(intent);
			}

		} finally {

			// The finally block refreshes the debug label even if processing above threw.
			fillContents();
		}
	}



	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Request code 0 is the file chooser. On RESULT_OK, parseResult covers single picks, null
        // data means the camera wrote to thePhotoUri, and multi-select picks arrive as ClipData.
        if ( requestCode == 0 && resultCode == RESULT_OK ) {
            if (theFilePathCallbackFromWeb == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                // A camera result with no photo URI leaves results null, and null is what the page
                // receives.
                if (data == null) {
                    if (thePhotoUri != null) {
                        results = new Uri[]{thePhotoUri};
                    }
                } else {
                    // ClipData items are copied in order; for example, three gallery picks give a
                    // three-element array.
                    if(null == results && data != null) {
                        ClipData clipData = data.getClipData();
                        if (clipData != null && clipData.getItemCount() > 0) {
                            results = new Uri[clipData.getItemCount()];
                            for(int i = 0; i < clipData.getItemCount(); i++){
                                results[i] = clipData.getItemAt(i).getUri();
                            }
                        }
                    }
                }

                if(theFilePathCallbackFromWeb != null) {
                    theFilePathCallbackFromWeb.onReceiveValue(results);
                }

            } else {
                if(theFilePathCallbackFromWeb != null) {
                    theFilePathCallbackFromWeb.onReceiveValue(new Uri[]{data.getData()});
                }
            }

            // The else branch also runs for request codes other than 0, answering any pending
            // chooser callback with null.
            theFilePathCallbackFromWeb = null;
        }else{
            if(theFilePathCallbackFromWeb != null) {
                theFilePathCallbackFromWeb.onReceiveValue(null);
            }
        }
    }
    /*
     * @function Override AbstractActivity CallBack Methods
     * @desc    - initialize() runs before loadContents() ( Great to use setting view comps )
     *          - fillContents() runs after the contents are loaded
     * =====================================================  */
	@Override
    protected void initialize() {
		theTargetUrlFromIntent = getIntent().getStringExtra(INTENT_KEY_TARGET_URL);
		theExternBrowserYnFromIntent = getIntent().getStringExtra(INTENT_KEY_EXTERN_URL);
		thePushSeq = getIntent().getStringExtra(INTENT_KEY_PUSH_SEQ);

		if(UtilsString.isEmpty(theTargetUrlFromIntent)) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				theTargetUrlFromIntent = (String) bundle.get("target_url");
				theExternBrowserYnFromIntent = (String) bundle.get("is_extern_browser");
				thePushSeq = (String) bundle.get("seq");
				bundle.clear();
			}
		}

        theShortcutUrlFromIntent = getIntent().getStringExtra(INTENT_KEY_SHORTCUT_URL);
        theTextViewTopDebug      = (TextView) findViewById(R.id.text_dev_server_label);
        // The debug label is shown for every server type except PRD.
        theTextViewTopDebug.setVisibility(ENVIRONMENTS.SERVER_TYPE == ENVIRONMENTS.PRD ? View.GONE : View.VISIBLE);

        // ############################################################
        theImageViewSplash            = (ImageView) findViewById(R.id.image_splash);
		theActionBar                  = (RelativeLayout) findViewById(R.id.rl_actionbar);
		theButtonActionBarBack        = (Button) findViewById(R.id.btn_actionbar_back);
        theSwipreRefreshLayout        = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        theWebViewMain                = ((WebView) findViewById(R.id.webViewMain));
        // Runs once theWebViewMain is bound, because getCustomUserAgent reads the main WebView's
        // default agent.
        setupWebViewSettings(theWebViewMain);

        // ############################################################
		theYoutubeLiveStreamMenu      = (Button)findViewById(R.id.btn_hidden_menu);
		theYoutubeLiveStreamMenu.setVisibility(View.GONE);


        // ############################################################
        theVideoView                  = (VideoView) findViewById(R.id.video_view);
        // The splash video is played from a raw resource of this package.
        Uri videoFile = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.app_video01);
        theVideoView.setVideoURI(videoFile);

        // Check if you need to play splash video
		int expiredSecOfSplash = DataManager.getInstance().getSplashExpireSec();
        if(expiredSecOfSplash == 0) {
        	theVideoView.setVisibility(View.GONE);
		} else if(expiredSecOfSplash > 0) {
			theVideoView.start();
			theVideoView.postDelayed(new Runnable() {
				@Override
				public void run() {
					theVideoView.setVisibility(View.GONE);
				}
			}, expiredSecOfSplash * 1000);
		} else {
			theVideoView.start();
		}
	}


	/**
	 * Install Event Handler
	 */
	@Override
	protected void installEvent() {
		// Resolves a dynamic link from the launch intent asynchronously. The listeners are tied to
		// this activity and are removed when it stops.
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						// If this callback fires after the first page has already finished, the
						// link waits for the next qualifying onPageFinished.
						theDeepLink = null;
						if (pendingDynamicLinkData != null) {
							theDeepLink = pendingDynamicLinkData.getLink().toString();

							if(ENVIRONMENTS.SERVER_TYPE != ENVIRONMENTS.PRD && UtilsString.isNotEmpty(theDeepLink)) { // Dynamic Link Replace for Test Server
								theDeepLink = theDeepLink.replace("https://shop.example/", ENVIRONMENTS.getHomeUrls()[1]);
							}
						}
						LOG.info("  ++ theDeepLink : "+ theDeepLink);
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						LOG.warning(e);
					}
				});


		theButtonActionBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no history the button does nothing, and the bar stays visible.
				if(theWebViewMain.canGoBack()) {
					theWebViewMain.goBack();
					theActionBar.setVisibility(View.GONE);
				}
			}
		});



		theSwipreRefreshLayout.setRefreshing(false);
		theSwipreRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner this starts is stopped in onPageFinished or onReceivedError.
				theWebViewMain.reload();
			}
		});


		theWebViewMain.setWebChromeClient(new FullscreenableChromeClient( MainActivity.this ));

        // WebViewClient
        theWebViewMain.setWebViewClient(theWebViewClient);
		// Each download start overwrites the file name and reference, so the completion receiver
		// acts only on the most recent download. The file goes to the public Downloads directory.
		theWebViewMain.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				theDownloadFileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, theDownloadFileName);
				theDownloadReference = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
			}
		});
		theYoutubeLiveStreamMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				theWebViewMain.loadUrl("https://dev-tunnel.example/go-upbit");
			}
		});

	}



    /**
     * Requests all four permissions together if any one is missing. Request code 1 and the order
     * of this array must match the index checks in onRequestPermissionsResult.
     */
    public void ifNeedRequestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO ) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions( this,
                                               new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, // write file on device
														Manifest.permission.READ_EXTERNAL_STORAGE   // read file on device
														, Manifest.permission.CAMERA				// For Camera use at WebView
														, Manifest.permission.RECORD_AUDIO			// For Camera use at WebView
                                               },
                                               1 );
        }
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// If request is cancelled, the result arrays are empty.
		if (requestCode == 1 && grantResults.length == 4) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED
					&& grantResults[2] == PackageManager.PERMISSION_GRANTED
					&& grantResults[3] == PackageManager.PERMISSION_GRANTED
			) {
				// all permissions granted

			} else {
				// some permission denied, ask again
				showDialog(
						  "알림",
						  "서비스 이용을 위해 외부저장소 읽기/쓰기, 카메라 촬영 권한을 허용해 주세요"
						, false
						, "확인",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ifNeedRequestPermissions();
							}
						}
						, null
						, null );
			}
			return;
		}
	}


	/*
     * @function    Load static file data
     * =====================================================  */
	private void loadContents( final LoadListener listener ) {

		// Four remote-config keys and the FCM token are requested independently. Only the
		// configuration callback calls listener.onLoaded, so the first page load waits on it
		// alone, while NFC and external-browser settings may arrive before or after it.
		DataManager.getInstance().getRemoteConfig("configuration", new DataManager.CompletionListener<String>() {
			@Override
			public void onResult( String response) {
				LOG.info(">> getRemoteConfig(configuration)");
				LOG.info("  ++ json : " + response);

				// An empty response keeps a default-constructed object. fromJson returns null for
				// a JSON null literal; in that case the splash seconds are not updated and null is
				// stored.
				ConfigurationData theConfigurationData = new ConfigurationData();
				if (UtilsString.isNotEmpty(response)) {
					theConfigurationData = UtilsGson.newGson().fromJson(response, ConfigurationData.class);
				}

				if(theConfigurationData != null) {
					// initialize already read getSplashExpireSec before this request was made, so
					// that call saw whatever DataManager held earlier.
					DataManager.getInstance().setSplashExpireSec(theConfigurationData.getTheSplashExpiredSec());
				}
				DataManager.getInstance().setTheConfigurationData(theConfigurationData);

				listener.onLoaded();
			}
		});


		DataManager.getInstance().getRemoteConfig("app_version", new DataManager.CompletionListener<String>() {
			@Override
			public void onResult( String response) {
				LOG.info(">> getRemoteConfig(app_version)");
				LOG.info("  ++ json : " + response);
				try {
					// An empty response is turned into an exception so the catch logs it the same
					// way as a parse failure.
					if (UtilsString.isEmpty(response)) {
						throw new Exception("There are NO json");
					}

					Gson gson = UtilsGson.newGson();
					Map<String, String> kv = gson.fromJson(response, new TypeToken<Map<String, String>>() {
					}.getType());
					final String versionTarget = kv.get("aos");
					final String theUpdateUrl = kv.get("aos_update_url");
					final String theMessage = kv.get("message");
					String versionCurrent = Hardware.getVersionInfo(App.getsThis().getApplicationContext());
					// Any difference from the current version string triggers the non-cancelable
					// update dialog, whether the target is older or newer; for example, installed
					// 1.2.0 against aos 1.3.0. Confirming opens aos_update_url and finishes the
					// activity.
					if (UtilsString.isNotEmpty(versionTarget) && !versionCurrent.equals(versionTarget)) {
						showDialog(
								null,
								theMessage,
								false
								, "확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(theUpdateUrl));
										startActivity(intent);
										finish();
									}
								}
								, null
								, null);
					}
				} catch (Exception e) {
					LOG.error(e);
				}
			}
		});

		DataManager.getInstance().reloadFcmToken(new DataManager.CompletionListener<String>() {
			@Override
			public void onResult(String response) {
				LOG.info("  ++ fcm-token : "+ response);
			}
		});

		DataManager.getInstance().getRemoteConfig("nfc_tagging_conf", new DataManager.CompletionListener<String>() {
			@Override
			public void onResult( String response) {
				// An empty response leaves the previously stored NFC settings in place; the
				// external-browser handler below works the same way.
				if (UtilsString.isNotEmpty(response)) {
					NfcTaggingConfigData nfcTaggingConfigData = UtilsGson.newGson().fromJson(response, NfcTaggingConfigData.class);
					DataManager.getInstance().setTheNfcTaggingConfigData(nfcTaggingConfigData);
				}
			}
		});

		DataManager.getInstance().getRemoteConfig("extern_browser_urls", new DataManager.CompletionListener<String>() {
			@Override
			public void onResult( String response) {
				if (UtilsString.isNotEmpty(response)) {
					ExternBrowserUrlData externBrowserUrlData = UtilsGson.newGson().fromJson(response, ExternBrowserUrlData.class);
					DataManager.getInstance().setTheExternBrowserUrlData(externBrowserUrlData);
				}
			}
		});
	}


	/**
	 * Builds the debug banner: version, then the build code in parentheses, then a server notice,
	 * for example 1.4.2(57) followed by the notice. PRD and any unlisted server type get an empty
	 * notice.
	 */
	private void fillContents() {
		// ############################################################
		String serverNotiMessage = "";
		if(ENVIRONMENTS.SERVER_TYPE == ENVIRONMENTS.STG) {
			serverNotiMessage = "버드 서버로 접속하였습니다.";
		} else if(ENVIRONMENTS.SERVER_TYPE == ENVIRONMENTS.DEV) {
			serverNotiMessage = "카스 서버로 접속하였습니다.";
		} else if(ENVIRONMENTS.SERVER_TYPE == ENVIRONMENTS.EXT) {
			serverNotiMessage = "테라 서버로 접속하였습니다.";
		} else if(ENVIRONMENTS.SERVER_TYPE == ENVIRONMENTS.BIG) {
			serverNotiMessage = "빅웨이브 서버로 접속하였습니다.";
		} else if(ENVIRONMENTS.SERVER_TYPE == ENVIRONMENTS.PRT) {
			serverNotiMessage = "상용테스트 서버로 접속하였습니다.";
		}

		String versionInfo = Hardware.getVersionInfo( this );
		int    buildCode   = BuildConfig.VERSION_CODE;
		String appInfo     = versionInfo + "("+buildCode+") " + serverNotiMessage;

		// ############################################################
		theTextViewTopDebug.setText(appInfo);
    }


    /*
     * @function    WebVeiwSetttings
     * =====================================================  */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebViewSettings(WebView theWebViewMain) {
		// Used for the main WebView and for every popup, so all of them share the same settings
		// and share bridge. It dereferences DataManager's configuration for the cache mode, so
		// configuration must exist before the call.
		theWebViewMain.setNetworkAvailable(true);
		theWebViewMain.getSettings().setJavaScriptEnabled(true);
		theWebViewMain.getSettings().setDomStorageEnabled(true);
		// With both settings on, window.open reaches onCreateWindow instead of loading in the same
		// view.
		theWebViewMain.getSettings().setSupportMultipleWindows(true);            //새 창 허용
		theWebViewMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		theWebViewMain.getSettings().setUseWideViewPort(true);
		theWebViewMain.getSettings().setAllowFileAccess(true);
		theWebViewMain.getSettings().setAppCacheEnabled(true);

		theWebViewMain.getSettings().setCacheMode(DataManager.getInstance().getTheConfigurationData().getTheCachePolicy());
		theWebViewMain.getSettings().setUserAgentString(getCustomUserAgent());
		theWebViewMain.getSettings().setTextZoom(100);

		class JavaScriptShareInterface{
			@JavascriptInterface
			public void share(String contentTitle, String title, String textToShare) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/html");
				sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

				Intent shareIntent = Intent.createChooser(sendIntent,title);
				startActivity(shareIntent);
			}
		}

		theWebViewMain.addJavascriptInterface(new JavaScriptShareInterface(), "AndroidShareHandler" );
	}

    /*
     * @function    Custom API HTTP Header
     * =====================================================  */
    private Map<String, String> getCustomApiHeaders() {
  		// Headers for the NFC authentication request. An empty FCM token is sent as an empty
  		// string.
  		Map<String, String> headers = new HashMap<>();
  		headers.put("GALBEDOR-APP-OS"          , "aos" );
  		headers.put("GALBEDOR-APP-VERSION"     , Hardware.getVersionInfo(App.getsThis().getApplicationContext()) );
  		headers.put("GALBEDOR-APP-DEVICEID"    , Hardware.getUniqueDeviceInfo( App.getsThis().getApplicationContext() ) );
  		headers.put("GALBEDOR-APP-PUSH-TOKEN"  , UtilsString.isEmpty( DataManager.getInstance().getFcmToken() ) ? "" : DataManager.getInstance().getFcmToken() );
  		
  		return headers;
  	}




  	/*
     * @function    Open Pop-Layer Utils for Web-View
     * =====================================================  */
	private WebView showNewWebViewDialog() {
		// Builds the popup WebView for onCreateWindow inside a full-screen dialog with close, back
		// and forward buttons. Every closing path clears the popup's history and cache and
		// destroys it. Back and cancel first step back through the popup's own history.
		WebView theNewWeb = new WebView(this);
		setupWebViewSettings(theNewWeb);
		theNewWeb.getSettings().setUserAgentString(theWebViewMain.getSettings().getUserAgentString());
		theNewWeb.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		dialog.setContentView(R.layout.dialog_new_web);

		FrameLayout sub = (FrameLayout) dialog.findViewById(R.id.container_web);
		sub.addView(theNewWeb);

		// close button
		Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				theNewWeb.clearHistory();
				theNewWeb.clearCache(true);
				theNewWeb.destroy();
			}
		});
		// back button
		Button btnBack = (Button) dialog.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(theNewWeb.canGoBack()) {
					theNewWeb.goBack();
					// Stepping back in the popup also hides the main screen's action bar.
					theActionBar.setVisibility(View.GONE);
				} else {
					dialog.dismiss();
					theNewWeb.clearHistory();
					theNewWeb.clearCache(true);
					theNewWeb.destroy();
				}
			}
		});
		// forward button
		final Button btnForward = (Button) dialog.findViewById(R.id.btn_forward);
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(theNewWeb.canGoForward()) {
					theNewWeb.goForward();
				}
			}
		});

		// Backpressed
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// BACK is handled and consumed only on key-down; the key-up is left to the dialog.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
					if(theNewWeb.canGoBack()) {
						theNewWeb.goBack();
						theActionBar.setVisibility(View.GONE);
					} else {
						dialog.dismiss();
						theNewWeb.clearHistory();
						theNewWeb.clearCache(true);
						theNewWeb.destroy();
					}
					return true;
				} else {
					return false;
				}

			}
		});


		// Touch Outside
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling when the popup has history steps it back. Without history, the popup
				// is torn down the same way as with the close button.
				if(theNewWeb.canGoBack()) {
					theNewWeb.goBack();
					theActionBar.setVisibility(View.GONE);
				} else {
					dialog.dismiss();
					theNewWeb.clearHistory();
					theNewWeb.clearCache(true);
					theNewWeb.destroy();
				}
			}
		});
		dialog.show();

		// Set WebChromeClient
		theNewWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				theNewWeb.clearHistory();
				theNewWeb.clearCache(true);
				theNewWeb.destroy();
				dialog.dismiss();
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				new android.app.AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme)
						.setTitle("GALBEDOR")
						.setMessage(message)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
				result.confirm();
				return true;
			}

		});

		theNewWeb.setWebViewClient(new WebViewClient() {
			@RequiresApi(api = Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
				String tempUrl = request.getUrl().toString();
				// 카카오 상담톡
				if (tempUrl.startsWith("https://api.happytalk.io/api/kakao/chat_open")) {
					return false;
				}
				if (tempUrl.startsWith("https://bizmessage.kakao.com/chat")) {
					return false;
				}

				// URLs the bridge loads itself, such as the auth return and the NFC pending URL,
				// go to the main WebView, not to this popup.
				if (bridgeShouldOverrideUrlLoading(webview, tempUrl)) {
					return true;
				}

				return super.shouldOverrideUrlLoading(webview, request);
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {

				//카카오 상담톡
				if (url.startsWith("https://api.happytalk.io/api/kakao/chat_open")) {
					return false;
				}
				if (url.startsWith("https://bizmessage.kakao.com/chat")) {
					return false;
				}

				if (bridgeShouldOverrideUrlLoading(webview, url)) {
					return true;
				}

				return super.shouldOverrideUrlLoading(webview, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Back and forward icons switch to their disabled drawables when the popup has no
				// history in that direction.
				btnBack.setBackgroundResource(view.canGoBack() ? R.drawable.ic_back : R.drawable.ic_back_disable);
				btnForward.setBackgroundResource(view.canGoForward() ? R.drawable.ic_forword : R.drawable.ic_forword_disable);
			}
		});


		return theNewWeb;
	}

	/**
	 * Turns a scanned tag into an authentication request while NFC settings exist and the main
	 * WebView shows the pending URL. It reads the tag ID as hex plus the last NDEF record value,
	 * shows the loading page, and posts both to /nfc/auth on the third home URL. Returns true only
	 * when a request was sent.
	 */
	private boolean handleNfcMessage(Intent intent) {
		NfcTaggingConfigData theNfcTaggingConfigData = DataManager.getInstance().getTheNfcTaggingConfigData();
		if(theNfcTaggingConfigData == null) return false;

		try {
			// If the current URL or the pending URL is null, this call throws; the catch ignores
			// it and the tag is still processed.
			if(!theWebViewMain.getUrl().contains(theNfcTaggingConfigData.getPenddingUrl()))return false;
		} catch (Exception e) {

		}

		Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		if(myTag != null) {
			String serialNumber = UtilByte.toHexString(myTag.getId());

			NfcReadUtilityImpl nfcReadUtility = new NfcReadUtilityImpl();
			SparseArray<String> mifareUL = nfcReadUtility.readFromTagWithSparseArray(intent);

			String digest = null;
			// The loop leaves digest at the last value in the array, so with several records only
			// the last is sent. A null or empty array leaves digest null, and no request is made.
			if (mifareUL != null && mifareUL.size() >= 1) {
				for (int i = 0; i < mifareUL.size(); i++) {
					digest = mifareUL.valueAt(i);
				}
			}

			if(UtilsString.isNotEmpty(serialNumber) && UtilsString.isNotEmpty(digest) ) {
				// The loading page is shown while the request runs.
				theWebViewMain.loadUrl(theNfcTaggingConfigData.getLoadingUrl());

				HashMap<String, String> headers = new HashMap<>(getCustomApiHeaders());
				headers.put("Content-Type","application/json");
				Map<String, String> params = new HashMap<String, String>();
				params.put("serialNumber", serialNumber);
				params.put("digest", digest);

				// The body is JSON with serialNumber and digest. On HTTP 200 with a body, the
				// returned path is appended to the third home URL and loaded after getLoadingSec
				// seconds (2 becomes 2000 ms), so the loading page stays at least that long.
				HttpSessionManager.getInstance().postRequest(ENVIRONMENTS.getHomeUrls()[2] + "/nfc/auth", headers, UtilsGson.newGson().toJson(params), 30, 3, 0, new HttpSessionManager.OnHttpResponse() {
					@Override
					public void onHttpResponse(int theHttpCode, Map<String, List<String>> theHttpResponseHeaders, byte[] theApiResponseData) {
						try {
							if(theHttpCode == HttpURLConnection.HTTP_OK && theApiResponseData != null) {
								// Posting through the WebView runs the load on the UI thread,
								// whichever thread delivered the response.
								theWebViewMain.postDelayed(new Runnable() {
									@Override
									public void run() {
										NfcAuthenticationResult nfcAuthenticationResult = UtilsGson.newGson().fromJson(new String(theApiResponseData), NfcAuthenticationResult.class);
										theWebViewMain.loadUrl(ENVIRONMENTS.getHomeUrls()[2] + nfcAuthenticationResult.getUrl());
									}
								}, theNfcTaggingConfigData.getLoadingSec() * 1000L);
							} else {
								// The error page loads first; the exception is thrown only so the
								// catch logs the HTTP code.
								theWebViewMain.loadUrl(theNfcTaggingConfigData.getErrorUrl());
								throw new Exception("There are ERROR authentication : "+theHttpCode+", "+theApiResponseData);
							}
						} catch (Exception e) {
							LOG.error(e);
						}
					}
				});
				return true;
			}
		}

		return false;
	}


	/*
     * @function    Handling backpressed events
     * =====================================================  */
    @Override
	public void onBackPressed() {

		// Let the balance page handle the back key itself
		if (UtilsString.isNotEmpty(theWebViewMain.getUrl()) && theWebViewMain.getUrl().contains("shop.example/my/balance/")) {
			String backPageUrl = theWebViewMain.getUrl();
			if (theWebViewMain.getUrl().contains("?")) {
				backPageUrl += "&isAndroidBack=Y";
			} else {
				backPageUrl += "?isAndroidBack=Y";
			}

			LOG.info("  ++ android_back : " + backPageUrl);
			theWebViewMain.loadUrl(backPageUrl);
			return;
		}

		boolean isHomeUrl = false;
		// Home means an exact match, ignoring case, with any entry in the home URL list.
		for(String homeUrl : ENVIRONMENTS.getHomeUrls()) {
			if(theWebViewMain != null && !UtilsString.isEmpty(theWebViewMain.getUrl()) && theWebViewMain.getUrl().equalsIgnoreCase(homeUrl)) {
				isHomeUrl = true;
				break;
			}
		}

		// Is Home URL
		if(!isHomeUrl && !theWebViewMain.canGoBack()) {
			theWebViewMain.loadUrl(ENVIRONMENTS.getHomeUrls()[1]);
		} else if (!isHomeUrl && theWebViewMain.canGoBack()) {
		    // NFC 태깅 결과 페이지 처리
			NfcTaggingConfigData theNfcTaggingConfigData = DataManager.getInstance().getTheNfcTaggingConfigData();
			if(theNfcTaggingConfigData != null && (theWebViewMain.getUrl().contains(theNfcTaggingConfigData.getSuccessUrl()) || theWebViewMain.getUrl().contains(theNfcTaggingConfigData.getErrorUrl()))) {
				theWebViewMain.loadUrl(ENVIRONMENTS.getHomeUrls()[1]);
			} else {
				theWebViewMain.goBack();
				theActionBar.setVisibility(View.GONE);
			}
		} else {
			long tempTime = System.currentTimeMillis();
            long intervalTime = tempTime - theBackPressedTime;

            // A negative interval counts as a first press. Presses at t and t+1500 ms exit; at t
            // and t+2500 ms the second press only re-arms the timer.
            if (0 <= intervalTime && 2000 >= intervalTime ) {
                super.onBackPressed();
            }
            else {
                theBackPressedTime = tempTime;
                showToast("한번 더 뒤로가기 누르면 종료됩니다.", Toast.LENGTH_SHORT);
            }
		}
	}
 
	/*
     * @function
     * @desc    To bridging loading-url of WebView for handling external command like 'tel-url'
     * =====================================================  */
    private boolean bridgeShouldOverrideUrlLoading(WebView view, String url) {
		LOG.debug(">> bridgeShouldOverrideUrlLoading()");
		LOG.debug("  ++ url : "+url);

		theActionBar.setVisibility(View.GONE);

		// Push Seq
		if(UtilsString.isNotEmpty(thePushSeq)) {
		    DataManager.getInstance().requestViewPush(getCustomUserAgent(), thePushSeq, new DataManager.CompletionListener<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if(result && !ENVIRONMENTS.isProduct()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast("푸쉬확인완료!!", Toast.LENGTH_LONG);
							}
						});
					}
                }
            });
			thePushSeq = null;
		}

		logEvent("url", url);

		NfcTaggingConfigData theNfcTaggingConfigData = DataManager.getInstance().getTheNfcTaggingConfigData();

		try {

			// For multiple browser
			if( url.startsWith( "intent:" ) ) {
				Intent intent = parseBrowsableIntent( url );

				try {
					if ( intent != null ){
						view.getContext().startActivity( intent );

					} else {
						String packageName = intent.getPackage();
						if(UtilsString.isEmpty(packageName) && url.contains("kakao")) {
							packageName = "com.kakao.talk";
						}

						Intent marketIntent = new Intent( Intent.ACTION_VIEW );
			              marketIntent.setData( Uri.parse("market://details?id="+packageName) );
			              view.getContext().startActivity( marketIntent );
					}
				}
				catch ( Exception e ) {
					LOG.error( e );
					String packageName = intent.getPackage();
					if(UtilsString.isEmpty(packageName) && url.contains("kakao")) {
						packageName = "com.kakao.talk";
					}

					Intent marketIntent = new Intent( Intent.ACTION_VIEW );
		              marketIntent.setData( Uri.parse("market://details?id="+packageName) );
		              view.getContext().startActivity( marketIntent );
				}

				return true;
			}
			// For ISP Mobile
			else if(url.startsWith("ispmobile:")) {
				// Each of these app schemes launches only if its package has a launch intent;
				// otherwise that package's store page opens. Every branch returns true, so the
				// WebView never tries to load the scheme.
				Intent intent = parseBrowsableIntent(url);
				if(this.getPackageManager().getLaunchIntentForPackage("kvp.jjy.MispAndroid320") != null){
					view.getContext().startActivity(intent);
				} else {
					Intent marketIntent = new Intent( Intent.ACTION_VIEW );
		              marketIntent.setData( Uri.parse("market://details?id=kvp.jjy.MispAndroid320") );
		              view.getContext().startActivity(marketIntent);
				}
				return true;
			}
			// For SuperToss
			else if(url.startsWith("supertoss:")) {
				Intent intent = parseBrowsableIntent(url);
				if(getPackageManager().getLaunchIntentForPackage("viva.republica.toss") != null){
					view.getContext().startActivity(intent);
				} else {
					Intent marketIntent = new Intent( Intent.ACTION_VIEW );
		              marketIntent.setData( Uri.parse("market://details?id=viva.republica.toss") );
		              view.getContext().startActivity(marketIntent);
				}
				return true;
			}
			// Call Naver app
			else if(url.startsWith("nidlogin:")) {
				if(this.getPackageManager().getLaunchIntentForPackage("com.nhn.android.search") != null){

					try {
						Intent intent = parseBrowsableIntent(url);
						// Starts the intent only if some activity resolves it; otherwise nothing
						// happens, and the URL still counts as handled.
						if (intent.resolveActivity(this.getPackageManager()) != null) {
							startActivity(intent);
						}
					}catch (URISyntaxException ex) {
						LOG.error(ex);
					}
				} else {
					Intent marketIntent = new Intent( Intent.ACTION_VIEW );
		              marketIntent.setData( Uri.parse("market://details?id=com.nhn.android.search") );
		              view.getContext().startActivity(marketIntent);
				}
				return true;
			} else if(url.startsWith("com.wooricard.smartapp:")) {
				if(this.getPackageManager().getLaunchIntentForPackage("com.wooricard.smartapp") != null) {
					try {
						Intent intent = parseBrowsableIntent(url);
						if (intent.resolveActivity(this.getPackageManager()) != null) {
							startActivity(intent);
						}
					} catch (URISyntaxException ex) {
						LOG.error(ex);
					}
				} else {
					Intent marketIntent = new Intent( Intent.ACTION_VIEW );
					marketIntent.setData( Uri.parse("market://details?id=com.wooricard.smartapp") );
					view.getContext().startActivity(marketIntent);
				}
				return true;
			}
			else if(url.startsWith("mailto:")) {
				// ACTION_SENDTO with the mailto URI opens a mail composer.
				startActivity( new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
				return true;
			}
			else if(url.startsWith("https://play.google.com/store/apps/details?")) {
				// For Google APPS
				Uri marketUri = Uri.parse(url);

				String appUrlPramName = null;
				String appUrl         = null;
				for (String queryParamName : marketUri.getQueryParameterNames()) {
					if("id".equalsIgnoreCase(queryParamName)) {
						appUrlPramName = queryParamName;
						appUrl = marketUri.getQueryParameter(appUrlPramName);
						break;
					}
				}

				if(UtilsString.isNotEmpty(appUrl)) {

					Intent marketIntent = new Intent( Intent.ACTION_VIEW );
					marketIntent.setData( Uri.parse("market://details?id="+appUrl) );
					view.getContext().startActivity(marketIntent);
					return true;
				} else {
					return false;
				}

			} else if(url.startsWith("market://details")) {
				Intent marketIntent = new Intent( Intent.ACTION_VIEW );
				marketIntent.setData(Uri.parse(url));
				view.getContext().startActivity(marketIntent);
				return true;
			} else if(url.contains("galbedor://discord_auth?")) {
				try {
					// Parses the auth callback URL, which has the form ...?server=X&code=Y; amp;
					// is stripped, so &amp; also works. Parameters are taken by position, so
					// server must come first. A URL with fewer than two parts throws, is logged,
					// and still counts as handled.
					String[] prams = url.replace("galbedor://discord_auth?", "").replace("amp;", "").split("&");
					String serverType = prams[0].replace("server=", "");
					String discordCode = prams[1].replace("code=", "");

					String finalUrl = null;
					// Sets the process-wide ENVIRONMENTS.SERVER_TYPE and picks the matching host;
					// unknown names fall back to production. For example, server=cass&code=abc
					// loads the cass host's /auth/discordReturn?code=abc.
					if("bud".equals(serverType)) {
						ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.STG;
						finalUrl = "https://bud.shop.example/auth/discordReturn?code="+discordCode;
					} else if("cass".equals(serverType)) {
						ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.DEV;
						finalUrl = "https://cass.shop.example/auth/discordReturn?code="+discordCode;
					} else if("bigwave".equals(serverType)) {
						ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.BIG;
						finalUrl = "https://bigwave.shop.example/auth/discordReturn?code="+discordCode;
					} else if("prodtest".equals(serverType)) {
						ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.PRT;
						finalUrl = "https://prodtest.shop.example/auth/discordReturn?code="+discordCode;
					} else {
						ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.PRD;
						finalUrl = "https://shop.example/auth/discordReturn?code="+discordCode;
					}

					theWebViewMain.loadUrl(finalUrl);
				} catch (Exception e) {
					LOG.error(e);
				}
				return true;
			} else if( url.startsWith( "https://" ) || url.startsWith( "http://" ) ) {

				// Links to the configured pending URL are intercepted. With NFC on, the pending
				// URL loads in the main WebView, where handleNfcMessage accepts tags. With NFC
				// off, a dialog offers the settings screen and nothing loads.
				if(theNfcTaggingConfigData != null
						&& theNfcTaggingConfigData.isUsed()
						&& UtilsString.isNotEmpty(theNfcTaggingConfigData.getPenddingUrl())
						&& url.startsWith(theNfcTaggingConfigData.getPenddingUrl())) {
					if(Hardware.isNfcEnable(App.getsThis().getApplicationContext())) {
                        theWebViewMain.loadUrl(DataManager.getInstance().getTheNfcTaggingConfigData().getPenddingUrl());
                    } else {
						showDialog(
								  "알림"
								, "NFC 설정이 OFF 되었습니다.\n설정 화면으로 이동하시겠습니다."
								, true
								, "이동"
								, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Hardware.startNfcSettingActivity(MainActivity.this);
									}
								}
								, "취소"
								, null
						);
					}

					return true;
				}

				// isExternBrowser=Y in the URL, or a match in DataManager's external-browser list,
				// sends the URL to an external ACTION_VIEW handler.
				if( url.contains("isExternBrowser=Y")) {
					Intent intent = new Intent( Intent.ACTION_VIEW );
					intent.setData(Uri.parse(url));
					view.getContext().startActivity( intent );
					return true;
				} else if(DataManager.getInstance().isExterBrowserUrl(url)) {
					Intent intent = new Intent( Intent.ACTION_VIEW );
					intent.setData(Uri.parse(url));
					view.getContext().startActivity( intent );
					return true;
				}
			} else{
				// Any other scheme is treated as an intent URI, leading to an app launch or a
				// store-page fallback.
				startActvityFromUrl(url);
				return true;
			}
		} catch( Exception e ) {
			LOG.error( e );
		}

		// Reached for ordinary http(s) URLs and after any exception, letting the calling WebView
		// load the URL itself.
		return false;
	}

	/**
	 * Parses the URL as an intent URI and launches it if its package has a launch intent;
	 * otherwise the store page for that package opens. A failed launch also falls back to the
	 * store. Parse or lookup exceptions are logged and the URL is dropped.
	 */
	private void startActvityFromUrl(String url) {
		Intent intent = null;
		try {
			intent = parseBrowsableIntent(url);
			if (this.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
				try {
					startActivity(intent);
				} catch (Exception e) {
					try {
						LOG.error(e);
						String packagename = intent.getPackage();
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" + packagename));
						startActivity(marketIntent);
					} catch (Exception e2) {
						LOG.error(e2);
					}
				}
			} else {
				String packagename = intent.getPackage();
				Intent marketIntent = new Intent( Intent.ACTION_VIEW );
				marketIntent.setData(Uri.parse("market://details?id="+packagename));
				startActivity(marketIntent);
			}
		} catch(Exception e) {
			LOG.error(e);
		}
	}



	/**
	 * Adds CATEGORY_BROWSABLE and clears the explicit component and selector, so only activities
	 * accepting browsable implicit intents can resolve the result. Malformed input throws
	 * URISyntaxException.
	 */
	private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
		Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
		return intent;
	}

    /**
     * Appends app fields to the WebView's default agent as default;;;aos;version;deviceId;token;
     * and a null token is appended as the text null. The result is cached, so a token that arrives
     * after the first call is not reflected.
     */
    private String getCustomUserAgent() {
    	if(UtilsString.isNotEmpty(theCustomUserAgent)) return theCustomUserAgent;

		StringBuilder userAgentBuilder = new StringBuilder();
		userAgentBuilder.append(theWebViewMain.getSettings().getUserAgentString());
		userAgentBuilder.append(";;;");
		userAgentBuilder.append("aos");
		userAgentBuilder.append(";");
		userAgentBuilder.append(Hardware.getVersionInfo(App.getsThis().getApplicationContext()));
		userAgentBuilder.append(";");
		userAgentBuilder.append(Hardware.getUniqueDeviceInfo(App.getsThis().getApplicationContext()));
		userAgentBuilder.append(";");
		userAgentBuilder.append(DataManager.getInstance().getFcmToken());
		userAgentBuilder.append(";");

		LOG.info("  ++ userAgent : "+ userAgentBuilder.toString());
		return theCustomUserAgent = userAgentBuilder.toString();
	}
}
