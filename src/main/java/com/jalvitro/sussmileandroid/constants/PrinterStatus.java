/*
 * Printer status and result codes in two groups: two-character string codes for printer states,
 * and long result codes for port, memory, connection and response outcomes. Both groups are plain
 * constants meant to be compared with values that come back from the printer side.
 */
package com.jalvitro.sussmileandroid.constants;

public class PrinterStatus {
	/**
	 * These are compared as strings, so the leading zero matters: "06" and "6" are not equal.
	 */
	public static final String IDLING = "00";
	public static final String COVER_OPEN = "01";

	public static final String OPERATING = "02";        // スタンバイ（ステータスから動作中に変化する)
	public static final String PAUSE = "04";            // スタンバイ（一時停止状態)
	public static final String REMOVING = "05";         // スタンバイ（ラバーリムーバー動作中)

	/**
	 * The binary notes on these lines are the same number in base two; for example, "06" is
	 * 00000110 and "45" is 00101101.
	 */
	public static final String COMMAND_ERROR = "06";    // 00000110
	public static final String CONNECT_ERR_OCCUR = "07";

	public static final String PAPER_END = "13";
	public static final String COVER_OPENED = "15";		// 00001111 : カバー持ち上げ中
	public static final String HEAD_DISCONNECTED = "17";	// 00010001 : ヘッド未接続
	public static final String HEAD_TMP = "18";
	public static final String AMBIENT_TMP = "19";
	public static final String BATTERY_TMP = "32";
	public static final String BATTERY_VOLTAGE = "33";
	public static final String BATTERY_LOW = "36";
	public static final String CHARGE_ERROR = "37";

	public static final String BLUETOOTH_END = "38";
	public static final String BLUETOOTH_ERROR = "39";
	public static final String ISSUE_END = "40";
	public static final String FEED_END = "41";

	public static final String WAIT_VOLTAGE = "45";			// 00101101 : 電源投入直後のヘッド電圧印加待機中
	public static final String WAIT_HEAD_TMP = "46";		// 00101110 : 電源投入直後のラベル印刷待機中温度待機中
	public static final String WAIT_MOTOR_TMP = "47";		// 00101111 : 電源投入直後のモーター温度待機中
	public static final String ROM_WRITE_ERROR = "50";		// 00110010 : ROM　書き込みエラー
	public static final String ROM_DELETE_ERROR = "51";	// 00110011 : ROM　ライトデリートエラー
	public static final String COMMAND_STORING = "55";		// コマンド格納

	public static final String PAPER_END_PRINT = "09";
	public static final String SENSOR_ERROR = "11";			// 00001011

	public static final String ROM_FULL = "54";

	/**
	 * These are long literals with an L suffix; in an int, a hex value with the top bit set would
	 * be negative, while as a long it stays positive.
	 */
	public static final long MEMORY_FAILED = 0x800A0007L;
	public static final long NOT_SUPPORT = 0x800A07D0L;		// 本ＤＬＬがサポートしていない為、実行できません

	public static final long PORT_NOT_OPEN = 0x800A03E9L;
	public static final long PORT_ALREADY_OPEN = 0x800A03EAL;

	public static final long PORT_WRITE_FAILED = 0x800A03EBL;

	public static final long NO_RESPONSE = 0x800A044CL;
	public static final long CONNECT_ERROR = 0x800A044DL;

	public static final long STATUS_RECEIVED = 0x800A044EL;
}
