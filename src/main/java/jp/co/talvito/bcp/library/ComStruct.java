package jp.co.talvito.bcp.library;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ComStruct {

    public static final int COM_DEVNO = 0;

    public static final int FILE_DEVNO = 2;

    public static final int TCP_DEVNO = 3;

    public static final int IRDA_DEVNO = 4;

    public static final int BLUETOOTH_DEVNO = 5;

    private static final String TCP_CON_MATCHING = "^TCP://(.+?):(\\d+)$";

    private static final int TCP_DEFAULT_PORT = 5555;

    private IComStructCallBack m_CallBack = null;

    public ComStruct(IComStructCallBack callback) {
        m_CallBack = callback;
        ListClear();
    }

    public ComStruct() {
        m_CallBack = null;
        ListClear();
    }

    public void Dispose() {
        if (!flgDisposed) {
            flgDisposed = true;
            CloseDevice();
            Clear();
        }
    }

    @Override
    protected void finalize() {
        Dispose();
    }

    public TRANSBLOCK GetTransBlock(int CommandSize) {
        if (COMMANDSIZE < CommandSize) {
            return null;
        }
        if (mTransBlockData.getpCurrentBlock() == null) {

            if (false == GetTransBuffer())
                return null;
        }

        if (COMMANDSIZE - mTransBlockData.getpCurrentBlock().BlockSize < CommandSize) {

            if (false == GetTransBuffer())
                return null;
        }

        try {
            byte[] buf = new byte[mTransBlockData.getpCurrentBlock().BlockSize + CommandSize];
            if (mTransBlockData.getpCurrentBlock().pBlock != null) {
                System.arraycopy(mTransBlockData.getpCurrentBlock().pBlock,
                        0,
                        buf,
                        0,
                        mTransBlockData.getpCurrentBlock().BlockSize);
            }
            mTransBlockData.getpCurrentBlock().pBlock = buf;
        } catch (Exception e) {
            return null;
        }
        return mTransBlockData.getpCurrentBlock();
    }

    public boolean GetTransBuffer() {
        TRANSBLOCK pTrans;

        try {
            pTrans = new TRANSBLOCK();
            pTrans.BlockSize = 0;
        } catch (Exception e) {
            return false;
        }
        synchronized (mTransBlockData.getpTransBlock()) {
            if (mTransBlockData.getpCurrentBlock() != null
                    && mTransBlockData.getpTransBlock().size() >= 0) {

                mTransBlockData.getpTransBlock().add(mTransBlockData.getpCurrentBlock());
                mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() + 1);
            }
            mTransBlockData.setpCurrentBlock(pTrans);
            return true;
        }
    }

    /**
     * Hands the block being filled to the send queue; the next GetTransBlock starts a new one.
     */
    public void FlushSendBuffer() {
        synchronized (mTransBlockData.getpTransBlock()) {
            if (mTransBlockData.getpCurrentBlock() != null) {
                mTransBlockData.getpTransBlock().add(mTransBlockData.getpCurrentBlock());
                mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() + 1);
            }
            mTransBlockData.setpCurrentBlock(null);
        }
    }

    public int CheckStatus(String lpStat, int iErrType) {
        int iCode;
        try {
            iCode = Integer.parseInt(lpStat.substring(2, 4));
        } catch (NumberFormatException e) {
            return -1;
        }

        if (iCode != 0 &&
                iCode != 2 &&
                iCode != 5 &&
                iCode != 40 &&
                iCode != 41) {
            return -1;
        }
        return 0;
    }

    class LockObject {
    }

    public static class BcpIssueMode {
        public static final int FILE_ISSUE_MODE = 0;
        public static final int ASYNCHRONOUS_ISSUE_MODE = 1;
        public static final int SYNCHRONOUSE_ISSUE_MODE = 2;
    }

    public int COMMANDSIZE = 1024;
    public int DeviceNumber = -1;
    public int iIssMode = BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE;
    public int iStatus = 0;
    public int EventStatus = 0;
    public TransBlockData mTransBlockData = new TransBlockData(0, new ArrayList<>(), null, 0, "");
    public TransBlockData mRetryTransBlockData = null;
    protected Thread m_pThread;
    public int dwTimeOut = 0;
    private int WriteTimeoutCnt = 0;
    private int dwWritten = 0;
    public boolean ThreadSleep = false;
    public int hCom = 0;
    protected boolean bWritten = false;

    protected ReceiveData mReceiveData = new ReceiveData(new ArrayList<>());
    protected ReceiveData mRetryReceiveData = null;

    protected final AtomicBoolean mThreadStatus = new AtomicBoolean(true);

    protected boolean ComReceiveWatchProc1_ThreadStatus = true;

    protected boolean SocketReceiveWatchProc1_ThreadStatus = true;

    protected boolean sckErrorReported = false;

    public LockObject mtxSocket = new LockObject();
    protected SocketCommunication sck;

    protected BluetoothCommunication m_BlueComm = null;
    protected boolean srlErrorReported = false;
    public LockObject mtxSerial = new LockObject();
    protected boolean bIrCOMMflg = false;
    protected boolean bFCOMM = false;

    protected FileOutputStream mFS = null;
    protected boolean flgDisposed = false;

    protected void SetEndStatus() {
        mThreadStatus.set(false);
    }

    protected void SetStartStatus() {
        mThreadStatus.set(true);
    }

    protected boolean CheckThreadStatus() {
        return mThreadStatus.get();
    }

    protected void SetSleep(boolean iStatus) {
        ThreadSleep = iStatus;
    }

    public synchronized void ListClear() {

        mReceiveData.getReceiveDataList().clear();
    }

    private static String StrRemove(String str, int startIndex, int count) {
        return str.substring(0, startIndex) + str.substring(startIndex + count);
    }

    protected boolean CheckReceiveStatus() {
        int iIndex = 0;
        StringRef StatBuffer = new StringRef("");

        if (iIssMode == 99) {
            return true;
        }

        try {
            while ((mTransBlockData.getRecDataLength() - iIndex) >= 5) {

                synchronized (mTransBlockData) {
                    if ((mTransBlockData.getRecDataLength() - iIndex) < 5) {
                        return true;
                    }

                    int iStxIndex;

                    // STX を検索
                    if ((iStxIndex = mTransBlockData.getRecBuffer().indexOf(2, iIndex)) == -1) {
                        return true;
                    }

                    // MULTIFORMAT ステータスメッセージの構文チェック (0x01 + STX で始まる 13 バイト)
                    if (mTransBlockData.getRecBuffer().length() >= (iStxIndex + 12)
                            && iStxIndex > 0
                            && mTransBlockData.getRecBuffer().charAt(iStxIndex - 1) == '\u0001') {
                        StatBuffer.setStringValue(mTransBlockData.getRecBuffer().substring(iStxIndex - 1, Math.min(mTransBlockData.getRecBuffer().length(), (iStxIndex - 1) + 13)));
                        if (StatBuffer.getStringValue().length() >= 13) {
                            int iSearch = StatBuffer.getStringValue().indexOf(1, 1);
                            if (iSearch != -1) {
                                iIndex = iStxIndex - 1 + iSearch;
                                continue;
                            }

                            if (
                                    (StatBuffer.getStringValue().charAt(4) == '1' || StatBuffer.getStringValue().charAt(4) == '2') &&
                                            (StatBuffer.getStringValue().charAt(9) == '\u0003') &&
                                            (StatBuffer.getStringValue().charAt(10) == '\u0004') &&
                                            (StatBuffer.getStringValue().charAt(11) == '\r') &&
                                            (StatBuffer.getStringValue().charAt(12) == '\n')
                            ) {
                                RecObject pObj = new RecObject();
                                pObj.SetRecDataEx(Generate.CTL_E_BCP_RECVSTATUS, StatBuffer.getStringValue(), 13);
                                AddRecData(pObj);
                                mTransBlockData.setRecBuffer(StrRemove(mTransBlockData.getRecBuffer(), iStxIndex - 1, 13));
                                mTransBlockData.setRecDataLength(mTransBlockData.getRecDataLength() - Math.min(mTransBlockData.getRecDataLength(), 13));
                                continue;
                            }
                        }
                    }

                    // 5 バイトのステータスメッセージ
                    if (mTransBlockData.getRecBuffer().length() >= iStxIndex + 5) {
                        String strCode = String.format("%1$02X", (int) mTransBlockData.getRecBuffer().charAt(iStxIndex + 3));

                        if ((strCode.charAt(0) < '0' || strCode.charAt(0) > '9') ||
                                ((strCode.charAt(1) < '0' || strCode.charAt(1) > '9') &&
                                        (strCode.charAt(0) != '0' || strCode.charAt(1) < 'A' || strCode.charAt(1) > 'F')) ||
                                (mTransBlockData.getRecBuffer().charAt(iStxIndex + 4) < '\u0001' ||
                                        mTransBlockData.getRecBuffer().charAt(iStxIndex + 4) > '\u0005')) {
                            StatBuffer.setStringValue("");
                        } else {
                            ConvertStatus(strCode, StatBuffer, 0);
                            StatBuffer.setStringValue(String.format("00%1$s000000000", StatBuffer.getStringValue()));
                        }

                        if (StatBuffer.getStringValue().length() > 0) {
                            RecObject pObj = new RecObject();
                            pObj.SetRecDataEx(Generate.CTL_E_BCP_RECVSTATUS, StatBuffer.getStringValue(), 13);
                            AddRecData(pObj);
                            mTransBlockData.setRecBuffer(StrRemove(mTransBlockData.getRecBuffer(), iStxIndex, 5));
                            mTransBlockData.setRecDataLength(mTransBlockData.getRecDataLength() - Math.min(mTransBlockData.getRecDataLength(), 5));
                            continue;
                        }
                    }
                    iIndex++;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected synchronized void AddRecData(RecObject pObj) {
        mReceiveData.getReceiveDataList().add(pObj);
    }

    public synchronized void DellRecData() {
        if (mReceiveData.getReceiveDataList().size() != 0) {
            mReceiveData.getReceiveDataList().clear();
        }
    }

    public synchronized RecObject GetHeadRecData() {
        if (mReceiveData.getReceiveDataList().size() != 0) {
            return mReceiveData.getReceiveDataList().get(0);
        } else {
            return null;
        }
    }

    public int CheckRecStatus(StringRef PrinterStatus, LongRef Result) {
        // GetRecData
        StringRef szTempRef = new StringRef("");
        RecObject pObj = GetHeadRecData();

        if (pObj == null) {
            if (PrinterStatus != null) {
                PrinterStatus.setStringValue(szTempRef.getStringValue());
            }

            Result.setLongValue(Generate.CTL_E_BCP_COMMS);
            return -1;
        }
        pObj.GetRecData(szTempRef);
        DellRecData();

        int iCode = -1;
        try {
            iCode = Integer.parseInt(szTempRef.stringValue.substring(0, 2));
        } catch (NumberFormatException e) {
        }

        if (iCode != 0 &&
                iCode != 2 &&
                iCode != 5 &&
                iCode != 27 &&
                iCode != 29 &&
                iCode != 55 &&
                iCode != 60 &&
                iCode != 63 &&
                iCode != 40 &&
                iCode != 41) {
            if (PrinterStatus != null) {
                PrinterStatus.setStringValue(szTempRef.getStringValue());
            }
            Result.setLongValue(Generate.CTL_E_BCP_RECVSTATUS);
            return iCode;
        } else {
            if (PrinterStatus != null) {
                PrinterStatus.setStringValue(szTempRef.getStringValue());
            }
            Result.setLongValue(Generate.CTL_E_BCP_RECVSTATUS);
            return 0;
        }
    }

    public boolean InitializeDevice(String portSetting, LongRef Result, int file_option) {
        Result.setLongValue(0);
        String deviceName;
        iStatus = 0;
        synchronized (mTransBlockData) {
            mTransBlockData.setRecDataLength(0);
            mTransBlockData.setRecBuffer("");
        }

        if ((portSetting == null) || portSetting.equals("")) {
            Result.setLongValue(Generate.CTL_E_BCP_ONE);
            return false;
        }
        deviceName = portSetting;

        switch (DeviceNumber) {
            case COM_DEVNO:
                Result.setLongValue(Generate.CTL_E_BCP_ONE);
                return false;
            case TCP_DEVNO: {
                if (deviceName.length() < 7) {
                    Result.setLongValue(Generate.CTL_E_BCP_ONE);
                    Log.e(this.getClass().getName(), "portName length error");
                    return false;
                }

                if (deviceName.substring(0, 4).compareTo("TCP:") != 0) {
                    Result.setLongValue(Generate.CTL_E_BCP_ONE);
                    Log.e(this.getClass().getName(), "portName length error");
                    return false;
                }

                if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
                    if (!ConnectUnSyncSocket(portSetting)) {
                        Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
                        Log.e(this.getClass().getName(), "ConnectUnSyncSocket error");
                        return false;
                    }
                } else {
                    if (!ConnectSyncSocket(portSetting)) {
                        Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
                        Log.e(this.getClass().getName(), "ConnectSyncSocket error");
                        return false;
                    }
                }
                break;
            }
            case IRDA_DEVNO:
                Result.setLongValue(Generate.CTL_E_BCP_ONE);
                return false;
            case BLUETOOTH_DEVNO: {
                if (m_BlueComm != null) {
                    break;
                }

                if (deviceName.length() < 27) {
                    Result.setLongValue(Generate.CTL_E_BCP_ONE);
                    Log.e(this.getClass().getName(), "portName length error");
                    return false;
                }

                if (deviceName.substring(0, 10).compareToIgnoreCase("Bluetooth:") != 0) {
                    Result.setLongValue(Generate.CTL_E_BCP_ONE);
                    Log.e(this.getClass().getName(), "deviceName error");
                    return false;
                }

                m_BlueComm = new BluetoothCommunication();
                String macAddress = deviceName.substring(deviceName.indexOf(":") + 1, 27);
                try {
                    m_BlueComm.Open(macAddress);
                } catch (BluetoothControlException e) {
                    Log.e(this.getClass().getName(), e.getMessage());
                    e.printStackTrace();
                    m_BlueComm = null;
                    Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
                    return false;
                }

                try {
                    m_pThread = new BlueCommWatchProcThread();
                    SetStartStatus();
                    m_pThread.start();
                } catch (Exception e) {
                    try {
                        SetEndStatus();
                        m_BlueComm.Close();
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                    Log.e(this.getClass().getName(), "BlueCommWatchProcThread error");
                    Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
                    return false;
                }

                break;
            }
            case FILE_DEVNO:
                if (deviceName.length() < 6) {
                    Result.setLongValue(Generate.CTL_E_BCP_ONE);
                    return false;
                }

                if (!deviceName.substring(0, 5).equals("FILE:")) {
                    Result.setLongValue(Generate.CTL_E_BCP_ONE);
                    return false;
                }

                String szTemp;
                szTemp = deviceName.substring(5, deviceName.length());

                if (!ConnectFile(szTemp, file_option)) {
                    Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
                    return false;
                }
                break;
            default:
                Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
                return false;
        }

        return true;
    }

    public void Clear() {
        if (mTransBlockData.getpCurrentBlock() != null) {
            mTransBlockData.setpCurrentBlock(null);
        }
        mTransBlockData.getpTransBlock().clear();
        synchronized (mTransBlockData) {
            mTransBlockData.setRecBuffer("");
            mTransBlockData.setRecDataLength(0);
        }
        DeviceNumber = -1;
        iIssMode = 0;
        mTransBlockData.setTransBlockCount(0);
        iStatus = 0;
        EventStatus = 0;
        dwTimeOut = 0;
    }

    public boolean CloseDevice() {
        ListClear();
        TransClear();

        SetEndStatus();
        try {
            // スレッド終了待ち時間
            Thread.sleep(10);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }

        // 完了待ちの間に内部貯めのリストに残ったものを削除する
        ListClear();
        TransClear();

        switch (DeviceNumber) {
            case TCP_DEVNO:

                try {
                    synchronized (mtxSocket) {
                        sck.Close();
                        sck = null;

                    }
                } catch (Exception e) {
                    return true;
                }

                break;
            case BLUETOOTH_DEVNO:
                if (m_BlueComm != null) {
                    if (m_pThread != null) {
                        try {
                            // スレッド終了待ち
                            m_pThread.join();
                            m_pThread = null;
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                    }

                    synchronized (m_BlueComm) {
                        try {
                            m_BlueComm.Close();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    m_BlueComm = null;
                }

                break;
            case FILE_DEVNO:
                if (mFS != null) {
                    try {
                        mFS.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mFS = null;
                }
                break;
            default:
                return true;
        }

        return true;
    }

    public boolean TransClear() {
        synchronized (mTransBlockData.getpTransBlock()) {
            if (mTransBlockData.getpCurrentBlock() != null) {
                mTransBlockData.setpCurrentBlock(null);
            }
            mTransBlockData.getpTransBlock().clear();
            mTransBlockData.setpCurrentBlock(null);
            synchronized (mTransBlockData) {
                mTransBlockData.setRecBuffer("");
                mTransBlockData.setRecDataLength(0);
            }
            mTransBlockData.setTransBlockCount(0);
            if (DeviceNumber == COM_DEVNO) {
                EventStatus = 0;
            }
            return true;
        }
    }

    public boolean WaitReceiveStatus1() {
        return WaitReceiveStatus1(Generate.TO_DEF);
    }

    public boolean WaitReceiveStatus1(int TimeOutCount) {
        int iCnt = 0;
        int iOldRec = 0;
        int iRec = 0;

        iStatus = 0;

        // スレッドの動作中、生存の確認
        if (CheckThreadStatus() == false) {
            iStatus = -1;
            return false;
        }

        // 何故か受信データが存在した場合は送信データを投げない(一回返信が帰ってきているデータの場合)
        if (mReceiveData.getReceiveDataList().size() > 0) {
            iOldRec = mReceiveData.getReceiveDataList().size();
            for (int iRec1 = iOldRec; iRec1 != 0; iRec1 = mReceiveData.getReceiveDataList().size()) {
                if (CheckRecStatusEx() != 0) {
                    return true;
                }
                DellRecData();
            }
            iRec = mReceiveData.getReceiveDataList().size();
            iOldRec = iRec;
        }

        // 送信データ数が連続一回目の場合
        int BlockCount = mTransBlockData.getTransBlockCount();

        while (true) {
            if (TimeOutCount != 0) {
                // 送信データ数が連続二回面以上の場合
                if (BlockCount != mTransBlockData.getTransBlockCount()) {
                    iCnt = 0;
                }
                BlockCount = mTransBlockData.getTransBlockCount();

                if (iCnt > TimeOutCount) {
                    break;
                }
            }

            if (iRec != iOldRec) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (TimeOutCount != 0) {
                iCnt += 100;
            }

            // 受信データの確認
            if (mReceiveData.getReceiveDataList().size() > 0) {
                iRec = mReceiveData.getReceiveDataList().size();
            }
        }

        if (iCnt > TimeOutCount) {
            if (BlockCount == 0) {
                // タイムアウト、受信バッファ完了せず
                iStatus = -2;
            } else {
                // タイムアウト、送信バッファ完了せず
                iStatus = -4;
            }
            return false;
        }

        return true;
    }

    public boolean WaitReceiveStatus2() {
        return WaitReceiveStatus2(Generate.TO_DEF);
    }

    public boolean WaitReceiveStatus2(int TimeOutCount) {
        int iCnt = 0;

        iStatus = 0;
        int BlockCount = mTransBlockData.getTransBlockCount();

        while (mTransBlockData.getpTransBlock().size() > 0) {
            // タイムアウトチェック
            if (iCnt >= TimeOutCount) {
                break;
            }
            // 送信データ数が連続二回面以上の場合
            if (BlockCount != mTransBlockData.getTransBlockCount()) {
                iCnt = 0;
            }
            BlockCount = mTransBlockData.getTransBlockCount();

            // エラーフラグがついた場合に抜ける
            if (iStatus != 0) {
                return false;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            iCnt += 100;
        }
        // タイムアウトによる終了
        if (iCnt >= TimeOutCount) {
            iStatus = -2;
            return false;
        }

        return true;
    }

    public boolean WaitReceiveStatus3() {
        return WaitReceiveStatus3(Generate.TO_DEF);
    }

    public boolean WaitReceiveStatus3(int TimeOutCount) {
        int iCnt = 0;
        int iOldRec = 0;
        int iRec = 0;
        int iCode;

        iStatus = 0;

        // スレッドの動作中、生存の確認
        if (CheckThreadStatus() == false) {
            iStatus = -1;
            return false;
        }

        // 何故か受信データが存在した場合は送信データを投げない(一回返信が帰ってきているデータの場合)
        if (mReceiveData.getReceiveDataList().size() > 0) {
            iOldRec = mReceiveData.getReceiveDataList().size();
            for (int iRec1 = iOldRec; iRec1 != 0; iRec1 = mReceiveData.getReceiveDataList().size()) {
                iCode = CheckRecStatusEx3();
                if ((iCode == 40) || (iCode == -1)) {
                    return true;
                }
                DellRecData();
            }
            iRec = mReceiveData.getReceiveDataList().size();
            iOldRec = iRec;
        }

        // 送信データ数が連続一回目の場合
        int BlockCount = mTransBlockData.getTransBlockCount();

        while (true) {
            if (TimeOutCount != 0) {
                // 送信データ数が連続二回面以上の場合
                if (BlockCount != mTransBlockData.getTransBlockCount()) {
                    iCnt = 0;
                }
                BlockCount = mTransBlockData.getTransBlockCount();

                if (iCnt > TimeOutCount) {
                    break;
                }
            }

            // 受信値の確認
            if (iRec != iOldRec) {
                iCode = CheckRecStatusEx3();
                if ((iCode == 40) || (iCode == -1)) {
                    break;
                }
                DellRecData();
                iRec = iOldRec = mReceiveData.getReceiveDataList().size();
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (TimeOutCount != 0) {
                iCnt += 100;
            }

            // 受信データの確認
            if (mReceiveData.getReceiveDataList().size() > 0) {
                iRec = mReceiveData.getReceiveDataList().size();
            }
        }

        if (iCnt > TimeOutCount) {
            // タイムアウト
            iStatus = -2;
            return false;
        }

        return true;
    }

    public boolean WaitReceiveStatus4() {
        return WaitReceiveStatus4(Generate.TO_DEF);
    }

    public boolean WaitReceiveStatus4(int TimeOutCount) {
        int iCnt = 0;
        int iOldRec = 0;
        int iRec = 0;
        int iCode;

        iStatus = 0;

        // スレッドの動作中、生存の確認
        if (CheckThreadStatus() == false) {
            iStatus = -1;
            return false;
        }

        // 何故か受信データが存在した場合は送信データを投げない(一回返信が帰ってきているデータの場合)
        if (mReceiveData.getReceiveDataList().size() > 0) {
            iOldRec = mReceiveData.getReceiveDataList().size();
            for (int iRec1 = iOldRec; iRec1 != 0; iRec1 = mReceiveData.getReceiveDataList().size()) {
                iCode = CheckRecStatusEx3();

                if ((iCode == 41) || (iCode == -1)) {
                    return true;
                }
                DellRecData();
            }
            iRec = mReceiveData.getReceiveDataList().size();
            iOldRec = iRec;
        }


        // 送信データ数が連続一回目の場合
        int BlockCount = mTransBlockData.getTransBlockCount();

        while (true) {
            if (TimeOutCount != 0) {
                // 送信データ数が連続二回面以上の場合
                if (BlockCount != mTransBlockData.getTransBlockCount()) {
                    iCnt = 0;
                }
                BlockCount = mTransBlockData.getTransBlockCount();

                if (iCnt > TimeOutCount) {
                    break;
                }
            }

            // 受信値の確認
            if (iRec != iOldRec) {
                iCode = CheckRecStatusEx3();
                if ((iCode == 41) || (iCode == -1)) {
                    break;
                }
                DellRecData();
                iRec = iOldRec = mReceiveData.getReceiveDataList().size();
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (TimeOutCount != 0) {
                iCnt += 100;
            }

            // 受信データの確認
            if (mReceiveData.getReceiveDataList().size() > 0) {
                iRec = mReceiveData.getReceiveDataList().size();
            }
        }

        if (iCnt > TimeOutCount) {
            // タイムアウト
            iStatus = -2;
            return false;
        }

        return true;
    }

    public boolean WaitReceiveStatus5() {
        return WaitReceiveStatus5(Generate.TO_DEF);
    }

    public boolean WaitReceiveStatus5(int TimeOutCount) {
        int iCnt = 0;
        int iOldRec = 0;
        int iRec = 0;

        iStatus = 0;

        // スレッドの動作中、生存の確認
        if (CheckThreadStatus() == false) {
            iStatus = -1;
            return false;
        }

        // 何故か受信データが存在した場合は送信データを投げない(一回返信が帰ってきているデータの場合)
        if (mReceiveData.getReceiveDataList().size() > 0) {
            return true;
        }

        // 送信データ数が連続一回目の場合
        int BlockCount = mTransBlockData.getTransBlockCount();

        while (true) {
            if (TimeOutCount != 0) {
                // 送信データ数が連続二回面以上の場合
                if (BlockCount != mTransBlockData.getTransBlockCount()) {
                    iCnt = 0;
                }
                BlockCount = mTransBlockData.getTransBlockCount();

                if (iCnt > TimeOutCount) {
                    break;
                }
            }

            // 受信値の確認
            if (iRec != iOldRec) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (TimeOutCount != 0) {
                iCnt += 100;
            }

            // 受信データの確認
            iRec = mReceiveData.getReceiveDataList().size();
        }

        if (iCnt > TimeOutCount) {
            // タイムアウト
            iStatus = -2;
            return false;
        }

        return true;
    }

    public int CheckRecStatusEx() {
        // GetRecData
        StringRef szTempRef = new StringRef("");
        RecObject pObj = GetHeadRecData();

        if (pObj == null) {
            return -1;
        }
        pObj.GetRecData(szTempRef);

        int iCode = -1;
        try {
            iCode = Integer.parseInt(szTempRef.stringValue.substring(0, 2));
        } catch (NumberFormatException e) {
        }

        if (iCode != 0 &&
                iCode != 2 &&
                iCode != 5 &&
                iCode != 27 &&
                iCode != 29 &&
                iCode != 55 &&
                iCode != 60 &&
                iCode != 63 &&
                iCode != 40 &&
                iCode != 41) {
            return iCode;
        } else {
            return 0;
        }
    }

    public int CheckRecStatusEx3() {
        // GetRecData
        StringRef szTempRef = new StringRef("");
        RecObject pObj = GetHeadRecData();

        if (pObj == null) {
            return -2;
        }

        pObj.GetRecData(szTempRef);

        int iCode = -1;
        try {
            iCode = Integer.parseInt(szTempRef.stringValue.substring(0, 2));
        } catch (NumberFormatException e) {
        }

        if (iCode != 0 &&
                iCode != 2 &&
                iCode != 5 &&
                iCode != 27 &&
                iCode != 29 &&
                iCode != 55 &&
                iCode != 60 &&
                iCode != 63 &&
                iCode != 40 &&
                iCode != 41) {
            return -1;
        } else {
            return iCode;
        }
    }

    public int CheckRecStatusEx4() {
        RecObject pObj = GetHeadRecData();
        StringRef szTempRef = new StringRef("");

        if (pObj == null) {
            return -2;
        }

        pObj.GetRecData(szTempRef);

        int iCode = -1;
        try {
            iCode = Integer.parseInt(szTempRef.stringValue.substring(0, 2));
        } catch (NumberFormatException e) {
        }

        return iCode;
    }

    public void SetTimeOutObject() {
        if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
            RecObject pObj = new RecObject();
            pObj.SetRecDataEx(Generate.CTL_E_BCP_PORTWRITE, null, 0);
            AddRecData(pObj);
        }
    }

    public void SetNoActiveObject() {
        if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
            RecObject pObj = new RecObject();
            pObj.SetRecDataEx(Generate.CTL_E_BCP_COMMS, null, 0);
            AddRecData(pObj);
        }
    }

    public void SetSleepThread(boolean iFlag) {
        SetSleep(iFlag);
    }

    public boolean GetSleepThread() {
        return ThreadSleep;
    }

    private Boolean ConnectSyncSocket(String lpszParam) {
        String strHost;
        String strPort;

        // Find host and port
        try {
            Pattern pattern = Pattern.compile(TCP_CON_MATCHING);
            Matcher matcher = pattern.matcher(lpszParam);
            if (!matcher.find()) {
                // 指定された Enternet TCP アドレス形式が異常です
                return false;
            }
            strHost = matcher.group(1);
            strPort = matcher.group(2);
        } catch (PatternSyntaxException pse) {
            pse.printStackTrace();
            return false;
        }

        int nPort = 0;
        try {
            nPort = Integer.parseInt(strPort);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            nPort = TCP_DEFAULT_PORT;
        }

        // Connect the socket
        sck = new SocketCommunication();
        try {
            boolean bOpend = false;
            synchronized (mtxSocket) {
                bOpend = sck.Open(strHost, nPort);
            }

            sckErrorReported = false;

            if (!bOpend) {
                return false;
            }

            m_pThread = new SocketSyncWatchProc1();
            SetStartStatus();
            m_pThread.start();

        } catch (Exception e3) {
            e3.printStackTrace();
            return false;
        }

        return true;
    }

    class SocketSyncWatchProc1 extends Thread {

        @Override
        public void run() {
            while (CheckThreadStatus()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ReceiveSocketData();

                synchronized (mTransBlockData.getpTransBlock()) {
                    if (mTransBlockData.getpTransBlock().size() <= 0) {
                        continue;
                    }

                }

                if (SendSocketData() == false) {
                    // 異常終了
                    iStatus = -2;
                }
            }
        }
    }

    class SocketUnSyncWatchProc1 extends Thread {
        Thread thdWatchProc;

        @Override
        public void run() {
            try {
                SocketReceiveWatchProc1_ThreadStatus = true;
                thdWatchProc = new SocketReceiveWatchProc1();
                thdWatchProc.start();
            } catch (Exception e) {
                return;
            }

            while (CheckThreadStatus()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ReceiveSocketData();

                synchronized (mTransBlockData.getpTransBlock()) {
                    if (mTransBlockData.getpTransBlock().size() <= 0) {
                        continue;
                    }

                }

                if (SendSocketData() == false) {
                    // 異常終了
                    iStatus = -2;
                }
            }

            SocketReceiveWatchProc1_ThreadStatus = false;

            try {
                // スレッド終了待ち
                thdWatchProc.join();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
    }

    private boolean ConnectUnSyncSocket(String lpszParam) {
        String strHost;
        String strPort;

        // Find host and port
        try {
            Pattern pattern = Pattern.compile(TCP_CON_MATCHING);
            Matcher matcher = pattern.matcher(lpszParam);
            if (!matcher.find()) {
                // 指定された Enternet TCP アドレス形式が異常です
                return false;
            }
            strHost = matcher.group(1);
            strPort = matcher.group(2);
        } catch (PatternSyntaxException pse) {
            pse.printStackTrace();
            return false;
        }

        int nPort = 0;
        try {
            nPort = Integer.parseInt(strPort);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            nPort = TCP_DEFAULT_PORT;
        }

        // Connect the socket
        sck = new SocketCommunication();
        try {
            boolean bOpend = false;
            synchronized (mtxSocket) {
                bOpend = sck.Open(strHost, nPort);
            }

            sckErrorReported = false;

            if (!bOpend) {
                return false;
            }

            m_pThread = new SocketUnSyncWatchProc1();
            SetStartStatus();
            m_pThread.start();
        } catch (Exception e3) {
            e3.printStackTrace();
            return false;
        }

        return true;
    }

    class SocketReceiveWatchProc1 extends Thread {
        RecObject pObj = null;

        public void run() {
            while (SocketReceiveWatchProc1_ThreadStatus) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }

                pObj = GetHeadRecData();
                if (pObj == null) {
                    continue;
                }
                if (m_CallBack != null) {
                    m_CallBack.ComStruct_BcpUnSyncMessage();
                }
            }
        }
    }

    private Boolean ReceiveSocketData() {
        byte[] buffer;
        int dwLength = 0;
        int BuffSize = 0;
        int i;

        // バッファも確保
        buffer = new byte[5000];

        BuffSize = Math.min(0x1000 - mTransBlockData.getRecDataLength(), 1024);
        if (BuffSize == 0) {
            return true;
        }

        try {
            synchronized (mtxSocket) {
                dwLength = sck.ReceiveTimer(buffer, BuffSize, 0);
            }

            if (dwLength < 0) {
                return false;
            }
            if (dwLength == 0) {
                throw new Exception("socket disconnected.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!sckErrorReported) {
                sckErrorReported = true;
                SetNoActiveObject();
            }
            return false;
        }

        synchronized (mTransBlockData) {
            for (i = 0; i < dwLength; i++) {

                mTransBlockData.setRecBuffer(mTransBlockData.getRecBuffer() + (char) buffer[i]);
            }
            mTransBlockData.setRecDataLength(mTransBlockData.getRecDataLength() + dwLength);

            if (CheckReceiveStatus() == false) {

                return false;
            }
        }
        return true;
    }

    private Boolean SendSocketData() {
        TRANSBLOCK pTrans = null;

        // 送信内容があるか否か、をチェックし送信を開始する
        if (mTransBlockData.getpTransBlock().size() > 0) {
            // ブロックを取得する
            synchronized (mTransBlockData.getpTransBlock()) {
                pTrans = mTransBlockData.getpTransBlock().get(0);
            }

            // 送信する
            try {
                synchronized (mtxSocket) {
                    sck.Send(pTrans.pBlock);
                }
                bWritten = true;
            } catch (Exception e2) {
                return false;
            }

            synchronized (mTransBlockData.getpTransBlock()) {
                if (mTransBlockData.getpTransBlock().size() > 0) {
                    mTransBlockData.getpTransBlock().remove(0);
                    mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() - 1);
                }
            }
        }
        return true;
    }

    class FileWatchProcThread extends Thread {

        @Override
        public void start() {
            super.start();
        }

        @Override
        public void run() {
            while (CheckThreadStatus()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                synchronized (mTransBlockData.getpTransBlock()) {
                    if (mTransBlockData.getpTransBlock().size() <= 0) {
                        continue;
                    }
                }

                if (WriteFileData() == false) {
                    // 異常終了
                    iStatus = -2;
                }
            }
        }

        private boolean WriteFileData() {
            TRANSBLOCK pTrans = null;

            while (mTransBlockData.getpTransBlock().size() > 0) {
                synchronized (mTransBlockData.getpTransBlock()) {
                    pTrans = mTransBlockData.getpTransBlock().get(0);
                }

                try {
                    mFS.write(pTrans.pBlock, 0, pTrans.BlockSize);
                } catch (Exception e2) {
                    return false;
                }

                synchronized (mTransBlockData.getpTransBlock()) {
                    if (mTransBlockData.getpTransBlock().size() > 0) {
                        mTransBlockData.getpTransBlock().remove(0);
                        mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() - 1);
                    }
                }
            }
            return true;
        }
    }

    private boolean ConnectFile(String lpszParam, int file_option) {
        try {
            if (file_option != 0) {
                mFS = new FileOutputStream(lpszParam, true);
            } else {
                mFS = new FileOutputStream(lpszParam, false);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            iStatus = -1;
            return false;
        }

        try {
            m_pThread = new FileWatchProcThread();
            SetStartStatus();
            m_pThread.start();
        } catch (Exception e3) {
            e3.printStackTrace();
            iStatus = -1;
            try {
                mFS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFS = null;
            return false;
        }

        return true;
    }

    private boolean ConvertStatus(String Code, StringRef Ret, int Mode) {
        Ret.stringValue = Code;

        if (Mode < 0 || Mode > 1) {
            return false;
        }

        if (Mode == 0) {
            if (Code.compareTo("00") == 0) {
                // 正常
                Ret.stringValue = "00";
            } else if (Code.compareTo("01") == 0) {
                // カバーオープン
                Ret.stringValue = "01";
            } else if (Code.compareTo("02") == 0) {
                // ヘッドＴｅｍｐ異常
                Ret.stringValue = "06";
            } else if (Code.compareTo("03") == 0) {
                // ＲＴＣ異常
                Ret.stringValue = "11";
            } else if (Code.compareTo("04") == 0) {
                // ＣＯＭ異常
                Ret.stringValue = "13";
            } else if (Code.compareTo("05") == 0) {
                // 無印字（ディスプレイキャラクタ表示）
                Ret.stringValue = "15";
            } else if (Code.compareTo("06") == 0) {
                // フラッシュＲＯＭ異常
                Ret.stringValue = "17";
            } else if (Code.compareTo("07") == 0) {
                // ＤＲＡＭ異常
                Ret.stringValue = "18";
            } else if (Code.compareTo("08") == 0) {
                // ダイナミックＤＲＡＭ拡張異常
                Ret.stringValue = "50";
            } else if (Code.compareTo("09") == 0) {
                // ｽﾀﾃｨｯｸＤＲＡＭ拡張異常
                Ret.stringValue = "51";
            } else if (Code.compareTo("10") == 0) {
                // バッテリー残量低下
                Ret.stringValue = "40";
            } else if (Code.compareTo("0A") == 0) {
                // リザーブ２
                Ret.stringValue = "36";
            } else if (Code.compareTo("0B") == 0) {
                Ret.stringValue = "02";
            } else if (Code.compareTo("0C") == 0) {
                // カバーオープン無印字中
                Ret.stringValue = "07";
            } else if (Code.compareTo("0D") == 0) {
                // カバーオープン再開待ち
                Ret.stringValue = "09";
            } else if (Code.compareTo("0E") == 0) {
                Ret.stringValue = "54";
            } else if (Code.compareTo("14") == 0) {
                Ret.stringValue = "04";
            } else {
                Ret.stringValue = Code;
            }
        } else if (Mode == 1) {
            if (Code.compareTo("00") == 0) {
                // 正常
                Ret.stringValue = "00";
            } else if (Code.compareTo("01") == 0) {
                // カバーオープン
                Ret.stringValue = "01";
            } else if (Code.compareTo("02") == 0) {
                Ret.stringValue = "0B";
            } else if (Code.compareTo("04") == 0) {
                Ret.stringValue = "14";
            } else if (Code.compareTo("06") == 0) {
                // ヘッドＴｅｍｐ異常
                Ret.stringValue = "02";
            } else if (Code.compareTo("07") == 0) {
                // カバーオープン無印字中
                Ret.stringValue = "0C";
            } else if (Code.compareTo("09") == 0) {
                // カバーオープン再開待ち
                Ret.stringValue = "0D";
            } else if (Code.compareTo("11") == 0) {
                // ＲＴＣ異常
                Ret.stringValue = "03";
            } else if (Code.compareTo("13") == 0) {
                // ＣＯＭ異常
                Ret.stringValue = "04";
            } else if (Code.compareTo("15") == 0) {
                // 無印字（ディスプレイキャラクタ表示）
                Ret.stringValue = "05";
            } else if (Code.compareTo("17") == 0) {
                // フラッシュＲＯＭ異常
                Ret.stringValue = "06";
            } else if (Code.compareTo("18") == 0) {
                // ＤＲＡＭ異常
                Ret.stringValue = "07";
            } else if (Code.compareTo("36") == 0) {
                // リザーブ２
                Ret.stringValue = "0A";
            } else if (Code.compareTo("40") == 0) {
                // バッテリー残量低下
                Ret.stringValue = "10";
            } else if (Code.compareTo("50") == 0) {
                // ダイナミックＤＲＡＭ拡張異常
                Ret.stringValue = "08";
            } else if (Code.compareTo("51") == 0) {
                // ｽﾀﾃｨｯｸＤＲＡＭ拡張異常
                Ret.stringValue = "09";
            } else if (Code.compareTo("54") == 0) {
                Ret.stringValue = "0E";
            }
        }
        return true;
    }

    public int CheckWatchStatus(String lpStat) {
        int iCode;
        try {
            iCode = Integer.parseInt(lpStat.substring(0, 2));
        } catch (NumberFormatException e) {
            return -1;
        }

        switch (iCode) {
            case 0:
            case 2:
            case 5:
            case 27:
            case 29:
            case 38:
            case 55:
            case 60:
            case 63:
            case 40:
            case 41:
            case 45:
            case 46:
            case 47:
                return 0;
            default:
                return -1;
        }
    }

    //  ============================================================================    //
    //  Bluetooth
    //    ============================================================================    //
    private boolean SendBlueCommData() {
        if (GetSleepThread()) {
            return true;
        }
        synchronized (mTransBlockData.getpTransBlock()) {
            if (mTransBlockData.getpTransBlock().size() <= 0) {
                return true;
            }
        }

        TRANSBLOCK pTrans = null;

        synchronized (mTransBlockData.getpTransBlock()) {
            pTrans = mTransBlockData.getpTransBlock().get(0);
        }

        try {
            synchronized (m_BlueComm) {
                m_BlueComm.Send(pTrans.pBlock);
            }
            bWritten = true;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
        synchronized (mTransBlockData.getpTransBlock()) {
            if (mTransBlockData.getpTransBlock().size() > 0) {
                mTransBlockData.getpTransBlock().remove(0);
                mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() - 1);
            }
        }
        return true;
    }

    private boolean ReceiveBlueCommData() {
        byte[] buffer = null;
        int dwLength = 0;
        int BuffSize = 0;

        buffer = new byte[5000];


        BuffSize = Math.min(0x1000 - mTransBlockData.getRecDataLength(), 1024);
        if (BuffSize == 0) {
            return true;
        }

        try {
            synchronized (m_BlueComm) {
                dwLength = m_BlueComm.Receive(buffer, BuffSize);
            }
        } catch (Exception e) {
            return false;
        }

        if (dwLength < 0) {
            return false;
        }

        if (dwLength == 0) {
            return false;
        }

        synchronized (mTransBlockData) {
            for (int i = 0; i < dwLength; i++) {
                mTransBlockData.setRecBuffer(mTransBlockData.getRecBuffer() + (char) buffer[i]);
            }

            mTransBlockData.setRecDataLength(mTransBlockData.getRecDataLength() + dwLength);
        }

        if (CheckReceiveStatus() == false) {
            return false;
        }

        return true;
    }

    class BlueCommReceiveProcThread extends Thread {
        public final AtomicBoolean m_blueCommReceiveProcThreadClosed = new AtomicBoolean(false);

        @Override
        public void run() {
            try {
                Log.i("BlueCommReceiveProcThread", "-start-");
                while (m_blueCommReceiveProcThreadClosed.get() == false) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    RecObject pObj = GetHeadRecData();
                    if (pObj == null) {
                        continue;
                    }
                    if (m_CallBack != null) {
                        m_CallBack.ComStruct_BcpUnSyncMessage();
                        Log.i("BlueCommReceiveProcThread", "-call ComStruct_BcpUnSyncMessage-");
                    }
                }
                Log.i("BlueCommReceiveProcThread", "-finish-");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BlueCommReceiveProcThread", "-error finish-" + e.getMessage());
            }
        }
    }

    class BlueCommWatchProcThread extends Thread {

        @Override
        public void start() {
            super.start();
        }

        @Override
        public void run() {
            BlueCommReceiveProcThread receive_proc = null;

            Log.i("BlueCommWatchProcThread", "-start-");
            try {
                if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
                    receive_proc = new BlueCommReceiveProcThread();
                    receive_proc.start();
                }
                while (CheckThreadStatus()) {
                    ReceiveBlueCommData();
                    SendBlueCommData();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
                    receive_proc.m_blueCommReceiveProcThreadClosed.set(true);
                    try {
                        receive_proc.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("BlueCommWatchProcThread", "-finish-");
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.e("BlueCommWatchProcThread Run", e1.getMessage());
            }
        }
    }

    public interface IComStructCallBack extends EventListener {
        public abstract void ComStruct_BcpUnSyncMessage();
    }

    public boolean backupData() {
        try {
            mRetryTransBlockData = mTransBlockData.clone();
            mRetryReceiveData = mReceiveData.clone();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean restoreData() {
        try {
            if (mRetryTransBlockData != null) {
                mTransBlockData = mRetryTransBlockData.clone();
            }
            if (mRetryReceiveData != null) {
                mReceiveData = mRetryReceiveData.clone();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void clearData() {
        if (mRetryTransBlockData != null) {
            mRetryTransBlockData.ClearData();
        }
        if (mRetryReceiveData != null) {
            mRetryReceiveData.ClearData();
        }
    }

}
