/*
 * Holds one label layout read from a section/key profile file and turns it into printer command
 * bytes. LoadPrinterInfo fills PInfo with label size, margins, adjustments and print settings
 * after checking that the file names the requested printer. LoadLfm then builds one Figure per
 * object entry and shifts each one by the margins, so it relies on PInfo already being loaded.
 * SetObjData and SetObjDataEx2 supply per-print data. CreateSendData appends setup, format and
 * data commands to transfer blocks taken from a ComStruct, using send-state flags so repeated jobs
 * skip parts already sent, while CreateSaveData emits every part each time. Every command is
 * framed by cTop and cLast1/cLast2, and profile reads, byte conversion and the text encoding are
 * delegated to the interface passed to the constructor.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Implements the profile interface as well, forwarding every call to the interface it was built
 * with, so it can hand itself to the figures it creates.
 */
class LfmFile implements Generate.ProfileInterface {
    /**
     * Next object ID for RFID-category figures; starts at 30 (0x1e), and DeleteContents puts it
     * back to 30 while the other category counters restart at 0.
     */
    public int iRfid = 0x1e;
    /**
     * When 1, SetDensAdjust writes only the direct-density command, and both CreateSendData and
     * CreateSaveData reserve room for one command instead of two.
     */
    public int iErrType = 0;
    /**
     * Barcode options filled by LoadExPrinterInfo from its BARCODE section; DeleteContents resets
     * them.
     */
    public String BarCheck = "";
    public int BarFill = 0;
    public int BarEdit = 0;
    public int BarMode = 0;
    /**
     * Passed to every figure's SetBmpEx by SetRotate; these defaults match the fallbacks used by
     * DeleteContents and LoadExPrinterInfo (0x14 is 20, 0x1e is 30).
     */
    public int SendPosY = 5;
    public int SendPosX = 20;
    public int iSendY = 6;
    public int iSendX = 0x1e;
    /**
     * Flags read from the PRINTSYSTEM section by LoadExPrinterInfo.
     */
    public int WpcFlag = 0;
    public int RecordPrintFlag = 0;
    public int CopyPrintFlag = 0;

    /**
     * Printer settings filled by LoadPrinterInfo and read by every command builder; its send-state
     * flags decide which setup commands CreateSendData still has to emit.
     */
    public PrinterInfo PInfo = new PrinterInfo();

    /**
     * 0 or 1, set by SetCtlCode and passed to each figure's format and data builders so their
     * commands use the same framing.
     */
    protected int m_CtlCode = 0;
    /**
     * Frame characters: cTop starts each command and cLast1, cLast2 end it. The defaults are ESC,
     * LF and NUL; SetCtlCode can switch them.
     */
    protected char cLast2 = (char) 0x00;
    protected char cLast1 = (char) 0x0a;
    protected char cTop = (char) 0x1b;
    /**
     * Per-category counters that LoadLfm uses to give figures sequential object IDs; only
     * DeleteContents resets them.
     */
    protected int iBitMap = 0;
    protected int iOutChar = 0;
    protected int iDotChar = 0;
    protected int iLine = 0;
    protected int iBarcode = 0;
    /**
     * Path of the layout file; LoadPrinterInfo, LoadLfm and the bitmap path checks all read from
     * it.
     */
    protected String m_strPathName = "";
    /**
     * Figures in file order; created in the constructor so Clear can empty it.
     */
    protected ArrayList<Figure> mObArray = null;
    public int mIssueCondition = 0;

    /**
     * Six slots of raw data that LoadInsertData splices into the command stream; CreateSendData
     * reads slots 0 to 4 at fixed points.
     */
    public String[] aryInsertData = new String[]{"", "", "", "", "", ""};

    public String m_strLoadPCSave = "";
    /**
     * Given to bitmap figures just before their data command is built.
     */
    protected int m_GraphicType = 0;
    /**
     * When 1, the density commands also carry the head value and use the longer block size;
     * SetDensAdjust puts it back to 0 after using it.
     */
    protected int m_SetHeadAdjust = 0;

    /**
     * Builds the figure list before Clear runs, since DeleteContents empties it. The profile
     * interface is assigned last, but Clear does not use it. Field initializers run before the
     * constructor body, so the null initializer further down does not overwrite this assignment.
     */
    public LfmFile(Generate.ProfileInterface prfInt) {
        mObArray = new ArrayList<Figure>();
        Clear();
        m_profInterface = prfInt;
    }

    public String GetLFMName() {
        return m_strPathName;
    }

    public void SetLFMName(String pPathName) {
        m_strPathName = pPathName;
    }

    @Override
    protected void finalize() {
        Clear();
    }

    /**
     * Resets the layout to a fresh state: drops figures, resets counters and options, clears PInfo
     * and the path, and restores the default frame characters with m_CtlCode 0.
     */
    public void Clear() {
        DeleteContents();
        PInfo.Clear();
        m_strPathName = "";
        cTop = (char) 0x1b;
        cLast1 = (char) 0x0a;
        cLast2 = (char) 0x00;
        m_CtlCode = 0;
        mIssueCondition = 0;
    }

    /**
     * Empties the figure list and restores the loader and extended-option fields to the same
     * defaults as their declarations. The path, PInfo and the frame characters are kept.
     */
    public void DeleteContents() {

        mObArray.clear();
        iBarcode = 0;
        iBitMap = 0;
        iDotChar = 0;
        iLine = 0;
        iOutChar = 0;
        CopyPrintFlag = 0;
        RecordPrintFlag = 0;
        BarCheck = "";
        BarEdit = 0;
        BarFill = 0;
        BarMode = 0;
        WpcFlag = 0;
        iSendX = 0x1e;
        iSendY = 6;
        SendPosX = 20;
        SendPosY = 5;
        iRfid = 0x1e;
    }

