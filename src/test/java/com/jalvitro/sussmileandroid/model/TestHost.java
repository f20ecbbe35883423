/*
 * Drives the app's asynchronous repositories synchronously under Robolectric. call hands a
 * CompletableFuture to a request, into wraps that future as an ApiCallBack, and await idles the
 * main looper through waitUntil until the callback completes it. Errors come back as "error:"
 * strings, not as exceptions. restartApp clears static singleton fields by reflection so that
 * later getInstance calls build fresh objects. startServer points the Setting in use at a local
 * StubServer.
 */
package com.jalvitro.sussmileandroid.model;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.stub.StubServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The host's side of a test: the app's singletons live as long as its process does. */
public class TestHost {

    /** Drops the app's process-wide singletons, as a new process would start without them. */
    public static void restartApp() throws Exception {
        // setStatic returns the field's old value, so the database held before the reset can still
        // be closed; null means none was built yet.
        DataBase db = (DataBase) setStatic(DBAppSingleton.class, "instance", null);
        if (db != null) db.close();
        setStatic(DBRepository.class, "instance", null);
        setStatic(ApiRepository.class, "instance", null);
        // The cached Retrofit service is cleared along with the repositories that use it.
        setStatic(RetrofitGenerator.class, "service", null);
    }

    /** Starts the backend's stand-in on a free port and points the Setting in use at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0, Paths.get("stubs/seed.json"));
        Setting setting = Setting.getDefaultSetting();
        setting.baseUrl = "http://127.0.0.1:" + server.port() + "/api/";
        // Only UserSingleton's Setting changes here; nothing is written to the database.
        UserSingleton.setSetting(setting);
        return server;
    }

    /** Stores the Setting as the app does, through DBRepository. */
    public static void storeSetting(Setting setting) throws Exception {
        Object reply = call(f -> DBRepository.getInstance(UserSingleton.getContext()).setSetting(setting, into(f)));
        // A successful save answers with an empty string; any other reply, such as an "error:"
        // message, fails the test with that text.
        if (!"".equals(reply)) throw new AssertionError(reply);
    }

    /** What the server holds of an item at a location, as the app reads it (0 when it holds none). */
    @SuppressWarnings("unchecked")
    public static int held(String itemNo, String location) throws Exception {
        // Sums nowQty over every Stock returned, so an empty list gives 0; an error reply is a
        // String and fails the cast.
        return ((List<Stock>) call(f -> ApiRepository.getInstance().getStock(itemNo, location, into(f))))
                .stream().mapToInt(s -> s.nowQty).sum();
    }

    /** The Setting stored, as the app reads it through DBRepository; null before the first save. */
    public static Setting storedSetting() throws Exception {
        return (Setting) call(f -> DBRepository.getInstance(UserSingleton.getContext()).getSetting(into(f)));
    }

    /** Runs the main looper, as a device would, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time checked on each pass, so a condition that never holds
        // fails after about 10 s instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Robolectric runs main-looper tasks only when the looper is idled, so without this
            // step a callback posted there would never complete the future.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Once isDone is true, get with a zero timeout returns at once; a future completed
     * exceptionally would throw here.
     */
    public static <T> T await(CompletableFuture<T> future) throws Exception {
        waitUntil(future::isDone);
        return future.get(0, TimeUnit.SECONDS);
    }

    /** Makes one request of the server through the app's ApiRepository and waits for its answer. */
    public static Object call(Consumer<CompletableFuture<Object>> request) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // The request must complete the future, usually through into(f); one that never does fails
        // in waitUntil after the timeout.
        request.accept(result);
        return await(result);
    }

    /** A callback that completes the future; an error completes it with "error:" and the message. */
    public static <T> ApiCallBack<T> into(CompletableFuture<Object> future) {
        // Both outcomes complete the future normally, so callers compare strings instead of
        // catching exceptions.
        return new ApiCallBack<T>() {
            @Override protected void onResponse(T response) { future.complete(response); }
            @Override protected void onError(String error) { future.complete("error:" + error); }
        };
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, and an unknown name throws
     * NoSuchFieldException; setAccessible allows writing private static fields.
     */
    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
