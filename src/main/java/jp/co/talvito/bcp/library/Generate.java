/*
 * Shared base of constants and helpers for a label-printer library: it converts strings to bytes
 * with a selectable charset, validates barcode data and appends check digits, reads and writes
 * INI-style section/key files, compresses image lines, and logs through Android's Log. Barcode
 * rules and check-digit lengths come from resource.xml under g_SystemPath, so setGlobalSystemPath
 * must run before GenerateBarcode or any resource lookup. ReadfiletoArray caches one .lfm/.l90 and
 * one .ini file as parallel key and value lists. Profile reads and writes whose file name matches
 * a cached name, ignoring case, use those lists instead of the disk.
 */
package jp.co.talvito.bcp.library;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @class Generate  BCP共通ライブラリクラス
 */
class Generate {

	// システムエラーコード	TBD 仮決め
	public static final int NORMAL_END	= 0;   // 正常終了
	public static final int SYSTEM_ERROR	= -1;  // システムエラー（プログラムエラー）
	public static final int TIMEOUT_ERROR= -2;  // TIMEOUTエラー （送信不可能）
	public static final int SEND_ERROR	= -4;  // 送信エラー
	public static final int DEVICE_ERROR	= -7;  // デバイス関連

	public static final int CTL_E_OUTOFMEMORY	= 8000;

	 // BCPカスタムエラーコード
	public static final int CUSTOM_CTL_SCODE				= -2146828288;
	public static final int CTL_E_BCP_MEMOVER			= -2146828281;  // メモリオーバー
	public static final int CTL_E_BCP_PROP_BACKFEED		= -2146825288;  // プロパティエラー
	public static final int CTL_E_BCP_PROP_CUT			= -2146825287;
	public static final int CTL_E_BCP_PROP_FEED			= -2146825286;
	public static final int CTL_E_BCP_PROP_HEAT			= -2146825285;
	public static final int CTL_E_BCP_PROP_PORTSET		= -2146825284;
	public static final int CTL_E_BCP_PROP_PRINTMODE		= -2146825283;
	public static final int CTL_E_BCP_PROP_PRINTSPEED	= -2146825282;
	public static final int CTL_E_BCP_PROP_RIBBON		= -2146825281;
	public static final int CTL_E_BCP_PROP_RIBBONMODE	= -2146825280;
	public static final int CTL_E_BCP_PROP_ROTATION		= -2146825279;
	public static final int CTL_E_BCP_PROP_SENSOR		= -2146825278;
	public static final int CTL_E_BCP_PROP_SYSTEMPATH	= -2146825277;
	public static final int CTL_E_BCP_PROP_USEPRINTER	= -2146825276;
	public static final int CTL_E_BCP_NOOPEN				= -2146827287; // エラー
	public static final int CTL_E_BCP_COMMS				= -2146827187;
	public static final int CTL_E_BCP_TIMEOUT			= -2146827188;
	public static final int CTL_E_BCP_RECVSTATUS			= -2146827186;
	public static final int CTL_E_BCP_MODECHANGE			= -2146827185;
	public static final int CTL_E_BCP_BEFOREEND			= -2146827182;
	public static final int CTL_E_BCP_NODATA				= -2146827184;
	public static final int CTL_E_BCP_DIFFERENTMODE		= -2146827180;
	public static final int CTL_E_BCP_NOIDLE				= -2146827181;
	public static final int CTL_E_BCP_REMAINSEND			= -2146827183;
	public static final int CTL_E_BCP_USEOPEN			= -2146827286;
	public static final int CTL_E_BCP_PORTOPEN			= -2146827288;
	public static final int CTL_E_BCP_PORTWRITE			= -2146827285;
	public static final int CTL_E_BCP_READPRINTERSET		= -2146827088;
	public static final int CTL_E_BCP_READBARSET			= -2146827087;

	// LFMファイル関連
	public static final int CTL_E_BCP_NOFIELD			= -2146826985;
	public static final int CTL_E_BCP_NOLOADLFM			= -2146826984;
	public static final int CTL_E_BCP_LOADLFMFILE		= -2146826988;
	public static final int CTL_E_BCP_FORMAT				= -2146826986;
	public static final int CTL_E_BCP_USEPRINTER			= -2146826987; // エラー


	// LITEファイル関連
	public static final int CTL_E_BCP_INCOLLECTVAL		= -2146826983;
	public static final int CTL_E_BCP_NOBITMAP			= -2146826982;
	public static final int CTL_E_BCP_ALLOBJERROR		= -2146826981;
	public static final int CTL_E_BCP_PARTOBJERROR		= -2146826980;
	public static final int CTL_E_BCP_DATFORMAT			= -2146826979;
	public static final int CTL_E_BCP_NOLOADDAT			= -2146826978;

	// 画像ファイル
	public static final int CTL_E_BCP_BMPSIZE			= -2146826287;
	public static final int CTL_E_BCP_NOTSUPPORTED		= -2146826288;
	public static final int CTL_E_BCP_CANCELLED			= -2146826286;
	public static final int CTL_E_BCP_FINDRETRYERROR		= -2146826284;
	public static final int CTL_E_BCP_NOTRETRYERROR		= -2146826285;

	public static final int CTL_E_BCP_SIX				= -2146826183;
	public static final int CTL_E_BCP_FIVE				= -2146826184;
	public static final int CTL_E_BCP_FOUR				= -2146826185;
	public static final int CTL_E_BCP_THREE				= -2146826186;
	public static final int CTL_E_BCP_TWO				= -2146826187;
	public static final int CTL_E_BCP_ONE				= -2146826188;

	/**
	 * Timeouts are in milliseconds, e.g. 600000 ms is the 10 minutes noted for DSR.
	 */
	public static final int TO_DEF			= 90000;	// タイムアウト時間（印刷命令の送信〜応答）90秒
	public static final int TO_HEDTIM    	= 30000;	// タイムアウト時間（ヘッダラインタイマ） 30秒
	public static final int TO_DSRTO			= 600000;	// タイムアウト時間（プリンタが実行中状態(DSR信号が)）10分

	/**
	 * The flags are distinct powers of two, so several waits can be combined with | and tested
	 * with &.
	 */
	public static final int COM_EVENT_WAIT	= 1;	// シリアル送信時コンフィグ待ち用フラグ
	public static final int COM_EVENT_SEND	= 2;	// シリアル送信時待ち用フラグ
	public static final int COM_EVENT_CTS	= 4;	// シリアル送信時CTS信号受信待ち用フラグ
	public static final int COM_EVENT_DSR	= 8;	// シリアル送信時DSR信号受信待ち用フラグ

	public static final int DUMMY_DATA_LENGTH = 9;	// ダミーデータ数
	public static final int MAX_DATA_LENGTH = 2048;	// 最大印刷データ長

	// データサイズ
	public static final int MAX_CMD_LEN		= 2048;	// 最大印刷データ長

	// デバイスモード（プリンタ動作モード）文字列
	public static final String MODESTR_TPCL		= "TPCL";
	public static final String MODESTR_LABEL		= "LABEL";
	public static final String MODESTR_RECEIPT	= "RECEIPT";
	public static final String MODESTR_TPCL1		= "TPCL1";
	public static final String MODESTR_LABEL_S	= "LABEL(S)";
	public static final String MODESTR_TPCL1_S	= "TPCL1(S)";
	public static final String MODESTR_RECEIPT1	= "RECEIPT1";
	public static final String MODESTR_ESCPOS	= "ESC/POS";
	public static final String MODESTR_TPCL_S	= "TPCL (S)";
	public static final String MODESTR_TPCL_LE	= "TPCL-LE";
	public static final String MODESTR_TPCL1_LE	= "TPCL-LE1";

	// 赤外線プリンタ
	public static final String MODESTR_TPCL_IRDA		= "TPCL";
	public static final String MODESTR_LABEL_IRDA	= "LABEL";
	public static final String MODESTR_RECEIPT_IRDA	= "RECEIPT";
	public static final String MODESTR_TPCL1_IRDA	= "TPCL1";
	public static final String MODESTR_RECEIPT1_IRDA	= "RECEIPT1";
	public static final String MODESTR_ESCPOS_IRDA	= "ESC/POS";

	// 赤外線対応モード

	public static final int MODE_TPCL	= 0x41;
	public static final int MODE_LABEL	= 0x30;
	public static final int MODE_RECEIPT	= 0x31;
	public static final int MODE_TPCL1	= 0x42;
	public static final int MODE_ESCPOS	= 0x34;

	/**
	 * Each *_IRDA code is its plain MODE_* code plus 0x80, e.g. MODE_TPCL 0x41 and MODE_TPCL_IRDA
	 * 0xC1; MODE_RECEIPT1_IRDA 0xB2 pairs with MODE_RECEIPT1 0x32.
	 */
	public static final int MODE_TPCL_IRDA		= 0xC1;
	public static final int MODE_LABEL_IRDA		= 0xB0;
	public static final int MODE_RECEIPT_IRDA	= 0xB1;
	public static final int MODE_TPCL1_IRDA		= 0xC2;
	public static final int MODE_RECEIPT1_IRDA	= 0xB2;
	public static final int MODE_ESCPOS_IRDA		= 0xB4;
	public static final int MODE_RECEIPT1		= 0x32;

	// コントロールコード定義
	public static final char CODE128_AUTO			= 0x46;
	public static final char CODE128				= 0x47;
	public static final char CODE39				= 0x53;
	public static final char CODE39_FULL_ASCII	= 0x54;
	public static final char JAN13				= 0x42;
	public static final char JAN8					= 0x41;
	public static final char EAN8_5DIGITS			= 0x4c;
	public static final char EAN8_2DIGITS			= 0x4b;
	public static final char UPC_E				= 0x43;
	public static final char UPC_E_5DIGITS		= 0x4a;
	public static final char UPC_E_2DIGITS		= 0x49;
	public static final char UPC_A				= 0x4d;
	public static final char UPC_A_5DIGITS		= 0x4f;
	public static final char UPC_A_2DIGITS		= 0x4e;
	public static final char EAN13_5DIGITS		= 0x45;
	public static final char EAN13_2DIGITS		= 0x44;

	public static final char CODE93 					= 0x48;
	public static final char INTERLEAVED_2_OF_5		= 0x52;
	public static final char MSI						= 0x51;
	public static final char EAN128					= 0x50;
	public static final char INDUSTRIAL_2_OF_5		= 0x56;
	public static final char NW_7						= 0x55;
	public static final char PSEUDO103				= 0x41;
	public static final char MODULUS_CHECK			= 0x43;
	public static final char DBP_MODULUS10			= 0x44;
	public static final char MODULUS10				= 0x31;
	public static final char IBM_MODULUS10			= 0x36;
	public static final char IBM_MODULUS11			= 0x37;
	public static final char IBM_MODULUS10_10			= 0x38;
	public static final char IBM_MODULUS11_10			= 0x39;
	public static final char WPCCHAR					= 0x40;

	public static final int START_CODE_A				= 103;
	public static final int START_CODE_B				= 104;
	public static final int START_CODE_C				= 105;
	public static final char NONE						= 0x30;
	public static final char MODULUS10_PRICE4			= 0x32;
	public static final char MODULUS10_PRICE5			= 0x33;
	public static final char MODULUS43				= 0x34;
	public static final char MODULUS47				= 0x35;
	/**
	 * Check-digit type numbers as GenerateBarcode derives them from the CD character: '0'..'9'
	 * give 0..9 and 'A'..'D' give 10..13. Each also names a CD_LENGTHnn resource entry holding how
	 * many characters that check digit adds.
	 */
	public static final int CD_MODULUS10				= 1;
	public static final int CD_MODULUS10_PRICE4		= 2;
	public static final int CD_MODULUS10_PRICE5		= 3;
	public static final int CD_MODULUS43				= 4;
	public static final int CD_MODULUS47				= 5;
	public static final int CD_IBM_MODULUS10			= 6;
	public static final int CD_IBM_MODULUS11			= 7;
	public static final int CD_IBM_MODULUS10_10		= 8;
	public static final int CD_IBM_MODULUS11_10		= 9;
	public static final int CD_PSEUDO103				= 10;
	public static final int CD_MODULUS10_PSEUDO103	= 11;
	public static final int CD_MODULUS_CHECK			= 12;
	public static final int CD_DBP_MODULUS10			= 13;
	public static final int CD_NONE					= 0;
	public static final char MODULUS10_PSEUDO103		= 0x42;
	public static final int SHIFT_CODE				= 98;
	public static final int CODE_A					= 101;
	public static final int CODE_B					= 100;
	public static final int CODE_C					= 99;
	public static final int FNC1_CODE				= 102;

	/**
	 * Barcode type indices, derived in GenerateBarcode as the type character minus 'A', so 'A' is
	 * BAR_JAN8 (0) and 'V' is BAR_INDUSTRIAL_2_OF_5 (21); each names the resource entry
	 * BARCODE_PARAMnn, e.g. BARCODE_PARAM05 for BAR_CODE128_AUTO.
	 */
	public static final int BAR_JAN8					= 0;
	public static final int BAR_JAN13				= 1;
	public static final int BAR_UPC_E				= 2;
	public static final int BAR_EAN13_2DIGITS		= 3;
	public static final int BAR_EAN13_5DIGITS		= 4;
	public static final int BAR_CODE128_AUTO			= 5;
	public static final int BAR_CODE128				= 6;
	public static final int BAR_CODE93				= 7;
	public static final int BAR_UPC_E_2DIGITS		= 8;
	public static final int BAR_UPC_E_5DIGITS		= 9;
	public static final int BAR_EAN8_2DIGITS			= 10;
	public static final int BAR_EAN8_5DIGITS			= 11;
	public static final int BAR_UPC_A				= 12;
	public static final int BAR_UPC_A_2DIGITS		= 13;
	public static final int BAR_UPC_A_5DIGITS		= 14;
	public static final int BAR_EAN128				= 15;
	public static final int BAR_MSI					= 16;
	public static final int BAR_INTERLEAVED_2_OF_5	= 17;
	public static final int BAR_CODE39				= 18;
	public static final int BAR_CODE39_FULL_ASCII	= 19;
	public static final int BAR_NW_7					= 20;
	public static final int BAR_INDUSTRIAL_2_OF_5	= 21;