    /**
     * Fills PInfo from the layout file at m_strPathName. Each numeric key that is missing or not a
     * number becomes 0 instead of causing an error. The only failures are an empty printer name,
     * an empty path, or a printer mismatch.
     */
    public long LoadPrinterInfo(String pPrinter) {
        long err = 0;
        String szPrinter = pPrinter;

        if (szPrinter.length() == 0)
            return 2148140310L;

        if (m_strPathName.length() == 0)
            return 2148140310L;

        // PrinterInfo初期化
        PInfo.Clear();

        String Buffer = GetPrivateProfileString("Paper", "Printer", "", m_strPathName);
        PInfo.piHead.piType = Buffer;

        // The Printer entry must match the requested name, ignoring case; on a mismatch PInfo is
        // cleared again so no partial settings remain.
        if (szPrinter.compareToIgnoreCase(PInfo.piHead.piType) != 0) {
            PInfo.Clear();
            return 2148140309L;
        }

        // LFMバージョン
        Buffer = GetPrivateProfileString("System", "LFMVersion", "", m_strPathName);
        PInfo.piHead.piVer = Buffer;

        // ラベルサイズを取得
        Buffer = GetPrivateProfileString("Paper", "PaperSize", "", m_strPathName);
        // When the English section/key is missing or empty, the Japanese-named section and key are
        // read instead; the margin keys below use the same fallback.
        if (Buffer.length() == 0) {
            Buffer = GetPrivateProfileString("用紙", "ラベルフォーマットサイズ", "", m_strPathName);
        }

        // 幅
        try {
            // PaperSize holds "width,pitch". With no comma, indexOf returns -1, substring throws,
            // and the width becomes 0.
            PInfo.piConfig.LabelSize.Width = Integer.parseInt(Buffer.substring(0, Buffer.indexOf(',')));
        } catch (NumberFormatException | StringIndexOutOfBoundsException numbererr) {
            PInfo.piConfig.LabelSize.Width = 0;
        }

        // Keeps the text after the first comma. With no comma this is the whole string, so "800"
        // gives width 0 and pitch 800.
        Buffer = Buffer.substring(Buffer.indexOf(',') + 1, Buffer.length());

        // ピッチ
        try {
            PInfo.piConfig.LabelSize.Pitch = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.LabelSize.Pitch = 0;
        }

        // ラベルフォームサイズ取得
        Buffer = GetPrivateProfileString("Paper", "LabelFormSize", "", m_strPathName);
        try {
            // LabelFormSize is split the same way: "wide,pitch" goes into FormWide and FormPitch.
            PInfo.piConfig.LabelSize.FormWide = Integer.parseInt(Buffer.substring(0, Buffer.indexOf(',')));
        } catch (NumberFormatException | StringIndexOutOfBoundsException numbererr) {
            PInfo.piConfig.LabelSize.FormWide = 0;
        }
        Buffer = Buffer.substring(Buffer.indexOf(',') + 1, Buffer.length());
        try {
            PInfo.piConfig.LabelSize.FormPitch = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.LabelSize.FormPitch = 0;
        }

        Buffer = GetPrivateProfileString("Paper", "LabelGap", "", m_strPathName);
        try {
            PInfo.piConfig.LabelSize.Gap = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.LabelSize.Gap = 0;

        }
        // The stored pitch includes the gap. For "1000,800" with LabelGap 30 the pitch becomes
        // 830; SetLabelSize subtracts the gap again for its third field.
        PInfo.piConfig.LabelSize.Pitch += PInfo.piConfig.LabelSize.Gap;

        // 原点取得
        PInfo.piConfig.PosAdjust.pos = "P2";
        PInfo.piConfig.PosAdjust.xPosOffset = 0;

        // 左マージン取得
        Buffer = GetPrivateProfileString("Paper", "LeftMergine", "", m_strPathName);
        if (Buffer.length() == 0) {
            Buffer = GetPrivateProfileString("用紙", "左余白", "", m_strPathName);
        }

        try {
            PInfo.piConfig.PosAdjust.leftOffset = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.PosAdjust.leftOffset = 0;
        }

        // 上マージン取得
        Buffer = GetPrivateProfileString("Paper", "TopMergine", "", m_strPathName);
        if (Buffer.length() == 0) {
            Buffer = GetPrivateProfileString("用紙", "上余白", "", m_strPathName);
        }

        try {
            PInfo.piConfig.PosAdjust.topOffset = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.PosAdjust.topOffset = 0;
        }

        // ラベルの数取得
        PInfo.piConfig.LabelSize.Colums = 0;
        PInfo.piConfig.LabelSize.ColumnGap = 0;

        // Cutposition取得
        Buffer = GetPrivateProfileString("Paper", "CutAdj", "", m_strPathName);

        try {
            PInfo.piConfig.PosAdjust.CutAdjust = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.PosAdjust.CutAdjust = 0;
        }

        // Stoppos取得
        Buffer = GetPrivateProfileString("Paper", "BFeedAdj", "", m_strPathName);
        try {
            PInfo.piConfig.PosAdjust.StopPos = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.PosAdjust.StopPos = 0;
        }

        // Feedposition取得
        Buffer = GetPrivateProfileString("Paper", "FeedAdj", "", m_strPathName);
        try {
            PInfo.piConfig.PosAdjust.FeedAdjust = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.PosAdjust.FeedAdjust = 0;
        }

        // Direct LineOff Densityleve取得
        Buffer = GetPrivateProfileString("Paper", "VoltAdj_Heat", "", m_strPathName);
        try {
            PInfo.piConfig.DensAdjust.Direct = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.DensAdjust.Direct = 0;
        }

        // Thermal LineOff Densityleve取得
        Buffer = GetPrivateProfileString("Paper", "VoltAdj_Ribn", "", m_strPathName);
        try {
            PInfo.piConfig.DensAdjust.Trans = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.DensAdjust.Trans = 0;
        }

        Buffer = GetPrivateProfileString("Paper", "VoltAdj_Mult", "", m_strPathName);

        try {
            PInfo.piConfig.DensAdjust.mulit = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.DensAdjust.mulit = 0;
        }

        // 基本設定取得
        Buffer = GetPrivateProfileString("Paper", "Sensore", "", m_strPathName);
        try {
            PInfo.piConfig.executeCmd.sensor = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.executeCmd.sensor = 0;
        }

        Buffer = GetPrivateProfileString("Paper", "PrintSpeed", "", m_strPathName);
        try {
            PInfo.piConfig.executeCmd.speed = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.executeCmd.speed = 0;
        }
        Buffer = GetPrivateProfileString("Paper", "Ribon", "", m_strPathName);
        try {
            PInfo.piConfig.executeCmd.ribon = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.executeCmd.ribon = 0;
        }

        Buffer = GetPrivateProfileString("Paper", "Rotation", "", m_strPathName);
        try {
            PInfo.piConfig.executeCmd.rotation = Integer.parseInt(Buffer);
        } catch (NumberFormatException numbererr) {
            PInfo.piConfig.executeCmd.rotation = 0;
        }

        Buffer = GetPrivateProfileString("Paper", "PrintMode", "", m_strPathName);
        // Only the first field of PrintMode is kept; SetPrintMode stores one character the same
        // way.
        PInfo.piConfig.executeCmd.printMode = Generate.GetOneFieldFromString(Buffer, 0);
        PInfo.piConfig.executeCmd.cut = "0";
        PInfo.piConfig.executeCmd.cutPitch = 0;

        PInfo.piComm.numCopies = 0;

        return err;
    }

