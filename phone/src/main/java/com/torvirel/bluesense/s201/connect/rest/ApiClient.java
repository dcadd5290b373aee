/*
 * getClient returns the cached Retrofit instance and rebuilds it only when none exists or the key
 * or user differs from the cached pair. Because the new interceptor captures the new pair, a
 * client never sends an old and a new header together.
 */
package com.torvirel.bluesense.s201.connect.rest;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the connect service, whose calls are declared in ApiInterface.
 * Every request carries the session's api key and user id as headers. The client is kept until a
 * caller clears it or asks for another key or user. Callbacks run on the main thread, where the
 * screens take their results.
 */
public class ApiClient {

    /**
     * The connect service's address, the one setting for it; runs and tests point it at this
     * machine.
     */
    public static String baseUrl = "http://127.0.0.1:8080/";

    /**
     * Setting this to null forces the next getClient call to rebuild, even for the same key and
     * user.
     */
    public static Retrofit client = null;

    /**
     * The api key and user id the current client sends.
     */
    public static String cachedToken, cachedUserId;

    public static Retrofit getClient(final String apiKey, final String userId) {
        // apiKey and userId must be non-null because equals is called on them. baseUrl is read
        // only while building, so a later change to it takes effect only after a rebuild.
        if (client == null || !apiKey.equals(cachedToken) || !userId.equals(cachedUserId)) {
            cachedToken = apiKey;
            cachedUserId = userId;
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("apikey", apiKey)
                            .header("userid", userId)
                            .build()))
                    .build();
            client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return client;
    }
}
