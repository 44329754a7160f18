/*
 * Holds one process-wide store for app data: the push token, the Firebase Remote Config handle,
 * parsed configuration objects, wallet-linking values and the current live-stream video, plus the
 * HTTP calls that fill or use them. Callers reach it through getInstance, which creates the object
 * and sets up Remote Config on first use. Several values live in two places: an in-memory field
 * and a PreferenceManager entry. Their getters reload from preferences when the field is empty,
 * and their setters write through. The request methods build headers and JSON bodies, send them
 * through HttpSessionManager, and report results asynchronously through CompletionListener.
 */
package com.galbedor.shoes.tools.datamgr;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galbedor.shoes.App;
import com.galbedor.shoes.tools.application.PreferenceManager;
import com.galbedor.shoes.tools.consts.ENVIRONMENTS;
import com.galbedor.shoes.tools.datamgr.valueobj.CheckLoginResult;
import com.galbedor.shoes.tools.datamgr.valueobj.ConfigurationData;
import com.galbedor.shoes.tools.datamgr.valueobj.ExternBrowserUrlData;
import com.galbedor.shoes.tools.datamgr.valueobj.NfcTaggingConfigData;
import com.galbedor.shoes.tools.kakaoklip.model.AbstractAppToAppDataBuilder;
import com.galbedor.shoes.tools.network.HttpSessionManager;
import com.galbedor.shoes.tools.trace.LOG;
import com.galbedor.shoes.tools.utils.UtilsGson;
import com.galbedor.shoes.tools.utils.UtilsString;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are read through their getters in equals, hashCode and toString, so these methods can
 * also load preference-backed values into memory as a side effect.
 */
public class DataManager {

    /**
     * Takes the third entry of the environment's home URL list; every request path below is
     * appended to it.
     */
    public static final String API_SERVER_URL = ENVIRONMENTS.getHomeUrls()[2];
    /**
     * Lazily created singleton. It stays null until the first getInstance call.
     */
    private static DataManager instance = null;

    /**
     * In-memory copy of the push token. Preferences keep the copy that survives restarts;
     * getFcmToken falls back to it whenever this field is empty.
     */
    private String fcmToken = null;
    /**
     * Set by getInstance. fetchRemoteConfig dereferences it without a null check, so it relies on
     * the instance having come from getInstance.
     */
    private FirebaseRemoteConfig firebaseRemoteConfig = null;
    private NfcTaggingConfigData theNfcTaggingConfigData = null;
    /**
     * Starts as an empty object rather than null, so callers can read it before any configuration
     * has been loaded.
     */
    private ConfigurationData theConfigurationData = new ConfigurationData();
    /**
     * Also starts as an empty object. isExterBrowserUrl still guards against null because the
     * setter accepts null.
     */
    private ExternBrowserUrlData theExternBrowserUrlData = new ExternBrowserUrlData();
    private AbstractAppToAppDataBuilder.Result theKakaoKlipResult = null;
    /**
     * The four video fields below are mirrored in preferences under keys named after the fields.
     * An empty in-memory value triggers a reload from there.
     */
    private String theVideoId = null;
    private String theVideoTitle = null;
    private String theVideoDescription = null;
    private String theVideoLiveChatId = null;
    private String theDiscordReturnUrl = null;

