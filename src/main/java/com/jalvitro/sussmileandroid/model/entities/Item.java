/*
 * Gson-mapped item with code, name, box quantity and a list of rack addresses.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * rackAddrs stays null when the JSON lacks rack_addrs, so readers must check it before iterating.
 */
public class Item {
    // 品目コード
    @SerializedName("item_cd")
    public String no;

    // 品目名
    @SerializedName("item_name")
    public String name;

    // 箱内数量
    @SerializedName("box_qty")
    public int boxQty;

    // 場所別数量
    // 値を格納するのみ
    public int qtyInLoc;

    // ラックアドレス配列
    @SerializedName("rack_addrs")
    public List<String> rackAddrs;
}
