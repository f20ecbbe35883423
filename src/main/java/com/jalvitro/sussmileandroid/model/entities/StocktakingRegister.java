/*
 * Carries one stocktaking count and builds its request map.
 */
package com.jalvitro.sussmileandroid.model.entities;

import java.util.HashMap;

public class StocktakingRegister {

    // 棚卸月
    public String invMonth;

    // 棚卸場所
    public String location;

    // 品目コード
    public String itemNo;

    // 棚卸数量
    public int actualQty;

    // 前回棚卸数量
    public int prevQty;

    // ユーザー情報
    public User user;

    /**
     * Sends the new count and the previous one as decimal strings, e.g. actualQty 8 and prevQty 10
     * become "8" and "10", together with the user's name, terminal and place code; sr.user must
     * not be null.
     */
    public static HashMap<String, String> createStocktakingRegisterBody(StocktakingRegister sr) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("inv_month", sr.invMonth);
        hashMap.put("location", sr.location);
        hashMap.put("item_no", sr.itemNo);
        hashMap.put("actual_qty", String.valueOf(sr.actualQty));
        hashMap.put("prev_qty", String.valueOf(sr.prevQty));
        hashMap.put("user_name", sr.user.name);
        hashMap.put("term_name", sr.user.termName);
        hashMap.put("place_cd", sr.user.placeCd);

        return hashMap;
    }

}
