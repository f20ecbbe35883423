/*
 * Builds the request map for a bulk arrival by table number and location, adding the user's name,
 * terminal and place code.
 */
package com.jalvitro.sussmileandroid.model.entities;

import java.util.HashMap;

public class BulkArrivalRegister {
    // テーブル番号
    public String tableNo;
    // ロケーション
    public String location;
    // ユーザー情報
    public User user;

    /**
     * br.user must be set; a null tableNo or location is stored as a null map value.
     */
    public static HashMap<String, String> createArrivalRegisterBody(BulkArrivalRegister br) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("table_no", br.tableNo);
        hashMap.put("location", br.location);
        hashMap.put("user_name", br.user.name);
        hashMap.put("term_name", br.user.termName);
        hashMap.put("place_cd", br.user.placeCd);

        return hashMap;
    }
}
