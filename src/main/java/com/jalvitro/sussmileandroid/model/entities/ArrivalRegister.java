/*
 * Carries one arrival registration and flattens it into a string-to-string map for a request body,
 * copying the user's name, terminal and place code alongside row, item and quantity.
 */
package com.jalvitro.sussmileandroid.model.entities;

import java.util.HashMap;

/**
 * 入荷登録情報
 */
public class ArrivalRegister {
    // 行ID
    public long rowId;
    // 品目コード
    public String itemNo;
    // 入荷数量
    public int arrQty;
    // ユーザー情報
    public User user;

    /**
     * Numbers become decimal strings, e.g. arrQty 12 becomes "12"; ar.user must not be null, or
     * the first user lookup throws NullPointerException.
     */
    public static HashMap<String, String> createArrivalRegisterBody(ArrivalRegister ar) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("row_id", String.valueOf(ar.rowId));
        hashMap.put("item_no", ar.itemNo);
        hashMap.put("arr_qty", String.valueOf(ar.arrQty));
        hashMap.put("user_name", ar.user.name);
        hashMap.put("term_name", ar.user.termName);
        hashMap.put("place_cd", ar.user.placeCd);

        return hashMap;
    }
}
