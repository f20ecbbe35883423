/*
 * Label print data for one item: code, name, box and print quantities, lot, print date, rack
 * address and destination.
 */
package com.jalvitro.sussmileandroid.model.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, so every field type must serialize too; String, int and Date all do.
 */
public class ItemLabel implements Serializable {
    // 品目コード
    public String itemNo;
    // 品目名
    public String itemName;
    // 箱内数量
    public int boxQty;
    // 印刷数量
    public int printQty;
    // ロット
    public String lot;
    // 印刷日
    public Date printDate;
    // ラックアドレス
    public String rackAddr;
    // 配送先
    public String destination;
}
