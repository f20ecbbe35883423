/*
 * Drives a Bluetooth label printer through the BCPControl library and reports every outcome as a
 * message string, where an empty string means success. connect sets the port from the saved
 * Setting's address, then opens and resets the port. checkPrinterStatus polls until the printer is
 * idle or reports an error. sendCommand frames and writes one label command, and waitSending
 * blocks until the send buffer drains. close releases the port. The BCPControl is static, so all
 * instances share the one created by the most recent constructor, and connect must run before the
 * other calls.
 */
package com.jalvitro.sussmileandroid.model;

import android.util.Log;

import com.jalvitro.sussmileandroid.R;
import com.jalvitro.sussmileandroid.constants.PrinterStatus;

import java.nio.charset.Charset;

import jp.co.talvito.bcp.library.BCPControl;
import jp.co.talvito.bcp.library.IntRef;
import jp.co.talvito.bcp.library.LongRef;
import jp.co.talvito.bcp.library.StringRef;

/**
 * Implements the library callback so that BCPControl can report asynchronous status through
 * BcpControl_OnStatus.
 */
public class PokePri2 implements BCPControl.LIBBcpControlCallBack {

    /**
     * Shared by every instance; each constructor call replaces it, so an older instance then
     * drives the newer control.
     */
    private static BCPControl control;
    /**
     * Counts successful sendCommand writes on this instance; it is only logged.
     */
    private int count = 0;

    /**
     * Framing bytes that sendCommand puts around each command: ESC first, then LF and NUL last.
     */
    static class CommandCode{
        final static int CTRL_ESC = 0x1b;
        final static int CTRL_LF  = 0x0a;
        final static int CTRL_NUL = 0x00;
    }

    /**
     * Passes this object as the callback, so status events reach BcpControl_OnStatus.
     */
    public PokePri2(){
        control = new BCPControl(this);
    }
    /*
    接続する。失敗したらfalse
     */
    public boolean connect(){
        // The port string is "Bluetooth:" followed by whatever CommonUtils.getMacAddr makes of the
        // stored bdAddress.
        Setting s = UserSingleton.getSetting();
        control.setPortSetting("Bluetooth:" + CommonUtils.getMacAddr(s.bdAddress));
        control.setUsePrinter(11);
        control.setLanguage(1);
        LongRef result = new LongRef(0);
        Log.d("bdaddr", "open port:" + s.bdAddress);
        // A failed open still counts as success when the library reports the port is already open,
        // so connect can be called again on a live connection.
        if(!control.OpenPort(1, result)){
            long res = result.getLongValue();
            Log.d("response", "open port:" + res);
            if(res != PrinterStatus.PORT_ALREADY_OPEN){return false;}
        }

        // The Reset result is only logged; after the port opens, connect returns true whatever
        // Reset reports.
        control.Reset(1, 1, result);
        Log.d("mode", String.valueOf(result.getLongValue()));

        return true;
    }

