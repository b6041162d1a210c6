// Backend stand-in (test scope): the PushRoutes endpoints of the backend stand-in BackendStub.
package com.lormevio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.lormevio.stub.BackendStub.str;

/**
 * Backend stand-in: the push channel. A websocket server (okhttp3's MockWebServer) on a loopback
 * port of its own, whose address becomes the app config's config.websocket and the upgrade
 * info's chaturl. A client binds with {"accessToken":...}; its user's unread message count is
 * sent on binding and whenever it changes, as {"unreadCnt":n}. A socket bound without a known
 * token gets nothing.
 */
final class PushRoutes {
    /** Kept so its quieter level stays set: the server logs each connection otherwise. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private PushRoutes() {
    }

    static void register(final BackendStub s) {
        // bound socket -> {token, last count sent}
        final Map<WebSocket, Object[]> bound = new ConcurrentHashMap<>();
        SERVER_LOG.setLevel(Level.WARNING);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        String token = str(JsonParser.parseString(text).getAsJsonObject(), "accessToken");
                        BackendStub.log("[push] bind " + token);
                        bound.put(ws, new Object[]{token, -1});
                        push(s, ws, bound.get(ws));
                    }

                    @Override
                    public void onClosing(WebSocket ws, int code, String reason) {
                        bound.remove(ws);
                        ws.close(1000, null);
                    }

                    @Override
                    public void onFailure(WebSocket ws, Throwable t, okhttp3.Response response) {
                        bound.remove(ws);
                    }
                });
            }
        });
        try {
            server.start(InetAddress.getLoopbackAddress(), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.data.getAsJsonObject("appConfig").getAsJsonObject("config")
                .addProperty("websocket", "ws://127.0.0.1:" + server.getPort() + "/push");
        s.data.getAsJsonObject("homeUpgrade").addProperty("chaturl", "ws://127.0.0.1:" + server.getPort() + "/push");
        ScheduledExecutorService watch = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "push-watch");
            t.setDaemon(true);
            return t;
        });
        watch.scheduleWithFixedDelay(() -> {
            for (Map.Entry<WebSocket, Object[]> e : bound.entrySet()) {
                push(s, e.getKey(), e.getValue());
            }
        }, 300, 300, TimeUnit.MILLISECONDS);
        s.onStop(server::shutdown);
        s.onStop(watch::shutdownNow);
    }

    /** Sends the bound user's unread count when it differs from the last one sent. */
    private static void push(BackendStub s, WebSocket ws, Object[] bind) {
        int count;
        synchronized (s) {
            JsonObject user = s.userOf((String) bind[0]);
            if (user == null) {
                return;
            }
            count = 0;
            for (JsonElement e : s.data.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "mobile").equals(str(user, "mobile")) && !m.get("read").getAsBoolean()) {
                    count++;
                }
            }
        }
        if (count != (int) bind[1]) {
            bind[1] = count;
            BackendStub.log("[push] unreadCnt " + count + " to " + bind[0]);
            ws.send("{\"unreadCnt\":" + count + "}");
        }
    }
}
