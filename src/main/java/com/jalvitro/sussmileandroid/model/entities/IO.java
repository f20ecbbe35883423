/*
 * Describes one stock movement between an origin and a destination location and turns it into a
 * request map.
 */
package com.jalvitro.sussmileandroid.model.entities;

import java.util.HashMap;

/**
 * 入出庫登録情報
 */
public class IO {
    // 品目コード
    public String itemNo;
    // 入出庫元場所
    public String originLocation;
    // 入出庫先場所
    public String destLocation;
    // 入出庫数量
    public int qty = 0;
    // 発注番号
    public String orderNo = "";
    // ユーザー情報
    public User user;
    // 調整
    public boolean isAdjusting = false;

    /**
     * Sends item, both locations, quantity, order number and the user's name and terminal; unlike
     * the other bodies no place_cd is sent, and isAdjusting is not included. qty defaults to 0 and
     * orderNo to an empty string, so an unfilled IO sends "0" and "". io.user must not be null.
     */
    public static HashMap<String, String> createIOBody(IO io) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("item_no", io.itemNo);
        hashMap.put("origin_location", io.originLocation);
        hashMap.put("dest_location", io.destLocation);
        hashMap.put("io_qty", String.valueOf(io.qty));
        hashMap.put("order_no", io.orderNo);
        hashMap.put("user_name", io.user.name);
        hashMap.put("term_name", io.user.termName);

        return hashMap;
    }
}
