/*
 * User identity with terminal name and place code; createUserBody sends name, terminal and place
 * code but not id.
 */
package com.jalvitro.sussmileandroid.model.entities;

import java.util.HashMap;

public class User {
    // ユーザーID
    public String id;
    // ユーザー名
    public String name;
    // 端末名
    public String termName;
    // 場所コード
    public String placeCd;

    /**
     * user must not be null; a null field becomes a null map value.
     */
    public static HashMap<String, String> createUserBody(User user) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_name", user.name);
        hashMap.put("term_name", user.termName);
        hashMap.put("place_cd", user.placeCd);

        return hashMap;
    }
}
