/*
 * Keeps one lazily built Room DataBase for the process. The first call's context builds it, and
 * later calls return that instance and ignore their context.
 */
package com.jalvitro.sussmileandroid.model;

import android.content.Context;

import androidx.room.Room;

public class DBAppSingleton {

    private static DataBase instance = null;

    private DBAppSingleton(){}

    public static DataBase getInstance(Context context){
        if(instance != null){
            return instance;
        }

        instance = Room.databaseBuilder(context, DataBase.class, "updateTest.db")
                .build();
        return instance;
    }
}
