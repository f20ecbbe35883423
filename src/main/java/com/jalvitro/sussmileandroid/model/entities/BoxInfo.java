/*
 * Holds a per-box quantity with a unit description.
 */
package com.jalvitro.sussmileandroid.model.entities;

public class BoxInfo {
    // 箱内数量
    public int qty;

    // 単位
    public String description;
}
