/*
 * Gson target mapping rack_addr to address and place_name to placeName.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class Rack {
    @SerializedName("rack_addr")
    public String address;

    @SerializedName("place_name")
    public String placeName;
}