    /**
     * Getters and setters that read and write PInfo directly. Changes take effect in the next
     * SetPosAdjust, SetDensAdjust, IssueCommand or FeedCommand call.
     */
    public int GetFeedAdj() {
        return PInfo.piConfig.PosAdjust.FeedAdjust;
    }

    public int GetHeatAdj() {
        return PInfo.piConfig.DensAdjust.Direct;
    }

    public int GetRibbonAdj() {
        return PInfo.piConfig.DensAdjust.Trans;
    }

    public int GetBackFeedAdj() {
        return PInfo.piConfig.PosAdjust.StopPos;
    }

    public int GetCutAdj() {
        return PInfo.piConfig.PosAdjust.CutAdjust;
    }

    public String GetPrintMode() {
        return PInfo.piConfig.executeCmd.printMode;
    }

    public int GetPrintSpeed() {
        return PInfo.piConfig.executeCmd.speed;
    }

    public int GetRibbonMode() {
        return PInfo.piConfig.executeCmd.ribon;
    }

    public int GetRotation() {
        return PInfo.piConfig.executeCmd.rotation;
    }

    public int GetSensor() {
        return PInfo.piConfig.executeCmd.sensor;
    }

    public void SetBackFeedAdj(int Adj) {
        PInfo.piConfig.PosAdjust.StopPos = Adj;
    }

    public void SetCutAdj(int Adj) {
        PInfo.piConfig.PosAdjust.CutAdjust = Adj;
    }

    public void SetFeedAdj(int Adj) {
        PInfo.piConfig.PosAdjust.FeedAdjust = Adj;
    }

    public void SetHeatAdj(int Adj) {
        PInfo.piConfig.DensAdjust.Direct = Adj;
    }

    public void SetPrintMode(char cMode) {
        PInfo.piConfig.executeCmd.printMode = String.valueOf(cMode);
    }

    public void SetPrintSpeed(int iSpeed) {
        PInfo.piConfig.executeCmd.speed = iSpeed;
    }

    public void SetRibbonAdj(int Adj) {
        PInfo.piConfig.DensAdjust.Trans = Adj;
    }

    public void SetRibbonMode(int iMode) {
        PInfo.piConfig.executeCmd.ribon = iMode;
    }

    public void SetRotation(int iRotation) {
        PInfo.piConfig.executeCmd.rotation = iRotation;
    }

    public void SetSensor(int iSensor) {
        PInfo.piConfig.executeCmd.sensor = iSensor;
    }

    public void SetHeadAdj(int Adj) {
        PInfo.piConfig.DensAdjust.Head = Adj;
    }

    /**
     * Builds one Figure per object entry. The count comes from Paper/NoOfObjects, or from the
     * Japanese keys when that entry is missing. Entries are numbered from 1, so entry "1" is
     * figure index 0. Any failure returns at once, and the figures added before it stay in the
     * list.
     */
    public long LoadLfm() {

        long err = 0;
        if (m_strPathName.length() == 0)
            return 2148140310L;

        int iRet = 0;

        // The default of -1 tells a missing English key apart from a count of 0. Only then is the
        // Japanese key read, with a default of 0, which counts as a failure.
        if ((iRet = GetPrivateProfileInt("Paper", "NoOfObjects", -1, m_strPathName)) == -1) {
            iRet = GetPrivateProfileInt("用紙", "オブジェクト数", 0, m_strPathName);
        }

        if (iRet == 0)
            return 2148140310L;

        Figure pFigure = null;

        for (int i = 0; i < iRet; i++) {
            String No = Integer.toString(i + 1);
            String Work = GetPrivateProfileString("Object", No, "", m_strPathName);

            if (Work.length() == 0) {
                Work = GetPrivateProfileString("設定", No, "", m_strPathName);
            }

            if (Work.length() == 0)
                return 2148140310L;

            // The first field of the entry selects the figure type; text that is not a number
            // leaves ModeNo at 0 and so builds a Text figure.
            String Mode = Generate.GetOneFieldFromString(Work, 0);
            int ModeNo = 0;

            try {
                ModeNo = Integer.parseInt(Mode);
            } catch (NumberFormatException ex) {
            }

            // Type numbers 13, 14, 16 to 19 and any above 20 are not handled and make the load
            // fail, the same as a malformed entry.
            switch (ModeNo) {
                case 0:
                    pFigure = new Text(this);
                    break;
                case 1:
                    pFigure = new Line(this);
                    break;
                case 2:
                    pFigure = new Rectangle(this);
                    break;
                case 3:
                    pFigure = new RoundRect(this);
                    break;
                case 4:
                    pFigure = new Circle(this);
                    break;
                case 5:
                    pFigure = new Barcode(this);
                    break;
                case 6:
                    pFigure = new Graphic(this);
                    break;
                case 7:
                    pFigure = new Polygon(this);
                    break;
                case 8:
                    pFigure = new DataCode(this);
                    break;
                case 9:
                    pFigure = new Pdf417(this);
                    break;
                case 10:
                    pFigure = new QRCode(this);
                    break;
                case 11:
                    pFigure = new PostCode(this);
                    break;
                case 12:
                    pFigure = new MaxiCode(this);
                    break;

                case 20:
                    pFigure = new Rfid(this);
                    break;

                case 15:
                    pFigure = new Rss14(this);
                    break;
                default:
                    return 2148140310L;
            }

            // The figure reads its own fields from the same file, using the 1-based entry number.
            if (!pFigure.LoadFigure(i + 1, m_strPathName))
                return 2148140310L;

            // IDs are numbered separately in each category. For example, three barcodes get IDs 0,
            // 1 and 2, and an RFID figure loaded first gets 30. Categories not listed get 0. The
            // counters continue across calls until DeleteContents runs.
            int iObjID = pFigure.CheckObjID();
            switch (iObjID) {
                default:
                    pFigure.SetObjID(0);
                    break;

                case 1:
                    pFigure.SetObjID(iDotChar);
                    iDotChar++;
                    break;

                case 2:
                    pFigure.SetObjID(iOutChar);
                    iOutChar++;
                    break;

                case 3:
                    pFigure.SetObjID(iBarcode);
                    iBarcode++;
                    break;

                case 4:
                    pFigure.SetObjID(iBitMap);
                    iBitMap++;
                    break;

                case 20:
                    pFigure.SetObjID(iRfid);
                    iRfid++;
                    break;
            }

            AddFigure(pFigure);
        }

        // Applies the margins read by LoadPrinterInfo to all figures, so LoadPrinterInfo has to
        // run before LoadLfm for the offsets to be correct.
        SetObjOffset();
        return err;
    }

