/*
 * Log entry turned into a request map; the constructor fills defaults, so an unfilled entry sends
 * log_div "1" and empty strings.
 */
package com.jalvitro.sussmileandroid.model.entities;

import java.util.HashMap;

/**
 * ログ情報
 */
public class Logger {
    // ログ区分
    public int logDiv;
    // プログラム名
    public String programName;
    // ユーザー名
    public String userName;
    // 端末名
    public String termName;
    // メッセージ
    public String message;

    public Logger() {
        logDiv = 1;
        programName = "";
        userName = "";
        termName = "";
        message = "";
    }

    /**
     * message is sent under the key contents and programName under prog_name; a null logger throws
     * NullPointerException.
     */
    public static HashMap<String, String> createLoggerBody(Logger logger) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("log_div", String.valueOf(logger.logDiv));
        hashMap.put("prog_name", logger.programName);
        hashMap.put("contents", logger.message);
        hashMap.put("user_name", logger.userName);
        hashMap.put("term_name", logger.termName);

        return hashMap;
    }

}
