// Stand-in for the shop's API server (/mcp-api/v1/..., /nfc/auth), which can't be reached from
// here. It keeps what the run gives it (the live video, known devices and NFC tags, an answer to
// give instead, as a failing server does) and what the app sends (chat messages, viewed pushes), and answers from that in
// the shapes the app parses.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopApiServer extends StandInServer {
    private Integer status = null;
    private String statusBody = null;
    private Map<String, String> liveVideo = null;
    private final List<String> chatMessages = new ArrayList<>();
    private final List<String> viewedPushes = new ArrayList<>();
    private final Map<String, Map<String, Object>> devices = new HashMap<>();
    private final Map<String, String> tags = new HashMap<>();

    public ShopApiServer() throws IOException {
        super();
    }

    /** Every request is answered with this status and body (null: none) until reset. */
    public synchronized void setStatus(int status, String body) {
        this.status = status;
        this.statusBody = body;
    }

    public synchronized void setLiveVideo(String id, String title, String description, String liveChatId) {
        liveVideo = new LinkedHashMap<>();
        liveVideo.put("id", id);
        liveVideo.put("title", title);
        liveVideo.put("description", description);
        liveVideo.put("liveChatId", liveChatId);
    }

    /** A device that check_login_device knows, by the device id in the app's User-Agent. */
    public synchronized void addDevice(String deviceId, String result, boolean selfAuth, boolean upbitAuth, String galleryCode) {
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("result", result);
        login.put("selfAuth", selfAuth);
        login.put("upbitAuth", upbitAuth);
        login.put("galleryCode", galleryCode);
        devices.put(deviceId, login);
    }

    /** A genuine tag: its serial number, the digest it carries and the path of its result page. */
    public synchronized void addTag(String serialNumber, String digest, String resultPath) {
        tags.put(serialNumber + "/" + digest, resultPath);
    }

    public synchronized List<String> getChatMessages() {
        return new ArrayList<>(chatMessages);
    }

    public synchronized List<String> getViewedPushes() {
        return new ArrayList<>(viewedPushes);
    }

    /** Forgets everything the runs gave it and answers 200 again. */
    public synchronized void reset() {
        status = null;
        statusBody = null;
        liveVideo = null;
        chatMessages.clear();
        viewedPushes.clear();
        devices.clear();
        tags.clear();
        clearRequests();
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String body) throws IOException {
        if (status != null) {
            byte[] bytes = statusBody == null ? new byte[0] : statusBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            return;
        }
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        switch (route) {
            case "GET /mcp-api/v1/youtube/live_stream":
                if (liveVideo == null) {
                    answer(exchange, 404, null);
                } else {
                    answer(exchange, 200, data("liveInfo", liveVideo));
                }
                break;
            case "POST /mcp-api/v1/youtube/live_chat":
                chatMessages.add(json(body).get("message").getAsString());
                answer(exchange, 200, data("result", "ok"));
                break;
            case "GET /mcp-api/v1/youtube/live_chats":
                List<Object> chats = new ArrayList<>();
                for (String message : chatMessages) {
                    chats.add(Map.of("snippet", Map.of("displayMessage", message)));
                }
                answer(exchange, 200, data("liveChats", chats));
                break;
            case "GET /mcp-api/v1/check_login_device":
                Map<String, Object> login = devices.get(deviceId(exchange.getRequestHeaders().getFirst("User-Agent")));
                if (login == null) {
                    answer(exchange, 401, null);
                } else {
                    answer(exchange, 200, Map.of("data", login));
                }
                break;
            case "POST /mcp-api/v1/view_push":
                viewedPushes.add(json(body).get("push_seq").getAsString());
                answer(exchange, 200, data("result", "ok"));
                break;
            case "POST /nfc/auth":
                JsonObject tag = json(body);
                String resultPath = tags.get(tag.get("serialNumber").getAsString() + "/" + tag.get("digest").getAsString());
                if (resultPath == null) {
                    answer(exchange, 401, null);
                } else {
                    answer(exchange, 200, Map.of("url", resultPath));
                }
                break;
            default:
                answer(exchange, 404, null);
        }
    }

    private static Map<String, Object> data(String key, Object value) {
        return Map.of("data", Map.of(key, value));
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    // The app's User-Agent: "<web view agent>;;;aos;<version>;<device id>;<push token>;"
    private static String deviceId(String userAgent) {
        if (userAgent == null || !userAgent.contains(";;;")) {
            return null;
        }
        String[] fields = userAgent.substring(userAgent.indexOf(";;;") + 3).split(";", -1);
        return fields.length > 2 ? fields[2] : null;
    }
}