    protected void AddFigure(Figure pFigure) {
        mObArray.add(pFigure);
    }

    /**
     * Passes top then left margin to each figure; always returns true.
     */
    public boolean SetObjOffset() {
        int iCnt = GetNumFigure();

        for (int i = 0; i < iCnt; i++) {
            Figure pFigure = GetFigure(i);
            pFigure.SetOffset(PInfo.piConfig.PosAdjust.topOffset, PInfo.piConfig.PosAdjust.leftOffset);
        }

        return true;
    }

    public int GetNumFigure() {
        return mObArray.size();
    }

    /**
     * Returns null instead of throwing for an index outside 0 to size-1; callers such as
     * SetObjData depend on this.
     */
    public Figure GetFigure(int Index) {
        if (Index < 0 || Index >= mObArray.size())
            return null;

        return mObArray.get(Index);
    }

    /**
     * Applies the rotation and the SetBmpEx parameters (iSendX, iSendY, SendPosX, SendPosY) to
     * every figure, so LoadExPrinterInfo must run first if its values are to be used.
     */
    public void SetRotate(BarRotate Data) {
        int iCnt = GetNumFigure();

        for (int i = 0; i < iCnt; i++) {
            Figure pFigure = GetFigure(i);
            pFigure.SetRotate(Data);
            pFigure.SetBmpEx(iSendX, iSendY, SendPosX, SendPosY);
        }

    }

    /**
     * Reads extended options from a file given by the caller, not m_strPathName. Each missing key
     * falls back to the same default that DeleteContents sets.
     */
    public void LoadExPrinterInfo(String lpszPathName) {
        CopyPrintFlag = GetPrivateProfileInt("PRINTSYSTEM", "COPYPRINT", 0, lpszPathName);
        RecordPrintFlag = GetPrivateProfileInt("PRINTSYSTEM", "RECORDPRINT", 0, lpszPathName);
        WpcFlag = GetPrivateProfileInt("PRINTSYSTEM", "WPC_SpaceCut", 0, lpszPathName);
        iSendX = GetPrivateProfileInt("PRINTSYSTEM", "SENDBYTE", 0x1e, lpszPathName);
        iSendY = GetPrivateProfileInt("PRINTSYSTEM", "SENDLINE", 6, lpszPathName);
        SendPosX = GetPrivateProfileInt("PRINTSYSTEM", "SENDPOSX", 0x14, lpszPathName);
        SendPosY = GetPrivateProfileInt("PRINTSYSTEM", "SENDPOSY", 5, lpszPathName);
        BarMode = GetPrivateProfileInt("BARCODE", "BARMODE", 0, lpszPathName);
        BarEdit = GetPrivateProfileInt("BARCODE", "BAREDIT", 0, lpszPathName);
        BarFill = GetPrivateProfileInt("BARCODE", "BARFILL", 0, lpszPathName);
        BarCheck = GetPrivateProfileString("BARCODE", "CHECKBAR", "", lpszPathName);
    }

    /**
     * Sets the print data of the figure at the given 0-based index. A negative or too-large index
     * returns 2148140311. For a bitmap figure, the path is first checked against the layout file's
     * location.
     */
    public long SetObjData(int iCnt, String szData) {
        long Result = 0;

        StringRef refData = new StringRef(szData);

        if (iCnt < 0)
            return 2148140311L;

        Figure pFigure = GetFigure(iCnt);
        if (pFigure == null)
            return 2148140311L;

        if (pFigure.mFigMode == Generate.BMPFILE) {
            if (Generate.CheckBitmapFilePath(m_strPathName, refData) == false) {
                return 2148140314L;
            }
        }

        // Passes the value held in refData after the check, because CheckBitmapFilePath receives
        // it through a StringRef.
        pFigure.SetIssData(refData.getStringValue());

        return Result;
    }

    /**
     * Gives the data to every figure whose field name equals lpField exactly (case-sensitive) and
     * returns true if any of them accepted it. Result reports the bitmap error or the no-field
     * error.
     */
    public boolean SetObjDataEx2(String lpField, String szData, LongRef Result) {
        Result.setLongValue(0);
        boolean bRet = false;

        // A single StringRef is shared across the loop, so a value left by one bitmap path check
        // is what the next matching figure receives.
        StringRef refData = new StringRef(szData);

        int iCnt = GetNumFigure();

        for (int i = 0; i < iCnt; i++) {
            Figure pFigure = GetFigure(i);
            if (pFigure == null)
                continue;

            if (pFigure.GetFieldName().compareTo(lpField) == 0) {
                if (pFigure.mFigMode == Generate.BMPFILE) {
                    if (Generate.CheckBitmapFilePath(m_strPathName, refData) == false) {
                        Result.setLongValue(Generate.CTL_E_BCP_NOBITMAP);
                        // OR-ing false leaves bRet as it was, so an earlier success is kept.
                        bRet |= false;
                        continue;
                    }
                }
                bRet |= pFigure.SetIssData(refData.getStringValue(), lpField);
            }
        }

        // keep the bitmap path error if it was set above
        if (bRet == false) {
            if (Result.getLongValue() != 0x800A051AL) {
                Result.setLongValue(Generate.CTL_E_BCP_NOFIELD);
            }
        }

        return bRet;
    }

