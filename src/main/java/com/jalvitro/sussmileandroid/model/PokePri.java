/*
 * Drives a Bluetooth label printer through a shared BCPControl. A caller opens the port with
 * connect or connect2, sends framed command strings with sendCommand, waits for the send buffer to
 * drain with waitSending, and closes with close. checkPrinterStatus polls the printer and turns
 * its response code or two-character status prefix into a localized message, where an empty string
 * means ready. getMessage maps library result codes to the same kind of text, and the library's
 * status callback only logs a message.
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

public class PokePri implements BCPControl.LIBBcpControlCallBack {

    /**
     * Static, so every constructor call replaces the control used by all PokePri instances,
     * including ones created earlier.
     */
    private static BCPControl control;
    /**
     * Counts successful sendCommand calls on this instance and is only logged.
     */
    private int count = 0;

    public PokePri() {
        control = new BCPControl(this);
    }

    /**
     * Sets the port, printer model and language before opening, reusing the Bluetooth address
     * saved in the user's settings.
     */
    public boolean connect() {
        Setting setting = UserSingleton.getSetting();
        control.setPortSetting("Bluetooth:" + CommonUtils.getMacAddr(setting.bdAddress));
        control.setUsePrinter(11);
        control.setLanguage(1);
        // レスポンス取得
        LongRef result = new LongRef(0);

        boolean status = false;
        Log.d("bdaddr", "open port:" + setting.bdAddress);
        // A failed open is still treated as success when the library reports the port as already
        // open. Any other failure code returns false with the port unopened.
        if (!(status = control.OpenPort(2, result))) {
            long res = result.getLongValue();

            Log.d("response", "open port:" + res);
            // この応答コードの場合は接続済みとして続行する
            if (res != PrinterStatus.PORT_ALREADY_OPEN) {
                return false;
            }
        }
        // Reset runs after every accepted open, and its result is only logged. Its outcome never
        // changes the true return.
        control.Reset(1, 1, result);
        Log.d("mode", String.valueOf(result.getLongValue()));
        return true;
    }


    /**
     * Matches connect step for step, except that OpenPort receives 1 instead of 2.
     */
    public boolean connect2() {
        Setting setting = UserSingleton.getSetting();
        control.setPortSetting("Bluetooth:" + CommonUtils.getMacAddr(setting.bdAddress));
        control.setUsePrinter(11);
        control.setLanguage(1);
        // レスポンス取得
        LongRef result = new LongRef(0);

        boolean status = false;
        Log.d("bdaddr", "open port:" + setting.bdAddress);
        if (!(status = control.OpenPort(1, result))) {
            long res = result.getLongValue();

            Log.d("response", "open port:" + res);
            // この応答コードの場合は接続済みとして続行する
            if (res != PrinterStatus.PORT_ALREADY_OPEN) {
                return false;
            }
        }
        control.Reset(1, 1, result);
        Log.d("mode", String.valueOf(result.getLongValue()));
        return true;
    }

    /**
     * Returns an empty string when the printer can take work, and otherwise returns a user-facing
     * error message.
     */
    public String checkPrinterStatus() {
        try {

            // The poll repeats until a code maps to a message. Prefix "02" and response codes not
            // listed here go round again; an unlisted prefix gives the internal-error text.
            while (true) {
                StringRef sref = new StringRef("");
                LongRef lref = new LongRef(0);

                control.GetStatus(sref, lref);

                long resCode = lref.getLongValue();
                // A zero response code returns ready at once, without looking at the status
                // string.
                if (resCode == 0) {
                    return "";
                } else if (resCode == PrinterStatus.MEMORY_FAILED) {
                    return UserSingleton.getStr(R.string.err_memory);
                } else if (resCode == PrinterStatus.PORT_NOT_OPEN) {
                    return UserSingleton.getStr(R.string.err_port_not_open);
                } else if (resCode == PrinterStatus.PORT_WRITE_FAILED) {
                    return UserSingleton.getStr(R.string.err_port_write);
                } else if (resCode == PrinterStatus.NO_RESPONSE) {
                    return UserSingleton.getStr(R.string.err_no_response);
                } else if (resCode == PrinterStatus.CONNECT_ERROR) {
                    return UserSingleton.getStr(R.string.err_connection);
                } else if (resCode == PrinterStatus.STATUS_RECEIVED) {
                    // A status string shorter than two characters makes substring throw, which
                    // falls into the catch below. The catch closes the port.
                    String status = sref.getStringValue().substring(0, 2);
                    switch (status) {
                        case PrinterStatus.PAPER_END_PRINT:
                            return UserSingleton.getStr(R.string.err_paper_end_print);
                        case PrinterStatus.BATTERY_TMP:
                            return UserSingleton.getStr(R.string.err_battery_hot);
                        case PrinterStatus.HEAD_DISCONNECTED:
                            return UserSingleton.getStr(R.string.err_print_head_disconnected);
                        case PrinterStatus.HEAD_TMP:
                            return UserSingleton.getStr(R.string.err_print_head_hot);
                        case PrinterStatus.SENSOR_ERROR:
                            return UserSingleton.getStr(R.string.err_sensor);
                        case PrinterStatus.BATTERY_LOW:
                            return UserSingleton.getStr(R.string.err_battery_low);
                        case PrinterStatus.PAUSE:
                            return UserSingleton.getStr(R.string.err_pause);
                        case PrinterStatus.BATTERY_VOLTAGE:
                            return UserSingleton.getStr(R.string.err_battery_voltage);
                        case PrinterStatus.WAIT_VOLTAGE:
                            return UserSingleton.getStr(R.string.err_wait_voltage);
                        case PrinterStatus.IDLING:
                            return "";
                        case PrinterStatus.ISSUE_END:
                            return UserSingleton.getStr(R.string.err_issue_end);
                        case PrinterStatus.COVER_OPEN:
                            return UserSingleton.getStr(R.string.err_cover_open);
                        case PrinterStatus.CHARGE_ERROR:
                            return UserSingleton.getStr(R.string.err_charge);
                        case PrinterStatus.BLUETOOTH_ERROR:
                            return UserSingleton.getStr(R.string.err_bluetooth_err);
                        case PrinterStatus.COMMAND_ERROR:
                            return UserSingleton.getStr(R.string.err_wrong_command);
                        case PrinterStatus.WAIT_MOTOR_TMP:
                            return UserSingleton.getStr(R.string.err_wait_motor_tmp);
                        case PrinterStatus.ROM_WRITE_ERROR:
                            return UserSingleton.getStr(R.string.err_rom_write);
                        case PrinterStatus.COMMAND_STORING:
                            return UserSingleton.getStr(R.string.err_char_storing);
                        case PrinterStatus.ROM_DELETE_ERROR:
                            return UserSingleton.getStr(R.string.err_rom_delete);
                        case PrinterStatus.WAIT_HEAD_TMP:
                            return UserSingleton.getStr(R.string.err_wait_head_tmp);
                        case PrinterStatus.ROM_FULL:
                            return UserSingleton.getStr(R.string.err_rom_full);
                        case PrinterStatus.COVER_OPENED:
                            return UserSingleton.getStr(R.string.err_cover_opened);
                        case PrinterStatus.AMBIENT_TMP:
                            return UserSingleton.getStr(R.string.err_tmp_value);
                        case PrinterStatus.REMOVING:
                            return UserSingleton.getStr(R.string.err_wait_removing);
                        case PrinterStatus.CONNECT_ERR_OCCUR:
                            return UserSingleton.getStr(R.string.err_connection_err);
                        case PrinterStatus.BLUETOOTH_END:
                            return UserSingleton.getStr(R.string.err_bluetooth_end);
                        case PrinterStatus.PAPER_END:
                            return UserSingleton.getStr(R.string.err_paper_end);
                        case PrinterStatus.FEED_END:
                            return UserSingleton.getStr(R.string.err_feed_end);
                        case PrinterStatus.OPERATING:
                            // 動作中のため待ってから再度状態を取得する
                            Log.d("pokepri", "isOperating called");
                            // Waits two seconds before polling again while the printer reports it
                            // is busy. Unrecognized response codes loop back without this pause.
                            Thread.sleep(2000);
                            continue;
                        default:
                            // Passes the numeric response code to getMessage, not the unmatched
                            // prefix.
                            return getMessage(resCode);
                    }
                } else if (resCode == PrinterStatus.NOT_SUPPORT) {
                    return UserSingleton.getStr(R.string.err_not_support);
                }
            }
        } catch (Exception e) {
            close();
            return "内部エラー";
        }
    }

    /**
     * Library callback that looks up the text for code l and logs it. The string argument s is
     * ignored.
     */
    @Override
    public void BcpControl_OnStatus(String s, long l) {

        StringRef sValue = new StringRef("");

        control.GetMessage(l, sValue);

        Log.d("OnStatus response", "string:" + sValue.getStringValue());
    }

    /**
     * Only ClosePort acts here, and its result code is never checked.
     */
    public void close() {
        IntRef pocketCount = new IntRef(0);
        StringRef response = new StringRef("");
        // レスポンス取得
        LongRef result = new LongRef(0);
        // ポートクローズ

        control.ClosePort(result);
    }

    /**
     * Blocks until the library's send buffer is empty, then asks the printer for its status once.
     * Neither step's result decides the outcome, because both are only logged.
     */
    public void waitSending() {
        IntRef count = new IntRef(0);
        StringRef output = new StringRef("");
        // レスポンス取得
        LongRef result = new LongRef(0);
        Log.d("buffClearing", "buff check");
        // 送信バッファが空になるまで待つ

        control.GetSendBuffCount(count, result);
        // Re-queries the count with no delay between calls. The loop exits only when the library
        // reports zero bytes left.
        while (count.intValue > 0) {
            Log.d("buffClearing", "buff left:" + count.intValue);
            control.GetSendBuffCount(count, result);
        }

        Log.d("buffClearing", "buff cleared");

        control.Watch(5, 1, output, result);

        Log.d("waitSending", "status:" + output.getStringValue());
        Log.d("waitSending", "result:" + result.getLongValue());
    }

    /**
     * Framing bytes that sendCommand puts around each command. Each value is a compile-time
     * constant within byte range, so it can be stored in a byte array without a cast.
     */
    static class CommandCode {
        static final int CTRL_ESC = 0x1B;
        static final int CTRL_LF = 0x0A;
        static final int CTRL_NUL = 0x00;
    }

    public String sendCommand(String commandString) {
        Log.d("command","start");

        // Encodes the command as Windows-31J so that Japanese characters reach the printer in that
        // byte form.
        byte[] command = commandString.getBytes(Charset.forName("Windows-31J"));
        // Three extra bytes hold the frame. For example, "AB" becomes the 5 bytes 1B 41 42 0A 00:
        // ESC, the command, LF, NUL.
        byte[] writeList = new byte[command.length + 3];

        // Copies the command in at offset 1, leaving index 0 for ESC and the last two slots for LF
        // and NUL.
        System.arraycopy(command,0, writeList, 1, command.length);
        writeList[0] = CommandCode.CTRL_ESC;
        writeList[writeList.length - 2] = CommandCode.CTRL_LF;
        writeList[writeList.length - 1] = CommandCode.CTRL_NUL;

        LongRef res = new LongRef(0);
        // WritePortの第２引数には送信データのバイト数を計算して設定します。
        if (!control.WritePort(writeList, writeList.length, res)) {
            // A failed write returns the text for the library's result code, and count is not
            // incremented.
            return getMessage(res.getLongValue());
        }

        Log.d("label", commandString);
        Log.d("result", String.valueOf(res.getLongValue()));

        count++;
        Log.d("command", "count=" + count);

        return "";
    }

    /**
     * Knows only three non-zero codes. Any other code, such as the ones checkPrinterStatus handles
     * on its own, becomes the fixed internal-error text.
     */
    static String getMessage(long code) {
        String msg = "";
        if (code == 0) {
            msg = "";
        } else if (code == PrinterStatus.MEMORY_FAILED) {
            msg = UserSingleton.getStr(R.string.err_memory);
        } else if (code == PrinterStatus.PORT_NOT_OPEN) {
            msg = UserSingleton.getStr(R.string.err_port_not_open);
        } else if (code == PrinterStatus.PORT_WRITE_FAILED) {
            msg = UserSingleton.getStr(R.string.err_port_write);
        } else {
            msg = "内部エラー";
        }
        return msg;
    }
}