    /**
     * Lets equals stay symmetric if a subclass narrows equality. Both objects must accept each
     * other before any field is compared.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DataManager;
    }

    /**
     * Compares every field with null-safe equality, in declaration order, and stops at the first
     * difference. Because it uses the getters, an empty token or video field on either side is
     * first reloaded from preferences.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataManager)) return false;
        final DataManager other = (DataManager) o;
        if (!other.canEqual(this)) return false;
        final Object this$fcmToken = this.getFcmToken();
        final Object other$fcmToken = other.getFcmToken();
        if (this$fcmToken == null ? other$fcmToken != null : !this$fcmToken.equals(other$fcmToken)) return false;
        final Object this$firebaseRemoteConfig = this.getFirebaseRemoteConfig();
        final Object other$firebaseRemoteConfig = other.getFirebaseRemoteConfig();
        if (this$firebaseRemoteConfig == null ? other$firebaseRemoteConfig != null : !this$firebaseRemoteConfig.equals(other$firebaseRemoteConfig))
            return false;
        final Object this$theNfcTaggingConfigData = this.getTheNfcTaggingConfigData();
        final Object other$theNfcTaggingConfigData = other.getTheNfcTaggingConfigData();
        if (this$theNfcTaggingConfigData == null ? other$theNfcTaggingConfigData != null : !this$theNfcTaggingConfigData.equals(other$theNfcTaggingConfigData))
            return false;
        final Object this$theConfigurationData = this.getTheConfigurationData();
        final Object other$theConfigurationData = other.getTheConfigurationData();
        if (this$theConfigurationData == null ? other$theConfigurationData != null : !this$theConfigurationData.equals(other$theConfigurationData))
            return false;
        final Object this$theExternBrowserUrlData = this.getTheExternBrowserUrlData();
        final Object other$theExternBrowserUrlData = other.getTheExternBrowserUrlData();
        if (this$theExternBrowserUrlData == null ? other$theExternBrowserUrlData != null : !this$theExternBrowserUrlData.equals(other$theExternBrowserUrlData))
            return false;
        final Object this$theKakaoKlipResult = this.getTheKakaoKlipResult();
        final Object other$theKakaoKlipResult = other.getTheKakaoKlipResult();
        if (this$theKakaoKlipResult == null ? other$theKakaoKlipResult != null : !this$theKakaoKlipResult.equals(other$theKakaoKlipResult))
            return false;
        final Object this$theVideoId = this.getTheVideoId();
        final Object other$theVideoId = other.getTheVideoId();
        if (this$theVideoId == null ? other$theVideoId != null : !this$theVideoId.equals(other$theVideoId))
            return false;
        final Object this$theVideoTitle = this.getTheVideoTitle();
        final Object other$theVideoTitle = other.getTheVideoTitle();
        if (this$theVideoTitle == null ? other$theVideoTitle != null : !this$theVideoTitle.equals(other$theVideoTitle))
            return false;
        final Object this$theVideoDescription = this.getTheVideoDescription();
        final Object other$theVideoDescription = other.getTheVideoDescription();
        if (this$theVideoDescription == null ? other$theVideoDescription != null : !this$theVideoDescription.equals(other$theVideoDescription))
            return false;
        final Object this$theVideoLiveChatId = this.getTheVideoLiveChatId();
        final Object other$theVideoLiveChatId = other.getTheVideoLiveChatId();
        if (this$theVideoLiveChatId == null ? other$theVideoLiveChatId != null : !this$theVideoLiveChatId.equals(other$theVideoLiveChatId))
            return false;
        final Object this$theDiscordReturnUrl = this.getTheDiscordReturnUrl();
        final Object other$theDiscordReturnUrl = other.getTheDiscordReturnUrl();
        if (this$theDiscordReturnUrl == null ? other$theDiscordReturnUrl != null : !this$theDiscordReturnUrl.equals(other$theDiscordReturnUrl))
            return false;
        return true;
    }

    /**
     * Folds each field's hash into the total as result = result * 59 + h, with 43 standing in for
     * null. With one field, a null token gives 1 * 59 + 43 = 102. The same getter side effects as
     * equals apply here.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $fcmToken = this.getFcmToken();
        result = result * PRIME + ($fcmToken == null ? 43 : $fcmToken.hashCode());
        final Object $firebaseRemoteConfig = this.getFirebaseRemoteConfig();
        result = result * PRIME + ($firebaseRemoteConfig == null ? 43 : $firebaseRemoteConfig.hashCode());
        final Object $theNfcTaggingConfigData = this.getTheNfcTaggingConfigData();
        result = result * PRIME + ($theNfcTaggingConfigData == null ? 43 : $theNfcTaggingConfigData.hashCode());
        final Object $theConfigurationData = this.getTheConfigurationData();
        result = result * PRIME + ($theConfigurationData == null ? 43 : $theConfigurationData.hashCode());
        final Object $theExternBrowserUrlData = this.getTheExternBrowserUrlData();
        result = result * PRIME + ($theExternBrowserUrlData == null ? 43 : $theExternBrowserUrlData.hashCode());
        final Object $theKakaoKlipResult = this.getTheKakaoKlipResult();
        result = result * PRIME + ($theKakaoKlipResult == null ? 43 : $theKakaoKlipResult.hashCode());
        final Object $theVideoId = this.getTheVideoId();
        result = result * PRIME + ($theVideoId == null ? 43 : $theVideoId.hashCode());
        final Object $theVideoTitle = this.getTheVideoTitle();
        result = result * PRIME + ($theVideoTitle == null ? 43 : $theVideoTitle.hashCode());
        final Object $theVideoDescription = this.getTheVideoDescription();
        result = result * PRIME + ($theVideoDescription == null ? 43 : $theVideoDescription.hashCode());
        final Object $theVideoLiveChatId = this.getTheVideoLiveChatId();
        result = result * PRIME + ($theVideoLiveChatId == null ? 43 : $theVideoLiveChatId.hashCode());
        final Object $theDiscordReturnUrl = this.getTheDiscordReturnUrl();
        result = result * PRIME + ($theDiscordReturnUrl == null ? 43 : $theDiscordReturnUrl.hashCode());
        return result;
    }

    public void setFirebaseRemoteConfig(FirebaseRemoteConfig firebaseRemoteConfig) {
        this.firebaseRemoteConfig = firebaseRemoteConfig;
    }

    public void setTheDiscordReturnUrl(String theDiscordReturnUrl) {
        this.theDiscordReturnUrl = theDiscordReturnUrl;
    }

    /**
     * Builds the text from the getters, so logging an instance may load stored token and video
     * values into memory.
     */
    public String toString() {
        return "DataManager(fcmToken=" + this.getFcmToken() + ", firebaseRemoteConfig=" + this.getFirebaseRemoteConfig() + ", theNfcTaggingConfigData=" + this.getTheNfcTaggingConfigData() + ", theConfigurationData=" + this.getTheConfigurationData() + ", theExternBrowserUrlData=" + this.getTheExternBrowserUrlData() + ", theKakaoKlipResult=" + this.getTheKakaoKlipResult() + ", theVideoId=" + this.getTheVideoId() + ", theVideoTitle=" + this.getTheVideoTitle() + ", theVideoDescription=" + this.getTheVideoDescription() + ", theVideoLiveChatId=" + this.getTheVideoLiveChatId() + ", theDiscordReturnUrl=" + this.getTheDiscordReturnUrl() + ")";
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return this.firebaseRemoteConfig;
    }