    /**
     * Appends the HD001,A command and advances the block by a fixed 10 bytes.
     */
    public boolean BadDotCheckCommand(TRANSBLOCK pTrans) {

        // The char is converted to a String by concatenation, so the result is the framed command
        // text.
        String strCommandData = cTop + "HD001,A" + cLast1 + cLast2;
        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += 10;

        return true;
    }

    /**
     * Unlike the other commands, this one is preceded by an extra cLast1 and cLast2 before the
     * usual cTop.
     */
    public boolean PrinterResetCommand(TRANSBLOCK pTrans) {
        String strCommandData = cLast1 + String.valueOf(cLast2) + cTop + "WR" + cLast1 + cLast2;
        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        // Each command builder advances BlockSize by a fixed length constant. The caller must have
        // reserved at least that much with GetTransBlock at the current BlockSize, or arraycopy
        // throws.
        pTrans.BlockSize += Generate.PRINTER_RESET_CMD_LENGTH;

        return true;
    }

    public boolean RequestStatusCommand(TRANSBLOCK pTrans) {
        String strCommandData = cTop + "WS" + cLast1 + cLast2;
        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += Generate.REQUEST_STATUS_CMD_LENGTH;

        return true;
    }

    /**
     * Builds the issue command from the count, the cut interval and the current settings. For
     * count 5, interval 0, sensor 0, mode "C", speed 3, ribbon 2 and rotation 0, the body is
     * XS;I,0005,0000C3201 between the frame characters.
     */
    public boolean IssueCommand(int IssueCount, int CutInterval, TRANSBLOCK pTrans) {

        String strCommandData = String.format("%1$cXS;I,%2$04d," +
                        "%3$03d%4$d%5$s%6$d%7$d%8$d1%9$c%10$c",
                cTop, IssueCount, CutInterval,
                PInfo.piConfig.executeCmd.sensor,
                PInfo.piConfig.executeCmd.printMode, PInfo.piConfig.executeCmd.speed, PInfo.piConfig.executeCmd.ribon,
                PInfo.piConfig.executeCmd.rotation, cLast1, cLast2);

        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += Generate.ISSUE_CMD_LENGTH;

        return true;
    }

    /**
     * Builds a feed command from the sensor, Cut and the print settings. For sensor 0, Cut 1, mode
     * "C", speed 3 and ribbon 2, the body is T01C32.
     */
    public boolean FeedCommand(long Cut, TRANSBLOCK pTrans) {

        String strCommandData = String.format("%1$cT%2$d" +
                        "%3$d%4$s%5$d%6$d%7$c%8$c",
                cTop, PInfo.piConfig.executeCmd.sensor, Cut,
                PInfo.piConfig.executeCmd.printMode, PInfo.piConfig.executeCmd.speed, PInfo.piConfig.executeCmd.ribon,
                cLast1, cLast2);

        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += Generate.FEED_CMD_LENGTH;

        return true;
    }

    public boolean ExhaustCommand(TRANSBLOCK pTrans) {

        String strCommandData = String.format("%1$cIB%2$c%3$c", cTop, cLast1, cLast2);

        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += Generate.EXHAUST_CMD_LENGTH;

        return true;
    }

    /**
     * The count is padded to four digits: 10 gives U1;0010. BackwardFeedCommand is the same with
     * U2.
     */
    public boolean ForwardFeedCommand(int FeedCount, TRANSBLOCK pTrans) {

        String strCommandData = String.format("%1$cU1;%2$04d%3$c%4$c", cTop, FeedCount, cLast1, cLast2);

        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += Generate.FORWARD_FEED_CMD_LENGTH;

        return true;
    }

    public boolean BackwardFeedCommand(int FeedCount, TRANSBLOCK pTrans) {

        String strCommandData = String.format("%1$cU2;%2$04d%3$c%4$c", cTop, FeedCount, cLast1, cLast2);
        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += Generate.BACKWARD_FEED_CMD_LENGTH;

        return true;
    }

    /**
     * Writes the pitch (which includes the gap), the width, and the pitch minus the gap. With
     * pitch 830, width 1000 and gap 30, the body is D0830,1000,0800. A pitch above 9999 switches
     * the first and third fields to five digits.
     */
    public boolean SetLabelSize(TRANSBLOCK pTrans) {
        String strCommandData = null;

        if (PInfo.piConfig.LabelSize.Pitch > 9999) {
            strCommandData = String.format("%1$cD%2$05d,%3$04d,%4$05d%5$c%6$c",
                    cTop, PInfo.piConfig.LabelSize.Pitch,
                    PInfo.piConfig.LabelSize.Width, PInfo.piConfig.LabelSize.Pitch - PInfo.piConfig.LabelSize.Gap, cLast1, cLast2);
        } else {
            strCommandData = String.format("%1$cD%2$04d,%3$04d,%4$04d%5$c%6$c",
                    cTop, PInfo.piConfig.LabelSize.Pitch,
                    PInfo.piConfig.LabelSize.Width, PInfo.piConfig.LabelSize.Pitch - PInfo.piConfig.LabelSize.Gap, cLast1, cLast2);
        }


        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        // 18 bytes in the four-digit form: 1 + "D" + 4 + "," + 4 + "," + 4 + 2; 20 in the
        // five-digit one.
        pTrans.BlockSize += bsData.length;

        return true;
    }

