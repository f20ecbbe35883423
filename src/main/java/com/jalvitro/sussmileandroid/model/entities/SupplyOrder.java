package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * 供給指示リクエストの返り値
 */
public class SupplyOrder {
    // ラックアドレス
    @SerializedName("rack_addr")
    public String rackAddr;

    // 品目コード
    @SerializedName("item_cd")
    public String itemNo;

    // 品目名
    @SerializedName("item_name")
    public String itemName;

    // 箱内数量
    @SerializedName("box_qty")
    public int boxQty;

    // 数量
    @SerializedName("QTY")
    public int qty;
}
