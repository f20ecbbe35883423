/*
 * Room entity for the app settings row: terminal name, place code, API base URL, printer Bluetooth
 * address, three printer parameters and the scanner flag.
 */
package com.jalvitro.sussmileandroid.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "setting")
public class Setting {

    /**
     * Room treats an id of 0 as unset and generates one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id=0;

    public String termName;
    public String placeCd;
    public String baseUrl;
    public String bdAddress;
    public int ppPosition;
    public int ppDetach;
    public int ppDensity;
    public boolean useScanner = false;

    /**
     * Builds the first-run settings; bdAddress is empty until the user sets one.
     */
    public static Setting getDefaultSetting(){
        Setting st = new Setting();
        // One row, replaced on every save: with id 0 each save would add a row and reads take the first.
        st.id = 1;
        st.termName = "01";
        st.placeCd = "B";
        st.baseUrl = "http://sus-pc/api/";
        st.bdAddress = "";
        st.ppPosition = 0;
        st.ppDetach = 0;
        st.ppDensity = 0;
        st.useScanner = false;
        return st;
    }

}