    /*
    プリンタのステータスをチェック。OKなら空文字, NGならエラーメッセージを返す。
     */
    public String checkPrinterStatus(){
        // Any exception, including an InterruptedException from the sleep or a short status
        // string, closes the port and returns the fixed internal-error text.
        try {
            // Only the OPERATING status sleeps and loops again. A result code not tested below
            // also falls through, and the query then repeats at once with no sleep.
            while(true) {
                // New refs are made on each pass so that a value from the previous query cannot
                // carry over.
                StringRef status = new StringRef("");
                LongRef result = new LongRef(0);
                control.GetStatus(status, result);

                long res = result.getLongValue();
                if (res == 0L) {
                    return "";
                } else if (res == PrinterStatus.MEMORY_FAILED) {
                    return UserSingleton.getStr(R.string.err_memory);
                } else if (res == PrinterStatus.PORT_NOT_OPEN) {
                    return UserSingleton.getStr(R.string.err_port_not_open);
                } else if (res == PrinterStatus.PORT_WRITE_FAILED) {
                    return UserSingleton.getStr(R.string.err_port_write);
                } else if (res == PrinterStatus.NO_RESPONSE) {
                    return UserSingleton.getStr(R.string.err_no_response);
                } else if (res == PrinterStatus.CONNECT_ERROR) {
                    return UserSingleton.getStr(R.string.err_connection);
                } else if (res == PrinterStatus.STATUS_RECEIVED) {
                    String s = status.getStringValue();
                    // The first two characters of the status text choose the case; text shorter
                    // than two characters throws, and the catch below handles it.
                    switch (s.substring(0, 2)) {
                        case PrinterStatus.IDLING: {
                            return "";
                        }
                        case PrinterStatus.OPERATING: {
                            //印刷中は待つ
                            Log.d("pokepri","isOperating called");
                            // The sleep is 2000 ms, and the break leaves only the switch, so the
                            // loop queries the status again.
                            Thread.sleep(2000);
                            break;
                        }
                        case PrinterStatus.COVER_OPEN: {
                            return UserSingleton.getStr(R.string.err_cover_open);
                        }
                        case PrinterStatus.PAUSE: {
                            return UserSingleton.getStr(R.string.err_pause);
                        }
                        case PrinterStatus.REMOVING: {
                            return UserSingleton.getStr(R.string.err_wait_removing);
                        }
                        case PrinterStatus.COMMAND_ERROR: {
                            return UserSingleton.getStr(R.string.err_wrong_command);
                        }
                        case PrinterStatus.CONNECT_ERR_OCCUR: {
                            return UserSingleton.getStr(R.string.err_connection_err);
                        }
                        case PrinterStatus.PAPER_END_PRINT: {
                            return UserSingleton.getStr(R.string.err_paper_end_print);
                        }
                        case PrinterStatus.SENSOR_ERROR: {
                            return UserSingleton.getStr(R.string.err_sensor);
                        }
                        case PrinterStatus.PAPER_END: {
                            return UserSingleton.getStr(R.string.err_paper_end);
                        }
                        case PrinterStatus.COVER_OPENED: {
                            return UserSingleton.getStr(R.string.err_cover_opened);
                        }
                        case PrinterStatus.HEAD_DISCONNECTED: {
                            return UserSingleton.getStr(R.string.err_print_head_disconnected);
                        }
                        case PrinterStatus.HEAD_TMP: {
                            return UserSingleton.getStr(R.string.err_print_head_hot);
                        }
                        case PrinterStatus.AMBIENT_TMP: {
                            return UserSingleton.getStr(R.string.err_tmp_value);
                        }
                        case PrinterStatus.BATTERY_TMP: {
                            return UserSingleton.getStr(R.string.err_battery_hot);
                        }
                        case PrinterStatus.BATTERY_VOLTAGE: {
                            return UserSingleton.getStr(R.string.err_battery_voltage);
                        }
                        case PrinterStatus.BATTERY_LOW: {
                            return UserSingleton.getStr(R.string.err_battery_low);
                        }
                        case PrinterStatus.CHARGE_ERROR: {
                            return UserSingleton.getStr(R.string.err_charge);
                        }
                        case PrinterStatus.BLUETOOTH_END: {
                            return UserSingleton.getStr(R.string.err_bluetooth_end);
                        }
                        case PrinterStatus.BLUETOOTH_ERROR: {
                            return UserSingleton.getStr(R.string.err_bluetooth_err);
                        }
                        case PrinterStatus.ISSUE_END: {
                            return UserSingleton.getStr(R.string.err_issue_end);
                        }
                        case PrinterStatus.FEED_END: {
                            return UserSingleton.getStr(R.string.err_feed_end);
                        }
                        case PrinterStatus.WAIT_VOLTAGE: {
                            return UserSingleton.getStr(R.string.err_wait_voltage);
                        }
                        case PrinterStatus.WAIT_HEAD_TMP: {
                            return UserSingleton.getStr(R.string.err_wait_head_tmp);
                        }
                        case PrinterStatus.WAIT_MOTOR_TMP: {
                            return UserSingleton.getStr(R.string.err_wait_motor_tmp);
                        }
                        case PrinterStatus.ROM_WRITE_ERROR: {
                            return UserSingleton.getStr(R.string.err_rom_write);
                        }
                        case PrinterStatus.ROM_DELETE_ERROR: {
                            return UserSingleton.getStr(R.string.err_rom_delete);
                        }
                        case PrinterStatus.ROM_FULL: {
                            return UserSingleton.getStr(R.string.err_rom_full);
                        }
                        case PrinterStatus.COMMAND_STORING: {
                            return UserSingleton.getStr(R.string.err_char_storing);
                        }
                        default: {
                            // Passes the numeric result code, not the status text, so the message
                            // depends only on the code.
                            return getMessage(res);
                        }
                    }
                } else if (res == PrinterStatus.NOT_SUPPORT) {
                    return UserSingleton.getStr(R.string.err_not_support);
                }
            }
        }catch(Exception e){
            close();
            return "内部エラー";
        }
    }

