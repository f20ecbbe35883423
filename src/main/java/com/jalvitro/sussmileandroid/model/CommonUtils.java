/*
 * Static helpers for label printing, print logging and box arithmetic. printLabelInARow opens one
 * PokePri connection and handles each item with a nonzero print quantity in turn. For each such
 * item it checks printer status, fills every LabelPattern command with item or Setting values
 * chosen by ctrlNo, and sends the commands in list order. A status or send error closes the
 * connection and is returned at once. Each finished item, a failed connection or a failed status
 * check is reported as a Logger through ApiRepository. convertNumberFormat, getByteLimitedItemName
 * and getPokePriAdjustValue shape those commands, and getBoxInfo and isPrintQtyRegular derive box
 * counts from a total and a per-box quantity.
 */
package com.jalvitro.sussmileandroid.model;

import android.text.TextUtils;
import android.util.Log;

import com.jalvitro.sussmileandroid.R;
import com.jalvitro.sussmileandroid.constants.AlertType;
import com.jalvitro.sussmileandroid.constants.PrintOrderFrom;
import com.jalvitro.sussmileandroid.model.entities.Barcode;
import com.jalvitro.sussmileandroid.model.entities.BoxInfo;
import com.jalvitro.sussmileandroid.model.entities.ItemLabel;
import com.jalvitro.sussmileandroid.model.entities.LabelPattern;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Counts the decimal digits that come after the first ':' in the format. For "{0:000}" the 0
     * before the colon is skipped and the three after it give 3. A format with no colon gives 0.
     */
    private static int digitOfFormat(String format){
        boolean flg = false;
        int i = 0;
        for(char c : format.toCharArray()){
            if(c == ':'){
                flg = true;
            }
            if(flg && '0' <= c && c <= '9'){
                i++;
            }
        }
        return i;
    }

    /**
     * Compares the given value with the R.color.navy identifier; only an exact match returns true,
     * and every other value returns false.
     */
    public static boolean isColorDark(int color){
        if(color == R.color.navy){
            return true;
        } else{
            return false;
        }
    }

    /**
     * Byte length of the string under the platform default charset, so a multi-byte character
     * counts its real encoded size rather than the fixed 2 used by substringWithByte; null counts
     * as 0.
     */
    static int getByteLength(String targetString) {
        if (targetString == null) {
            return 0;
        }
        return targetString.getBytes().length;
    }

    /**
     * Takes characters from target by display width, counting 1 for a char that encodes to one
     * byte in the default charset and 2 otherwise. A char is kept once the running width,
     * including that char, reaches startIndex, and collection stops before the kept width would
     * pass byteLength. Example: "aあb" with startIndex 1 and byteLength 2 keeps 'a' (count 1), then
     * 'あ' makes the count 3 > 2 and stops, giving "a".
     */
    static String substringWithByte(String target, int startIndex, int byteLength){
        StringBuilder str = new StringBuilder();
        int count = 0;
        int stringLength = 0;
        for (char c : target.toCharArray()) {
            //文字列の長さ1以上の文字は2byteとする。
            String character = String.valueOf(c);
            int characterSize = 1;
            if (character.getBytes().length > 1) {
                characterSize = 2;
            }
            stringLength += characterSize;
            if (stringLength >= startIndex) {
                count += characterSize;
                if (count > byteLength) {
                    break;
                }
                str.append(c);
            }
        }
        return str.toString();
    }

    // 連続して複数のラベルを印刷する
    // その際印刷ステータスの確認は1アイテム毎に行う
    public static String printLabelInARow(List<LabelPattern> pattern, List<ItemLabel> itemLabels, int orderFrom){
        // Returns "" when every item was sent, otherwise the first non-empty error string. errMsg
        // is overwritten for each status check and each command.
        String errMsg = "";
        String cmd;
        PokePri pp = new PokePri();
        // Read once, so the position, detach and density values are the same for every item in
        // this run.
        Setting setting = UserSingleton.getSetting();
        // On a failed connect the method returns before the loop and logs against the first item's
        // number, so itemLabels must be non-empty or get(0) throws.
        if(!pp.connect()){
            // 接続に失敗
            sendFailedPrintLog("Bluetooth接続に失敗しました", itemLabels.get(0).itemNo, orderFrom);
            return "Bluetooth接続に失敗しました";
        }
        for(ItemLabel itemLabel : itemLabels){
            if(itemLabel.printQty == 0){
                // 印刷枚数ゼロなら処理しない
                continue;
            }
            // Status is checked once per item, not per command. A non-empty message is logged as a
            // failure, closes the connection and ends the whole run, so later items are not
            // printed.
            errMsg = pp.checkPrinterStatus();
            // Two rows of up to 30 Shift_JIS bytes each; anything past 60 bytes is dropped.
            String[] itemName = getByteLimitedItemName(itemLabel.itemName, 30);
            if(!TextUtils.isEmpty(errMsg)){
                sendFailedPrintLog(errMsg, itemLabel.itemNo, orderFrom);
                pp.close();
                return errMsg;
            }
            // Commands go out in pattern order. ctrlNo decides which value fills the command's
            // placeholders, and any number not listed sends the command unchanged.
            for(LabelPattern p : pattern){
                switch (p.ctrlNo){
                    case 1: // 印字枚数
                        // 元のフォーマット{0:000}をString.formatで処理できる形に変換 → %03d
                        String format = convertNumberFormat(p.command);
                        cmd = String.format(format, itemLabel.printQty);
                        break;
                    case 2:
                        // 位置調整（上下方向・カット方向）
                        cmd = MessageFormat.format(p.command, getPokePriAdjustValue(setting.ppPosition, true), getPokePriAdjustValue(setting.ppDetach, true));
                        break;
                    case 3:
                        //濃度
                        cmd = MessageFormat.format(p.command, getPokePriAdjustValue(setting.ppDensity, false));
                        break;
                    case 101: // 品名1
                        cmd = MessageFormat.format(p.command, itemName[0]);
                        break;
                    case 102: // 品名2
                        cmd = MessageFormat.format(p.command, itemName[1]);
                        break;
                    case 103: // Dest
                        // A null or empty destination prints as an empty placeholder.
                        String dest = TextUtils.isEmpty(itemLabel.destination)?"": itemLabel.destination;
                        cmd = MessageFormat.format(p.command, dest);
                        break;
                    case 104: // 印刷日
                        // Two-digit year, month and day separated by slashes.
                        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
                        String strDate = sdf.format(itemLabel.printDate);
                        cmd = MessageFormat.format(p.command, strDate);
                        break;
                    case 105: // 棚
                        String rackAddr = TextUtils.isEmpty(itemLabel.rackAddr)?"":itemLabel.rackAddr;
                        cmd = MessageFormat.format(p.command, rackAddr);
                        break;
                    case 106: // バーコード
                        cmd = MessageFormat.format(p.command, itemLabel.itemNo);
                        break;
                    case 107: // 入数
                        // A box quantity of 0 or less leaves the placeholder empty. A positive int
                        // goes through MessageFormat's number formatting, so it can gain grouping
                        // separators, for example 1200 as "1,200" in many locales.
                        cmd = MessageFormat.format(p.command, itemLabel.boxQty>0? itemLabel.boxQty: "");
                        break;
                    case 108: // 品番/ロット
                        cmd = MessageFormat.format(p.command, itemLabel.itemNo + "/" + itemLabel.lot);
                        break;
                    default:
                        cmd = p.command;
                        break;
                }
                // A send error closes the connection and returns immediately; no failure log is
                // sent for this case, and items already finished keep their success logs.
                errMsg = pp.sendCommand(cmd);
                if(!TextUtils.isEmpty(errMsg)){
                    // デバイスの状態が不正な場合はエラーメッセージを返して、処理を中断する
                    pp.close();
                    return errMsg;
                }
            }
            // One success log per item, carrying the requested print quantity rather than a count
            // of commands sent.
            sendPrintLog(itemLabel.printQty, itemLabel.itemNo, orderFrom);
        }
        Log.d("label","collected");
        pp.close();
        return "";
    }

    /**
     * Splits itemName into two rows by Shift_JIS byte counts. Characters go to the first row while
     * the running total stays within limitByte, and from the first one that would pass it onward
     * they go to the second row. The loop stops at the first character that would pass twice
     * limitByte. Example with limit 30 and twenty 2-byte characters: the first 15 fill 30 bytes in
     * row one, and the next 5 go to row two. A null name or an encoding exception is caught and
     * leaves whatever was built so far, which is two empty rows for null.
     */
    private static String[] getByteLimitedItemName(String itemName, int limitByte){
        String[] result = new String[2];
        StringBuilder res1 = new StringBuilder();
        StringBuilder res2 = new StringBuilder();
        boolean isSecondRow = false;
        byte[] chrByte;
        int byteCount = 0;
        try{
            for(int i = 0; i < itemName.length(); i++){
                String character = itemName.substring(i, i + 1);

                chrByte = character.getBytes("shift-jis");
                if(chrByte.length + byteCount > limitByte * 2){
                    break;
                }else if(chrByte.length + byteCount > limitByte){
                    isSecondRow = true;
                }
                if(isSecondRow){
                    res2.append(character);
                }else {
                    res1.append(character);
                }
                byteCount += chrByte.length;
            }
        }catch (Exception ignored){}
        result[0] = res1.toString();
        result[1] = res2.toString();
        return result;
    }

    /**
     * Builds an INFO Logger for a scan, tagged with the given category and the current user's name
     * and terminal. The symbology name and value fill the scan_barcode string as {0} and {1}. The
     * Logger is only returned, not sent.
     */
    public static Logger createBarScanLogger(Barcode barcode, String categoryName){
        Logger logger = new Logger();
        logger.logDiv = AlertType.INFO;
        logger.programName = categoryName;
        User user = UserSingleton.getAppUser();
        logger.userName = user.name;
        logger.termName = user.termName;
        String message = UserSingleton.getStr(R.string.scan_barcode);
        Object[] args = {barcode.symbologyName, barcode.value};
        logger.message = MessageFormat.format(message, args);
        return logger;
    }

    /**
     * Sends a success log through ApiRepository with logDiv 1. orderFrom selects the program name,
     * and any value not listed leaves it "". The log_print_success string receives the terminal
     * name as {0}, the item number as {1} and the quantity as {2}.
     */
    private static void sendPrintLog(int qty, String itemNo, int orderFrom){
        ApiRepository repo = ApiRepository.getInstance();
        Logger logger = new Logger();
        logger.logDiv = 1;
        String programName = "";
        switch (orderFrom){
            case PrintOrderFrom.ARRIVAL: programName = UserSingleton.getStr(R.string.ctg_arrival); break;
            case PrintOrderFrom.PICKING: programName = UserSingleton.getStr(R.string.ctg_pic_loc); break;
            case PrintOrderFrom.REPRINT: programName = UserSingleton.getStr(R.string.ctg_label_reprint); break;
        }
        logger.programName = programName;
        User user = UserSingleton.getAppUser();
        logger.userName = user.name;
        logger.termName = user.termName;
        String message = UserSingleton.getStr(R.string.log_print_success);
        Object[] args = {user.termName, itemNo, qty};
        logger.message = MessageFormat.format(message, args);
        repo.registerLog(logger);
    }

    /**
     * Same shape as sendPrintLog, but it uses log_print_failed and passes the error message as {2}
     * instead of a quantity.
     */
    private static void sendFailedPrintLog(String errMsg, String itemNo, int orderFrom){
        ApiRepository repo = ApiRepository.getInstance();
        Logger logger = new Logger();
        logger.logDiv = 1;
        String programName = "";
        switch (orderFrom){
            case PrintOrderFrom.ARRIVAL: programName = UserSingleton.getStr(R.string.ctg_arrival); break;
            case PrintOrderFrom.PICKING: programName = UserSingleton.getStr(R.string.ctg_pic_loc); break;
            case PrintOrderFrom.REPRINT: programName = UserSingleton.getStr(R.string.ctg_label_reprint); break;
        }
        logger.programName = programName;
        User user = UserSingleton.getAppUser();
        logger.userName = user.name;
        logger.termName = user.termName;
        String message = UserSingleton.getStr(R.string.log_print_failed);
        Object[] args = {user.termName, itemNo, errMsg};
        logger.message = MessageFormat.format(message, args);
        repo.registerLog(logger);
    }

    /**
     * Inserts a colon after every second character except the twelfth, so "AABBCCDDEEFF" becomes
     * "AA:BB:CC:DD:EE:FF". Length and characters are not checked.
     */
    static String getMacAddr(String bdAddr){
        int cnt = 0;
        StringBuilder res = new StringBuilder();
        for(char c: bdAddr.toCharArray()){
            cnt++;
            res.append(c);
            if(cnt % 2 == 0 && cnt != 12){
                res.append(":");
            }
        }
        return res.toString();
    }

    /**
     * Sign followed by the zero-padded magnitude, using 3 digits when isThreeDigits and 2
     * otherwise, with zero getting "+". For example, (5, true) gives "+005" and (-12, false) gives
     * "-12". Wider magnitudes are not cut.
     */
    public static String getPokePriAdjustValue(int value, boolean isThreeDigits){
        int digit = 2;
        if(isThreeDigits){
            digit = 3;
        }
        String prefix;
        if(value >= 0){
            prefix = "+";
        }else{
            prefix = "-";
        }
        return prefix + String.format("%0" + String.valueOf(digit) + "d", Math.abs(value));
    }


    /**
     * True for null or an empty list; each call also writes a debug log line.
     */
    public static boolean isNullOrEmpty(List<?> list){
        Log.d("act500", "stock checking");
        return (list == null || list.size() == 0);
    }

    /**
     * Rewrites each "{d:ddd}" placeholder as a String.format pattern whose width is the digit
     * count after the colon, so "Q{0:000}" becomes "Q%03d". All widths are collected first and
     * then replaced left to right one at a time, so each placeholder keeps its own width. The
     * index before the colon is dropped, so each %0Nd takes the next argument in order. Only a
     * single index digit matches the pattern.
     */
    public static String convertNumberFormat(String message){
        List<String> formatPart = new ArrayList<>();
        Matcher m = Pattern.compile("\\{\\d:\\d+\\}").matcher(message);
        while (m.find()){
            String matched = m.group();
            int digit = digitOfFormat(matched);
            String newFormat = "%0" + String.valueOf(digit) + "d";
            formatPart.add(newFormat);
        }

        String result = message;
        for (String format: formatPart) {
            result = result.replaceFirst("\\{\\d:\\d+\\}", format);
        }

        return result;
    }

    /**
     * 入数情報をもとに箱情報を返します
     * @param itemQty  全体の必要数量
     * @param inBoxQty 入数
     * @param printQty 印刷枚数（負の場合は全箱数）
     * @param multiLines trueなら複数行用のフォーマットを使用します
     * @return 箱数と説明文字列
     */

    public static  BoxInfo getBoxInfo(int itemQty, int inBoxQty, int printQty, boolean multiLines){

        // Box count rounds up, so itemQty 25 with inBoxQty 10 gives 3 boxes and a remainder of 5.
        // An inBoxQty of 0 throws ArithmeticException at the modulo on the next line.
        int boxesCount = (int)Math.ceil((double)itemQty/(double) inBoxQty);  //箱数
        int boxQty = inBoxQty;           //入数
        int remainderBoxNum = itemQty % inBoxQty;   //端数（個数）

        if(printQty < 0){
            // printingQtyが設定されていない場合(≒全数印刷する場合）はすべて通常箱数とする
            printQty = boxesCount;
        }

        String descStr;

        // With 25 items at 10 per box and all 3 boxes printed, the remainder string receives 10, 2
        // and 5, meaning two full boxes of 10 plus one of 5.
        if(remainderBoxNum > 0 && boxesCount > 1 && boxesCount == printQty){
            // すべての箱を印刷する =(端数がありかつ箱数が1より大きく）箱数と印字枚数が同じ場合
            int retStrId = multiLines? R.string.box_withn_remainder : R.string.box_with_remainder;
            String message = UserSingleton.getStr(retStrId);
            descStr = MessageFormat.format(message, inBoxQty, boxesCount - 1, remainderBoxNum);
        }else{
            // 部分的に箱を印刷する場合はこちらの分岐に進む。
            // また、すべての箱を印刷する場合に端数がない場合や一箱の全数の場合もこちらに進む
            int strId = R.string.box_no_remainder;
            String message = UserSingleton.getStr(strId);
            // For example, 7 items at 10 per box form one box with a remainder of 7, so the
            // description shows 7 per box. With 20 items at 10 per box and printQty 1, it shows 10
            // and 1.
            if(boxesCount <= 1 && remainderBoxNum != 0){
                // 全数が一箱に満たない場合は端数を入数とする
                boxQty = remainderBoxNum;
            }
            descStr = MessageFormat.format(message, boxQty, printQty);
        }

        BoxInfo bi = new BoxInfo();
        // Always the full rounded-up box count, regardless of printQty.
        bi.qty = boxesCount;
        bi.description = descStr;
        return bi;
    }

    /**
     * True when printQty equals the rounded-up box count, with a negative printQty meaning all
     * boxes. For 25 items at 10 per box, printQty 3 or -1 gives true and 2 gives false.
     */
    public static boolean isPrintQtyRegular(int itemQty, int inBoxQty, int printQty){
        int boxesCount = (int)Math.ceil((double)itemQty/(double) inBoxQty);  //箱数
        int remainderBoxNum = itemQty % inBoxQty;   //端数（個数）

        if(printQty < 0){
            printQty = boxesCount;
        }

        return boxesCount == printQty;
    }

    /**
     * Forwards to printLabelInARow with the arguments reordered, so it has the same return value,
     * connection handling and logging.
     */
    public static String printSupplier(List<ItemLabel> ils , List<LabelPattern> ptn, int orderFrom){
        return printLabelInARow(ptn, ils, orderFrom);
    }

}
