/*
 * Drives an app-to-app wallet flow over HTTP. A prepare call posts a JSON request for auth, a coin
 * send, a token send or a card send, and the reply carries a request key. request() opens the
 * target app with that key through an intent URI, and result() later asks the API for the outcome
 * with the same key. Each network method sends a JSON Content-Type header and parses a 200 reply
 * into a Result. On any other status, an empty body or a parse error it passes null to the
 * caller's listener. Registered observers run only when notifyObserver is called.
 */
package com.galbedor.shoes.tools.kakaoklip;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.galbedor.shoes.tools.datamgr.DataManager;
import com.galbedor.shoes.tools.kakaoklip.model.AbstractAppToAppDataBuilder;
import com.galbedor.shoes.tools.kakaoklip.model.AppToAppAuthDataBuilder;
import com.galbedor.shoes.tools.kakaoklip.model.AppToAppSendCardDataBuilder;
import com.galbedor.shoes.tools.kakaoklip.model.AppToAppSendKlayDataBuilder;
import com.galbedor.shoes.tools.kakaoklip.model.AppToAppSendTokenDataBuilder;
import com.galbedor.shoes.tools.network.HttpSessionManager;
import com.galbedor.shoes.tools.trace.LOG;
import com.galbedor.shoes.tools.utils.UtilsString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public class KakaoKlipKit {
    // Callback run by notifyObserver for each observer on this instance.
    public interface KakaoKlipObserver {
        void onFetched();
    }

    // The app-to-app API's address; a run on a machine without it points this at a stand-in.
    public static String API_URL = "https://a2a-api.klipwallet.com/v2/a2a";

    // Shared object, created on the first getInstance call and reused afterwards.
    private static KakaoKlipKit instance = null;

    // Observers belong to one instance, so those added to a newInstance object are not notified
    // through the shared one.
    private List<KakaoKlipObserver> theObservers = new ArrayList<>();

    public static KakaoKlipKit getInstance() {
        if(instance == null) instance = new KakaoKlipKit();
        return instance;
    }

    // Gives a separate object with its own empty observer list, independent of getInstance's.
    public static KakaoKlipKit newInstance() {
        return new KakaoKlipKit();
    }
    
    // Removing first keeps each observer in the list at most once, and a re-added one moves to the
    // end of the notify order; removal matches by equals.
    public void addObserver(KakaoKlipObserver observer) {
        theObservers.remove(observer);
        theObservers.add(observer);
    }

    public void removeObserver(KakaoKlipObserver observer) {
        theObservers.remove(observer);
    }

    public void notifyObserver() {
        // Runs in registration order. Observers must not add or remove observers from inside
        // onFetched, because the ArrayList iterator would then throw
        // ConcurrentModificationException.
        for(KakaoKlipObserver observer:theObservers){
            observer.onFetched();
        }
    }
    
    // Posts an auth request to /prepare with a fixed app name and callback links. A non-null
    // Result carries the request key to pass to request(); null means the prepare step failed.
    public void prepareAuth(final DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result> listener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // The callback links use the app's own scheme, with separate success and fail paths that
        // end in the flow name, here auth.
        String bApp = "GALBEDOR";
        String successUrl = "galbedor://kakaoklip/success/auth/";
        String failUrl = "galbedor://kakaoklip/fail/auth/";
        
        AppToAppAuthDataBuilder.Request request = AppToAppAuthDataBuilder.buildRequest(bApp, successUrl, failUrl);

        String url = API_URL + "/prepare";
        HttpSessionManager.getInstance().postRequest(url, headers, request.toJson(), 30, 0, 0,
                new HttpSessionManager.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] response) {
                        AbstractAppToAppDataBuilder.Result result = null;
                        // Only a 200 reply with a body is parsed. A parse exception is logged and
                        // leaves result null, and the listener is called in every branch.
                        if(statusCode == 200 && response != null) {
                            try {
                                result = AbstractAppToAppDataBuilder.buildResult(response);
                            } catch(Exception e) {
                                LOG.error(e);
                            }
                        }

                        listener.onResult(result);
                    }
                });
    }
    
    // Same flow as prepareAuth. The request also carries from, to and amount as given, without
    // checks here, and the callback paths end in send-klay.
    public void prepareSendKlay(String from, String to, String amount, final DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result> listener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        String bApp = "GALBEDOR";
        String successUrl = "galbedor://kakaoklip/success/send-klay/";
        String failUrl = "galbedor://kakaoklip/fail/send-klay/";
        
        AppToAppSendKlayDataBuilder.Request request = AppToAppSendKlayDataBuilder.buildRequest(bApp, successUrl, failUrl, from, to, amount);

        String url = API_URL + "/prepare";
        HttpSessionManager.getInstance().postRequest(url, headers, request.toJson(), 30, 0, 0,
                new HttpSessionManager.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] response) {
                        AbstractAppToAppDataBuilder.Result result = null;
                        if(statusCode == 200 && response != null) {
                            try {
                                result = AbstractAppToAppDataBuilder.buildResult(response);
                            } catch(Exception e) {
                                LOG.error(e);
                            }
                        }

                        listener.onResult(result);
                    }
                });
    }

    // Like prepareSendKlay with a contract added. The method takes contract first, but
    // buildRequest takes it last, after amount.
    public void prepareSendToken(String contract, String from, String to, String amount, final DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result> listener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        String bApp = "GALBEDOR";
        String successUrl = "galbedor://kakaoklip/success/send-token/";
        String failUrl = "galbedor://kakaoklip/fail/send-token/";
        
        AppToAppSendTokenDataBuilder.Request request = AppToAppSendTokenDataBuilder.buildRequest(bApp, successUrl, failUrl, from, to, amount, contract);

        String url = API_URL + "/prepare";
        HttpSessionManager.getInstance().postRequest(url, headers, request.toJson(), 30, 0, 0,
                new HttpSessionManager.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] response) {
                        AbstractAppToAppDataBuilder.Result result = null;
                        if(statusCode == 200 && response != null) {
                            try {
                                result = AbstractAppToAppDataBuilder.buildResult(response);
                            } catch(Exception e) {
                                LOG.error(e);
                            }
                        }

                        listener.onResult(result);
                    }
                });
    }

    // Card transfer: cardId takes the place of an amount. As with tokens, contract moves to
    // buildRequest's last argument, and the callback paths end in send-card.
    public void prepareSendCard(String contract, String from, String to, String cardId, final DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result> listener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        String bApp = "GALBEDOR";
        String successUrl = "galbedor://kakaoklip/success/send-card/";
        String failUrl = "galbedor://kakaoklip/fail/send-card/";
        
        AppToAppSendCardDataBuilder.Request request = AppToAppSendCardDataBuilder.buildRequest(bApp, successUrl, failUrl, from, to, cardId, contract);

        String url = API_URL + "/prepare";
        HttpSessionManager.getInstance().postRequest(url, headers, request.toJson(), 30, 0, 0,
                new HttpSessionManager.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] response) {
                        AbstractAppToAppDataBuilder.Result result = null;
                        if(statusCode == 200 && response != null) {
                            try {
                                result = AbstractAppToAppDataBuilder.buildResult(response);
                            } catch(Exception e) {
                                LOG.error(e);
                            }
                        }

                        listener.onResult(result);
                    }
                });
    }

    // Returns false without launching when the key is empty (after a short toast), when the target
    // package has no launch intent, or when parsing or starting throws. It returns true only after
    // startActivity returns.
    public boolean request(Context context, String requestKey) {
        if(UtilsString.isEmpty(requestKey)){
            Toast.makeText(context, "1.1. prepare auth 결과 에러 입니다. prepare auth 를 실행 후 다시 시도 해 주세요.", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // %s takes the request key, e.g. key abc gives request_key=abc. The #Intent fragment's
        // scheme and package fields let parseUri build an intent aimed at that package.
        String format = "intent://klipwallet/open?url=https://klipwallet.com/?target=/a2a?request_key=%s#Intent;scheme=kakaotalk;package=com.kakao.talk;end";
        String urlMarket = String.format(Locale.ENGLISH, format, requestKey);
        try {
            Intent intent = Intent.parseUri(urlMarket, Intent.URI_INTENT_SCHEME);
            PackageManager manager = context.getPackageManager();
            // The launch intent is used only as a presence check; null means the package is absent
            // or has no launcher activity.
            Intent i = manager.getLaunchIntentForPackage("com.kakao.talk");
            if (i == null) {
                return false;
            }
            context.startActivity(intent);


            return true;
        } catch (Exception e) {
            // Exceptions from parseUri on a malformed URI or from startActivity end here and lead
            // to false.
            LOG.error(e);
        }
        
        return false;
    }
    
    // Asks /result for the outcome of a prepared request, with the key appended directly to the
    // query. The Result's status and result map (klaytn_address, tx_hash) describe the outcome;
    // null means the call or parse failed.
    public void result(String requestKey, final DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result> listener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        String url = API_URL + "/result?request_key=" + requestKey;
        HttpSessionManager.getInstance().getRequest(url, headers, 30, 0, 0, new HttpSessionManager.OnHttpResponse() {
            @Override
            public void onHttpResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] response) {
                AbstractAppToAppDataBuilder.Result result = null;
                if(statusCode == 200 && response != null) {
                    try {
                        result = AbstractAppToAppDataBuilder.buildResult(response);
                    } catch(Exception e) {
                        LOG.error(e);
                    }
                }

                listener.onResult(result);
            }
        });
    }
}
