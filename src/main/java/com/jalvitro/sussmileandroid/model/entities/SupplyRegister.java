/*
 * Carries one supply registration and flattens it into a request map.
 */
package com.jalvitro.sussmileandroid.model.entities;

import java.util.HashMap;

/**
 * 供給登録情報
 */
public class SupplyRegister {
    // ラックアドレス
    public String rackAddr;
    // 品目コード
    public String itemNo;
    // 供給数量
    public int qty;
    // 初回登録確認済み
    public boolean isAlreadyRegistered;
    // ユーザー情報
    public User user;

    /**
     * No place_cd is sent here; sr.user must not be null.
     */
    public static HashMap<String, String> createSupplyRegisterBody(SupplyRegister sr) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("rack_addr", sr.rackAddr);
        hashMap.put("item_no", sr.itemNo);
        hashMap.put("qty", String.valueOf(sr.qty));
        // The flag travels as the text "true" or "false".
        hashMap.put("is_already_registered", String.valueOf(sr.isAlreadyRegistered));
        hashMap.put("user_name", sr.user.name);
        hashMap.put("term_name", sr.user.termName);

        return hashMap;
    }
}