    /**
     * Writes each adjustment as a sign and its absolute value: feed and cut use three digits and
     * the stop position uses two. For feed -5, cut 0 and stop 3, the body is AX;-005,+000,+03.
     */
    public boolean SetPosAdjust(TRANSBLOCK pTrans) {
        String strCommandData = null;

        strCommandData = String.format("%1$cAX;" +
                        "%2$c%3$03d," +
                        "%4$c%5$03d," +
                        "%6$c%7$02d" +
                        "%8$c%9$c",
                cTop, ((PInfo.piConfig.PosAdjust.FeedAdjust < 0) ? '-' : '+'), Math.abs(PInfo.piConfig.PosAdjust.FeedAdjust),
                ((PInfo.piConfig.PosAdjust.CutAdjust < 0) ? '-' : '+'), Math.abs(PInfo.piConfig.PosAdjust.CutAdjust),
                ((PInfo.piConfig.PosAdjust.StopPos >= 0) ? '+' : '-'), Math.abs(PInfo.piConfig.PosAdjust.StopPos),
                cLast1, cLast2);

        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += Generate.PADJUST_CMD_LENGTH;

        return true;
    }

    /**
     * Writes the direct-density command (ending in 1) and, unless iErrType is 1, the
     * ribbon-density command (ending in 0). When the head flag is set, each also carries the head
     * value and uses 2 more bytes.
     */
    public boolean SetDensAdjust(TRANSBLOCK pTrans) {
        String strCommandData = null;
        int BlockSize = Generate.DADJUST_CMD_LENGTH;

        if (m_SetHeadAdjust == 0) {

            strCommandData = String.format("%1$cAY;" +
                            "%2$c%3$02d," +
                            "1%4$c%5$c",
                    cTop, ((PInfo.piConfig.DensAdjust.Direct < 0) ? '-' : '+'), Math.abs(PInfo.piConfig.DensAdjust.Direct),
                    cLast1, cLast2);

            byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
            System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
            pTrans.BlockSize += BlockSize;

            if (iErrType != 1) {
                strCommandData = String.format("%1$cAY;" +
                                "%2$c%3$02d," +
                                "0%4$c%5$c",
                        cTop, ((PInfo.piConfig.DensAdjust.Trans < 0) ? '-' : '+'), Math.abs(PInfo.piConfig.DensAdjust.Trans),
                        cLast1, cLast2);
                byte[] bData = GetBytes(strCommandData, strCommandData.length(), null);
                System.arraycopy(bData, 0, pTrans.pBlock, pTrans.BlockSize, bData.length);
                pTrans.BlockSize += BlockSize;
            }
        } else {

            strCommandData = String.format("%1$cAY;" +
                            "%2$c%3$02d," +
                            "1,%4$d" +
                            "%5$c%6$c",
                    cTop, ((PInfo.piConfig.DensAdjust.Direct < 0) ? '-' : '+'), Math.abs(PInfo.piConfig.DensAdjust.Direct),
                    Math.abs(PInfo.piConfig.DensAdjust.Head),
                    cLast1, cLast2);

            byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
            System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
            pTrans.BlockSize += (BlockSize + 2);

            if (iErrType != 1) {
                strCommandData = String.format("%1$cAY;" +
                                "%2$c%3$02d," +
                                "0,%4$d" +
                                "%5$c%6$c",
                        cTop, ((PInfo.piConfig.DensAdjust.Trans < 0) ? '-' : '+'), Math.abs(PInfo.piConfig.DensAdjust.Trans),
                        Math.abs(PInfo.piConfig.DensAdjust.Head),
                        cLast1, cLast2);
                byte[] bData = GetBytes(strCommandData, strCommandData.length(), null);
                System.arraycopy(bData, 0, pTrans.pBlock, pTrans.BlockSize, bData.length);
                pTrans.BlockSize += (BlockSize + 2);
            }

            // Clears the head flag so later calls go back to the short form, unless
            // SetHeadAdjustFlg sets it again.
            m_SetHeadAdjust = 0;
        }

        return true;
    }

    public boolean ClrImage(TRANSBLOCK pTrans) {
        String strCommandData = null;

        strCommandData = String.format("%1$cC%2$c%3$c",
                cTop, cLast1, cLast2);

        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += Generate.CLRIMAGE_CMD_LENGTH;

        return true;
    }

    /**
     * Any nonzero code switches the frame to '{', '|', '}' and tells the figures through m_CtlCode
     * = 1; zero restores ESC, LF, NUL.
     */
    public void SetCtlCode(int iCode) {
        if (iCode != 0) {
            cTop = (char) 0x7b;
            cLast1 = (char) 0x7c;
            cLast2 = (char) 0x7d;
            m_CtlCode = 1;
        } else {
            cTop = (char) 0x1b;
            cLast1 = (char) 0x0a;
            cLast2 = (char) 0x00;
            m_CtlCode = 0;
        }

    }

