package com.galbedor.shoes.tools.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbedor.shoes.AppTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HttpSessionManagerTest extends AppTestBase {
    private HttpServer server;
    private String url;
    private final List<String> hits = new ArrayList<>();
    private int status;
    private byte[] body;

    /** Answers "METHOD header body", or 500 under /fail. */
    @Before
    public void startEchoServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            synchronized (hits) {
                hits.add(request);
            }
            byte[] answer = request.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/fail") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    private void await() throws Exception {
        status = 0;
        idleUntil(() -> status != 0);
    }

    private final HttpSessionManager.OnHttpResponse listener = (s, headers, data) -> {
        status = s;
        body = data;
    };

    @Test
    public void httpSession_getPostPutDeleteReachTheServer() throws Exception {
        HashMap<String, String> header = new HashMap<>();
        header.put("X-Test", "h");
        HttpSessionManager manager = HttpSessionManager.getInstance();

        manager.getRequest(url + "/a", header, 5, 0, 0, listener);
        await();
        assertEquals(200, status);
        assertEquals("GET h ", new String(body));

        manager.postRequest(url + "/a", header, "{\"k\":1}", 5, 0, 0, listener);
        await();
        assertEquals("POST h {\"k\":1}", new String(body));

        manager.putRequest(url + "/a", header, "v", 5, 0, 0, listener);
        await();
        assertEquals("PUT h v", new String(body));

        manager.deleteRequest(url + "/a", null, 5, 0, 0, listener);
        await();
        assertEquals("DELETE null ", new String(body));
    }

    @Test
    public void httpSession_non200IsRetriedUpToTheCountAndReported() throws Exception {
        HttpSessionManager.getInstance().getRequest(url + "/fail", null, 5, 3, 0, listener);
        await();

        assertEquals(500, status);
        assertEquals("GET null ", new String(body));
        assertEquals(3, hits.size());
    }

    @Test
    public void httpSession_unreachableServerReportsNoStatus() throws Exception {
        server.stop(0);
        HttpSessionManager.getInstance().getRequest(url + "/a", null, 5, 3, 0, listener);
        await();

        assertEquals(-1, status);
        assertNull(body);
    }

    @Test
    public void httpSession_multipartUploadSendsFieldsAndFiles() throws Exception {
        List<MultipartItem> items = Arrays.asList(new MultipartItem("photo", "shoe.jpg", new byte[]{1, 2, 3}));

        HashMap<String, String> header = new HashMap<>();
        header.put("X-Test", "token");
        HttpSessionManager.getInstance().multipartRequest(url + "/upload", header, "size=270&color=a=b", items, 5, 0, 0, listener);
        await();

        String sent = new String(body, StandardCharsets.ISO_8859_1);
        assertEquals(200, status);
        assertTrue(sent, sent.startsWith("POST token --*****"));
        assertTrue(sent, sent.contains("name=\"size\"\r\nContent-Type: text/plain\r\n\r\n270\r\n"));
        assertTrue(sent, sent.contains("name=\"color\"\r\nContent-Type: text/plain\r\n\r\na=b\r\n"));
        assertTrue(sent, sent.contains("name=\"photo\";filename=\"shoe.jpg\"\r\nContent-Type: image/jpeg\r\nContent-Transfer-Encoding: binary\r\n\r\n\u0001\u0002\u0003\r\n"));
        assertTrue(sent, sent.trim().endsWith("*****--"));
    }

    @Test
    public void httpSession_singleFileUpload() throws Exception {
        HttpSession session = new HttpSession(5, 5);

        String sent = session.uploadFromNetwork(url + "/upload", "id=3", "file", "a.jpg", new byte[]{7});

        assertEquals(200, session.getHttpStatusCode());
        assertTrue(sent, sent.contains("name=\"file\";filename=\"a.jpg\""));
        assertTrue(sent, sent.contains("name=\"id\"\r\nContent-Type: text/plain\r\n\r\n3\r\n"));
    }
}
