/*
 * Keeps at most one websocket open, to the URL stored in preferences. start and setChatUrl save a
 * URL and ask PushManager to start the service, and onStartCommand connects only when that URL
 * differs from the current one. The socket's callbacks arrive on OkHttp threads and are posted to
 * a main-thread Handler, so socket and connectedUrl are changed only on the main thread. Each
 * callback compares its own url with connectedUrl, so late events from a replaced connection
 * change nothing. The service registers on the app event bus in onCreate and unregisters in
 * onDestroy.
 */
package com.lormevio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.MessageEvent;
import com.lormevio.busevents.UnreadCountEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.push.PushManager;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketCall;
import com.squareup.okhttp.ws.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

/**
 * The program's own push channel: one websocket to the address the app config (or the upgrade
 * info's chat address) gives. After opening it binds the logged-in user, and binds again on
 * login/logout. Each message carries the user's unread count ({"unreadCnt":n}) and reaches the
 * app as UnreadCountEvent and MessageEvent (status 1 while anything is unread).
 */
public class CyPushService extends Service {
    /**
     * The address is kept in preferences so that a START_STICKY restart, which brings no data of
     * its own, still finds it.
     */
    private static final String URL_KEY = "PUSH_SOCKET_URL";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebSocket socket;
    /**
     * URL of the connection that is opening or open, or null when there is none; it is set before
     * the socket opens, so a second start with the same URL does not open a second socket.
     */
    private String connectedUrl;

    public static void start(Context context, String url) {
        // Saved first, because onStartCommand reads the address from preferences, not from the
        // intent; if push is disabled the address is only stored.
        PreferenceUtils.putString(URL_KEY, url);
        PushManager.getInstance(context).start();
    }

    /** A changed address reconnects; an empty or unchanged one leaves the channel as it is. */
    public static void setChatUrl(Context context, String url) {
        // The check is against the stored address, not the connected one, so the same address
        // after a drop does not start the service again from here.
        if (!StringUtils.isEmpty(url) && !url.equals(PreferenceUtils.getString(URL_KEY))) {
            start(context, url);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered so that the login and logout subscribers below get their events.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = PreferenceUtils.getString(URL_KEY);
        // An empty address, or the one already in use, leaves the socket as it is.
        if (!StringUtils.isEmpty(url) && !url.equals(connectedUrl)) {
            connect(url);
        }
        return START_STICKY;
    }

    private void connect(final String url) {
        // close clears connectedUrl, so it has to run before the new URL is recorded.
        close();
        connectedUrl = url;
        OkHttpClient client = new OkHttpClient();
        // A read timeout of 0 means no timeout, so a socket that sits idle between pushes is not
        // dropped.
        client.setReadTimeout(0, TimeUnit.SECONDS);
        // OkHttp 2 takes the websocket address in its http form.
        Request request = new Request.Builder().url(url.replaceFirst("^ws", "http")).build();
        WebSocketCall.create(client, request).enqueue(new WebSocketListener() {
            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An open that arrives after connect has moved to another URL, or after
                        // close, fails this check and is not adopted.
                        if (url.equals(connectedUrl)) {
                            socket = webSocket;
                            bindUser();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, Response response) {
                dropped(url);
            }

            @Override
            public void onMessage(ResponseBody message) throws IOException {
                // Read and closed here on the socket thread, so only the text is passed to the
                // main thread.
                final String text = message.string();
                message.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(text);
                    }
                });
            }

            @Override
            public void onPong(Buffer payload) {
            }

            @Override
            public void onClose(int code, String reason) {
                dropped(url);
            }
        });
    }

    /** A dropped channel connects again on the next start. */
    private void dropped(final String url) {
        // Posted so it runs in order after a pending onOpen; the url check keeps a failure of an
        // old connection from clearing a newer one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (url.equals(connectedUrl)) {
                    connectedUrl = null;
                    socket = null;
                }
            }
        });
    }

    private void bindUser() {
        // Before the socket opens, or after a drop, nothing is sent; onOpen calls this again once
        // the socket is open.
        if (socket == null) {
            return;
        }
        PushManager push = PushManager.getInstance(this);
        JSONObject bind = new JSONObject();
        try {
            bind.put("pushAppId", push.getAppId());
            bind.put("appKey", push.getAppKey());
            bind.put("appId", PreferenceUtils.getString("appId"));
            bind.put("accessToken", PreferenceUtils.getString("accessToken"));
            socket.sendMessage(RequestBody.create(WebSocket.TEXT, bind.toString()));
        } catch (JSONException | IOException e) {
            Log.w("CyPushService", "bind failed", e);
        }
    }

    private void deliver(String text) {
        if (PushManager.getInstance(this).isDebugMode()) {
            Log.d("CyPushService", text);
        }
        try {
            // A message without unreadCnt counts as 0. Text that is not JSON is only logged and
            // raises no events. Example: {"unreadCnt":3} posts UnreadCountEvent(3) and
            // MessageEvent(1); {"unreadCnt":0} posts 0 and 0.
            int unread = new JSONObject(text).optInt("unreadCnt", 0);
            AppEventBus.getInstance().post(new UnreadCountEvent(unread));
            AppEventBus.getInstance().post(new MessageEvent(unread > 0 ? 1 : 0));
        } catch (JSONException e) {
            Log.w("CyPushService", "bad message " + text);
        }
    }

    @com.squareup.otto.Subscribe
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        // Login and logout both resend the bind with whatever credentials are stored at that
        // moment.
        bindUser();
    }

    @com.squareup.otto.Subscribe
    public void onLogOutEvent(LogOutEvent event) {
        bindUser();
    }

    private void close() {
        if (socket != null) {
            try {
                // 1000 is the websocket close code for a normal closure; errors are ignored
                // because the socket is dropped either way.
                socket.close(1000, "");
            } catch (IOException | IllegalStateException ignored) {
            }
        }
        socket = null;
        // Clearing the URL lets the next onStartCommand reconnect, even to the same address.
        connectedUrl = null;
    }

    @Override
    public void onDestroy() {
        close();
        AppEventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it offers no binder.
        return null;
    }
}
