/*
 * Gson target pairing a stocktaking month string with a location.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class InvMonth {
    @SerializedName("inv_month")
    public String invMonth;

    @SerializedName("location")
    public String location;
}
