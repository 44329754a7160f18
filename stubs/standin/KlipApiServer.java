// Stand-in for the Klip wallet's app-to-app API (a wallet sign-in service, not rebuilt): prepare
// keeps the request and gives its key; result tells the request's state, which becomes completed
// only when the run approves it in the user's place.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class KlipApiServer extends StandInServer {
    private static final long EXPIRES_IN_SECONDS = 600;

    private final Map<String, JsonObject> requests = new HashMap<>();
    private final Map<String, Map<String, Object>> states = new HashMap<>();

    public KlipApiServer() throws IOException {
        super();
    }

    /**
     * The user approves the request in the wallet: an auth gets the wallet's address, a transfer
     * the hash of its transaction.
     */
    public synchronized void approve(String requestKey, String klaytnAddress) throws Exception {
        Map<String, Object> state = states.get(requestKey);
        JsonObject request = requests.get(requestKey);
        Map<String, String> result = new LinkedHashMap<>();
        if ("auth".equals(request.get("type").getAsString())) {
            result.put("klaytn_address", klaytnAddress);
        } else {
            // The hash is a SHA-256 of the request key and the request text, so it names no
            // transaction on any chain, unlike the hash the real service returns.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((requestKey + request).getBytes(StandardCharsets.UTF_8));
            StringBuilder txHash = new StringBuilder("0x");
            for (byte b : hash) {
                txHash.append(String.format("%02x", b & 0xff));
            }
            result.put("tx_hash", txHash.toString());
            result.put("status", "success");
        }
        state.put("status", "completed");
        state.put("result", result);
    }

    /** The request last prepared, as the app sent it. */
    public synchronized JsonObject getLastPrepared() {
        JsonObject last = null;
        for (String request : getRequests()) {
            if (request.startsWith("POST /v2/a2a/prepare ")) {
                last = JsonParser.parseString(request.substring("POST /v2/a2a/prepare ".length())).getAsJsonObject();
            }
        }
        return last;
    }

    public synchronized void reset() {
        requests.clear();
        states.clear();
        clearRequests();
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && "/v2/a2a/prepare".equals(path)) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            if (!request.has("type") || !request.has("bapp")) {
                answer(exchange, 400, null);
                return;
            }
            String requestKey = UUID.randomUUID().toString();
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("request_key", requestKey);
            state.put("status", "prepared");
            state.put("expiration_time", System.currentTimeMillis() / 1000 + EXPIRES_IN_SECONDS);
            requests.put(requestKey, request);
            states.put(requestKey, state);
            answer(exchange, 200, state);
        } else if ("GET".equals(exchange.getRequestMethod()) && "/v2/a2a/result".equals(path)) {
            String query = exchange.getRequestURI().getQuery();
            Map<String, Object> state = query == null ? null : states.get(query.replace("request_key=", ""));
            if (state == null) {
                answer(exchange, 404, null);
            } else {
                answer(exchange, 200, state);
            }
        } else {
            answer(exchange, 404, null);
        }
    }
}
