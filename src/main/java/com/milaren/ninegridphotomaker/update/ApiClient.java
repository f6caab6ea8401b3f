/*
 * Builds a Retrofit client that converts replies with Gson and posts callbacks through a Handler
 * on the main looper. The base URL is read from the system property on every call, so a changed
 * property takes effect for the next client built.
 */
package com.milaren.ninegridphotomaker.update;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The settings server's base URL is read from the system property "settings.url", by default
     * the settings stand-in on this machine.
     */
    public static final String BASE_URL_PROPERTY = "settings.url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    /**
     * Callbacks run on the main looper, as they do on a phone.
     */
    public static Retrofit getClient() {
        // Each call makes a new client; Retrofit rejects a base URL that does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
