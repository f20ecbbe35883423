/*
 * Gson-mapped picked result with item, picked quantity and destination read from place_name.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class PickedOrder {
    @SerializedName("item_cd")
    public String itemNo;

    @SerializedName("item_name")
    public String itemName;

    @SerializedName("result_qty")
    public int resultQty;

    @SerializedName("place_name")
    public String destination;
}
