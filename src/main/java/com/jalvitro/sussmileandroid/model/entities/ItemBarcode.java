/*
 * Splits a scanned string into an item code and a lot at the first slash.
 */
package com.jalvitro.sussmileandroid.model.entities;

/**
 * バーコード情報
 */
public class ItemBarcode {
    // 品目コード
    public String itemNo;
    // ロット
    public String lot;

    /**
     *  バーコードから品目コード・ロット情報を取得
     * @param scanData スキャンされた文字列
     * @return 品目コード(itemNo)・ロット(lot)情報
     */
    public static ItemBarcode getBarInfo(String scanData) {
        // 品目コードとロット情報をセパレータで分割
        String[] data = scanData.split("/", 2);
        // Limit 2 splits only at the first slash, e.g. "A1/L5/X" gives item "A1" and lot "L5/X";
        // input with no slash yields one part and returns null.
        if(data.length != 2) return null;
        // 品目コード・ロット情報を変数に格納
        ItemBarcode ib = new ItemBarcode();
        ib.itemNo = data[0];
        ib.lot = data[1];
        return ib;
    }
}
