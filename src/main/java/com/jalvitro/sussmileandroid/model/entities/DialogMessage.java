/*
 * Dialog text plus two flags; the constructor starts with empty strings and both flags false, so a
 * fresh instance has no null text.
 */
package com.jalvitro.sussmileandroid.model.entities;

public class DialogMessage {
    // ヘッダー
    public String title;
    // メッセージ
    public String message;
    // アクティビティを閉じる必要があるか
    public boolean needsActivityClose;
    // 終了判定
    public boolean isSuccess;

    public DialogMessage() {
        title = "";
        message = "";
        needsActivityClose = false;
        isSuccess = false;
    }
}