    public String getTheDiscordReturnUrl() {
        return this.theDiscordReturnUrl;
    }

    /**
     * Lazy fallback: a null or empty field is replaced by the stored token. Once a non-empty value
     * is cached, preferences are no longer read.
     */
    public String getFcmToken() {

        if (UtilsString.isEmpty(fcmToken)) {
            fcmToken = PreferenceManager.getInstance(App.getsThis()).getFcmToken();
        }
        return this.fcmToken;
    }

    /**
     * Only a non-empty token is persisted. Setting null or empty clears memory alone, so the next
     * getFcmToken brings back the previously stored token.
     */
    public void setFcmToken(String fcmToken) {
        if (UtilsString.isNotEmpty(fcmToken)) {
            PreferenceManager.getInstance(App.getsThis()).setFcmToken(fcmToken);
        }
        this.fcmToken = fcmToken;
    }

    public NfcTaggingConfigData getTheNfcTaggingConfigData() {
        return theNfcTaggingConfigData;
    }

    public void setTheNfcTaggingConfigData(NfcTaggingConfigData theNfcTaggingConfigData) {
        this.theNfcTaggingConfigData = theNfcTaggingConfigData;
    }

    public ConfigurationData getTheConfigurationData() {
        return theConfigurationData;
    }

    public void setTheConfigurationData(ConfigurationData theConfigurationData) {
        this.theConfigurationData = theConfigurationData;
    }

