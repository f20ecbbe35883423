/*
 * Gson target pairing a control number with a command string sent to the printer.
 */
package com.jalvitro.sussmileandroid.model.entities;

import com.google.gson.annotations.SerializedName;

public class LabelPattern {
    // コントロールNo
    @SerializedName("ctrl_no")
    public int ctrlNo;

    // プリンタ本体に送信する印刷コマンド
    @SerializedName("send_cmd")
    public String command;
}
