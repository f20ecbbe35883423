/*
 * Gson-mapped picking order summary per location: item count, remaining quantity, destination and
 * an integer allocation flag.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class PickOrder {
    // ロケーション
    @SerializedName("location")
    public String location;

    // 品目数
    @SerializedName("item_count")
    public int itemCount;

    // 残数量
    @SerializedName("remain_qty")
    public int remainQty;

    // 配送先
    @SerializedName("destination")
    public String destination;

    // 引当フラグ
    @SerializedName("is_allocate")
    public int isAllocate;

}
