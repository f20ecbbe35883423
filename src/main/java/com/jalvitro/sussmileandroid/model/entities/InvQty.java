/*
 * Gson-mapped quantity record with box quantity and the entering user.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class InvQty {
    /**
     * JSON actual_qty is read into prevQty.
     */
    @SerializedName("actual_qty")
    public int prevQty;

    @SerializedName("box_qty")
    public int boxQty;

    @SerializedName("entry_user")
    public String entryUser;
}
