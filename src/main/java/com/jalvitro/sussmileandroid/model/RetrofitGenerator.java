/*
 * Keeps one lazily built Retrofit service for the stored setting's base URL. rebuild discards it
 * and builds a new one from the current setting, with the timeouts from ConnectionValues taken in
 * milliseconds.
 */
package com.jalvitro.sussmileandroid.model;

import android.os.Handler;
import android.os.Looper;

import com.jalvitro.sussmileandroid.constants.ConnectionValues;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the service for the base URL of the stored Setting. An unusable URL throws here.
 */
public class RetrofitGenerator {

    private static SqlServerService service = null;

    public static SqlServerService getService() {
        if (service == null) rebuild();
        return service;
    }

    public static void rebuild() {
        // Cleared first, so if building throws, the field stays null and the next getService tries
        // again.
        service = null;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(ConnectionValues.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(ConnectionValues.SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        // Plain-text replies (Call<String>) before JSON; callbacks on the main thread as on a device.
        Handler handler = new Handler(Looper.getMainLooper());
        // Call rebuild after changing the setting's base URL; a service already handed out keeps
        // the old one.
        service = new Retrofit.Builder()
                .baseUrl(UserSingleton.getSetting().baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build()
                .create(SqlServerService.class);
    }
}
