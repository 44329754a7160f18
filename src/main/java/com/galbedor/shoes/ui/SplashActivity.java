/*
 * Launch screen that reads routing data from the starting intent and hands it to MainActivity.
 * onCreate calls initialize, which fills four fields from named extras, falls back to raw bundle
 * keys, and for VIEW links may switch the global ENVIRONMENTS.SERVER_TYPE, store a Discord return
 * URL, or register a KakaoKlip result callback. It then checks connectivity and, once online,
 * startMainActivity forwards the fields and finishes this screen. An exception from initialize
 * finishes the activity before MainActivity is started, and every KakaoKlip link branch ends in
 * such a throw. A separate permission path also leads to startMainActivity once storage and camera
 * access are granted.
 */
package com.galbedor.shoes.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.AbstractActivity;
import com.galbedor.shoes.tools.consts.ENVIRONMENTS;
import com.galbedor.shoes.tools.datamgr.DataManager;
import com.galbedor.shoes.tools.hardware.Hardware;
import com.galbedor.shoes.tools.kakaoklip.KakaoKlipKit;
import com.galbedor.shoes.tools.kakaoklip.model.AbstractAppToAppDataBuilder;
import com.galbedor.shoes.tools.trace.LOG;
import com.galbedor.shoes.tools.utils.UtilsGson;
import com.galbedor.shoes.tools.utils.UtilsString;
import com.galbedor.shoes.tools.utils.UtilsUI;

/**
 * Implements the permission-result callback so the result of requestPermissions in
 * ifNeedRequestPermissions is handled in onRequestPermissionsResult.
 */
