/*
 * Application subclass that stores itself in a static field on creation and exposes app-wide state
 * through static accessors: the logged-in User, a DefaultLocation, a Setting and string resources.
 * Every static method reads instance, so none of them may be called before onCreate has run.
 */
package com.jalvitro.sussmileandroid.model;

import android.app.Application;
import android.content.Context;

import com.jalvitro.sussmileandroid.model.entities.DefaultLocation;
import com.jalvitro.sussmileandroid.model.entities.User;

public class UserSingleton extends Application {
    private User user = null;
    public boolean needRecordingWorkerRecord = true;
    public int workId = 0;
    private DefaultLocation location;
    private static UserSingleton instance;


    @Override
    public void onCreate() {
        super.onCreate();
        // The field is set here rather than in a constructor so that accessors see the fully
        // created Application; before this line instance is null.
        instance = this;
    }

    public static User getAppUser() {
        return instance.user;
    }

    public static void setUser(User newUser) {
        instance.user = newUser;
    }

    public static DefaultLocation getLocation(){
        return instance.location;
    }

    public static void setLocation(DefaultLocation loc) {
        instance.location = loc;
    }

    /**
     * The overloads below pass one to three arguments to getString, which fills the resource's
     * format placeholders.
     */
    public static String getStr(int resId){
        return instance.getString(resId);
    }

    public static String getStr(int resId, Object o1){
        return instance.getString(resId, o1);
    }

    public static String getStr(int resId, Object o1, Object o2){
        return instance.getString(resId, o1, o2);
    }

    public static String getStr(int resId, Object o1, Object o2, Object o3){
        return instance.getString(resId, o1, o2, o3);
    }

    private Setting setting;
    public static Setting getSetting() {
        return instance.setting;
    }

    public static void setSetting(Setting setting) {
        instance.setting = setting;
    }

    public static UserSingleton getInstance(){
        return instance;
    }
    public static Context getContext(){
        return instance.getApplicationContext();
    }
}
