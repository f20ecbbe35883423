/*
 * Gson-mapped picking line with order, quantities, rack, destination, item, allocation flag and
 * last update time.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PickDetail {
    @SerializedName("row_id")
    public long rowId;

    @SerializedName("order_no")
    public String orderNo;

    @SerializedName("remain_qty")
    public int remainQty;

    @SerializedName("box_qty")
    public int boxQty;

    @SerializedName("rack_addr")
    public String rackAddr;

    @SerializedName("place_name")
    public String destination;

    @SerializedName("item_cd")
    public String itemNo;

    @SerializedName("item_name")
    public String itemName;

    /**
     * is_allocate is read as an int flag, not a boolean.
     */
    @SerializedName("is_allocate")
    public int isAllocate;

    /**
     * update_date is parsed into a Date, so Gson's date format has to match the text the server
     * sends.
     */
    @SerializedName("update_date")
    public Date lastUpdated;
}