    @Override
    public void BcpControl_OnStatus(String status, long code) {
        StringRef str = new StringRef("");
        control.GetMessage(code, str);
        Log.d("OnStatus response", "string:" + str.getStringValue());
    }

    /*
    プリンタを解放。
     */
    public void close(){
        IntRef lIntRef = new IntRef(0);
        StringRef lStatus = new StringRef("");

        LongRef lRef = new LongRef(0);
        // The result of ClosePort is not checked, so close never reports a failure.
        control.ClosePort(lRef);
    }

    /*
    印刷の終了を待つ。
     */
    public void waitSending(){
        IntRef lIntRef = new IntRef(0);
        StringRef lStatus = new StringRef("");
        LongRef lRef = new LongRef(0);

        ///直前の発送送信コマンドが完了するまで待機する
        Log.d("buffClearing","buff check");
        // Polls the pending send count with no delay until it reaches zero, so this call blocks
        // the calling thread while data is still queued.
        control.GetSendBuffCount(lIntRef, lRef);
        while(lIntRef.intValue > 0){
            Log.d("buffClearing","buff left:" + lIntRef.intValue);
            control.GetSendBuffCount(lIntRef, lRef);
        }
        Log.d("buffClearing","buff cleared");

        ///最終的なステータスチェックを実行する
        control.Watch(5, 1, lStatus, lRef);
        Log.d("waitSending","status:" + lStatus.getStringValue());
        Log.d("waitSending","result:" + lRef.getLongValue());
    }


    public String sendCommand(String label){
        Log.d("command","start");
        // Encodes with the Windows-31J charset so Japanese text reaches the printer in that byte
        // form. For example, "AB" gives 2 bytes, which are framed into 5: ESC, 'A', 'B', LF, NUL.
        byte[] tmpData = label.getBytes(Charset.forName("Windows-31J"));
        byte[] data = new byte[tmpData.length + 3];
        // Copying to offset 1 leaves index 0 free for ESC; the two extra slots at the end hold LF
        // and NUL.
        System.arraycopy(tmpData, 0, data, 1, tmpData.length);
        data[0] = CommandCode.CTRL_ESC;
        data[data.length-2] = CommandCode.CTRL_LF;
        data[data.length-1] = CommandCode.CTRL_NUL;

        LongRef lRef = new LongRef(0);
        if(!control.WritePort(data, data.length, lRef)){
            // On a failed write, the library result code is mapped to a message and count is not
            // incremented.
            return getMessage(lRef.getLongValue());
        }

        Log.d("label", label);
        Log.d("result", String.valueOf(lRef.getLongValue()));
        count++;
        Log.d("command", "count="+count);
        return "";
    }

    /**
     * Maps only success and the three memory and port codes; any other code, including the ones
     * checkPrinterStatus handles itself, gives the fixed internal-error text.
     */
    static String getMessage(long res){
        if (res == 0L) {
            return "";
        }else if (res == PrinterStatus.MEMORY_FAILED) {
            return UserSingleton.getStr(R.string.err_memory);
        }else if (res == PrinterStatus.PORT_NOT_OPEN) {
            return UserSingleton.getStr(R.string.err_port_not_open);
        }else if (res == PrinterStatus.PORT_WRITE_FAILED) {
            return UserSingleton.getStr(R.string.err_port_write);
        }

        return "内部エラー";
    }




}