public class SplashActivity extends AbstractActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Target URL forwarded under INTENT_KEY_TARGET_URL; null when neither the named extra nor the
	 * raw "target_url" key is present.
	 */
	private String theUrlFromIntent  = null;
	private String thePushSeq        = null;
	private String theShortcutUrlFromIntent = null;
	private String theExternUrlYnFromIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		Display display = getWindowManager().getDefaultDisplay();
		// Width and height are used only for the dp values logged below.
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		LOG.info("++++++++++++++++++++++++++++++++++++++++++++++++++");
		LOG.info("++ width : " + UtilsUI.convertPixelsToDp(width, getApplicationContext()));
		LOG.info("++ height : " + UtilsUI.convertPixelsToDp(height, getApplicationContext()));
		LOG.info("++++++++++++++++++++++++++++++++++++++++++++++++++");

		// Order matters: initialize must fill the fields before startMainActivity reads them, and
		// any exception, including the deliberate KakaoKlip throws, ends the activity here without
		// loading or navigating.
		try {
			initialize();
			installEvent();
		} catch (Exception e) {
			LOG.error(e);
			finish();

			return;
		}

		// Navigation to MainActivity happens only from this callback, after the connectivity check
		// passes.
		loadContents(new LoadListener() {
			@Override
			public void onLoaded() {
				fillContents();
				startScenario();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent is needed so initialize reads the new intent rather than the one that created
		// the activity.
		setIntent(intent);
		try {
			initialize();
		} catch (Exception e) {
			LOG.error(e);
			finish();

			return;
		}

		// Only the fields are refreshed here; loadContents and startScenario are not run again, so
		// no new MainActivity is started from this path.
		fillContents();
	}

	@Override
	protected void initialize() throws Exception {
		// If the named keys are absent these are null, which triggers the raw-bundle fallback
		// below.
		thePushSeq = getIntent().getStringExtra(MainActivity.INTENT_KEY_PUSH_SEQ);
		theUrlFromIntent = getIntent().getStringExtra(MainActivity.INTENT_KEY_TARGET_URL);
		theExternUrlYnFromIntent = getIntent().getStringExtra(MainActivity.INTENT_KEY_EXTERN_URL);

		// Fall back to the raw extras bundle when the named extras are absent
		if (UtilsString.isEmpty(theUrlFromIntent)) {
			// All three fields are overwritten from the raw keys, including a push sequence
			// already read from the named extra. A non-String value under any key throws
			// ClassCastException, which onCreate or onNewIntent turns into finish().
			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				thePushSeq = (String) extras.get("seq");
				theUrlFromIntent = (String) extras.get("target_url");
				theExternUrlYnFromIntent = (String) extras.get("is_extern_browser");

				// getExtras returns a copy, so the cleared bundle is written back with
				// replaceExtras; a later call on the same intent then finds no raw keys to reuse.
				extras.clear();
				getIntent().replaceExtras(extras);
			}
		}

		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Uri uri = getIntent().getData();
			LOG.info("=========================");
			LOG.info("  ++ URLScheme : " + (uri != null ? uri.getScheme() : null));
			LOG.info("=========================");

			// A VIEW action without data leaves the environment and shortcut URL unchanged.
			if (uri == null) {
				return;
			}

			if (uri.toString().startsWith("https://")) {
				theShortcutUrlFromIntent = uri.toString();
			} else if (uri.toString().equalsIgnoreCase("nfc_tagging_scheme")) {
				// This exact link string is consumed without changing the server type.
				return;
			} else if (uri.toString().contains("galbedor://discord_auth?")) {
				// galbedor://discord_auth?server=bud&amp;code=<code>
				try {
					String discordInfoTemp = uri.toString().replace("galbedor://discord_auth?", "").replace("amp;", "");
					String[] discordInfoInfos = discordInfoTemp.split("&");
					String server = discordInfoInfos[0].replace("server=", "");
					// With fewer than two parts this index throws, and the catch below only logs
					// it, so SERVER_TYPE and the return URL stay unchanged.
					String code = discordInfoInfos[1].replace("code=", "");

					if ("bud".equals(server)) {
						ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.STG;

						DataManager.getInstance().setTheDiscordReturnUrl("https://bud.sneaker-service.example/auth/discordReturn?code=" + code);
					} else if ("cass".equals(server)) {
						ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.DEV;

						DataManager.getInstance().setTheDiscordReturnUrl("https://cass.sneaker-service.example/auth/discordReturn?code=" + code);
					} else if ("bigwave".equals(server)) {
						ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.BIG;

						DataManager.getInstance().setTheDiscordReturnUrl("https://bigwave.sneaker-service.example/auth/discordReturn?code=" + code);
					} else if ("prodtest".equals(server)) {
						ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.PRT;

						DataManager.getInstance().setTheDiscordReturnUrl("https://prodtest.sneaker-service.example/auth/discordReturn?code=" + code);
					} else {
						ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.PRD;

						DataManager.getInstance().setTheDiscordReturnUrl("https://sneaker-service.example/auth/discordReturn?code=" + code);
					}
				} catch (Exception ex) {
					LOG.error(ex);
				}
			} else {
				// The server is the link's last path segment or, without a path, its host:
				// galbedor://open/stg or galbedor://stg
				String server = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.getHost();
				// Server names here are short codes, not the Discord names above; "dev" and "str"
				// both map to DEV.
				if ("stg".equals(server)) {
					ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.STG;
				} else if ("dev".equals(server) || "str".equals(server)) {
					ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.DEV;
				} else if ("ext".equals(server)) {
					ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.EXT;
				} else if ("big".equals(server)) {
					ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.BIG;
				} else if ("prt".equals(server)) {
					ENVIRONMENTS.SERVER_TYPE = ENVIRONMENTS.PRT;
				} else {
					if (uri.toString().contains("galbedor://kakaoklip/success/auth/")) {
						// Each KakaoKlip branch registers a callback keyed by the stored request
						// key and then throws, so the splash finishes while the result is handled
						// through DataManager and the KakaoKlipKit observer.
						KakaoKlipKit.newInstance().result(DataManager.getInstance().getRequestKey(), new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>() {
							@Override
							public void onResult(AbstractAppToAppDataBuilder.Result result) {
								LOG.info(">> KakaoKlipKit.onResult()");
								LOG.info("  ++ result : " + UtilsGson.newGson().toJson(result));

								// Only a result carrying a request key is stored here; on success
								// the Klaytn address is also copied to the clipboard and saved.
								if (result != null && UtilsString.isNotEmpty(result.getRequestKey())) {
									ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("GALBEDOR", result.getResultKlaytnAddress());
									clipboard.setPrimaryClip(clip);

									DataManager.getInstance().setTheKakaoKlipResult(result);
									DataManager.getInstance().setKlaytnAddress(result.getResultKlaytnAddress());
									KakaoKlipKit.getInstance().notifyObserver();

									Toast.makeText(SplashActivity.this, "Klaytn 주소가 클립보드에 복사되었습니다.", Toast.LENGTH_LONG).show();
								}
							}
						});

						// The throw is how this branch stops the launch: the caller logs it and
						// finishes without reaching MainActivity.
						throw new Exception("KakaoKlip 에서 응답 메시지가 왔습니다.");
					} else if (uri.toString().contains("galbedor://kakaoklip/fail/auth/")) {
						KakaoKlipKit.newInstance().result(DataManager.getInstance().getRequestKey(), new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>() {
							@Override
							public void onResult(AbstractAppToAppDataBuilder.Result result) {
								LOG.info(">> KakaoKlipKit.onResult()");
								LOG.info("  ++ result : " + UtilsGson.newGson().toJson(result));

								// Failure and transfer branches store the result without checking
								// it, so a null result is saved and observers are notified
								// regardless.
								DataManager.getInstance().setTheKakaoKlipResult(result);
								KakaoKlipKit.getInstance().notifyObserver();

								Toast.makeText(SplashActivity.this, "KakaoKlip 인증에 실패 하였습니다.", Toast.LENGTH_LONG).show();
							}
						});

						throw new Exception("KakaoKlip 에서 응답 메시지가 왔습니다.");
					} else if (uri.toString().contains("galbedor://kakaoklip/success/send-klay/")) {
						KakaoKlipKit.newInstance().result(DataManager.getInstance().getRequestKey(), new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>() {
							@Override
							public void onResult(AbstractAppToAppDataBuilder.Result result) {
								LOG.info(">> KakaoKlipKit.onResult()");
								LOG.info("  ++ result : " + UtilsGson.newGson().toJson(result));

								DataManager.getInstance().setTheKakaoKlipResult(result);
								KakaoKlipKit.getInstance().notifyObserver();

								Toast.makeText(SplashActivity.this, "KakaoKlip Klay 전송 성공", Toast.LENGTH_LONG).show();
							}
						});

						throw new Exception("KakaoKlip 에서 응답 메시지가 왔습니다.");
					} else if (uri.toString().contains("galbedor://kakaoklip/fail/send-klay/")) {
						KakaoKlipKit.newInstance().result(DataManager.getInstance().getRequestKey(), new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>() {
							@Override
							public void onResult(AbstractAppToAppDataBuilder.Result result) {
								LOG.info(">> KakaoKlipKit.onResult()");
								LOG.info("  ++ result : " + UtilsGson.newGson().toJson(result));

								DataManager.getInstance().setTheKakaoKlipResult(result);
								KakaoKlipKit.getInstance().notifyObserver();

								Toast.makeText(SplashActivity.this, "KakaoKlip Klay 전송 실패", Toast.LENGTH_LONG).show();
							}
						});

						throw new Exception("KakaoKlip 에서 응답 메시지가 왔습니다.");
					} else if (uri.toString().contains("galbedor://kakaoklip/success/send-token/")) {
						KakaoKlipKit.newInstance().result(DataManager.getInstance().getRequestKey(), new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>() {
							@Override
							public void onResult(AbstractAppToAppDataBuilder.Result result) {
								LOG.info(">> KakaoKlipKit.onResult()");
								LOG.info("  ++ result : " + UtilsGson.newGson().toJson(result));

								DataManager.getInstance().setTheKakaoKlipResult(result);
								KakaoKlipKit.getInstance().notifyObserver();

								Toast.makeText(SplashActivity.this, "KakaoKlip 토큰 전송 성공", Toast.LENGTH_LONG).show();
							}
						});

						throw new Exception("KakaoKlip 에서 응답 메시지가 왔습니다.");
					} else if (uri.toString().contains("galbedor://kakaoklip/fail/send-token/")) {
						KakaoKlipKit.newInstance().result(DataManager.getInstance().getRequestKey(), new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>() {
							@Override
							public void onResult(AbstractAppToAppDataBuilder.Result result) {
								LOG.info(">> KakaoKlipKit.onResult()");
								LOG.info("  ++ result : " + UtilsGson.newGson().toJson(result));

								DataManager.getInstance().setTheKakaoKlipResult(result);
								KakaoKlipKit.getInstance().notifyObserver();

								Toast.makeText(SplashActivity.this, "KakaoKlip 토큰 전송 실패", Toast.LENGTH_LONG).show();
							}
						});

						throw new Exception("KakaoKlip 에서 응답 메시지가 왔습니다.");
					} else if (uri.toString().contains("galbedor://kakaoklip/success/send-card/")) {
						KakaoKlipKit.newInstance().result(DataManager.getInstance().getRequestKey(), new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>() {
							@Override
							public void onResult(AbstractAppToAppDataBuilder.Result result) {
								LOG.info(">> KakaoKlipKit.onResult()");
								LOG.info("  ++ result : " + UtilsGson.newGson().toJson(result));

								DataManager.getInstance().setTheKakaoKlipResult(result);
								KakaoKlipKit.getInstance().notifyObserver();

								Toast.makeText(SplashActivity.this, "KakaoKlip 카드 전송 성공", Toast.LENGTH_LONG).show();
							}
						});

						throw new Exception("KakaoKlip 에서 응답 메시지가 왔습니다.");
					} else if (uri.toString().contains("galbedor://kakaoklip/fail/send-card/")) {
						KakaoKlipKit.newInstance().result(DataManager.getInstance().getRequestKey(), new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>() {
							@Override
							public void onResult(AbstractAppToAppDataBuilder.Result result) {
								LOG.info(">> KakaoKlipKit.onResult()");
								LOG.info("  ++ result : " + UtilsGson.newGson().toJson(result));

								DataManager.getInstance().setTheKakaoKlipResult(result);
								KakaoKlipKit.getInstance().notifyObserver();

								Toast.makeText(SplashActivity.this, "KakaoKlip 카드 전송 실패", Toast.LENGTH_LONG).show();
							}
						});

						throw new Exception("KakaoKlip 에서 응답 메시지가 왔습니다.");
					}
				}
			}
		}
	}

	private void loadContents(final LoadListener listener) {
		// When offline, the dialog button calls loadContents again, so the listener runs only
		// after a later check finds a connection; each press re-checks once.
		if (Hardware.getConnectivityStatus(this) == Hardware.TYPE_NOT_CONNECTED) {
			showDialog(null, "네트워크 연결상태를 확인 후 다시 실행 해주세요.", false, "확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadContents(listener);
				}
			}, null, null);

			return;
		}

		// Runs synchronously on the calling thread when a connection is present.
		listener.onLoaded();
	}

	private void fillContents() {

	}

	/**
	 * Goes straight to MainActivity; the permission path in ifNeedRequestPermissions is not
	 * invoked from here.
	 */
	private void startScenario() {
		startMainActivity();
	}

	@Override
	protected void installEvent() {

	}

	public void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// Null fields are still put as extras, so MainActivity sees null for any value that was
		// never found.
		intent.putExtra(MainActivity.INTENT_KEY_PUSH_SEQ, thePushSeq);
		intent.putExtra(MainActivity.INTENT_KEY_TARGET_URL, theUrlFromIntent);
		intent.putExtra(MainActivity.INTENT_KEY_EXTERN_URL, theExternUrlYnFromIntent);
		intent.putExtra(MainActivity.INTENT_KEY_SHORTCUT_URL, theShortcutUrlFromIntent);

		startActivity(intent);

		// finish removes the splash so back navigation from MainActivity does not return here.
		finish();
	}

	public void ifNeedRequestPermissions() {
		// All three permissions must already be granted to skip the request; one missing
		// permission triggers a request for all three.
		if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			&& (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			&& (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
			startMainActivity();
		} else {
			shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			String[] permissionList = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
			};

			// Request code 1 is what onRequestPermissionsResult matches on.
			requestPermissions(permissionList, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Requires exactly three results. An interrupted request that returns an empty array
		// matches neither branch, so nothing happens and the splash stays open.
		if (requestCode == 1 && grantResults.length == 3) {
			boolean result = true;
			// Stops at the first denial; one refused permission is enough to show the dialog.
			for (int resultCode : grantResults) {
				if (resultCode != PackageManager.PERMISSION_GRANTED) {
					result = false;
					break;
				}
			}

			if (result) {
				startMainActivity();
			} else {
				// The dialog button calls ifNeedRequestPermissions again, which asks again until
				// all three are granted.
				showDialog("알림", "서비스 이용을 위해 외부저장소 읽기/쓰기, 카메라 촬영 권한을 허용해 주세요", false,"확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ifNeedRequestPermissions();
					}
				}, null, null);


			}
		}
	}

}
