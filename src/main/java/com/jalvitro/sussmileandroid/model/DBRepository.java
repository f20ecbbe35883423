/*
 * Wraps the setting and version DAOs in a callback style. Each public method passes a DAO future
 * to getData or execute, which deliver the result, or a fixed error message, on the repository's
 * single background thread. The DAOs come from the shared DataBase when the first instance is
 * built, and that instance is reused afterwards.
 */
package com.jalvitro.sussmileandroid.model;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class DBRepository {

    private static DBRepository instance = null;

    private static SettingDao dao;
    private static VersionDao versionDao;

    /**
     * Listeners run on this one thread, so callbacks are never invoked on the calling thread and
     * run one at a time.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    private DBRepository(Context context){
        dao = DBAppSingleton.getInstance(context).settingDao();
        versionDao = DBAppSingleton.getInstance(context).versionDao();
    }

    public static DBRepository getInstance(Context context){
        if(instance != null){
            return instance;
        }
        instance = new DBRepository(context);
        return instance;
    }

    /**
     * The supplier is called right away, so the DAO query starts here. When the future completes,
     * its value goes to onResponse. Interruption or a failed query goes to onError with a fixed
     * message, and the cause is dropped.
     */
    private <T> void getData(Supplier<ListenableFuture<T>> method, final ApiCallBack<T> callBack){
        ListenableFuture<T> future = method.get();
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    T contents = future.get();
                    callBack.onResponse(contents);
                } catch (InterruptedException | ExecutionException e) {
                    callBack.onError("エラーが発生しました");
                }
            }
        }, executor);
    }

    /**
     * Like getData but for writes: the future's value is discarded, and success is reported as
     * onResponse with an empty string.
     */
    private <T> void execute(Supplier<ListenableFuture<T>>method, final ApiCallBack<String> callBack){
        ListenableFuture<T> future = method.get();
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    future.get();
                    callBack.onResponse("");
                } catch (InterruptedException | ExecutionException e) {
                    callBack.onError("エラーが発生しました");
                }
            }
        }, executor);
    }

    public void getSetting(ApiCallBack<Setting> apiCallBack){
        Supplier<ListenableFuture<Setting>> sup = () -> {
            return dao.getSetting();
        };
        getData(sup, apiCallBack);
    }

    public void setSetting(Setting setting, ApiCallBack<String> apiCallBack){
        Supplier<ListenableFuture<Void>> sup = () -> {
            return dao.insertSetting(setting);
        };
        execute(sup, apiCallBack);
    }

    public void getCurrentVersion(ApiCallBack<Version> apiCallBack){
        Supplier<ListenableFuture<Version>> sup = () ->{
            return versionDao.getCurrentVersion();
        };
        getData(sup, apiCallBack);
    }

    public void setVersion(Version version, ApiCallBack<String> apiCallBack){
        Supplier<ListenableFuture<Void>> sup = () -> {
          return versionDao.insertVersion(version);
        };
        execute(sup, apiCallBack);
    }


}
