/*
 * Room data access for the setting table; insert and the single-row read return ListenableFutures,
 * while delete and update run synchronously on the calling thread.
 */
package com.jalvitro.sussmileandroid.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.google.common.util.concurrent.ListenableFuture;

@Dao
public interface SettingDao {
    //データ登録用
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    ListenableFuture<Void> insertSetting(Setting setting);

    //データ取得用
    @Query("SELECT * FROM setting")
    ListenableFuture<Setting> getSetting();

    @Delete
    public void deleteSetting(Setting setting);

    @Update
    public void updateSetting(Setting setting);


}
