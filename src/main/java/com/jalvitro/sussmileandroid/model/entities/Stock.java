/*
 * Gson-mapped stock line per location and item with start, incoming, outgoing, adjustment and
 * current quantities; an absent numeric key leaves its field at 0.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class Stock {
    @SerializedName("location")
    public String location;

    @SerializedName("item_cd")
    public String itemNo;

    @SerializedName("item_name")
    public String itemName;

    @SerializedName("start_qty")
    public int startQty;

    @SerializedName("in_qty")
    public int inQty;

    @SerializedName("out_qty")
    public int outQty;

    @SerializedName("adjust_qty")
    public int adjustQty;

    @SerializedName("now_qty")
    public int nowQty;
}