    /**
     * Frames an arbitrary command and advances BlockSize by its real encoded length instead of a
     * constant. It returns false when the encoding is not supported or the block has no room.
     */
    public boolean SetSendCommand(String lpCmd, TRANSBLOCK pTrans) {

        String strCommandData = String.format("%1$c%2$s%3$c%4$c", cTop, lpCmd, cLast1, cLast2);
        byte[] bsData = null;

        try {
            bsData = strCommandData.getBytes(GetCurrentEncoding().name());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();

            return false;
        }

        try {
            System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
        pTrans.BlockSize += bsData.length;

        return true;

    }

    /**
     * Only wraps the string in the current frame characters in place; nothing is written to a
     * block.
     */
    public boolean SetSendCommand2(StringRef lpCmd) {

        String strCommandData = String.format("%1$c%2$s%3$c%4$c", cTop, lpCmd.getStringValue(), cLast1, cLast2);
        lpCmd.setStringValue(strCommandData);

        return true;
    }

    /**
     * Appends a print job to pCom's blocks. Label size, position and density commands are sent
     * only while PInfo says they have not been sent yet, and each is marked sent afterwards.
     * Figures send their format once and their data whenever it is not yet sent. Insert slots 0 to
     * 4 are spliced in at fixed points. Any failure to get a block returns at once.
     */
    public long CreateSendData(ComStruct pCom, BarSet Barset) {

        TRANSBLOCK pTrans = null;
        long err = 0;
        int iInsertPosition = 0;
        boolean bFlag = true;

        // bFlag stays true only while label size, position and density have all been sent before;
        // iFlag is captured before the label-size state is changed below.
        bFlag = bFlag & PInfo.piConfig.GetLabelSizeSendState();
        boolean iFlag = PInfo.piConfig.GetLabelSizeSendState();

        if (!iFlag) {

            // Slot 0 goes out ahead of the first clear, and only when the label size has not been
            // sent yet.
            if ((err = LoadInsertData(iInsertPosition, pCom, pTrans)) != 0) {
                return err;
            }

            // ClearGraphicMemoryコマンド
            if ((pTrans = pCom.GetTransBlock(Generate.CLRIMAGE_CMD_LENGTH)) == null)
                return 2148139015L;

            ClrImage(pTrans);

            // ラベルサイズコマンド
            if ((pTrans = pCom.GetTransBlock(20)) == null)
                return 2148139015L;

            SetLabelSize(pTrans);
            PInfo.piConfig.SetLabelSizeSendState(true);
        }

        iInsertPosition++;

        bFlag = bFlag & PInfo.piConfig.GetPosAdjSendState();
        if (!PInfo.piConfig.GetPosAdjSendState()) {

            // ポジション調整コマンド
            if ((pTrans = pCom.GetTransBlock(Generate.PADJUST_CMD_LENGTH)) == null)
                return 2148139015L;

            SetPosAdjust(pTrans);
            PInfo.piConfig.SetPosAdjSendState(true);
        }
        bFlag = bFlag & PInfo.piConfig.GetDensAdjSendState();
        if (!PInfo.piConfig.GetDensAdjSendState()) {
            int BlockSize = Generate.DADJUST_CMD_LENGTH;

            if (m_SetHeadAdjust == 1) {
                BlockSize = Generate.DADJUST_CMD_LENGTH2;
            }

            if (iErrType != 1) {

                // Room for two density commands unless iErrType is 1; this must match what
                // SetDensAdjust writes.
                if ((pTrans = pCom.GetTransBlock(BlockSize * 2)) == null)
                    return 2148139015L;
            } else {
                if ((pTrans = pCom.GetTransBlock(BlockSize)) == null)
                    return 2148139015L;
            }

            SetDensAdjust(pTrans);

            PInfo.piConfig.SetDensAdjSendState(true);
        }

        // Slot 1 follows the setup commands whenever any of the three was sent in this call.
        if (!bFlag) {
            if ((err = LoadInsertData(iInsertPosition, pCom, pTrans)) != 0) {
                return err;
            }
        }

        iInsertPosition++;

        // A second clear, followed by slot 2, is sent only on the same first-time path as the
        // label size.
        if (!iFlag) {
            // ClearGraphicMemoryコマンド
            if ((pTrans = pCom.GetTransBlock(Generate.CLRIMAGE_CMD_LENGTH)) == null)
                return 2148139015L;

            ClrImage(pTrans);

            if ((err = LoadInsertData(iInsertPosition, pCom, pTrans)) != 0) {
                return err;
            }
        }

        iInsertPosition++;

        // フォーマットコマンド
        int iCnt = GetNumFigure();
        // Index of the first figure whose format was sent in this call; slot 3 is sent just before
        // that figure's data.
        int iInsertIndex = -1;

        for (int i = 0; i < iCnt; i++) {
            Figure pFigure = GetFigure(i);
            if (pFigure.GetFormatSendState() == false) {
                int iCmdSize = pFigure.GetSendFormatSize();

                if ((pTrans = pCom.GetTransBlock(iCmdSize)) == null) {
                    err = 2148139015L;
                    break;
                }

                if (iInsertIndex == -1)
                    iInsertIndex = i;

                pFigure.SetFormatCommand(m_CtlCode, pTrans, Barset, pCom);
                pFigure.SetFormatSendState();
            }
        }

        if (err != 0)
            return err;

        // データ送信コマンド
        for (int i = 0; i < iCnt; i++) {
            Figure pFigure = GetFigure(i);
            // Data is resent if it has not been sent, and also for figures in the LINE_FIELD to
            // CIRCLE_FIELD mode range whose custom-data value is 1.
            if (pFigure.GetDataSendState() == false || (pFigure.mFigMode >= Generate.LINE_FIELD && pFigure.mFigMode <= Generate.CIRCLE_FIELD && pFigure.GetCustomData() == 1)) {
                // When no format was sent in this call, slot 3 goes before the first figure that
                // sends data. Setting iInsertIndex to i makes sure it is inserted only once.
                if (iInsertIndex == -1 || iInsertIndex == i) {
                    if ((err = LoadInsertData(iInsertPosition, pCom, pTrans)) != 0) {
                        return err;
                    }
                    iInsertIndex = i;
                }

                if (pFigure.mFigMode == Generate.BMPFILE) {
                    pFigure.SetGraphicType(m_GraphicType);
                }

                pFigure.SetDataCommand(m_CtlCode, pTrans, Barset, pCom);
                pFigure.SetDataSendState();
            }
        }

        if (err != 0)
            return err;

        iInsertPosition++;

        // Slot 4 always closes the job; an empty slot adds nothing.
        if ((err = LoadInsertData(iInsertPosition, pCom, pTrans)) != 0) {
            return err;
        }

        return err;
    }

    /**
     * Emits the full layout every time, ignoring the send-state flags and leaving them unchanged:
     * clear, label size, position, density, clear, then the format of each figure and the data of
     * each figure whose custom-data value is not 1. No insert slots are used.
     */
    public long CreateSaveData(ComStruct pCom, BarSet Barset) {
        long err = 0;
        TRANSBLOCK pTrans;

        // ClearGraphicMemoryコマンド
        if ((pTrans = pCom.GetTransBlock(Generate.CLRIMAGE_CMD_LENGTH)) == null) {
            return 2148139015L;
        }

        ClrImage(pTrans);

        // ラベルサイズコマンド
        if ((pTrans = pCom.GetTransBlock(20)) == null) {
            return 2148139015L;
        }

        SetLabelSize(pTrans);

        // ポジション調整コマンド
        if ((pTrans = pCom.GetTransBlock(Generate.PADJUST_CMD_LENGTH)) == null) {
            return 2148139015L;
        }

        SetPosAdjust(pTrans);

        int BlockSize = Generate.DADJUST_CMD_LENGTH;

        if (m_SetHeadAdjust == 1) {
            BlockSize = Generate.DADJUST_CMD_LENGTH2;
        }

        if (iErrType != 1) {
            if ((pTrans = pCom.GetTransBlock(BlockSize * 2)) == null)
                return 2148139015L;
        } else {
            if ((pTrans = pCom.GetTransBlock(BlockSize)) == null)
                return 2148139015L;
        }
        SetDensAdjust(pTrans);

        // ClearGraphicMemoryコマンド
        if ((pTrans = pCom.GetTransBlock(Generate.CLRIMAGE_CMD_LENGTH)) == null) {
            return 2148139015L;
        }

        ClrImage(pTrans);

        // フォーマットコマンド
        int iCnt = GetNumFigure();
        int iInsertIndex = -1;

        for (int i = 0; i < iCnt; i++) {
            Figure pFigure = GetFigure(i);

            int iCmdSize = pFigure.GetSendFormatSize();

            if ((pTrans = pCom.GetTransBlock(iCmdSize)) == null) {
                err = 2148139015L;
                break;
            }

            if (iInsertIndex == -1)
                iInsertIndex = i;

            pFigure.SetFormatCommand(m_CtlCode, pTrans, Barset, pCom);
        }

        if (err != 0)
            return err;

        // データ送信コマンド
        for (int i = 0; i < iCnt; i++) {
            Figure pFigure = GetFigure(i);
            if (pFigure.GetCustomData() != 1) {

                if (pFigure.mFigMode == Generate.BMPFILE) {
                    pFigure.SetGraphicType(m_GraphicType);
                }

                pFigure.SetDataCommand(m_CtlCode, pTrans, Barset, pCom);
            }
        }

        return err;

    }

    /**
     * Position must be 0 to 5; any other value makes the array access throw
     * ArrayIndexOutOfBoundsException, which is passed on to the caller.
     */
    public void SetInsertData(int Position, String Data) throws Exception {
        try {
            aryInsertData[Position] = Data;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Writes an insert slot into new transfer blocks, in chunks. An empty or null slot writes
     * nothing and returns 0. The pTrans argument is only reused as a local; the caller's reference
     * is not updated.
     */
    public long LoadInsertData(int Position, ComStruct pCom, TRANSBLOCK pTrans) {
        long Result = 0;
        String strInsertData = aryInsertData[Position];

        if (strInsertData == null || strInsertData.equals("")) {
            ;
        } else {
            // The first character is a marker and is never sent. Marker 0xf0a0 means the rest is
            // encoded with the current encoding; any other marker passes the rest to
            // Generate.StrToBytes.
            String strTemp = strInsertData.substring(1);
            byte[] bsData = null;

            if (strInsertData.charAt(0) == (char) 0xf0a0) {
                try {
                    bsData = strTemp.getBytes(GetCurrentEncoding().name());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                    return 2148140310L;
                }
            } else {
                bsData = Generate.StrToBytes(strTemp, strTemp.length());
            }


            // Each chunk is at most COMMANDSIZE bytes and gets its own block. For example, 2500
            // bytes with a COMMANDSIZE of 1024 become blocks of 1024, 1024 and 452.
            for (int iIndex = 0; bsData.length > iIndex; ) {
                byte[] buf = new byte[Math.min(pCom.COMMANDSIZE, bsData.length - iIndex)];

                if ((pTrans = pCom.GetTransBlock(buf.length)) == null) {
                    return 2148139015L;
                }

                System.arraycopy(bsData, iIndex, buf, 0, buf.length);
                System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);

                pTrans.BlockSize += buf.length;

                iIndex += buf.length;
            }
        }

        return Result;
    }

    public void DelInsertData() {
        for (int i = 0; i < aryInsertData.length; i++) {
            aryInsertData[i] = "";
        }
    }

    /**
     * Takes effect for bitmap figures in the next CreateSendData or CreateSaveData call.
     */
    public void SetGraphicType(int iType) {
        m_GraphicType = iType;
    }

    /**
     * Set to 1 to have the next density commands include the head value; SetDensAdjust clears it
     * after use.
     */
    public void SetHeadAdjustFlg(int iFlg) {
        m_SetHeadAdjust = iFlg;
    }

    // コンストラクタでセットするインタフェース
    private Generate.ProfileInterface m_profInterface = null;

    /**
     * Private helpers that forward to the interface given to the constructor; they must not be
     * called before the constructor assigns it.
     */
    private String GetPrivateProfileString(String AppName, String KeyName, String Default, String FileName) {
        return m_profInterface.wishGetPrivateProfileString(AppName, KeyName, Default, FileName);
    }

    private int GetPrivateProfileInt(String AppName, String KeyName, int Default, String FileName) {
        return m_profInterface.wishGetPrivateProfileInt(AppName, KeyName, Default, FileName);
    }

    private byte[] GetBytes(String szSourceString, int StringLength, Charset UseEncoding) {
        return m_profInterface.wishGetBytes(szSourceString, StringLength, UseEncoding);
    }

    private Charset GetCurrentEncoding() {
        return m_profInterface.wishGetCurrentEncoding();
    }

    /**
     * Public interface methods that pass through the private helpers, so a figure given this
     * object reads the same profile data and uses the same encoding as the layout.
     */
    @Override
    public int wishGetPrivateProfileInt(String AppName, String KeyName, int Default, String FileName) {
        return GetPrivateProfileInt(AppName, KeyName, Default, FileName);
    }

    @Override
    public String wishGetPrivateProfileString(String AppName, String KeyName, String Default, String FileName) {
        return GetPrivateProfileString(AppName, KeyName, Default, FileName);
    }

    @Override
    public byte[] wishGetBytes(String szSourceString, int StringLength, Charset UseEncoding) {
        return GetBytes(szSourceString, StringLength, UseEncoding);
    }

    @Override
    public Charset wishGetCurrentEncoding() {
        return GetCurrentEncoding();
    }

    @Override
    public boolean wishGenerateBarcode(String BarType, String CDType, StringBuilder lpData) {
        return m_profInterface.wishGenerateBarcode(BarType, CDType, lpData);
    }
}