	/**
	 * Character-class codes compared with field 2 of a BARCODE_PARAMnn entry in CheckValidData;
	 * ASCII_UPPER is 2 and ASCII is 3, so declaration order does not follow value.
	 */
	public final static int NUMELIC				= 0;
	public final static int NUMELICALPHE			= 1;
	public final static int ASCII				= 3;
	public final static int ASCII_UPPER			= 2;
	public final static int CHAR					= 0;
	public final static int OUTCHAR				= 13;
	public final static int OTHER				= 2;

	/**
	 * Working length the Revise methods pad their buffers to with setLength, which fills with NUL
	 * chars; this lets setCharAt write a check digit past the data end, and StrLen later drops the
	 * padding.
	 */
	public static final int BARDATA_LENGTH		= 300;
	public static final int PRINTER_RESET_CMD_LENGTH	= 7;
	public static final int FORWARD_FEED_CMD_LENGTH	= 10;
	public static final int BACKWARD_FEED_CMD_LENGTH = 10;
	public static final int THRESHOLD_CMD_LENGTH		= 7;
	public static final int REQUEST_STATUS_CMD_LENGTH= 5;
	public static final int DADJUST_CMD_LENGTH		= 11;
	public static final int DADJUST_CMD_LENGTH2		= 13;
	public static final int PADJUST_CMD_LENGTH		= 19;
	public static final int BPADJUST_CMD_LENGTH		= 9;
	public static final int AREACLR_CMD_LENGTH		= 27;
	public static final int FEED_CMD_LENGTH			= 9;
	public static final int LINE_CMD_LENGTH			= 33;
	public static final int ROUNDRECT_CMD_LENGTH		= 33;
	public static final int CIRCLE_CMD_LENGTH		= 33;
	public static final int BARCODE1_FORMAT_CMD_LENGTH	= 52;
	public static final int BARCODE2_FORMAT_CMD_LENGTH	= 60;
	public static final int QRCODE1_FORMAT_CMD_LENGTH	= 31;
	public static final int QRCODE2_FORMAT_CMD_LENGTH	= 34;
	public static final int GS1DATABAR_FORMAT_CMD_LENGTH	= 46;
	public static final int MAXICODE_FORMAT_CMD_LENGTH	= 24;
	public static final int DATAMATRIX1_FORMAT_CMD_LENGTH  = 30;
	public static final int DATAMATRIX2_FORMAT_CMD_LENGTH  = 38;
	public static final int OUTLINE_FORMAT_CMD_LENGTH	= 54;
	public static final int OUTLINE2_FORMAT_CMD_LENGTH	= 58;
	public static final int RASTER_FONT_FORMAT_CMD_LENGTH	= 56;
	public static final int RASTER2_FONT_FORMAT_CMD_LENGTH	= 60;
	public static final int GAIJI_FORMAT_CMD_LENGTH			= 57;
	public static final int GAIJI2_FORMAT_CMD_LENGTH			= 61;
	public static final int LWIDE_CMD_LENGTH			= 19;
	public static final int LSIZE_CMD_LENGTH			= 18;
	public static final int CLRIMAGE_CMD_LENGTH		= 4;
	public static final int PDF_FORMAT_CMD_LENGTH	= 35;
	public static final int ISSUE_CMD_LENGTH			= 22;
	public static final int CUSTOMER_FORMAT_CMD_LENGTH	= 31;
	public static final int EXHAUST_CMD_LENGTH		= 5;

	// 印字データ種別
	public static final int LINE_FIELD		= 1;
	public static final int RECTANGLE		= 2;
	public static final int ROUNDRECT		= 3;
	public static final int CIRCLE_FIELD		= 4;
	public static final int POLYGON			= 7;

	public static final int FULL_CODE		= 4;
	public static final int BARCODE			= 5;
	public static final int BMPFILE			= 6;
	public static final int DATACODE			= 8;
	public static final int PDF417			= 9;
	public static final int QRCODE			= 10;
	public static final int POSTCODE			= 11;
	public static final int MAXICODE			= 12;
	public static final int RFID				= 20;

	// 角度
	public static final int ANGLE_0 = 0;		// 回転0度
	public static final int ANGLE_90 = 1;	// 回転90度
	public static final int ANGLE_180 = 2;	// 回転180度
	public static final int ANGLE_270 = 3;	// 回転270度

	// LFM ,  PRT データ保持
	protected ArrayList<String> arlLfmKey = null;
	protected ArrayList<String> arlLfmParam = null;

	protected ArrayList<String> arlPrtKey = null;
	protected ArrayList<String> arlPrtParam = null;

	/**
	 * Lower-cased paths of the cached files. GetPrivateProfileString and WritePrivateProfileString
	 * compare the requested file name with these, ignoring case, to choose the lists over the
	 * disk; SetArrayFileName can set or clear them without loading anything.
	 */
	protected String strLfmName	= "";
	protected String strPrtName	= "";

	/**
	 *  リソースファイル格納フォルダ
	 */
	protected String g_SystemPath;

	/**
	 * 現在のエンコード情報
	 */
	protected Charset currCharset = Charset.forName("Cp1252");

	public Generate() {}

	/**
	 * 読み込み済みLFMファイル名取得
	 * 
	 * @return 　LFMファイル名（小文字）
	 */
	public String getStrLfmName(){
		return strLfmName;
	}

	/**
	 * 読み込み済みINIファイル名取得
	 * 
	 * @return 　INIファイル名（小文字）
	 */
	public String getStrPrtName(){
		return strPrtName;
	}

	/**
	 * リソースファイル格納フォルダ取得
	 * 
	 * @return 　リソースファイル格納フォルダ（絶対パス）
	 */
	public String getGlobalSystemPath(){
		return g_SystemPath;
	}

	/**
	 * リソースファイル格納フォルダ更新
	 * 
	 * @param path リソースファイル格納フォルダ
	 */
    public void setGlobalSystemPath(String path){
    	g_SystemPath = path;
    }


	/**
	 * 終了処理
	 */
	@Override
	protected void finalize(){
		// Empties and drops the four cached lists when the object is finalized; the recorded file
		// names are left as they are.
		System.out.println("finalize ok");

		if( arlLfmKey != null )
			arlLfmKey.clear();
		if( arlLfmParam != null )
			arlLfmParam.clear();
		if( arlPrtKey != null )
			arlPrtKey.clear();
		if( arlPrtParam != null )
			arlPrtParam.clear();

		arlLfmKey = null;
		arlLfmParam = null;
		arlPrtKey = null;
		arlPrtParam = null;
	}

	// --------------------------------------------------------------------------------------------------
	// ユーティリティ
	// --------------------------------------------------------------------------------------------------
	/**
	 * @brief BytesRemove メモリコピーラッパー System.arraycopyを使用
	 * @param szArray 短くする配列
	 * @param Length 先頭から削除するバイト数
	 */
	public static void BytesRemove(byte[] szArray, int Length) {
		// Shifts the array left by Length and zero-fills the freed tail, keeping its size; e.g.
		// {1,2,3,4} with Length 1 becomes {2,3,4,0}. Length must lie between 0 and szArray.length,
		// or arraycopy throws.
		if (Length == 0)
			return;
		System.arraycopy(szArray, Length, szArray, 0, szArray.length - Length);
		Arrays.fill(szArray, szArray.length - Length, szArray.length, (byte) 0);
	}

	/**
	 * @brief StrToBytes 文字列→バイト型
	 * @param szSourceString 変換文字列
	 * @param StringLength 変換文字数
	 * @return 変換結果（変換対象なしの場合null）
	 */
	public static byte[] StrToBytes(String szSourceString, int StringLength) {

		byte[] retBytes  = null;

		// Null, empty or non-positive length returns null; a StringLength longer than the string
		// makes substring throw StringIndexOutOfBoundsException.
		if (szSourceString == null || szSourceString.equals("") || StringLength <=0)
		{
			return retBytes;
		}

		byte[] sdata = new byte[StringLength * 2];
		
		int sdataCnt = 0;

		char cWData[] = szSourceString.substring(0, StringLength).toCharArray();
		for (char ca : cWData)
		{
			// No charset is involved: a char below 0x100 becomes one byte, any other char its low
			// byte then its high byte, e.g. U+0141 becomes 0x41, 0x01. Two bytes per char is the
			// most, which is why sdata holds StringLength * 2.
			if ((ca & 0xFF00) == 0)
			{
				sdata[sdataCnt++] = (byte) ca;
			}
			else
			{
				sdata[sdataCnt++] = (byte) ca;
				sdata[sdataCnt++] = (byte) (ca >> 8);
			}
		}

		retBytes = new byte[sdataCnt];
		System.arraycopy(sdata, 0, retBytes, 0, sdataCnt);
		return retBytes;
	}

	/**
	 * @brief GetBytes 文字列→バイト型
	 * @param szSourceString 変換文字列
	 * @param StringLength 変換文字数
	 * @param UseEncoding 使用エンコーディング（nullの場合は現在のエンコーディング）
	 * @return 変換結果（変換対象なしの場合null）
	 */
	public byte[] GetBytes(String szSourceString, int StringLength, Charset UseEncoding) {

		byte[] retBytes  = null;

		// Same empty and length rules as StrToBytes: null for null, empty or non-positive length,
		// and a length beyond the string makes substring throw.
		if (szSourceString == null || szSourceString.equals("") || StringLength <=0)
		{
			return retBytes;
		}

		Charset enc = UseEncoding;

		// A null charset falls back to currCharset, as last set by SetCurrentEncoding.
		if(UseEncoding == null) {
			enc = GetCurrentEncoding();
		}

		// Each U+0100 is replaced by a NUL char before encoding, so it yields a single 0 byte.
		char[] tempdata = szSourceString.substring(0, StringLength).replace('Ā', '\0').toCharArray();

		int sdataCnt = 0;
		byte[] sdata = new byte[StringLength * 2];

		for( int i = 0 ; i < tempdata.length ; i++ )
		{
			// Only chars with a non-zero high byte go through the charset, one char at a time;
			// chars below 0x100 are cast straight to their low byte, so e.g. U+00E9 is 0xE9
			// whatever enc is.
			if( (tempdata[i] & 0xFF00) != 0 )
			{
				String oneSent = String.valueOf(tempdata[i]);
				byte temp[] = null;
				try {
					temp = oneSent.getBytes(enc.name());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					continue;
				}

				for( int iL = 0 ; iL < temp.length ; iL++ )
				{
					sdata[sdataCnt++] = temp[iL];
				}
			}
			else
			{
				sdata[sdataCnt++] = (byte)tempdata[i];
			}
		}

		retBytes = new byte[sdataCnt];
		System.arraycopy(sdata, 0, retBytes, 0, sdataCnt);
		return retBytes;
	}


	/**
	 * @brief getExtension 拡張子取得
	 * @param str 対象パス
	 * @return　（.xxx）先頭にピリオド付き
	 */
	public static String getExtension(String str){
		// Returns the text from the last '.' on, dot included, e.g. "logo.BMP" gives ".BMP"; no
		// dot gives "". The last dot is searched in the whole path, so "a.d/file" gives ".d/file".
		int idx = str.lastIndexOf('.');
		if(idx < 0) return new String("");
		return str.substring(idx, str.length());
	}





	/*---------------------------------------------------------------------------*
	* 関数名	: FileExists
	* 機能		: ファイルの存在の有無を取得する
	 * @param		filename ファイルの絶対パスを指定する
	 * @return	true 存在する  false 存在しない
	 ---------------------------------------------------------------------------*/
	public static boolean FileExists(String filename )
	{
		File objFile = new File(filename);
		// File.exists is also true for a directory, so a folder with the given name counts as
		// present.
		if(objFile.exists() )
			return true;
		
		return false;
	}


	/**
	 * @brief getFileName ファイル名（拡張子つき）を取得する。
	 * @param パス
	 * @return ファイル名
	 */
	public static String getFileName(String path){
		File file = new File(path);
		return file.getName();
	}


	/**
	 * @brief getDirectoryName ディレクトリ名取得
	 * @param パス
	 * @return ディレクトリ名
	 */
	public static String getDirectoryName(String path){
		File file = new File(path);
		// File.getParent returns null when the path has no directory part, e.g. "form.lfm".
		return file.getParent();
	}


	/**
	 * パスを連結する
	 *
	 * @param path1 (ベースとなる)パス
	 * @param path2 連結するパス
	 * @return 連結パス
	 */
	public static String PathCombine(String path1, String path2) {
		// new File(parent, child) with a null parent behaves like new File(child), so a null first
		// path yields path2 unchanged.
		File file = new File(path1, path2);
		return file.getPath();
	}


