package com.jalvitro.sussmileandroid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Before
    public void freshStart() throws Exception {
        TestHost.restartApp();
    }

    @After
    public void close() throws Exception {
        TestHost.restartApp();
    }

    private static DBRepository repo() {
        return DBRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Setting read() throws Exception {
        CompletableFuture<Setting> got = new CompletableFuture<>();
        repo().getSetting(new ApiCallBack<Setting>() {
            @Override protected void onResponse(Setting response) { got.complete(response); }
            @Override protected void onError(String error) { got.completeExceptionally(new AssertionError(error)); }
        });
        return got.get(10, TimeUnit.SECONDS);
    }

    private static void save(Setting setting) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        repo().setSetting(setting, new ApiCallBack<String>() {
            @Override protected void onResponse(String response) { done.complete(response); }
            @Override protected void onError(String error) { done.completeExceptionally(new AssertionError(error)); }
        });
        assertEquals("", done.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void firstStartStoresDefaultAndLaterChangeSurvivesRestart() throws Exception {
        // First start, as UpdateActivity: no row yet, so the default is saved and used.
        assertNull(read());
        Setting current = Setting.getDefaultSetting();
        save(current);
        assertEquals("http://sus-pc/api/", read().baseUrl);

        // The settings screens change the Setting in use and save it again.
        current.baseUrl = "http://127.0.0.1:8080/api/";
        current.ppDensity = 5;
        save(current);

        TestHost.restartApp();
        Setting reread = read();
        assertEquals("http://127.0.0.1:8080/api/", reread.baseUrl);
        assertEquals(5, reread.ppDensity);
        assertEquals("B", reread.placeCd);
    }
}