    /**
     * Persists the splash lifetime in seconds under a fixed preference key. Nothing is kept in
     * memory.
     */
    public void setSplashExpireSec(int second) {
        PreferenceManager.getInstance(App.getsThis()).setSharedValueByInt("splash_expire_sec", second);
    }

    public int getSplashExpireSec() {
        // Falls back to 2 when no value has been stored yet.
        return (int) PreferenceManager.getInstance(App.getsThis()).getSharedValueByInt("splash_expire_sec", 2);
    }

    /**
     * The request key is kept only in preferences. getRequestKey returns null until one has been
     * set.
     */
    public void setRequestKey(String requestKey) {
        PreferenceManager.getInstance(App.getsThis()).setSharedValueByString("kakaoklip-request-key", requestKey);
    }

    public String getRequestKey() {
        return PreferenceManager.getInstance(App.getsThis()).getSharedValueByString("kakaoklip-request-key", null);
    }

    /**
     * Stores the wallet address only in preferences, like the request key. Its getter also
     * defaults to null.
     */
    public void setKlaytnAddress(String address) {
        PreferenceManager.getInstance(App.getsThis()).setSharedValueByString("kakaoklip-klaytn-address", address);
    }

    public String getKlaytnAddress() {
        return PreferenceManager.getInstance(App.getsThis()).getSharedValueByString("kakaoklip-klaytn-address", null);
    }

    /**
     * Held in memory only, so it is lost when the process ends.
     */
    public AbstractAppToAppDataBuilder.Result getTheKakaoKlipResult() {
        return theKakaoKlipResult;
    }

    public void setTheKakaoKlipResult(AbstractAppToAppDataBuilder.Result theKakaoKlipResult) {
        this.theKakaoKlipResult = theKakaoKlipResult;
    }

    public ExternBrowserUrlData getTheExternBrowserUrlData() {
        return theExternBrowserUrlData;
    }

    public void setTheExternBrowserUrlData(ExternBrowserUrlData theExternBrowserUrlData) {
        this.theExternBrowserUrlData = theExternBrowserUrlData;
    }

    /**
     * When the field is null or empty, reloads it from preferences with "" as the default. After
     * that call the field is "" rather than null, even if nothing was ever stored.
     */
    public String getTheVideoId() {
        if (UtilsString.isEmpty(theVideoId)) {
            theVideoId = PreferenceManager.getInstance(App.getsThis()).getSharedValueByString("theVideoId", "");
        }
        return theVideoId;
    }

    /**
     * Updates memory and preferences together, so the value survives a restart and getTheVideoId
     * sees it either way.
     */
    public void setTheVideoId(String theVideoId) {
        this.theVideoId = theVideoId;
        PreferenceManager.getInstance(App.getsThis()).setSharedValueByString("theVideoId", theVideoId);
    }

    /**
     * Same reload-on-empty pattern as the video id, using its own preference key.
     */
    public String getTheVideoTitle() {
        if (UtilsString.isEmpty(theVideoTitle)) {
            theVideoTitle = PreferenceManager.getInstance(App.getsThis()).getSharedValueByString("theVideoTitle", "");
        }
        return theVideoTitle;
    }

    public void setTheVideoTitle(String theVideoTitle) {
        this.theVideoTitle = theVideoTitle;
        PreferenceManager.getInstance(App.getsThis()).setSharedValueByString("theVideoTitle", theVideoTitle);
    }

