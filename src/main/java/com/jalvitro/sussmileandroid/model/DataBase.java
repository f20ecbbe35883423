/*
 * Room database type exposing the version and setting DAOs.
 */
package com.jalvitro.sussmileandroid.model;

import androidx.room.RoomDatabase;

public abstract class DataBase extends RoomDatabase {

    public abstract VersionDao versionDao();
    public abstract SettingDao settingDao();

    public DataBase(){}
}
