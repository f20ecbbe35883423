/*
 * Carries one picking registration and builds its request map, including the user's details and an
 * optional last-updated timestamp.
 */
package com.jalvitro.sussmileandroid.model.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * ピッキング登録情報
 */
public class PickingRegister {
    // 行ID
    public long rowId;
    // ピッキング数量
    public int qty;
    // ピッキング場所
    public String pickLocation;
    // 最終更新日時
    public Date lastUpdated;
    // ユーザー情報
    public User user;

    /**
     * pr.user must not be null; row id and quantity are sent as decimal strings.
     */
    public static HashMap<String, String> createPickingRegisterBody(PickingRegister pr) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("row_id", String.valueOf(pr.rowId));
        hashMap.put("qty", String.valueOf(pr.qty));
        hashMap.put("user_name", pr.user.name);
        hashMap.put("term_name", pr.user.termName);
        hashMap.put("place_cd", pr.user.placeCd);
        // A missing lastUpdated is sent as an empty string instead of being left out of the map.
        if (pr.lastUpdated == null) {
            hashMap.put("last_updated", "");
        } else {
            // Formats on a 24-hour clock to the second in the device's default time zone; a fresh
            // formatter per call keeps the non-thread-safe SimpleDateFormat unshared.
            String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pr.lastUpdated);
            hashMap.put("last_updated", dateStr);
        }
        hashMap.put("pick_location", pr.pickLocation);

        return hashMap;
    }
}
