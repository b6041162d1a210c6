/*
 * Hands out Retrofit service proxies that all share one OkHttp client, with Gson conversion and
 * RxJava2 call adapters. create reads the base URL setting on each call and rebuilds Retrofit only
 * when it differs from the URL used last time. The interceptor reads appId and accessToken from
 * preferences while each request is being sent, so a login that happens after a service was
 * created still applies. A form body is rebuilt with the two fields added, and any other request,
 * such as a GET or a multipart upload, gets them in its query string.
 */
package com.lormevio.retrofit;

import com.lormevio.utils.AppConfig;
import com.lormevio.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API services on the base URL setting (rebuilt when the setting changes). Every call
 * also carries the stored login state, appId and accessToken: as form fields, or in the query.
 */
public class RetrofitClient {
    private static final RetrofitClient INSTANCE = new RetrofitClient();

    /**
     * The interceptor runs for every request on every service built here, since each Retrofit
     * instance uses this client.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    if (request.body() instanceof FormBody) {
                        FormBody form = (FormBody) request.body();
                        FormBody.Builder builder = new FormBody.Builder();
                        for (int i = 0; i < form.size(); i++) {
                            // addEncoded copies the pairs in their already encoded form, so they
                            // are not encoded a second time.
                            builder.addEncoded(form.encodedName(i), form.encodedValue(i));
                        }
                        builder.add("appId", PreferenceUtils.getString("appId"));
                        builder.add("accessToken", PreferenceUtils.getString("accessToken"));
                        // The rebuilt request is always sent as POST with the new body, whatever
                        // method carried the form.
                        request = request.newBuilder().post(builder.build()).build();
                    } else {
                        // The body is left untouched here; only the URL gains the two query
                        // parameters.
                        request = request.newBuilder().url(request.url().newBuilder()
                                .addQueryParameter("appId", PreferenceUtils.getString("appId"))
                                .addQueryParameter("accessToken", PreferenceUtils.getString("accessToken"))
                                .build()).build();
                    }
                    return chain.proceed(request);
                }
            })
            .build();
    private Retrofit retrofit;
    private String baseUrl;

    public static RetrofitClient getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized keeps retrofit and baseUrl in step when services are created from several
     * threads.
     */
    public synchronized <T> T create(Class<T> service) {
        String url = AppConfig.getInstance().getBaseUrl();
        // A service made before the URL changed stays bound to the old Retrofit and keeps using
        // the old URL. Retrofit rejects a base URL that does not end in '/'.
        if (retrofit == null || !url.equals(baseUrl)) {
            baseUrl = url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }
}