    /**
     * Same reload-on-empty pattern, defaulting to "".
     */
    public String getTheVideoDescription() {
        if (UtilsString.isEmpty(theVideoDescription)) {
            theVideoDescription = PreferenceManager.getInstance(App.getsThis()).getSharedValueByString("theVideoDescription", "");
        }
        return theVideoDescription;
    }

    public void setTheVideoDescription(String theVideoDescription) {
        this.theVideoDescription = theVideoDescription;
        PreferenceManager.getInstance(App.getsThis()).setSharedValueByString("theVideoDescription", theVideoDescription);
    }

    /**
     * Same reload-on-empty pattern. Callers get "" rather than null when nothing is stored.
     */
    public String getTheVideoLiveChatId() {
        if (UtilsString.isEmpty(theVideoLiveChatId)) {
            theVideoLiveChatId = PreferenceManager.getInstance(App.getsThis()).getSharedValueByString("theVideoLiveChatId", "");
        }
        return theVideoLiveChatId;
    }

    public void setTheVideoLiveChatId(String theVideoLiveChatId) {
        this.theVideoLiveChatId = theVideoLiveChatId;
        PreferenceManager.getInstance(App.getsThis()).setSharedValueByString("theVideoLiveChatId", theVideoLiveChatId);
    }


    /**
     * Single-method callback used by every asynchronous method here. It may be invoked from
     * whatever thread the underlying task or HTTP layer completes on.
     */
    public interface CompletionListener<T> {
        void onResult(T result);
    }

    /**
     * The first call creates the instance, attaches the Remote Config singleton and applies
     * default settings. Later calls return the same object.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
            instance.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // A builder with nothing set yields the library's default fetch settings.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

            // initialized RemoteConfig
            instance.firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        }
        return instance;
    }

    /**
     * Asks Firebase for the current instance token. On failure the listener, if given, receives
     * null. On success the token is cached and persisted through setFcmToken before the listener
     * is told.
     */
    public void reloadFcmToken(final CompletionListener<String> listener) {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            LOG.warning("getInstanceId failed");
                            if (listener != null) {
                                listener.onResult(null);
                            }
                            return;
                        }

                        // Get new Instance ID token
                        String fcmToken = task.getResult().getToken();
                        LOG.debug("  ++ fcmToken : %s", fcmToken);

                        // Runs before the listener so that any getFcmToken call made from the
                        // callback already sees the new token.
                        DataManager.this.setFcmToken(fcmToken);


