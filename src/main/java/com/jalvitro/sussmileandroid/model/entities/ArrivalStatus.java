/*
 * Gson-mapped arrival status row; JSON remain_qty fills qty and item_cd fills itemNo.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class ArrivalStatus {
    @SerializedName("row_id")
    public long rowId;

    @SerializedName("order_no")
    public String orderNo;

    @SerializedName("table_no")
    public String tableNo;

    @SerializedName("item_cd")
    public String itemNo;

    @SerializedName("item_name")
    public String itemName;

    @SerializedName("remain_qty")
    public int qty;
}
