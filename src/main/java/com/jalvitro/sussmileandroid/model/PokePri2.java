package com.jalvitro.sussmileandroid.model;

import android.util.Log;

import com.jalvitro.sussmileandroid.R;

import java.nio.charset.Charset;

import jp.co.talvito.bcp.library.BCPControl;
import jp.co.talvito.bcp.library.IntRef;
import jp.co.talvito.bcp.library.LongRef;
import jp.co.talvito.bcp.library.StringRef;

public class PokePri2 implements BCPControl.LIBBcpControlCallBack {

    private static BCPControl control;
    private int count = 0;

    static class CommandCode{
        final static int CTRL_ESC = 0x1b;
        final static int CTRL_LF  = 0x0a;
        final static int CTRL_NUL = 0x00;
    }

    public PokePri2(){
        control = new BCPControl(this);
    }
    /*
    接続する。失敗したらfalse
     */
    public boolean connect(){
        Setting s = UserSingleton.getSetting();
        control.setPortSetting("Bluetooth:" + CommonUtils.getMacAddr(s.bdAddress));
        control.setUsePrinter(11);
        control.setLanguage(1);
        LongRef result = new LongRef(0);
        Log.d("bdaddr", "open port:" + s.bdAddress);
        if(!control.OpenPort(1, result)){
            long res = result.getLongValue();
            Log.d("response", "open port:" + res);
            if(res != 2148140010L){return false;}
        }

        control.Reset(1, 1, result);
        Log.d("mode", String.valueOf(result.getLongValue()));

        return true;
    }

    /*
    プリンタのステータスをチェック。OKなら空文字, NGならエラーメッセージを返す。
     */
    public String checkPrinterStatus(){
        try {
            while(true) {
                StringRef startatus = new StringRef("");
                LongRef result = new LongRef(0);
                control.GetStatus(startatus, result);

                long res = result.getLongValue();
                if (res == 0L) {
                    return "";
                } else if (res == 2148139015L) {
                    return UserSingleton.getStr(R.string.err_memory);
                } else if (res == 2148140009L) {
                    return UserSingleton.getStr(R.string.err_port_not_open);
                } else if (res == 2148140011L) {
                    return UserSingleton.getStr(R.string.err_port_write);
                } else if (res == 2148140108L) {
                    return UserSingleton.getStr(R.string.err_no_response);
                } else if (res == 2148140109L) {
                    return UserSingleton.getStr(R.string.err_connection);
                } else if (res == 2148140110L) {
                    String s = startatus.getStringValue();
                    switch (s.substring(0, 2)) {
                        case "00": {
                            return "";
                        }
                        case "02": {
                            //印刷中は待つ
                            Log.d("pokepri","isOperating called");
                            Thread.sleep(2000);
                            break;
                        }
                        case "01": {
                            return UserSingleton.getStr(R.string.err_cover_open);
                        }
                        case "04": {
                            return UserSingleton.getStr(R.string.err_pause);
                        }
                        case "05": {
                            return UserSingleton.getStr(R.string.err_wait_removing);
                        }
                        case "06": {
                            return UserSingleton.getStr(R.string.err_wrong_command);
                        }
                        case "07": {
                            return UserSingleton.getStr(R.string.err_connection_err);
                        }
                        case "09": {
                            return UserSingleton.getStr(R.string.err_paper_end_print);
                        }
                        case "11": {
                            return UserSingleton.getStr(R.string.err_sensor);
                        }
                        case "13": {
                            return UserSingleton.getStr(R.string.err_paper_end);
                        }
                        case "15": {
                            return UserSingleton.getStr(R.string.err_cover_opened);
                        }
                        case "17": {
                            return UserSingleton.getStr(R.string.err_print_head_disconnected);
                        }
                        case "18": {
                            return UserSingleton.getStr(R.string.err_print_head_hot);
                        }
                        case "19": {
                            return UserSingleton.getStr(R.string.err_tmp_value);
                        }
                        case "32": {
                            return UserSingleton.getStr(R.string.err_battery_hot);
                        }
                        case "33": {
                            return UserSingleton.getStr(R.string.err_battery_voltage);
                        }
                        case "36": {
                            return UserSingleton.getStr(R.string.err_battery_low);
                        }
                        case "37": {
                            return UserSingleton.getStr(R.string.err_charge);
                        }
                        case "38": {
                            return UserSingleton.getStr(R.string.err_bluetooth_end);
                        }
                        case "39": {
                            return UserSingleton.getStr(R.string.err_bluetooth_err);
                        }
                        case "40": {
                            return UserSingleton.getStr(R.string.err_issue_end);
                        }
                        case "41": {
                            return UserSingleton.getStr(R.string.err_feed_end);
                        }
                        case "45": {
                            return UserSingleton.getStr(R.string.err_wait_voltage);
                        }
                        case "46": {
                            return UserSingleton.getStr(R.string.err_wait_head_tmp);
                        }
                        case "47": {
                            return UserSingleton.getStr(R.string.err_wait_motor_tmp);
                        }
                        case "50": {
                            return UserSingleton.getStr(R.string.err_rom_write);
                        }
                        case "51": {
                            return UserSingleton.getStr(R.string.err_rom_delete);
                        }
                        case "54": {
                            return UserSingleton.getStr(R.string.err_rom_full);
                        }
                        case "55": {
                            return UserSingleton.getStr(R.string.err_char_storing);
                        }
                        default: {
                            return getMessage(res);
                        }
                    }
                } else if (res == 2148141008L) {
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
        byte[] tmpData = label.getBytes(Charset.forName("Windows-31J"));
        byte[] data = new byte[tmpData.length + 3];
        System.arraycopy(tmpData, 0, data, 1, tmpData.length);
        data[0] = CommandCode.CTRL_ESC;
        data[data.length-2] = CommandCode.CTRL_LF;
        data[data.length-1] = CommandCode.CTRL_NUL;
        String str = "\u001b" + label + "\n\0";
        str = "{" + label + "|}";

        LongRef lRef = new LongRef(0);
        if(!control.WritePort(data, data.length, lRef)){
            return getMessage(lRef.getLongValue());
        }

        Log.d("label", label);
        Log.d("result", String.valueOf(lRef.getLongValue()));
        count++;
        Log.d("command", "count="+count);
        return "";
    }

    static String getMessage(long res){
        if (res == 0L) {
            return "";
        }else if (res == 2148139015L) {
            return UserSingleton.getStr(R.string.err_memory);
        }else if (res == 2148140009L) {
            return UserSingleton.getStr(R.string.err_port_not_open);
        }else if (res == 2148140011L) {
            return UserSingleton.getStr(R.string.err_port_write);
        }

        return "内部エラー";
    }




}