                        listener.onResult(fcmToken);

                    }
                });


    }

    /**
     * fetch(0) asks for a fresh fetch with a zero-second cache age. On success, activate makes the
     * fetched values readable through getString, and the listener is called once that is done.
     * The listener receives only the success flag.
     */
    public void fetchRemoteConfig(final CompletionListener<Boolean> listener) {
        firebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Activation runs only after a successful fetch. The listener then gets
                        // true whatever the activation task reports.
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(Task<Boolean> activated) {
                                    if (listener != null) {
                                        listener.onResult(true);
                                    }
                                }
                            });
                            // Returning here keeps the failure branch below from also calling the
                            // listener.
                            return;
                        }
                        // Reached only when the fetch failed, so the listener receives false.
                        if (listener != null) {
                            listener.onResult(task.isSuccessful());
                        }
                    }
                });


    }

    /**
     * Refreshes Remote Config, then hands the value for key to the listener. With a null config
     * handle or an empty key, it returns at once without calling the listener.
     */
    public void getRemoteConfig(final String key, final CompletionListener<String> listener) {
        if (firebaseRemoteConfig == null) {
            return;
        }
        if (UtilsString.isEmpty(key)) {
            return;
        }
        fetchRemoteConfig(new CompletionListener<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (listener == null) {
                    return;
                }

                // Both branches read getString. When the fetch failed, the value comes from
                // whatever was activated or set as a default earlier, instead of being withheld.
                if (result) {
                    listener.onResult(firebaseRemoteConfig.getString(key));
                } else {
                    if (firebaseRemoteConfig != null) {
                        listener.onResult(firebaseRemoteConfig.getString(key));
                    }
                }
            }
        });
    }


    /**
     * Returns true only when url exactly equals one of the configured strings; no prefix or host
     * matching is done. A null or empty url, or a missing or empty list, gives false.
     */
    public boolean isExterBrowserUrl(String url) {
        if (UtilsString.isNotEmpty(url)) {
            if (theExternBrowserUrlData != null && theExternBrowserUrlData.getUrls() != null && theExternBrowserUrlData.getUrls().size() > 0) {
                for (String _url : theExternBrowserUrlData.getUrls()) {
                    if (url.equals(_url)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fetches the current live stream's details, stores id, title, description and chat id through
     * the persisting setters, then reports whether a video id is known.
     */
    public void requestGetLiveStreamVideo(final CompletionListener<Boolean> listener) {

        // setup request parameters
        HashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-NFT-DEV-EMAIL", "dev.user@mail.example");

        // run request
        HttpSessionManager.getInstance().getRequest(
                API_SERVER_URL + "/mcp-api/v1/youtube/live_stream",
                headers,
                30,
                0,
                0,
                new HttpSessionManager.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(int httpCode, Map<String, List<String>> responseHeaders, byte[] body) {
                        try {
                            if (httpCode == 200) {
                                if (body != null && body.length >= 1) {
                                    // Gson parses the body into nested maps. A response without
                                    // data or liveInfo makes the next lines throw, and the catch
                                    // below logs it.
                                    Map<String, Map<String, Object>> out = UtilsGson.newGson().fromJson(new String(body), LinkedHashMap.class);

                                    Map<String, String> outData = (Map) out.get("data").get("liveInfo");

                                    // Writes through the singleton, which is this same object when
                                    // it came from getInstance. Each setter also writes the value
                                    // to preferences.
                                    DataManager.getInstance().setTheVideoId(outData.get("id"));
                                    DataManager.getInstance().setTheVideoTitle(outData.get("title"));
                                    DataManager.getInstance().setTheVideoDescription(outData.get("description"));
                                    DataManager.getInstance().setTheVideoLiveChatId(outData.get("liveChatId"));
                                }
                            }

                        } catch (Exception e) {
                            LOG.error(e);
                        } finally {
                            // Runs on every outcome, including non-200 and parse errors. It reads
                            // the field directly, not the getter, so an id left over from an
                            // earlier success still yields true, while one held only in
                            // preferences does not.
                            listener.onResult(UtilsString.isNotEmpty(theVideoId));
                        }
                    }
                }
        );
    }

    /**
     * Posts message as the JSON body {"message": ...}. The listener gets true only for HTTP 200.
     */
    public void requestSendLiveStreamChatMessage(String message, final CompletionListener<Boolean> listener) {

        // setup request parameters
        HashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-NFT-DEV-EMAIL", "dev.user@mail.example");

        Map<String, String> body = new LinkedHashMap<>();
        body.put("message", message);


        // run request
        HttpSessionManager.getInstance().postRequest(
                API_SERVER_URL + "/mcp-api/v1/youtube/live_chat",
                headers,
                UtilsGson.newGson().toJson(body),
                30,
                0,
                0,
                new HttpSessionManager.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(int httpCode, Map<String, List<String>> responseHeaders, byte[] body) {
                        if (httpCode != 200) {
                            // The failure toast is shown before the listener is called with false.
                            Toast.makeText(App.getsThis(), "메시지 전송에 실패 했습니다.", Toast.LENGTH_SHORT).show();
                            listener.onResult(false);
                        } else {
                            listener.onResult(true);
                        }
                    }
                }
        );
    }

    /**
     * Downloads the live chat list and joins each entry's snippet.displayMessage into one string.
     */
    public void requestGetLiveStreamChatMessages(final CompletionListener<String> listener) {

        // setup request parameters
        HashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-NFT-DEV-EMAIL", "dev.user@mail.example");


        // run request
        HttpSessionManager.getInstance().getRequest(
                API_SERVER_URL + "/mcp-api/v1/youtube/live_chats",
                headers,
                30,
                0,
                0,
                new HttpSessionManager.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(int httpCode, Map<String, List<String>> responseHeaders, byte[] body) {
                        // The listener is called only for a 200 response with a non-empty body.
                        // Other responses leave it uncalled.
                        if (httpCode == 200) {
                            if (body != null && body.length >= 1) {
                                Map<String, Map<String, List<Map<String, Map<String, String>>>>> out = UtilsGson.newGson().fromJson(new String(body), LinkedHashMap.class);
                                List<Map<String, Map<String, String>>> dataLiveChats = out.get("data").get("liveChats");

                                StringBuilder sb = new StringBuilder();
                                // Each message is followed by a newline. Chats "hi" and "yo" give
                                // "hi\nyo\n", and an empty list gives "".
                                for (Map<String, Map<String, String>> dataLiveChat : dataLiveChats) {

                                    Map<String, String> dataLiveChatSnippet = dataLiveChat.get("snippet");
                                    sb.append(dataLiveChatSnippet.get("displayMessage"));
                                    sb.append("\n");
                                }

                                listener.onResult(sb.toString());

                            }
                        }
                    }
                }
        );
    }

    /**
     * Checks the device's login state, sending only the given User-Agent header. The parsed result
     * goes to the listener, and any failure yields null.
     */
    public void requestCheckLogin(String userAgent, final CompletionListener<CheckLoginResult> listener) {

        // setup request parameters
        HashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("User-Agent", userAgent);

        // run request
        HttpSessionManager.getInstance().getRequest(
                API_SERVER_URL + "/mcp-api/v1/check_login_device",
                headers,
                30,
                0,
                0,
                new HttpSessionManager.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(int httpCode, Map<String, List<String>> responseHeaders, byte[] body) {
                        try {

                            // Bad status and an empty body are turned into exceptions, so one
                            // catch handles them and parse errors alike.
                            if (httpCode != 200) {
                                throw new Exception("There are INVALID status : " + httpCode);
                            }
                            if (body == null || body.length < 1) {
                                throw new Exception("There are EMPTY data");
                            }

                            // Maps the JSON body straight onto CheckLoginResult, so field names
                            // must match that class.
                            CheckLoginResult out = UtilsGson.newGson().fromJson(new String(body), CheckLoginResult.class);
                            listener.onResult(out);

                        } catch (Exception e) {
                            LOG.error(e);
                            listener.onResult(null);
                        }
                    }
                }
        );
    }

    /**
     * Reports that a push, identified by pushSeq, was viewed. A non-200 response is re-sent, up to
     * three attempts in all; the listener receives whether the server accepted the report.
     */
    public void requestViewPush(String userAgent, String pushSeq, final CompletionListener<Boolean> listener) {

        // setup request parameters
        HashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("User-Agent", userAgent);
        headers.put("Content-Type", "application/json");

        // The push id is sent as the JSON body {"push_seq": ...}.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("push_seq", pushSeq);

        // run request
        HttpSessionManager.getInstance().postRequest(
                API_SERVER_URL + "/mcp-api/v1/view_push",
                headers,
                UtilsGson.newGson().toJson(body),
                30,
                3,
                0,
                new HttpSessionManager.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(int httpCode, Map<String, List<String>> responseHeaders, byte[] body) {
                        // Unlike the other request methods, this one accepts a null listener.
                        if (listener != null) {
                            listener.onResult(httpCode == 200);
                        }
                    }
                }
        );
    }


}
