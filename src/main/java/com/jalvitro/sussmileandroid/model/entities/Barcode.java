/*
 * Holds one scan's value with its symbology as both name and number.
 */
package com.jalvitro.sussmileandroid.model.entities;

public class Barcode {
    // バーコードの値
    public String value;

    // バーコードの種類
    public String symbologyName;

    // バーコードの種類(数値)
    public int symbologyID;
}
