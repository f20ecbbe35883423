/*
 * Item quantity at one location, partly read through Gson.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * rowId and location carry no SerializedName, while qty reads the upper-case JSON key QTY.
 */
public class ItemLocation {

    // 行ID
    public long rowId;

    // 品目コード
    @SerializedName("item_cd")
    public String itemNo;

    // 品目名
    @SerializedName("item_name")
    public String itemName;

    // ロケーション
    public String location;

    // 数量
    @SerializedName("QTY")
    public int qty;
}