	/**
	 * @brief CheckBitmapFilePath BMP画像パス解析
	 * @param szSerachPath 属性ファイル検索パス
	 * @param szFilePath 画像ファイルパス（見つかったパスで更新される）
	 * @return true:画像ファイルあり false:画像ファイルなし
	 */
	public static boolean CheckBitmapFilePath(String szSerachPath, StringRef szFilePath) {

		// Search order: szFilePath as given, then the folder of szSerachPath, then its "bmp"
		// subfolder; only a hit in one of the folders rewrites szFilePath. E.g. a missing
		// "/x/logo.bmp" with search path "/d/f/a.lfm" tries "/d/f/logo.bmp" then
		// "/d/f/bmp/logo.bmp". Any exception, such as a null path value, gives false.
		try {
			String szFileName = "";
			String szTempPath = "";
			String szTempFolder = "";

			//指定画像ファイルパスまたは属性ファイル検索パスが見つからなければエラーとする。
			if (szSerachPath == null || szSerachPath.equals(""))
				return false;

			//拡張子を確認 ビットマップで無かったらエラーとする。
			if (getExtension(szFilePath.getStringValue()).compareToIgnoreCase(".bmp") != 0)
				return false;

			//指定画像ファイルが存在するか確認する
			if (FileExists(szFilePath.getStringValue()) == true)
				return true;

			// 指定画像ファイルが存在しないとき処理を続行する
			if (szSerachPath != null && szSerachPath.trim().length() > 0) {

				//検索パスのフォルダ内に画像ファイル名が存在するか確認する
				szFileName = getFileName(szFilePath.getStringValue());
				// The parent of szSerachPath is used, so it should name a file inside the folder;
				// a bare file name has no parent and both candidates become paths relative to the
				// working directory.
				szTempFolder = getDirectoryName(szSerachPath);

				szTempPath = PathCombine(szTempFolder, szFileName);
				if (FileExists(szTempPath) == true)
				{
					szFilePath.setStringValue(szTempPath);
					return true;
				}
				//検索パスのフォルダ内のbmpサブフォルダに画像ファイルが存在するか確認する
				szTempPath = PathCombine(szTempFolder, "bmp");
				szTempPath = PathCombine(szTempPath, szFileName);
				if (FileExists(szTempPath) == true)
				{
					szFilePath.setStringValue(szTempPath);
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 *	選択言語設定
	 * @param iCode：使用エンコーディング
	 *	 0: Supported
	 *	 1: UTF-8
	 *	 2: Western European
	 *	 3: Pan-European
	 *	 4: Pan-European (with Euro currency)
	 *	 5: Pan-European (with Euro currency in another page)
	 *	 6: Pan-European (separated Euro currency symbol)
	 *	 7: Pan-European light (reduced character set)
	 *	16: Eastern European
	 *	 9: Cyrillic
	 *	10: ANSI Cyrillic
	 *	11: Greek
	 *	12: Turkish
	 *	13: Baltic
	 *	14: Western European (extended charset)
	 *	15: for Arabic contury
	 * @return 常にtrue
	 */
	public boolean SetCurrentEncoding(int iCode){
		// Maps a language code to a charset stored in currCharset, which GetBytes uses when given
		// none. A charset the platform lacks is replaced by the platform default, and true is
		// returned in every case, unknown codes included.
		switch(iCode){
			case 0:	// Supported
			// Code 0 tries MS932; if forName throws, windows-1250 is used when supported and the
			// platform default otherwise.
			try {
				currCharset = Charset.forName("MS932");
			}catch(Exception e){
				e.printStackTrace();
				if(Charset.isSupported("windows-1250"))
					currCharset = Charset.forName("windows-1250");
				else
					currCharset = Charset.defaultCharset();
				break;
			}
				break;
			case 1:
				if(Charset.isSupported("UTF-8"))
					currCharset = Charset.forName("UTF-8");
				else{
					OutLog("not support UTF-8");
					currCharset = Charset.defaultCharset();
				}
				break;
			case 2:
				if(Charset.isSupported("windows-1252"))
					currCharset = Charset.forName("windows-1252");
				else{
					OutLog("not support windows-1252");
					currCharset = Charset.defaultCharset();
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			// Codes 3 to 8 and 16 all select windows-1250.
			case 8:
			case 16:
				if(Charset.isSupported("windows-1250"))
					currCharset = Charset.forName("windows-1250");
				else{
					OutLog("not support windows-1250");
					currCharset = Charset.defaultCharset();
				}
				break;
			// Code 9 selects windows-1250 too, with the same body as the codes 3 to 8 branch.
			case 9:
				if(Charset.isSupported("windows-1250"))
					currCharset = Charset.forName("windows-1250");
				else{
					OutLog("not support windows-1250");
					currCharset = Charset.defaultCharset();
				}
				break;
			case 10:
				if(Charset.isSupported("windows-1251"))
					currCharset = Charset.forName("windows-1251");
				else{
					OutLog("not support windows-1251");
					currCharset = Charset.defaultCharset();
				}
				break;
			case 11:
				if(Charset.isSupported("windows-1253"))
					currCharset = Charset.forName("windows-1253");
				else{
					OutLog("not support windows-1253");
					currCharset = Charset.defaultCharset();
				}
				break;
			case 12:
				if(Charset.isSupported("windows-1254"))
					currCharset = Charset.forName("windows-1254");
				else{
					OutLog("not support windows-1254");
					currCharset = Charset.defaultCharset();
				}
				break;
			case 13:
				if(Charset.isSupported("windows-1257"))
					currCharset = Charset.forName("windows-1257");
				else{
					OutLog("not support windows-1257");
					currCharset = Charset.defaultCharset();
				}
				break;
			case 14:
				if(Charset.isSupported("ISO-8859-15"))
					currCharset = Charset.forName("ISO-8859-15");
				else{
					OutLog("not support ISO-8859-15");
					currCharset = Charset.defaultCharset();
				}
				break;
			case 15:
				if(Charset.isSupported("windows-1256"))
					currCharset = Charset.forName("windows-1256");
				else{
					OutLog("not support windows-1256");
					currCharset = Charset.defaultCharset();
				}
				break;
			// Any other code, negative ones included, uses the platform default charset.
			default:
				OutLog("use default encoding");
				currCharset = Charset.defaultCharset();
				break;
		}

		return true;
	}

	/**
	 * @brief GetCurrentEncoding 現在の文字コードエンコーディング指定値を返す。
	 * @return 現在の文字コードエンコーディング
	 */
	public Charset GetCurrentEncoding() {

		Charset currCharset;

		try {
			// Returns the charset last stored by SetCurrentEncoding, or Cp1252 from the field
			// initializer if it was never called.
			currCharset = this.currCharset;
		} catch (Exception e) {
			try {
				currCharset = Charset.forName("UTF-8");
			} catch (Exception e1) {
				currCharset = Charset.defaultCharset();
			}
		}
		return currCharset;
	}

	/**
	 * @brief GetDefaultEncoding デフォルトの文字コードエンコーディング指定値を返す。
	 * @return MS932（未対応の場合はシステムのデフォルト）
	 */
	public static Charset GetDefaultEncoding() {
		Charset charset;
		try{
			// Used as the file encoding for INI reads and writes in GetPrivateProfileString and
			// WritePrivateProfileString and for .ini files in ReadfiletoArray.
			charset = Charset.forName("MS932");
		}catch(IllegalCharsetNameException e){
			e.printStackTrace();
			charset = Charset.defaultCharset();
		}catch(UnsupportedCharsetException e){
			e.printStackTrace();
			charset = Charset.defaultCharset();
		}
		return charset;
	}

	// --------------------------------------------------------------------------------------------------
	// バーコードデータセット
	// --------------------------------------------------------------------------------------------------
	/**
	 * @param BarType バーコード種別文字
	 * @param CDType チェックデジット種別文字
	 * @param lpData バーコードデータ（補正後のデータで更新される）
	 * @return 可否
	 */
	public boolean GenerateBarcode(String BarType, String CDType, StringBuilder lpData )
	{

		// 変数
		int nBarType;   /* バーコード種別 */
		int nCDType;    /* チェックデジット種別 */
		String szBuff;

		try
		{
			szBuff = BarType;
			// Only the first char counts, cut to its low 8 bits by the byte cast, then offset from
			// 'A': 'A' gives 0, 'V' gives 21, anything outside fails. An empty or null BarType
			// throws an exception the NumberFormatException catch does not handle, so it reaches
			// the caller.
			nBarType = (byte)szBuff.charAt(0);
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
		nBarType -= 'A';
		if (nBarType < 0 || nBarType > 21)
		{
			return false;
		}

		// CD種別文字列から，CD種別を取得する．

		try
		{
			szBuff = CDType;

			nCDType = (byte)szBuff.charAt(0);

			// CD chars from 'A' up map to 10 and above ('A' to 10, 'D' to 13), others to their
			// offset from '0' ('0'..'9' to 0..9, ':'..'@' to 10..16); a char below '0' gives a
			// negative number that CheckCDType rejects.
			if(nCDType >='A')
			{
				nCDType -= 'A';
				nCDType += 10;
			}
			else
			{
				nCDType -= '0';
			}
		}
		catch (NumberFormatException ex)
		{
			return false;
		}

		// チェックデジット種別のレベルチェック
		if (!CheckCDType(nBarType, nCDType))
		{
			return false;
		}

		// バーコードデータの内容をチェックする．
		if (!CheckValidData(nBarType, nCDType,  lpData ))
		{
			return false;
		}

		if (!BarDataRevise(nBarType, nCDType,  lpData ))
		{
			return false;
		}

		return true;

	}

	/**
	 * @brief バーコード種別とチェックデジット種別の矛盾チェック
	 * @param nBarType
	 * @param nCDType
	 * @return
	 */
	private boolean CheckCDType(int nBarType, int nCDType)
	{
		// Types 0 (CD_NONE) to 13 pass here; the resource below says which the barcode allows.
		if (nCDType < CD_NONE || nCDType > CD_DBP_MODULUS10)
		{
			return false;
		}

		//バーコード仕様Indexを作成
		String pa = "BARCODE_PARAM" + String.format("%1$02d", nBarType);
		String szParam;
		try
		{
			szParam = GetXmlResourceString(pa);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		// Scans from field 3 until an empty field; non-numeric fields are skipped by the empty
		// catch. E.g. "1,13,0,0,1" accepts CD types 0 and 1, since field 5 comes back empty.
		int iField = 3;
		String szBuff;

		for (;;iField++)
		{
			szBuff = GetOneFieldFromString(szParam, iField);
			if (szBuff.length() == 0)
			{
				break;
			}
			try
			{
				szBuff = new String(szBuff);
				if (Integer.parseInt(szBuff) == nCDType)
				{
					return true;
				}
			}
			catch(Exception e){}
		}
		return false;
	}

	/**
	 * @brief  バーコードデータの桁数・使用文字チェック
	 * @param nBarType
	 * @param nCDType
	 * @param lpData
	 * @return
	 */
	private boolean CheckValidData(int nBarType,int nCDType, StringBuilder lpData )
	{
		int iField;
		int nBarMin;
		int nBarMax;
		int nCharType;
		int nCDLength;
		String szBuff;

		//バーコード仕様Indexを作成
		String pa = "BARCODE_PARAM" + String.format("%1$02d", nBarType);
		try
		{
			szBuff = GetXmlResourceString(pa);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		iField = 0;

		nBarMin = 0;
		// An unparsable min, max or class field counts as 0; a max of 0 then rejects any non-empty
		// data.
		try{nBarMin = Integer.parseInt(GetOneFieldFromString(szBuff, iField));}catch(NumberFormatException e){}

		iField = 1;
		nBarMax = 0;
		try{nBarMax = Integer.parseInt(GetOneFieldFromString(szBuff, iField));}catch(NumberFormatException e){}

		iField = 2;
		nCharType = 0;
		try{nCharType = Integer.parseInt(GetOneFieldFromString(szBuff, iField));}catch(NumberFormatException e){}

		//バーコード種別とチェックデジット種別から，チェックデジットの長さを取得する．
		pa = "CD_LENGTH" + String.format("%1$02d", nCDType);
		// CD_LENGTHnn holds how many characters the check digit adds, counted into the bounds:
		// with min 12, max 12 and CD length 1, exactly 11 data characters pass.
		try
		{
			szBuff = GetXmlResourceString(pa);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		nCDLength = 0;
		try{nCDLength = Integer.parseInt(szBuff);}catch(NumberFormatException e){}

		int nLen = lpData.length();

		if (nLen + nCDLength < nBarMin || nLen + nCDLength > nBarMax)
		{
			return false;
		}

		// Each character is tested against the class; empty data passes, and a class outside 0 to
		// 3 passes at the first character without further checks.
		for (int nCnt = 0; nCnt < nLen; nCnt++)
		{
			switch (nCharType)
			{
				case NUMELIC:
					if ((lpData.charAt(nCnt) < '0') || (lpData.charAt(nCnt) > '9'))
					{
						return false;
					}
					break;
				// Accepts '-' to '9' (so '-', '.', '/' and digits), 'A'-'D', 'a'-'e', space, '$',
				// '*', '+', ':', 'n' and 't'.
				case NUMELICALPHE:	//"-",".",SPACE
					if (((lpData.charAt(nCnt) < '-') || (lpData.charAt(nCnt) > '9')) &&
						((lpData.charAt(nCnt) < 'A') || (lpData.charAt(nCnt) > 'D')) &&
						((lpData.charAt(nCnt) < 'a') || (lpData.charAt(nCnt) > 'e')) &&
						(lpData.charAt(nCnt) != 0x20) && // ' '
						(lpData.charAt(nCnt) != 0x24) && // '$'
						(lpData.charAt(nCnt) != 0x2A) && // '*'
						(lpData.charAt(nCnt) != 0x2B) && // '+'
						(lpData.charAt(nCnt) != 0x3A) && // ':'
						(lpData.charAt(nCnt) != 'n') &&
						(lpData.charAt(nCnt) != 't'))
					{
						return false;
					}
					break;
				// Accepts 'A'-'Z', '-' to '9' (including '.' and '/'), space, '$', '%', '*' and
				// '+'.
				case ASCII_UPPER:	//"-",".",SPACE,'$','%','*','+'
					if (((lpData.charAt(nCnt) < 'A') || (lpData.charAt(nCnt) > 'Z')) &&
						((lpData.charAt(nCnt) < 0x2D) || (lpData.charAt(nCnt) > '9')) &&
						 (lpData.charAt(nCnt) != 0x20) && // ' '
						 (lpData.charAt(nCnt) != 0x24) && // '$'
						 (lpData.charAt(nCnt) != 0x25) && // '%'
						 (lpData.charAt(nCnt) != 0x2A) && // '*'
						 (lpData.charAt(nCnt) != 0x2B))   // '+'
					{
						return false;
					}
					break;
				// Accepts 0x20 to 0x7F inclusive, so DEL passes and control characters fail.
				case ASCII:
					if ((lpData.charAt(nCnt) < 0x20) || (lpData.charAt(nCnt) > 0x7F))
					{
						return false;
					}
					break;
				default:
					return true;
			}
		}
		return true;
	}


	/**
	 * @brief   チェックデジットを考慮した補正
	 * @param nBarType
	 * @param nCDType
	 * @param lpData
	 * @return
	 */
	private boolean BarDataRevise(int nBarType, int nCDType, StringBuilder lpData)
	{
		//チェックデジットを考慮した補正
		switch (nBarType)
		{
			case BAR_JAN13:
			case BAR_JAN8:
			case BAR_EAN13_5DIGITS:
			case BAR_EAN13_2DIGITS:
			case BAR_EAN8_2DIGITS:
			case BAR_EAN8_5DIGITS:
			case BAR_UPC_A:
			case BAR_UPC_A_2DIGITS:
			case BAR_UPC_A_5DIGITS:
				return ReviseJAN(nBarType, nCDType, lpData);

			case BAR_UPC_E:
			case BAR_UPC_E_5DIGITS:
			case BAR_UPC_E_2DIGITS:
				return ReviseUPC_E(nBarType, nCDType, lpData);

			case BAR_INTERLEAVED_2_OF_5:
				return ReviseITF(nBarType, nCDType, lpData);

			case BAR_MSI:
				return ReviseMSI(nBarType, nCDType, lpData);

			case BAR_EAN128:
				return ReviseEAN128(nBarType, nCDType, lpData);

			case BAR_CODE39:
			case BAR_CODE39_FULL_ASCII:
				return ReviseCode39(nBarType, nCDType, lpData);

			case BAR_NW_7:
				return ReviseNW_7(nBarType, nCDType, lpData);

			case BAR_INDUSTRIAL_2_OF_5:
				return ReviseIndustrial2of5(nBarType, nCDType, lpData);
		}
		// BAR_CODE128_AUTO, BAR_CODE128 and BAR_CODE93 have no case above, so GenerateBarcode
		// returns false for them even when both checks pass.
		return false;
	}

	/**
	 * @brief 文字列長の取得（前後の空白を除いた文字列の\0までの長さ）
	 * @param strInput
	 * @return 文字列長
	 */
	private static int StrLen(StringBuilder strInput)
	{
		// 変数
		int length;   // 戻り値
		int maxlength;   // 最大文字列長
		String strTrimed;   // 前後の空白を除いた文字列

		// trim() removes leading and trailing chars up to U+0020, which includes the NUL padding
		// from setLength; the loop then stops at the first NUL left inside. E.g. "123" padded to
		// 300 gives 3. Leading spaces are dropped from the count too.
		strTrimed = strInput.toString().trim();
		maxlength = strTrimed.length();

		// 文字列長を算出
		for (length = 0; length < maxlength; length++)
		{
			if (strTrimed.charAt(length) == 0x00)
			{
				break;
			}
		}
		return length;
	}


	/**
	 * @brief  JANデータ補正
	 * @param nBarType
	 * @param nCDType
	 * @param lpData
	 * @return
	 */
	private static boolean ReviseJAN(int nBarType, int nCDType, StringBuilder lpData)
	{
		int iCnt;
		int iPos;

		//先頭に０をつける
		lpData.setLength(BARDATA_LENGTH);	//BARDATA_LENGTH =300
		// szWork is the padded copy every step works on; lpData is rebuilt from it at the end.
		StringBuilder szWork = new StringBuilder(lpData.toString());
		// A leading '0' turns the 11 UPC-A digits into a 12-digit body so the check digit lands at
		// index 12 as for JAN13; it is removed again below. E.g. "12345678901" becomes
		// "012345678901", gets check digit 2, and returns as "123456789012".
		if (nBarType == BAR_UPC_A || nBarType == BAR_UPC_A_5DIGITS || nBarType == BAR_UPC_A_2DIGITS) {
			szWork.insert(0, "0");
		}
		// Price check types 2 and 3 insert a price check digit before the standard one is
		// computed.
		if (nCDType != CD_MODULUS10)
		{
			//価格CDの計算
			for (iPos = StrLen(szWork) - 1; iPos >= ((nCDType == CD_MODULUS10_PRICE4) ? 7 : 6); iPos--)
			{
				// Moves characters from the end down to index 7 (PRICE4) or 6 (PRICE5) one place
				// right, leaving iPos at 6 or 5. The price digits then sit at 8 or 7 through 11
				// and the price check digit goes to 7 or 6, so 11 input digits are expected.
				szWork.setCharAt(iPos + 1, szWork.charAt(iPos));
			}
			// E.g. PRICE4 "20123451234": price "1234" moves to 8-11, CalculatePriceCD writes '9'
			// at 7, and the standard check digit below makes "2012345912342".
			CalculatePriceCD(szWork, iPos + 2, 12 - 1, iPos + 1, nCDType);
		}

		// Add-on types reserve their 2 or 5 trailing characters.
		if (Is2Digits(nBarType))
		{
			iCnt = 2;
		}
		else if (Is5Digits(nBarType))
		{
			iCnt = 5;
		}
		else
		{
			iCnt = 0;
		}

		//アドオンコードの補正
		for (iPos = StrLen(szWork) - 1; iCnt > 0; iCnt--, iPos--)
		{
			// Moves the last iCnt add-on characters one place right, freeing index 12 (7 for the
			// EAN-8 types) for the check digit; e.g. 12 digits plus "34" become 12 digits, a slot,
			// then "34".
			szWork.setCharAt(iPos + 1, szWork.charAt(iPos));
		}

		//標準モジュラス１０によるCD計算
		if (nBarType == BAR_JAN8 || nBarType == BAR_EAN8_5DIGITS || nBarType == BAR_EAN8_2DIGITS)
			CalculateModulus10(szWork, 0, 6, 7);
		else
			CalculateModulus10(szWork, 0, 11, 12);

		//先頭の０を除く
		if (nBarType == BAR_UPC_A || nBarType == BAR_UPC_A_5DIGITS || nBarType == BAR_UPC_A_2DIGITS) {
			lpData.setLength(0);
			lpData.append(szWork.toString());
			try
			{
				lpData.deleteCharAt(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			lpData.setLength(0);
			lpData.append(szWork.toString());
		}
		// Trimming drops the NUL padding. E.g. JAN13 "123456789012" returns "1234567890128" and
		// JAN8 "1234567" returns "12345670".
		lpData.setLength(lpData.toString().trim().length());

		return true;       //ok
	}

	/**
	 * @brief  UPC_E データ補正
	 * @param nBarType
	 * @param nCDType
	 * @param lpData
	 * @return
	 */
	private static boolean ReviseUPC_E(int nBarType, int nCDType, StringBuilder lpData)
	{

		lpData.setLength(BARDATA_LENGTH);

		// The six UPC-E digits are expanded into a 12-digit body in szWork, with indexes 0 and 1
		// left '0', so the standard modulus 10 routine can compute the check digit at index 12;
		// lpData itself is not expanded.
		StringBuilder szWork = new StringBuilder("000000000000");
		szWork.setLength(BARDATA_LENGTH);

		//先頭に０をつける
		lpData.insert(0, "0");

		//Ｅコードの計算
		szWork.setCharAt(2, lpData.charAt(1));
		szWork.setCharAt(3, lpData.charAt(2));
		int i=0;

		// With E digits d1..d6 at lpData 1..6 and d1 d2 already at szWork 2-3: d6 of 0-2 puts d6
		// at 4 and d3-d5 at 9-11; 3 puts d3 at 4 and d4-d5 at 10-11; 4 puts d3-d4 at 4-5 and d5 at
		// 11; any other puts d3-d5 at 4-6 and d6 at 11.
		switch (lpData.charAt(6))
		{
			case '0':
			case '1':
			case '2':
				szWork.setCharAt(4, lpData.charAt(6));
				for (i = 0; i < 3; i++)
				{
					szWork.setCharAt(i + 9, lpData.charAt(i + 3));
				}
				break;
			case '3':
				szWork.setCharAt(4, lpData.charAt(3));
				for (i = 0; i < 2; i++)
				{
					szWork.setCharAt(i + 10, lpData.charAt(i + 4));
				}
				break;
			case '4':
				szWork.setCharAt(11, lpData.charAt(5));
				for (i = 0; i < 2; i++)
				{
					szWork.setCharAt(i + 4, lpData.charAt(i + 3));
				}
				break;
			default:
				for (i = 0; i < 3; i++)
				{
					szWork.setCharAt(i + 4, lpData.charAt(i + 3));
				}
				szWork.setCharAt(11, lpData.charAt(6));
				break;
		}

		//標準モジュラス１０によるCD計算
		CalculateModulus10(szWork, 0, 11,  12);
		//CD 位置取得
		char iWk;
		// Keeps the check digit, then rebuilds szWork from lpData minus the inserted '0', which is
		// the original data.
		iWk = szWork.charAt(12);

		//チェックデジットを（１桁目）付加
		szWork.setLength(0);
		szWork.append(lpData.toString());

		//先頭の０を除く
		try
		{
			szWork.deleteCharAt(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// With an add-on, the characters from index 6 on move one place right and a NUL ends the
		// result after them; without one, a NUL at 7 cuts the data after six digits plus the check
		// digit.
		if (nBarType != BAR_UPC_E)
		{
			int iCnt = StrLen(szWork) - 1;
			szWork.setCharAt(iCnt + 2, '\0');
			while (iCnt > 5)
			{
				szWork.setCharAt(iCnt + 1, szWork.charAt(iCnt));
				iCnt--;
			}
		}
		else
		{
			szWork.setCharAt(7, '\0');
		}

		// The result keeps the '0' inserted at the front: lpData becomes "0" + six digits + check
		// digit + any add-on. E.g. "123456" expands to "001234500006", gets check digit 5, and
		// returns "01234565".
		szWork.setCharAt(6, iWk);
		lpData.setLength(1);
		lpData.append(szWork.toString());
		lpData.setLength(StrLen(lpData));
		return true;       //ok
	}

	/**
	 * @brief EAN128データ補正
	 * @param nBarType
	 * @param nCDType
	 * @param lpData
	 * @return
	 */
	private static boolean ReviseEAN128(int nBarType, int nCDType, StringBuilder lpData)
	{
		//チェックデジットを（２０桁目）付加

		lpData.setLength(BARDATA_LENGTH);
		// Takes positions 0-18 as the data and writes the check digit at 19; the NUL at 20 cuts
		// anything after, so a successful result has 20 characters. A non-digit in 0-18 leaves
		// index 19 as it was.
		CalculateModulus10(lpData, 0, 19 - 1, 19);
		lpData.setCharAt(20, '\0');
		lpData.setLength(StrLen(lpData));
		return true;       //ok
	}

	/**
	 * @brief NW_7データ補正
	 * @param nBarType
	 * @param nCDType
	 * @param lpData
	 * @return
	 */
	public static boolean ReviseNW_7(int nBarType, int nCDType, StringBuilder lpData)
	{
		int iLen;

		//チェックデジットを付加

		lpData.setLength(BARDATA_LENGTH);
		// The check digit goes right after the data, e.g. "1234" gets '8'. If the data already
		// starts with a start character, the digit check in CalculateModulus10 fails and none is
		// added.
		if (nCDType == CD_MODULUS10)
		{
			iLen = StrLen(lpData);
			CalculateModulus10(lpData, 0,  iLen - 1, iLen);
		}

		//スタート、ストップコードのチェック
		//長さの再計算
		lpData.setLength(StrLen(lpData));
		//先頭
		if ((lpData.charAt(0) < 'A' || lpData.charAt(0) > 'D') && (lpData.charAt(0) < 'a' || lpData.charAt(0) > 'e') && lpData.charAt(0) != 't' && lpData.charAt(0) != 'n' && lpData.charAt(0) != '*')
			lpData.insert(0, "a");

		// Above and below, 'a' is prepended or appended when the first or last character is not
		// one of A-D, a-e, 't', 'n' or '*'; e.g. "12348" becomes "a12348a".
		iLen = lpData.length() - 1;
		//最後
		if ((lpData.charAt(iLen) < 'A' || lpData.charAt(iLen) > 'D') && (lpData.charAt(iLen) < 'a' || lpData.charAt(iLen) > 'e') && lpData.charAt(iLen) != 't' && lpData.charAt(iLen) != 'n' && lpData.charAt(iLen) != '*')
			lpData.append('a');

		return true;       //ok
	}

	/**
	 * @brief ITFデータ補正
	 * @param nBarType
	 * @param nCDType
	 * @param lpData
	 * @return
	 */
	private boolean ReviseITF(int nBarType, int nCDType, StringBuilder lpData)
	{
		int iLen;

		// Reads the CD length first; a missing resource returns false before lpData is touched.
		String pa = "CD_LENGTH" + String.format("%1$02d", nCDType);
		String szBuff;
		int nCDLength;
		try
		{
			szBuff = GetXmlResourceString(pa);
		}
		catch (Exception e)
		{
			return false;
		}
		nCDLength = 0;
		try{nCDLength = Integer.parseInt(szBuff);}catch(NumberFormatException e){}
		//CD文字を含めた桁数が奇数の場合、先頭に０を付加する。
		iLen = lpData.length();
		// Pads a leading '0' when data plus check digit would be odd in length, e.g. "1234" with a
		// 1-character CD becomes "01234".
		if ((iLen + nCDLength) % 2 != 0)
		{
			lpData.insert(0, "0");
		}

		iLen = lpData.length();
		//チェックデジットを付加
		lpData.setLength(BARDATA_LENGTH);
		// E.g. "01234" gets '8' under CD_MODULUS10 and '0' under CD_DBP_MODULUS10, whose return
		// value is not used here; other types add nothing.
		switch (nCDType)
		{
			case CD_NONE:
				break;
			case CD_MODULUS10:
				CalculateModulus10(lpData, 0,  iLen - 1, iLen);
				break;
			case CD_DBP_MODULUS10:
				CalculateDBPModulus10(lpData, 0, iLen - 1, iLen);
				break;
		}
		lpData.setLength(StrLen(lpData));

		return true;	//ok
	}

	/**
	 * @brief CODE39データ補正
	 * @param nBarType
	 * @param nCDType
	 * @param lpData
	 * @return
	 */
	private static boolean ReviseCode39(int nBarType, int nCDType, StringBuilder lpData)
	{
		int iCnt = 0, iSet = 0;

		// Empty data fails at once. Otherwise '*' is ensured at the front; with a check digit, a
		// trailing '*' is removed and "0*" appended, the '0' holding the place the digit is
		// written to; without one, '*' is ensured at the end.
		if (lpData.length() < 1)
		{
			return false;
		}
		else
		{

			//先頭にSTART/STOPコード付加
			if (lpData.charAt(0) != '*')
			{
				lpData.insert(0, "*");
			}

			//ENDコードの確認
			if (nCDType != CD_NONE)
			{
				if (lpData.charAt(lpData.length() - 1) == '*')
				{
					try
					{
						lpData.deleteCharAt(lpData.length() - 1);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				lpData.append("0*");
			}
			else
			{
				if (lpData.charAt(lpData.length() - 1) != '*')
				{
					lpData.append("*");
				}
			}
		}

		StringBuilder szWork = new StringBuilder();
		szWork.setLength(BARDATA_LENGTH);

		if (nBarType == BAR_CODE39_FULL_ASCII)
		{
			//拡張CODE39の場合，入力データを補正する．
			iSet = 0;
			// Full-ASCII data is rewritten into szWork as Code 39 characters only to compute the
			// check digit: the framing '*', space, '-', '.', digits and A-Z stay as they are,
			// other characters become two-character sequences. lpData itself keeps the original
			// characters.
			for (iCnt = 0; lpData.length() > iCnt; iCnt++)
			{
				//先頭
				if (((iCnt == 0) && (lpData.charAt(0) == '*')) ||
					//最後
					((lpData.length() == iCnt + 1) && (lpData.charAt(iCnt) == '*')))
				{
					szWork.setCharAt(iSet++, lpData.charAt(iCnt));
				}
				else if ((lpData.charAt(iCnt) == ' ') || (lpData.charAt(iCnt) == '-') || (lpData.charAt(iCnt) == '.') || ((lpData.charAt(iCnt) >= '0') && (lpData.charAt(iCnt) <= '9')) || ((lpData.charAt(iCnt) >= 'A') && (lpData.charAt(iCnt) <= 'Z')))
				{
					szWork.setCharAt(iSet++, lpData.charAt(iCnt));
				}
				else if (lpData.charAt(iCnt) <= ':')
				{
					// Characters up to ':' not kept above become '/' plus a letter counted from
					// '!', e.g. '!' gives "/A" and ':' gives "/Z".
					szWork.setCharAt(iSet++, '/');
					szWork.setCharAt(iSet++, (char) (lpData.charAt(iCnt) - '!' + 'A'));
				}
				else if ((lpData.charAt(iCnt) >= 'a') && (lpData.charAt(iCnt) <= 'z'))
				{
					// Lower case becomes '+' plus its upper-case letter, e.g. 'a' gives "+A".
					szWork.setCharAt(iSet++, '+');
					szWork.setCharAt(iSet++, (char) (lpData.charAt(iCnt) - 'a' + 'A'));
				}
				else
				{
					// The rest get '%' plus a letter: ';'-'?' map to F-J, '['-'_' to K-O, '@' to
					// V, '`' to W, and '{' onward count from P.
					szWork.setCharAt(iSet++, '%');
					if ((lpData.charAt(iCnt) >= ';') && (lpData.charAt(iCnt) <= '?'))
					{
						szWork.setCharAt(iSet++, (char) (lpData.charAt(iCnt) + 'F' - ';'));
					}
					else if ((lpData.charAt(iCnt) >= '[') && (lpData.charAt(iCnt) <= '_'))
					{
						szWork.setCharAt(iSet++, (char) (lpData.charAt(iCnt) + 'K' - '['));
					}
					else if (lpData.charAt(iCnt) == '@')
					{
						szWork.setCharAt(iSet++, 'V');
					}
					else if (lpData.charAt(iCnt) == '`')
					{
						szWork.setCharAt(iSet++, 'W');
					}
					else
					{
						szWork.setCharAt(iSet++, (char) (lpData.charAt(iCnt) + 'P' - '{'));
					}
				}
			}

		}
		else
		{
			szWork.setLength(0);
			szWork.append(lpData.toString());
		}

		//標準の場合で，チェックデジットの自動付加が指定された場合
		if (nCDType != CD_NONE)
		{
			// Sums table positions from index 1, after the leading '*', to the char before the '0'
			// placeholder and writes the check character over it; e.g. "ABC" gives 10 + 11 + 12 =
			// 33, the character 'X', so the result is "ABCX".
			if (!CalculateModulus43(szWork, 1, StrLen(szWork) - 3,  StrLen(szWork) - 2))
			{
				return false;
			}
			// The digit is copied into the same placeholder in lpData, counted from its end,
			// because the escaped szWork can be longer than lpData; e.g. "a" is escaped to "+A",
			// which sums to 41 + 10 = 51, character '8', so the result is "a8".
			lpData.setCharAt(lpData.length() - 2, szWork.charAt(StrLen(szWork) - 2));
		}

		//スタート/ストップコード分を削除
		szWork.setLength(0);
		szWork.append(lpData.toString());
		try
		{
			// Both framing '*' are removed, the last character and then the first, so the result
			// holds only the data and any check digit.
			szWork.deleteCharAt(szWork.length() - 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		lpData.setLength(0);
		lpData.append(szWork);
		try
		{
			lpData.deleteCharAt(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		lpData.setLength(StrLen(lpData));
		return true;       //ok
	}

	/**
	 * @brief  MSIデータ補正
	 * @param nBarType
	 * @param nCDType
	 * @param lpData
	 * @return
	 */
	private static boolean ReviseMSI(int nBarType, int nCDType, StringBuilder lpData)
	{
		int iCnt;

		//チェックデジットを付加

		iCnt = lpData.length();
		// iCnt keeps the real length, since the buffer is padded to 300 before check digits are
		// written at iCnt.
		lpData.setLength(BARDATA_LENGTH);

		switch (nCDType)
		{
			case CD_NONE:
				break;
			// Modulus 11 fails when the computed digit would be 10, returning false with lpData
			// still padded.
			case CD_IBM_MODULUS11:
			case CD_IBM_MODULUS11_10:
				if (!CalculateIBMModulus11(lpData, 0, iCnt - 1, iCnt))
				{
					return false;
				}
				else
				{
					iCnt++;
				}
				break;
			case CD_IBM_MODULUS10:
			case CD_IBM_MODULUS10_10:
			// CD_NONE adds nothing; every other type not listed gets one IBM modulus 10 digit,
			// e.g. "1234" becomes "12344".
			default:
				CalculateIBMModulus10(lpData, 0,  iCnt - 1, iCnt);
				iCnt++;
				break;
		}

		//IBMモジュラス１０を２重に算出する場合
		//２重計算
		if ((nCDType == CD_IBM_MODULUS10_10) ||
			(nCDType == CD_IBM_MODULUS11_10))
		{
			// The _10 kinds add a second IBM modulus 10 digit computed over the data plus the
			// first digit; e.g. IBM modulus 11 on "1234" gives '3', then "12343" gets '0', making
			// "123430".
			CalculateIBMModulus10(lpData, 0, iCnt - 1,  iCnt);
			iCnt++;
		}

		//データ長の再計算
		lpData.setLength(iCnt);
		return true;       //ok
	}

	/**
	 * @brief インダストリアル2of5データ補正
	 * @param nBarType
	 * @param nCDType
	 * @param lpData
	 * @return
	 */
	private static boolean ReviseIndustrial2of5(int nBarType, int nCDType, StringBuilder lpData)
	{
		int iCnt;

		iCnt = lpData.length();
		lpData.setLength(BARDATA_LENGTH);
		// Only CD_MODULUS_CHECK adds a digit; e.g. "1234" sums to 10, giving "12340".
		if (nCDType == CD_MODULUS_CHECK)
		{
			CalculateModulusCheck(lpData, 0, iCnt - 1,  iCnt);
			iCnt++;
		}

		lpData.setLength(iCnt);
		return true;
	}

	/**
	 * @brief 2桁アドオンコードをつけるかチェック
	 * @param nBarType
	 * @return
	 */
	private static boolean Is2Digits(int nBarType)
	{
		return (nBarType == BAR_EAN13_2DIGITS ||
				nBarType == BAR_UPC_E_2DIGITS ||
				nBarType == BAR_EAN8_2DIGITS ||
				nBarType == BAR_UPC_A_2DIGITS);
	}

	/**
	 * @brief 5桁アドオンコードをつけるかチェック
	 * @param nBarType
	 * @return
	 */
	private static boolean Is5Digits(int nBarType)
	{
		return (nBarType == BAR_EAN13_5DIGITS ||
				nBarType == BAR_UPC_E_5DIGITS ||
				nBarType == BAR_EAN8_5DIGITS ||
				nBarType == BAR_UPC_A_5DIGITS);
	}

	/*---------------------------------------------------------------------------*
	* 関数名	: CalculateModulus10
	* 機能		: 標準モジュラス１０によるＣＤの計算を行う
	* 引数		lpString : 文字列バッファ
	 *			StartPos : Ｃ計算を行う開始位置	
	 *			EndPos : Ｃ計算を行う終了位置
	 *			CDPos :	Ｃ値の書き込み位置 
	* 戻り値	TRUE ： 計算できた
	 *			FALSE: 計算できない
	 *---------------------------------------------------------------------------*/
	private static boolean CalculateModulus10(StringBuilder lpData, int StartPos,  int EndPos,int CDPos)
	{
		int iCnt;
		int ans1 = 0;
		int ans2 = 0;

		// Returns false without writing when the buffer is empty or any position from StartPos to
		// EndPos is not a digit.
		if (StrLen(lpData) == 0)
		{
			return false;
		}

		//buffer内の数チェック
		for (iCnt = StartPos; iCnt <= EndPos; iCnt++)
		{
			if ((lpData.charAt(iCnt) < '0') || (lpData.charAt(iCnt) > '9'))
			{
				return false;
			}
		}

		//Aの合計
		for (iCnt = EndPos; iCnt >= StartPos; iCnt -= 2)
		{
			// A is every second digit counting back from EndPos, B the rest; 3A + B is rounded up
			// to a multiple of ten and the difference is the digit. E.g. "123456789012": A = 22, B
			// = 26, total 92, rounded to 100, digit 8.
			ans1 += lpData.charAt(iCnt) - '0';
		}
		//Aを３倍する
		ans1 = ans1 * 3;

		//Bの合計を算出する
		for (iCnt = EndPos - 1; iCnt >= StartPos; iCnt -= 2)
		{
			ans1 += lpData.charAt(iCnt) - '0';
		}
		//チェックデジットの計算
		//[A*3 + B] ÷　10の余り
		ans2 = ans1 - ans1 % 10;
		// A total that is already a multiple of ten is not rounded, giving 0.
		if (ans2 < ans1)
		{
			ans2 += 10;
		}

		ans1 = ans2 - ans1;

		//計算されたＣＤをバッファに書き込む
		lpData.setCharAt(CDPos, (char) (ans1 + '0'));
		return true;
	}

	/*---------------------------------------------------------------------------*
	* 関数名	: CalculateModulus43
	* 機能		: モジュラス４３によるＣＤの計算を行う
	* 引数		lpString : 文字列バッファ（後ろに１桁分のスペースが必要）
	 *			StartPos : Ｃ計算を行う開始位置
	 *			EndPos : Ｃ計算を行う終了位置
	 *			CDPos :	Ｃ値の書き込み位置
	* 戻り値	TRUE ： 計算できた
	 *			FALSE: 計算できない
	 *---------------------------------------------------------------------------*/
	private static boolean CalculateModulus43(StringBuilder lpData, int StartPos, int EndPos, int CDPos)
	{
		int iLoop;
		int ans = 0;
		int iCnt;
		int ans1;
		// A character's position in this 43-char table is its value, and the check character is
		// the table entry at the sum modulo 43; a character not in the table gives false without
		// writing.
		String aChar = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";       // strlen = 43
		//１・Ａ分の計算
		if (lpData.length() == 0)
		{
			return false;
		}

		ans1 = 0;
		for (iCnt = StartPos; iCnt <= EndPos; iCnt++)
		{
			for (iLoop = 0; (iLoop < aChar.length()) && (lpData.charAt(iCnt) != aChar.charAt(iLoop)); iLoop++)
			{
			}
			// 該当なし
			if (iLoop == aChar.length())
			{
				return false;
			}
			ans1 += iLoop;
		}

		ans = ans1 % 43;

		//計算されたＣＤをバッファに書き込む
		lpData.setCharAt(CDPos, aChar.charAt(ans));
		return true;
	}

	/*---------------------------------------------------------------------------*
	* 関数名	: CalculateModulusCheck
	* 機能		: モジュラスチェックによるＣＤの計算を行う
	* 引数		lpString : 文字列バッファ（後ろに１桁分のスペースが必要）
	 *			StartPos : Ｃ計算を行う開始位置
	 *			EndPos : Ｃ計算を行う終了位置
	 *			CDPos :	Ｃ値の書き込み位置
	* 戻り値	TRUE ： 計算できた
	 *			FALSE: 計算できない
	 *---------------------------------------------------------------------------*/
	private static boolean CalculateModulusCheck(StringBuilder lpData, int StartPos,int EndPos, int CDPos)
	{
		int ans;
		int iCnt;

		//１・Ａ分の計算
		if (lpData.length() == 0)
		{
			return false;
		}

		// The sum is seeded with StartPos, which is 0 at its only call; the digit is (10 - sum mod
		// 10) mod 10 with no weighting.
		ans = StartPos;
		for (iCnt = StartPos; iCnt <= EndPos; iCnt++)
		{
			ans += (lpData.charAt(iCnt) - '0');
		}

		//チェックデジットの計算
		ans = ((10 - (ans % 10)) % 10);

		//計算されたＣＤをバッファに書き込む
		lpData.setCharAt(CDPos, (char) (ans + '0'));
		return true;
	}

	/*---------------------------------------------------------------------------*
	* 関数名	: CalculateDBPModulus10
	* 機能		: ＤＢＰモジュラス１０によるＣＤの計算を行う
	* 引数		lpString : 文字列バッファ
	 *			StartPos : Ｃ計算を行う開始位置
	 *			EndPos : Ｃ計算を行う終了位置
	 *			CDPos :	Ｃ値の書き込み位置
	* 戻り値	FALSE（空バッファ以外でも常にFALSE）
	 *---------------------------------------------------------------------------*/

	private static boolean CalculateDBPModulus10(StringBuilder lpData, int StartPos, int EndPos,int CDPos)
	{
		int iCnt;
		int iAns;
		int iAns1;
		int iAns2;

		if (lpData.length() == 0)
		{
			return false;
		}

		//Aの合計
		iAns1 = 0;
		// Unlike CalculateModulus10, digits are not checked first. A, every second digit back from
		// EndPos, is weighted 4 and B 9; the digit is (10 - (4A + 9B) mod 10) mod 10, e.g.
		// "01234": A = 6, B = 4, 60, digit 0.
		for (iCnt = EndPos; iCnt >= StartPos; iCnt -= 2)
		{
			iAns1 += lpData.charAt(iCnt) - '0';
		}

		//Bの合計を算出する
		iAns2 = 0;
		for (iCnt = EndPos - 1; iCnt >= StartPos; iCnt -= 2)
		{
			iAns2 += lpData.charAt(iCnt) - '0';
		}
		iAns = (iAns1 * 4) + (iAns2 * 9);
		iAns %= 10;
		iAns = (10 - iAns) % 10;

		lpData.setCharAt(CDPos, (char) (iAns + '0'));

		return false;
	}

	/*---------------------------------------------------------------------------*
	* 関数名	: CalculateIBMModulus10
	* 機能		: IBMモジュラス１０によるＣＤの計算を行う
	* 引数		lpString : 文字列バッファ
	 *			StartPos : Ｃ計算を行う開始位置
	 *			EndPos : Ｃ計算を行う終了位置
	 *			CDPos :	Ｃ値の書き込み位置
	* 戻り値	TRUE ： 計算できた
	 *			FALSE: 計算できない
	 *---------------------------------------------------------------------------*/
	private static boolean CalculateIBMModulus10(StringBuilder lpData, int StartPos, int EndPos,int CDPos)
	{
		int iCnt;
		int ans, bai;
		int unData;
		int amari;
		int ans1;

		if (lpData.length() == 0)
		{
			return false;
		}

		//末尾から１桁おきの数字を並べた値
		ans = 0;
		bai = 1;
		// The digits at EndPos, EndPos-2, ... are read as one decimal number with the EndPos digit
		// as units, doubled, and its decimal digits summed; the other digits are added plain. E.g.
		// "1234": 24 doubled is 48, 4 + 8 = 12, plus 3 + 1 = 16, digit 4.
		for (iCnt = EndPos; iCnt >= StartPos; iCnt -= 2, bai *= 10)
		{
			unData = 0;
			try
			{
				unData = lpData.charAt(iCnt) - '0';
			}
			catch (Exception e) {}
			ans += unData * bai;
		}

		//その値を２倍する
		ans *= 2;

		//各桁の和
		ans1 = 0;
		for (; ans > 0; ans /= 10)
		{
			amari = ans % 10;
			ans1 += amari;
		}

		//残りの桁の合計を加算する
		for (iCnt = EndPos - 1; iCnt >= StartPos; iCnt -= 2)
		{
			ans1 += lpData.charAt(iCnt) - '0';
		}

		//チェックデジットの計算
		ans = (10 - (ans1 % 10)) % 10;

		//計算されたＣＤをバッファに書き込む
		lpData.setCharAt(CDPos, (char) (ans + '0'));
		return true;
	}

	/*---------------------------------------------------------------------------*
	* 関数名	: CalculateIBMModulus11
	* 機能		: IBMモジュラス１１によるＣＤの計算を行う
	* 引数		lpString : 文字列バッファ
	 *			StartPos : Ｃ計算を行う開始位置
	 *			EndPos : Ｃ計算を行う終了位置
	 *			CDPos :	Ｃ値の書き込み位置
	* 戻り値	TRUE ： 計算できた
	 *			FALSE: 計算できない
	 *---------------------------------------------------------------------------*/
	private static boolean CalculateIBMModulus11(StringBuilder lpData, int StartPos, int EndPos, int CDPos)
	{
		int iCnt;
		int ans;
		int omomi;

		if (lpData.length() == 0)
		{
			return false;
		}

		ans = 0;
		omomi = 2;

		//末尾から先頭まで重み（２〜７の繰り返し）を掛けて加算する。
		for (iCnt = EndPos; iCnt >= StartPos; iCnt--)
		{
			// Weights run 2, 3, ..., 7 from EndPos backwards and then restart at 2; the digit is
			// (11 - sum mod 11) mod 11. E.g. "1234": 4·2 + 3·3 + 2·4 + 1·5 = 30, 30 mod 11 = 8,
			// digit 3.
			ans += (lpData.charAt(iCnt) - '0') * omomi;

			omomi = (omomi + 1 > 7) ? 2 : omomi + 1;
		}

		//チェックデジットの計算
		ans = (11 - (ans % 11)) % 11;

		// A result of 10 has no single-digit form, so nothing is written and false is returned.
		if (ans == 10)
		{
			return false;
		}

		//計算されたＣＤをバッファに書き込む
		lpData.setCharAt(CDPos, (char) (ans + '0'));
		return true;
	}

	// --------------------------------------------------------------------------------------------------
	// 価格チェックデジット計算
	// --------------------------------------------------------------------------------------------------
	private static boolean CalculatePriceCD(StringBuilder lpData, int StartPos, int EndPos, int CDPos, int nCDType)
	{
		//価格チェックデジット変換テーブルキーリスト
		final int[][] iWeight = new int[][]{{0, 0, 1, 2, 0}, {3, 0, 2, 3, 0}};

		//価格チェックデジット変換テーブル
		final int[][] iVal = new int[][]{{0, 2, 4, 6, 8, 9, 1, 3, 5, 7},
				{0, 3, 6, 9, 2, 5, 8, 1, 4, 7},
				{0, 5, 9, 4, 8, 3, 7, 2, 6, 1},
				{0, 5, 1, 6, 2, 7, 3, 8, 4, 9}};

		// 値一時格納（テーブルからわりだした値）
		int ans;

		// カウンター
		int iCnt;

		//チェックデジット価格キーカウンター
		int iCnt2;

		// 計算された値を一時的に格納
		int ans1;

		// 計算された値を一時的に格納
		int ans2;

		//buffer内の整数確認
		if (StrLen(lpData) == 0)
			return false;


		//a列の計算
		ans = 0;
		// Each digit is mapped through the iVal row chosen by iWeight for its position. The price CD
		// type selects the iWeight row.
		iCnt = 0;
		for (iCnt2 = StartPos; iCnt2 <= EndPos; iCnt2++, iCnt++)
		{
			ans += iVal[iWeight[nCDType - 2][iCnt]][lpData.charAt(iCnt2) - '0'];
		}

		ans1 = ans;

		// PRICE5 takes (10 - sum mod 10) mod 10 and writes the index at which row 2 of iVal holds
		// that value; PRICE4 writes (3 × sum) mod 10. E.g. PRICE4 price "1234" maps through rows
		// 0, 0, 1, 2 to 2 + 4 + 9 + 8 = 23, and 69 mod 10 gives '9'.
		if (nCDType != CD_MODULUS10_PRICE4)
		{

			ans2 = (10 - (ans1 % 10)) % 10;

			//b列の計算
			for (iCnt = 0; iCnt < 10; iCnt++)
			{
				// Row 2 holds each value 0-9 once, so the search always stops inside the row.
				if (ans2 == iVal[2][iCnt])
				{
					break;
				}
			}

			// データ保持(カウンタ値、Char型)する
			lpData.setCharAt(CDPos, (char) (iCnt + '0'));

		}
		else
		{
			lpData.setCharAt(CDPos, (char) ((ans1 * 3) % 10 + '0'));
		}

		return true;
	}


	/**
	 *	文字列から該当項目のみを抽出
	 * @param szSrc:抽出元文字列"abc,bcd,cde,def"汎用出来ない、パラメータ仕様
	 * @param iField:抽出項目 0,1,2,3
	 * @return 抽出文字列　"abc"、"bcd" etc
	 */
	public static String GetOneFieldFromString(String szSrc, int iField){
		int iCnt;		// カウンタ
		int iLength;	// 文字列数
		int iStart=0;	// コピー開始位置
		int iLp=0;		// カウンタ
		int iRet=0;		// 戻り値
		boolean bQuart = false;	// ダブルテーションフラグ

		// 文字列数を取得する
		iLength =  szSrc.length();

		// 所要の項目を取得する。
		iCnt = iLength;
		// First pass counts commas outside double quotes until iField of them have passed and
		// records where that field starts. If the string ends first, "" is returned, so a missing
		// field and an empty last field read the same; ';' is not counted here.
		while (iCnt != iLp)
		{
			// 開始位置を取得
			if (iField == iRet){
				iStart = iLp;
				break;
			}
			// ダブルクォートの処理
			if(szSrc.charAt(iLp)=='\"'){
				if(bQuart){
					bQuart = false;
				}else{
					bQuart = true;
				}
			}
			// カンマのチェック
			if ((!(bQuart)) && (szSrc.charAt(iLp) == ',')) {
				iRet++;
			}
			// 次の文字判断
			iLp++;
		}

		StringBuilder csWork = new StringBuilder("");

		if (iLp == iLength) {
			return "";
		}
		// Second pass copies until an unquoted ',' or ';', dropping quote marks; inside quotes a
		// doubled quote gives one quote and a closing quote ends the field. E.g. for ["x,y",z]
		// field 0 is x,y and field 1 is z; for a;b,c the fields are a and c.
		iLp=iStart;
		bQuart = false;

		// 該当文字列抽出（カンマまたはセミコロンまで）
		while((iLength!=iLp)&&(!(szSrc.charAt(iLp)==',')||bQuart)&&(!(szSrc.charAt(iLp)==';')||bQuart)){
			// ダブルクォートの処理
			if(szSrc.charAt(iLp)=='\"'){
				if (!((!bQuart) || (iLp + 1 >= iLength))) {
					if (szSrc.charAt(iLp + 1) == '"') {
						csWork.append(szSrc.charAt(iLp));
						iLp++;
						bQuart = (!bQuart);
					} else
						break;
				}
				bQuart = (!bQuart);
			}else
			{
				csWork.append(szSrc.charAt(iLp));
			}
			iLp++;
		}

		return csWork.toString();
	}

	/**
	 *	16進変換処理
	 * @param pData:変換対象文字列
	 * @return 2桁16進処理された１Byte文字
	 */
	public static char StrToHex(String pData){
		int	iCnt;
		int	iLoop;
		int	iLen;
		int	iRet;
		int	iSum;

		iCnt = 1;
		iSum = 0;
		// 	ｂｙｔｅ数チェック
		iLen =  pData.length();
		// More than two characters give '\0' at once.
		if(iLen > 2)
			return '\0';

		// Reads from the last character backwards with place values 1 and 16, e.g. "1F" gives 0x1F
		// and "f" gives 0x0F; an empty string or any non-hex character gives 0.
		for(iLoop=iLen;iLoop>0 ;iLoop--){
			iRet = ctoi(pData.charAt(iLoop - 1));
			// 該当なし
			if(-1==iRet){
				iSum=0;
				break;
			}
			iSum+=iRet*iCnt;
			iCnt <<= 4;
		}
		return (char)iSum;
	}

	/**
	 * -1 marks a character outside 0-9, a-f and A-F, which StrToHex treats as failure.
	 */
	public static int ctoi(char data){
		if('0'<=data && data<='9')
		{
			return(data - '0');
		}
		if('a'<=data && data<='f'){
			return(data - 'a' + 10);
		}
		if('A'<=data && data<='F'){
			return(data - 'A' + 10);
		}
		return(-1);
	}

	/**
	 * @brief CalcModulus10 ＣＤの計算を行う
	 * @param 文字列バッファ
	 * @param Ｃ計算を行う開始位置
	 * @param Ｃ計算を行う終了位置
	 * @param Ｃ値の書き込み位置
	 * @return true:計算できた, false:計算できない
	 */
	public static boolean CalcModulus10(StringRef lpData, int StartPos, int EndPos, int CDPos) {
		int iCnt;
		int ans1 = 0;
		int ans2 = 0;
		StringBuilder strResult = null;

		// Works on a copy of the StringRef text and stores the result back only on success; the
		// digit rule matches CalculateModulus10, written as (10 - total mod 10) mod 10.
		if (lpData.getStringValue().length() == 0) {
			return false;
		}

		//buffer内の数チェック
		for (iCnt = StartPos; iCnt <= EndPos; iCnt++) {
			if (lpData.getStringValue().charAt(iCnt) < 0x30 || lpData.getStringValue().charAt(iCnt) > 0x39) {
				return false;
			}
		}

		//Aの合計
		for (iCnt = EndPos; iCnt >= StartPos; iCnt -= 2) {
			try {
				ans1 += (lpData.getStringValue().charAt(iCnt) - 0x30);
			} catch (Exception e) {
			}
		}
		//Aを３倍する
		ans1 *= 3;

		//Bの合計を算出する
		for (iCnt = EndPos - 1; iCnt >= StartPos; iCnt -= 2) {
			try {
				ans1 += (lpData.getStringValue().charAt(iCnt) - 0x30);
			} catch (Exception e) {
			}
		}
		//チェックデジットの計算
		ans2 = (10 - (ans1 % 10)) % 10;

		//計算されたＣＤをバッファに書き込む
		strResult = new StringBuilder(lpData.getStringValue());
		// Padding lets CDPos lie past the end, but StrLen then cuts at the first NUL, so the digit
		// survives only when CDPos is at most the current length. E.g. "1234567" with 0, 6, 7
		// becomes "12345670".
		strResult.setLength(BARDATA_LENGTH);
		strResult.setCharAt(CDPos, (char) (ans2 + 0x30));
		strResult.setLength(StrLen(strResult));
		lpData.setStringValue(strResult.toString());
		return true;
	}


	// --------------------------------------------------------------------------------------------------
	// ini,lfm ファイル処理
	// --------------------------------------------------------------------------------------------------
	/**
	 * @brief  GetPrivateProfileString  サービスプロパティファイルのキーをStringで取得
	 * @param AppName 注目項目
	 * @param KeyName 連想キー項目
	 * @param Default 不達時戻り値(初期値）
	 * @param FileName サービスプロパティファイル
	 * @return 連想データ
	 */
	public String GetPrivateProfileString(String AppName, String KeyName, String Default, String FileName)
	{
		String strValue = "";
		// A null FileName throws inside the try and yields Default. Other files are read in
		// GetDefaultEncoding: SeekAppName moves the reader to the "[AppName]" line and GetKeyName
		// continues from there, so both must run in that order on the same reader.
		try
		{
			// lfm取得？
			if(( 0 == FileName.compareToIgnoreCase( getStrLfmName() ) )
				|| ( 0 == FileName.compareToIgnoreCase( getStrPrtName() ) ))
				strValue = GetPrivateArrayString(AppName, KeyName, Default, FileName.toLowerCase());
			else
			{
				FileInputStream fis = new FileInputStream(FileName);
				InputStreamReader fileProfile = new InputStreamReader(fis,
						  GetDefaultEncoding());
				BufferedReader br = new BufferedReader(fileProfile);

				if (!SeekAppName(br, AppName))
					return Default;
				//返値すぐさまDefaultではなく、戻り値変数(strValue)に値を代入。
				strValue = GetKeyName(br, KeyName, Default);

				//ストリーム解放
				br.close();
				fileProfile.close();
				fis.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return Default;
		}
		return strValue;
	}


	/**
	 * @brief  GetPrivateProfileInt  サービスプロパティファイルのキーをintで取得
	 * @param AppName 注目項目
	 * @param KeyName 連想キー項目
	 * @param Default 不達時戻り値(初期値）
	 * @param FileName サービスプロパティファイル
	 * @return 連想データ（数値でない場合0）
	 */

	public int GetPrivateProfileInt(String AppName, String KeyName, int Default, String FileName)
	{
		// Default travels as text and is parsed back when the key is missing; a found value that
		// is not an integer, an empty one included, gives 0 rather than Default.
		String strResult = GetPrivateProfileString(AppName,
					KeyName, Integer.toString( Default ), FileName);
		try{
			return Integer.parseInt( strResult );
		}catch(NumberFormatException e){
			return 0;
		}
	}

	/**
	 * @brief  SeekAppName 注目項目取得
	 * @param fileProfile サービスプロパティファイル
	 * @param AppName 注目項目
	 * @return 項目存在可否
	 */
	protected static boolean SeekAppName(BufferedReader fileProfile, String AppName) throws IOException
	{
		String strLine;
		// Only lines starting with '[' are considered, matched by prefix and case-sensitively:
		// "[Sec]" also matches "[Sec] extra" but not "[Section]", and an indented header is not
		// found.
		String strAppName = "[" + AppName + "]";	// 注目項目

		while (true)
		{
			strLine = fileProfile.readLine();
			if (strLine == null)
			{
				return false;
			}

			if (strLine.length() != 0)
			{
				if ('[' == strLine.charAt(0))
				{
					if (strLine.startsWith(strAppName))
					{
						return true;
					}
				}
			}
		}
	}


	/**
	 * 連想キー項目取得
	 * @param fileProfile サービスプロパティファイル
	 * @param KeyName 連想キー項目
	 * @param Default 不達時戻り値
	 * @return 連想データ
	 */
	protected static String GetKeyName(BufferedReader fileProfile, String KeyName, String Default) throws IOException
	{
		String strLine;
		while (true)
		{
			strLine = fileProfile.readLine();
			if (strLine == null)
			{
				return Default;
			}

			if (strLine.trim().length() == 0)
			{
				continue;
			}

			// Blank lines and lines without '=' are skipped; a line starting with '[' ends the
			// section and gives Default.
			if ('[' == strLine.charAt(0))
			{
				return Default;
			}

			int nIndex = strLine.indexOf('=');
			if (nIndex < 0)
			{
				continue;
			}
			String strValue = strLine.substring(0, nIndex);
			// The text before '=' is compared ignoring case but not spaces, so "Key =v" does not
			// match "Key"; the value after the first '=' is trimmed.
			if (KeyName.toLowerCase().equals(strValue.toLowerCase()))
			{
				return strLine.substring(nIndex + 1).trim();
			}
		}
	}

	/**
	 * @brief WritePrivateProfileString  サービスプロパティファイルのキーを書き込み
	 * @param AppName 注目項目
	 * @param KeyName 連想キー項目
	 * @param Value 設定連想データ
	 * @param FileName サービスプロパティファイル
	 * @return 設定可否
	 */
	public boolean WritePrivateProfileString(String AppName, String KeyName, String Value, String FileName)
	{
		try
		{
			// 読み込み済みファイル？
			if(( 0 == FileName.compareToIgnoreCase( getStrLfmName() ) )
				|| ( 0 == FileName.compareToIgnoreCase( getStrPrtName() ) ))
				return SetKeyNametoArray(AppName, KeyName, Value, FileName.toLowerCase());

			// Every line is read into memory first; opening the FileOutputStream then truncates
			// the file, and SetKeyName writes all lines back with the change. A missing file
			// returns false and is not created.
			ArrayList<String> stcProfile = new ArrayList<String>();
			try
			{
				String lineTmp;

				//ファイルストリーム 生成
				FileInputStream fis = new FileInputStream(FileName);
				InputStreamReader rfileProfile = new InputStreamReader(fis,
						GetDefaultEncoding());
				BufferedReader br = new BufferedReader(rfileProfile);

				//書き換えデータ格納
				while (true)
				{
					lineTmp = br.readLine();
					if (lineTmp == null)
					{
						break;
					}
					stcProfile.add(lineTmp);
				}

				//ストリーム解放
				br.close();
				rfileProfile.close();
				fis.close();

				FileOutputStream fos = new FileOutputStream(FileName);
				OutputStreamWriter wfileProfile = new OutputStreamWriter(fos,
						GetDefaultEncoding());
				SetKeyName(wfileProfile, AppName, KeyName, Value, stcProfile);

				//ストリーム解放
				wfileProfile.close();
				fos.close();
			}
			//ファイルが開けなかったら戻す
			catch (FileNotFoundException e)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * @brief  SetKeyName キー項目更新
	 * @param fileProfile サービスプロパティファイル
	 * @param AppName 注目項目
	 * @param KeyName 連想キー項目
	 * @param Value 設定連想データ
	 * @param stcProfile 既存ファイルの行データ
	 */
	protected static void SetKeyName(OutputStreamWriter fileProfile, String AppName, String KeyName, String Value, ArrayList<String> stcProfile) throws IOException
	{
		// nStage 0 looks for the section, 1 is inside it, 2 means the key was written. Inside the
		// section a line starting with KeyName= is replaced, and the next '[' line gets the key
		// written before it. Matching here is case-sensitive and allows no space before '='.
		int nStage = 0;
		String strAppName = "[" + AppName + "]";
		BufferedWriter bw = new BufferedWriter(fileProfile);
		for (String strLine : stcProfile)
		{
			switch (nStage)
			{
				case 1:
					if (strLine.startsWith(KeyName + "="))
					{
						bw.write(KeyName);
						bw.write('=');
						bw.write(Value);
						bw.newLine();
						nStage++;
						continue;
					}
					else if (strLine.startsWith("["))
					{
						bw.write(KeyName);
						bw.write('=');
						bw.write(Value);
						bw.newLine();
						nStage++;
					}
					break;
				case 0:
					if (strLine.startsWith(strAppName))
					{
						nStage++;
					}
					break;
			}
			bw.write(strLine);
			bw.newLine();
		}

		// Section never found: a new section with the key is appended. Still in stage 1: the
		// section ran to the end of the file, so the key goes last. E.g. lines [A], x=1, [B] with
		// A, y, 2 become [A], x=1, y=2, [B].
		if (nStage == 0)
		{
			bw.write('[');
			bw.write(AppName);
			bw.write(']');
			bw.newLine();
			bw.write(KeyName);
			bw.write('=');
			bw.write(Value);
			bw.newLine();
		}
		if (1 == nStage)
		{
			bw.write(KeyName);
			bw.write('=');
			bw.write(Value);
			bw.newLine();
		}
		bw.flush();
	}



	// --------------------------------------------------------------------------------------------------
	// リソース処理
	// --------------------------------------------------------------------------------------------------
	/**
	 * @brief  GetPrivateResourceString リソースファイル参照
	 * @param strKey リソースキー
	 * @param Lang 言語番号（キーの末尾に付加）
	 * @return リソース文字列（取得できない場合は空文字）
	 */
	public String GetPrivateResourceString(String strKey, int Lang)
	{
		String strRet = "";

		// The language number is appended directly, e.g. key "MSG" with Lang 1 reads tag "MSG1";
		// any failure, a missing tag included, gives "".
		String strKeytemp = strKey + Integer.toString( Lang );
		try
		{
			strRet = GetXmlResourceString(strKeytemp);
		}
		catch (Exception e){
		}

		return strRet;
	}

	/**
	 * @brief  GetXmlResourceString resource.xmlから指定キーの文字列を取得
	 * @param strKey リソースキー（タグ名）
	 * @return リソース文字列
	 */
	public String GetXmlResourceString(String strKey) throws Exception {
		try
		{
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			// 外部エンティティを読み込まない
			try
			{
				// A parser that does not know these feature names throws
				// ParserConfigurationException, which is ignored so parsing still goes ahead.
				dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException e) {}
			DocumentBuilder builder;
			// resource.xml is looked up under g_SystemPath; a null path makes PathCombine return
			// plain "resource.xml", resolved against the working directory.
			builder = dbfactory.newDocumentBuilder();
			// The file is parsed again on every call.
			String strResPath = PathCombine(getGlobalSystemPath(), "resource.xml");
			Document doc = builder.parse( new File( strResPath ) );
			Element root = doc.getDocumentElement();

			//指定したキーを全文取得
			NodeList nodelist = root.getElementsByTagName(strKey);
			// Only the first element with the tag anywhere under the root counts, and its first
			// child's text is returned; a missing tag, or an element with no child, ends in an
			// exception that is printed and rethrown.
			if (nodelist.getLength()>0) {
				return nodelist.item(0).getFirstChild().getNodeValue();
			}

			else {
				throw new Exception("GetXmlResourceString key:" + strKey + " not found.");	// item=0 is not find node data;
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * @brief  ReadfiletoArray リソースデータ(lfm,ini)読み込み
	 * @param strPath
	 * @return 読み込み可否
	 */
	public boolean ReadfiletoArray(String strPath) throws Exception {
		try
		{
			String strData;
			String strKey = "";

			// ファイル有無判定
			if( !FileExists( strPath ))
				throw new FileNotFoundException();

			// ファイル一時格納
			ArrayList<String> arlKey = new ArrayList<String>();
			ArrayList<String> arlParam = new ArrayList<String>();

			Charset enc;
			// The lower-cased path picks the type: ".lfm" or ".l90" after position 0 reads as
			// Shift_JIS (UTF-8 if unavailable) into the Lfm lists, ".ini" reads in
			// GetDefaultEncoding into the Prt lists, anything else throws
			// IllegalArgumentException. The name is recorded before reading, so a failed read
			// leaves the new name with the old lists.
			String strPathName = strPath.toLowerCase();

			if(( strPathName.indexOf(".lfm") > 0 ) || ( strPathName.indexOf(".l90") > 0 )){
				strLfmName = strPathName;
				try{
					enc = Charset.forName("Shift_JIS");
				}catch(Exception e ){
					enc = Charset.forName("UTF-8");
				}
			}else {
				if( strPathName.indexOf(".ini") > 0 ){
					strPrtName = strPathName;
					enc = GetDefaultEncoding();
				}else {
					throw new IllegalArgumentException();
				}
			}

			// ファイルからの読み込み部
			if( FileExists( strPath )) {
				FileInputStream fis = new FileInputStream(strPath);
				InputStreamReader st = new InputStreamReader(fis, enc);
				BufferedReader br = new BufferedReader(st);

				while ((strData = br.readLine()) != null)
				{
					// A line without '=' that contains '[' sets the section to the text between
					// its first and last characters, e.g. "[Field1]" gives "Field1". A line with
					// '=' stores "section_key" and everything after the first '='; nothing is
					// trimmed, keys before any section start with '_', and a repeated key is
					// stored twice, lookups finding the first.
					int iIdx = strData.indexOf('=');

					// インデックスがとれたか。
					if( iIdx < 0) {	// =データがない場合
						// key部取得

						if ((strData.length() > 0) && (strData.indexOf('[') != -1))  //[]の判定
							strKey = strData.substring(1, strData.length() - 1);
						continue;
					}
					else {
						arlKey.add( strKey + "_" + strData.substring(0,iIdx));
						arlParam.add( strData.substring(iIdx + 1, strData.length()));
					}
				}

				br.close();
				st.close();
				fis.close();

				// The new lists replace the old pair only after the whole file was read.
				if(( strPathName.indexOf(".lfm") > 0 ) || ( strPathName.indexOf(".l90") > 0 )){
					arlLfmKey = arlKey;
					arlLfmParam = arlParam;
				}else {
					arlPrtKey = arlKey;
					arlPrtParam = arlParam;
				}
				return true;
			}else
				return false;

		}catch(Exception exp){
			throw exp;
		}
	}

	/**
	 * @brief	GetPrivateArrayString 配列, マップ取得
	 * @param strSection
	 * @param strKey
	 * @param strDefault
	 * @param strPath
	 * @return
	 */
	protected String GetPrivateArrayString(String strSection ,
		String strKey, String strDefault, String strPath)
	{

		String	strRet = strDefault;
		ArrayList<String> arlKey;
		ArrayList<String> arlParam;

		// Anything that is not .lfm or .l90 uses the Prt lists. Lists not yet loaded make indexOf
		// throw, and the catch turns that into strDefault.
		if(( strPath.indexOf(".lfm") > 0 ) || ( strPath.indexOf(".l90") > 0 ) ){
			arlKey = arlLfmKey;
			arlParam = arlLfmParam;
		}
		else {
			arlKey = arlPrtKey;
			arlParam = arlPrtParam;
		}
		String strHitKey = strSection + "_" + strKey;

		try{
			int iIdx = arlKey.indexOf( strHitKey );
			if(iIdx >= 0)
				strRet = arlParam.get( iIdx );
		}catch(Exception e){
			// nothing
		}

		return strRet;
	}

	/**
	 * @brief  SetKeyNametoArray キー項目更新
	 * @param strSection
	 * @param strKey
	 * @param strValue
	 * @param strPath
	 * @return 可否
	 */
	protected boolean SetKeyNametoArray(String strSection ,
			String strKey, String strValue, String strPath)
	{

		ArrayList<String> arlKey;
		ArrayList<String> arlParam;

		if(( strPath.indexOf(".lfm") > 0 ) || ( strPath.indexOf(".l90") > 0 ) ){
			arlKey = arlLfmKey;
			arlParam = arlLfmParam;
		}
		else {
			if( strPath.indexOf(".ini") > 0 ){
				arlKey = arlPrtKey;
				arlParam = arlPrtParam;
			}else {
				return false;
			}
		}
		String strHitKey = strSection + "_" + strKey;

		try{
			// A known key is updated in place; a new one is added to both lists, keeping their
			// indexes aligned. Unloaded lists throw and give false. Only memory changes; nothing
			// is written to the file.
			int iIdx = arlKey.indexOf( strHitKey );
			if(iIdx >= 0)
				arlParam.set( iIdx, strValue);
			else {
				arlKey.add( strHitKey );
				arlParam.add( strValue );
			}
			return true;
		}catch(Exception e){
			return false;
		}

	}

	/**
	 * @brief  SetArrayFileName ファイルパス初期設定
	 * @param strPath
	 */
	public void SetArrayFileName(String strPath)
	{
		String strPathName = strPath.toLowerCase();


		// Sets a cached name without loading any list. A path beginning with ".lfm" or ".ini"
		// clears the matching name instead; any other path, ".l90" at position 0 included, throws
		// IllegalArgumentException.
		if(( strPathName.indexOf(".lfm") > 0 ) || ( strPathName.indexOf(".l90") > 0 ) )
			strLfmName = strPathName;
		else {
			if( strPathName.indexOf(".ini") > 0 )
				strPrtName = strPathName;
			else {
				if( strPathName.indexOf(".lfm") == 0 )
					strLfmName = "";
				else {
					if( strPathName.indexOf(".ini") == 0 )
						strPrtName = "";
					else {
						throw new IllegalArgumentException();
					}
				}
			}
		}
	}



	/**
	 * @brief TopixCompress 画像データをTOPIX形式で圧縮する。
	 * @param Src 画像データ（圧縮結果で先頭から上書きされる）
	 * @param iWidthBytes データ幅（バイト）
	 * @param yExt 圧縮開始ライン
	 * @param yHight データ高さ
	 * @return 圧縮データ長　（圧縮効果がない場合は iWidthBytes * yHight 以上）
	 */
	public static long TopixCompress(byte Src[],  int iWidthBytes, int yExt, int yHight)
	{
		// Each line is coded as a three-level flag tree followed by the bytes it marks: a level-0
		// byte with one bit per 64-byte block, a level-1 byte per block with one bit per 8-byte
		// group, a level-2 byte per group with one bit per byte, highest bit first. The first line
		// marks its non-zero bytes; later lines mark bytes that differ from the line above. Flag
		// bytes for empty blocks or groups are not kept.
		byte Ans;
		int pSrc;
		int pBuf;
		byte Buf[];
		int x, y;
		int pDst0;	// 1段目フラグ位置
		int pDst1;
		int pDst2;
		int pDst3;
		boolean f, f1;

		pSrc = 0;
		f = false;

		// Output is built in Buf, sized to width × height, and copied over the start of Src only
		// after every line is coded.
		Buf = new byte[iWidthBytes * (yHight)];

		pBuf = 0;

		// First-line layout: level-0 flag at 0, level-1 at 1, level-2 at 2, first data byte at 3;
		// pDst3 is the next free position.
		pDst0 = pBuf;
		pDst3 = pBuf + 3;
		pDst2 = pBuf + 1;
		pDst1 = pBuf + 2;
		int pDst21;
		int pDst;
		// pSrc1 walks the input from line yExt on; pSrc0 starts at the same place but only
		// advances in the later-line loop, so there it trails pSrc1 by exactly one line. Output
		// still starts at Src[0] whatever yExt is.
		int pSrc1 = (pSrc) + (yExt * iWidthBytes);
		int pSrc0 = (pSrc) + (yExt * iWidthBytes);

		for (x = 0; x < iWidthBytes; x++)
		{
			// At each 64-byte block start: if data was written since the last level-2 byte, new
			// level-1 and level-2 bytes are allocated; if only the level-2 byte is empty, it
			// becomes the level-1 byte and one new level-2 byte follows; if both are empty they
			// are reused. At other 8-byte group starts, a used level-2 byte is replaced by a new
			// one and an unused one is reused.
			if(((x % 64 / 8) == 0) && ((x % 64 % 8) == 0) && ((pDst1 + 1) != pDst3)) {
				pDst2 = pDst3;
				pDst3++;
				pDst1 = pDst3;
				pDst3++;
			}
			else if((((x % 64 / 8) == 0) && ((x % 64 % 8) == 0) && ((pDst2 + 2) != pDst3)
					&& ((pDst1 + 1) == pDst3)) ) {
				pDst2 = pDst1;
				pDst1 = pDst3;
				pDst3++;
			}
			else if(((x % 64 % 8) == 0) && ((pDst1 + 1) != pDst3)) {
				pDst1 = pDst3;
				pDst3++;
			}

			// x/64 picks the level-0 bit, x%64/8 the level-1 bit and x%8 the level-2 bit; e.g. x =
			// 9 sets 0x80, 0x40 and 0x40.
			if (Src[pSrc1] != 0) {
				Buf[pDst0] |= 128 >> (x / 64);
				Buf[pDst2] |= 128 >> (x % 64 / 8);
				Buf[pDst1] |= 128 >> (x % 64 % 8);
				Buf[pDst3] = Src[pSrc1];
				f = true;
				pDst3++;

				// 1ラインのみの場合はここで圧縮効果を判定
				if (yHight == 1) {
					int iSize = pDst3 - pBuf;
					if (iSize >= iWidthBytes * yHight) {
						return iSize;
					}
				}
			}
			pSrc1++;
		}

		// A line with no non-zero byte keeps only its level-0 byte, set to 0.
		if (!f)
		{
			Buf[pDst0] = 0;
			pDst3 = pDst2;
		}

		// Drops trailing flag bytes allocated for a group or block that stayed empty, so pDst3
		// ends where the next line's level-0 byte goes.
		if (pDst2 + 2 == pDst3)
			pDst3 = pDst2;
		else if (pDst1 + 1 == pDst3)
			pDst3 = pDst1;

		//////////////////////////////////////////////////////////////////////////////////////////////
		//					２ライン目以降（前ラインとの差分、pDst3はラインの1段目フラグ位置）
		//////////////////////////////////////////////////////////////////////////////////////////////

		for (y = 1; y < yHight; y++)
		{
			f1 = false;

			// For each later line, pDst3 is its level-0 byte and the level-1, level-2 and data
			// slots follow it, mirroring the first-line layout.
			pDst21 = pDst3 + 1;
			pDst1 = pDst21 + 1;
			pDst = pDst1 + 1;

			for (x = 0; x < iWidthBytes; x++)
			{
				if ((x % 64 / 8 == 0) && (x % 64 % 8 == 0) && (pDst1 + 1 != pDst))
				{
					pDst21 = pDst;
					pDst++;
					pDst1 = pDst;
					pDst++;
				}
				else if ((x % 64 / 8 == 0) && (x % 64 % 8 == 0) && (pDst21 + 2 != pDst) && (pDst1 + 1 == pDst))
				{
					pDst21 = pDst1;
					pDst1 = pDst;
					pDst++;
				}
				else if ((x % 64 % 8 == 0) && (pDst1 + 1 != pDst))
				{
					pDst1 = pDst;
					pDst++;
				}

				// Only bytes that differ from the line above are stored, as the XOR of the two.
				Ans = (byte) (Src[pSrc1] ^ Src[pSrc0]);

				if (Ans != 0)
				{
					Buf[pDst3] |= 128 >> (x / 64);
					Buf[pDst21] |= 128 >> (x % 64 / 8);
					Buf[pDst1] |= 128 >> (x % 64 % 8);
					Buf[pDst] = Ans;

					f1 = true;
					pDst++;

					// With several lines the coder gives up once the output reaches 75% of width ×
					// height, returning width × height without touching Src; e.g. 100 bytes × 4
					// lines gives up at 300.
					int iSize = pDst - pBuf;
					if (iSize >= (iWidthBytes * yHight * 75 / 100)) {
						return iWidthBytes * yHight;
					}
				}
				pSrc1++;
				pSrc0++;
			}

			// An unchanged line costs one zero byte.
			if (!f1)
			{
				Buf[pDst3] = 0;
				pDst = pDst21;
			}

			// Sets pDst3 to the next line's level-0 position, reclaiming empty trailing flag bytes
			// as for the first line.
			if (pDst21 + 2 == pDst)
				pDst3 = pDst21;
			else if (pDst1 + 1 == pDst)
				pDst3 = pDst1;
			else
				pDst3 = pDst;

		}

		// E.g. one 16-byte line whose only non-zero byte is 0x55 at x = 9 codes as 0x80, 0x40,
		// 0x40, 0x55 and returns 4.
		int iSize = pDst3 - pBuf;

		MemCopy(Src, pSrc, Buf, pBuf, iSize);

		return (iSize);
	}

	private static void MemCopy(byte dst[], int dstPos, byte src[], int srcPos, int count)
	{
		while(count-- > 0){
			dst[dstPos++]=src[srcPos++];
		}
		return;
	}


	/**
	 * @brief 通知リスナーインタフェースprofile用
	 */
	interface ProfileInterface {
		/**
		 * Callback contract whose five methods take the same parameters and return the same types
		 * as GetPrivateProfileInt, GetPrivateProfileString, GenerateBarcode, GetCurrentEncoding
		 * and GetBytes.
		 */
		public int wishGetPrivateProfileInt(String AppName, String KeyName, int Default, String FileName);
		public String wishGetPrivateProfileString(String AppName, String KeyName, String Default, String FileName);
		boolean wishGenerateBarcode(String barType, String cdType, StringBuilder data);
		Charset wishGetCurrentEncoding();
		byte[] wishGetBytes(String literal, int length, Charset encoding);
	}

	// --------------------------------------------------------------------------------------------------
	// ロガー関数
	// --------------------------------------------------------------------------------------------------
	/**
	 * @brief OutLog デバッグ用ログ出力
	 * @param mes 記録内容
	 */
	public static void OutLog(String mes)
	{
		try
		{
			String class_method_name;
			class_method_name = new String("jp.co.talvito.bcp.library");
			try
			{
				// The log tag is "class.method" of stack element 3 when the trace has at least
				// four elements, else the package name; any failure is printed instead of thrown.
				if (Thread.currentThread().getStackTrace().length >= 4 )
				{
					StackTraceElement elem = Thread.currentThread().getStackTrace()[3];
					class_method_name = elem.getClassName() + "." + elem.getMethodName();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Log.d(class_method_name, mes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * @brief WriteErrorLog エラーログの書き出し
	 * @param mes 記録内容
	 */
	public static void WriteErrorLog(String mes)
	{
		try
		{
			String class_method_name;
			class_method_name = new String("jp.co.talvito.bcp.library");
			try
			{
				if (Thread.currentThread().getStackTrace().length >= 4 )
				{
					StackTraceElement elem = Thread.currentThread().getStackTrace()[3];
					class_method_name = elem.getClassName() + "." + elem.getMethodName();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Same tag rule as OutLog, but written at error level.
			Log.e(class_method_name, mes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

} // end class
