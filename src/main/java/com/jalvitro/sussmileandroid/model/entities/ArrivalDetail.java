/*
 * Gson-mapped arrival line with order, item, quantities, rack address and supplier; some JSON keys
 * differ from the field names.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class ArrivalDetail {
    @SerializedName("order_no")
    public String orderNo;

    @SerializedName("remain_qty")
    public int remainQty;

    @SerializedName("box_qty")
    public int boxQty;

    @SerializedName("rack_addr")
    public String rackAddr;

    /**
     * JSON place_name lands in destination.
     */
    @SerializedName("place_name")
    public String destination;

    /**
     * JSON item_cd lands in itemNo.
     */
    @SerializedName("item_cd")
    public String itemNo;

    @SerializedName("item_name")
    public String itemName;

    @SerializedName("item_spec")
    public String itemSpec;

    @SerializedName("supplier")
    public String supplier;
}
