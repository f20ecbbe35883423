/*
 * Gson target for the default arrival and shipment locations, read from arrival_location and
 * ship_location.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class DefaultLocation {
    // 入庫場所デフォルト値
    @SerializedName("arrival_location")
    public String arrival;

    // 出庫場所デフォルト値
    @SerializedName("ship_location")
    public String shipment;
}
