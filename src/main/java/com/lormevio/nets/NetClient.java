/*
 * Sends POST calls through one shared OkHttp client and brings each answer back to the main
 * thread. request and postMultipart append the stored appId and accessToken to the caller's body,
 * then hand the built request to send. send enqueues it, parses the response body as a JSON object
 * and posts a RequestMsg to a main-looper Handler for the callback. A network failure and a body
 * that is not a JSON object both reach the callback as a RequestMsg built from null. The HTTP
 * status is never checked, so an error page with a JSON body is delivered like any other answer.
 */
package com.lormevio.nets;

import android.content.Context;
import android.os.Handler;

import com.lormevio.data.RequestMsg;
import com.lormevio.utils.PreferenceUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The app's OkHttp client. Every call posts the stored appId and accessToken with its own
 * parameters and hands the backend's answer to the callback on the main thread.
 */
public class NetClient {
    /**
     * Shared by every call here and by anyone who takes it through getClient, so they all run on
     * the same settings.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }

    /** Posts the form params (null for none) to url. */
    public static void request(Context context, String url, FormEncodingBuilder params, NetCallback callback) {
        // A null params still gets a fresh builder, so the credentials are always sent.
        if (params == null) {
            params = new FormEncodingBuilder();
        }
        // The credentials are appended after the caller's fields, so a caller that already added
        // appId sends it twice.
        params.add("appId", PreferenceUtils.getString("appId"));
        params.add("accessToken", PreferenceUtils.getString("accessToken"));
        send(context, new Request.Builder().url(url).post(params.build()).build(), callback);
    }

    /** Posts the parts of builder as a multipart form, e.g. a file upload. */
    public static void postMultipart(Context context, String url, MultipartBuilder builder, NetCallback callback) {
        // The caller's builder is changed in place, so building it into a second call would add
        // the credentials again.
        builder.type(MultipartBuilder.FORM);
        builder.addFormDataPart("appId", PreferenceUtils.getString("appId"));
        builder.addFormDataPart("accessToken", PreferenceUtils.getString("accessToken"));
        send(context, new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    private static void send(Context context, Request request, final NetCallback callback) {
        // Made on the calling thread before enqueueing, because OkHttp runs the callbacks below on
        // its own worker thread.
        final Handler mainHandler = new Handler(context.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // string() reads the whole body at once; only a JSON parse failure is turned
                    // into a null envelope here.
                    deliver(new JSONObject(response.body().string()));
                } catch (JSONException e) {
                    deliver(null);
                }
            }

            // The RequestMsg is built on the worker thread, and only the finished object is handed
            // to the main thread.
            private void deliver(JSONObject envelope) {
                final RequestMsg msg = new RequestMsg(envelope);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(msg);
                    }
                });
            }
        });
    }
}
