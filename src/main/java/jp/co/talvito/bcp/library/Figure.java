/*
 * Base class for one printable object on a label layout. LoadFigure reads its type, name,
 * rectangle and colour settings from a profile file through the injected ProfileInterface, and
 * normalizes the rectangle for all types except lines. Issue data flows from m_szIssData (loaded
 * or set) into the working copy m_szIssData2, which check-digit and line-break handling then
 * rewrite before sending. SetCtlCode picks the framing characters used by every command.
 * Subclasses override the command builders, the size getters and CheckObjID; here they do nothing
 * beyond setting framing or returning 0.
 */
package jp.co.talvito.bcp.library;

import java.nio.charset.Charset;

class Figure {
    /**
     * The object type from field 0 of the Object record. It decides whether the rectangle is
     * normalized and how CheckCrlf treats the data.
     */
    public int mFigMode = 0;
    public CRectangle mFieldRect;
    /**
     * SetIssData clears this flag, so newly set data is marked as not yet sent.
     */
    public boolean m_DataSend = false;
    public boolean m_FormatSend = false;// 書式情報及び固定データ送信フラグ

    // プロパティメンバ変数
    public int m_ObjID = 0;

    // Fieldの情報
    protected String mFieldName;
    /**
     * Issue data as loaded or set. m_szIssData2 below is the working copy that SetCheckDigit and
     * Set2BarData rewrite, and that subclasses send.
     */
    protected String m_szIssData;
    protected String m_szIssData2;

    /**
     * These defaults match what SetCtlCode(0) sets.
     */
    protected char cLast1 = '\n';
    protected char cLast2 = 0;
    protected char cTop = (char) 0x1b;

    /**
     * These four are only stored here, by SetBmpEx.
     */
    protected int SendPosY = 0;
    protected int SendPosX = 0;
    protected int iSendY = 0;
    protected int iSendX = 0;

    protected int mFigFlag = 0;

    // 線描画PEN番号
    protected int mLColorIndex = 0;

    // 外字フォームID情報
    protected int m_CustomData = 0;

    /**
     * Every profile read, string-to-byte conversion, encoding lookup and check-digit calculation
     * goes through this interface.
     */
    private Generate.ProfileInterface m_profInterface = null;

    /**
     * Mutable output holder for SetXYPos, which adds the chosen corner to pX and pY.
     */
    class StartPosition {

        public StartPosition(int XPosition, int YPostion) {
            this.pX = XPosition;
            this.pY = YPostion;
        }

        public int pX;
        public int pY;

    }

    public Figure(Generate.ProfileInterface profInterface) {
        this.m_profInterface = profInterface;
    }

    protected void finalize() {
    }

    /**
     * Fields 0 to 7 of the record give the type, name, left, top, right, bottom, line colour and
     * flag. Numeric fields that do not parse become 0.
     */
    public boolean LoadFigure(int iCnt, String lpszPathName) {
        String ObjProfDefaultStr = "";

        // 項目No.からID識別名String化
        String No = Integer.toString(iCnt);

        // ﾌｧｲﾙ上のレコード取得と分割
        String Work = GetPrivateProfileString("Object", No, ObjProfDefaultStr, lpszPathName);
        if (Work.length() == 0) {
            Work = GetPrivateProfileString("設定", No, ObjProfDefaultStr, lpszPathName);
        }
        if (Work.length() == 0) {
            return false;
        }

        // 項目IDの判別
        try {
            this.mFigMode = Integer.parseInt(Generate.GetOneFieldFromString(Work, 0));
        } catch (NumberFormatException e) {
            this.mFigMode = 0;
        }

        // 項目名
        this.mFieldName = Generate.GetOneFieldFromString(Work, 1);

        int iLeft = 0;
        try {
            iLeft = Integer.parseInt(Generate.GetOneFieldFromString(Work, 2));
        } catch (NumberFormatException e) {
            // nop
        }

        int iTop = 0;
        try {
            iTop = Integer.parseInt(Generate.GetOneFieldFromString(Work, 3));
        } catch (NumberFormatException e) {
            // nop
        }

        int iRight = 0;
        try {
            iRight = Integer.parseInt(Generate.GetOneFieldFromString(Work, 4));
        } catch (NumberFormatException e) {
            // nop
        }

        int iBottom = 0;
        try {
            iBottom = Integer.parseInt(Generate.GetOneFieldFromString(Work, 5));
        } catch (NumberFormatException e) {
            // nop
        }

        this.mFieldRect = CRectangle.FromLTRB(iLeft, iTop, iRight, iBottom);

        // 線描画色
        try {
            this.mLColorIndex = Integer.parseInt(Generate.GetOneFieldFromString(Work, 6));
        } catch (NumberFormatException e) {
            this.mLColorIndex = 0;
        }

        // 自動指定色フラグ
        try {
            this.mFigFlag = Integer.parseInt(Generate.GetOneFieldFromString(Work, 7));
        } catch (NumberFormatException e) {
            this.mFigFlag = 0;
        }

        // 外字フォーム番号
        Work = GetPrivateProfileString("CustomData", No, ObjProfDefaultStr, lpszPathName);
        if (Work.length() > 0) {
            // Unlike the other fields, a non-numeric value here is not caught, so the
            // NumberFormatException propagates.
            this.m_CustomData = Integer.parseInt(Generate.GetOneFieldFromString(Work, 0));
        }

        // Reset to empty strings so that later CheckCrlf, length and replace calls work on
        // non-null data.
        this.m_szIssData = "";
        this.m_szIssData2 = "";

        // 以下、領域の正規化。
        if (this.mFigMode != Generate.LINE_FIELD) {
            // 縦幅
            if (this.mFieldRect.getTop() > this.mFieldRect.getBottom()) {
                // Swaps the edges when they are reversed; for example, top 200 and bottom 50
                // become top 50 and bottom 200. Lines skip this step so their direction is kept.
                this.mFieldRect = CRectangle.FromLTRB(this.mFieldRect.getLeft(), this.mFieldRect.getBottom(), this.mFieldRect.getRight(), this.mFieldRect.getTop());
            }

            // 横幅
            if (this.mFieldRect.getLeft() > this.mFieldRect.getRight()) {
                this.mFieldRect = CRectangle.FromLTRB(this.mFieldRect.getRight(), this.mFieldRect.getTop(), this.mFieldRect.getLeft(), this.mFieldRect.getBottom());
            }
        }

        return true;
    }

    public void SetObjID(int iID) {
        this.m_ObjID = iID; // オブジェクトID指定をする
    }

    /**
     * The arguments come in top-then-left order. The rectangle is shifted first and then
     * normalized again, because the loaded rectangle may have been left unnormalized for lines.
     */
    public boolean SetOffset(int iTop, int iLeft) {
        // 直線の場合は座標の正規化をしない
        this.mFieldRect = CRectangle.FromLTRB(this.mFieldRect.getLeft() + iLeft, this.mFieldRect.getTop() + iTop, this.mFieldRect.getRight() + iLeft, this.mFieldRect.getBottom() + iTop);

        if (this.mFigMode != Generate.LINE_FIELD) {
            // 縦幅
            if (this.mFieldRect.getTop() > this.mFieldRect.getBottom()) {
                this.mFieldRect = CRectangle.FromLTRB(this.mFieldRect.getLeft(), this.mFieldRect.getBottom(), this.mFieldRect.getRight(), this.mFieldRect.getTop());
            }

            // 横幅
            if (this.mFieldRect.getLeft() > this.mFieldRect.getRight()) {
                this.mFieldRect = CRectangle.FromLTRB(this.mFieldRect.getRight(), this.mFieldRect.getTop(), this.mFieldRect.getLeft(), this.mFieldRect.getBottom());
            }
        }

        return true;
    }

    public boolean SetIssData(String szData) {
        return this.SetIssData(szData, null);
    }

    /**
     * A null szField matches any object. A non-matching name returns false and leaves the data
     * unchanged.
     */
    public boolean SetIssData(String szData, String szField) {
        if (szField != null) {
            if (this.mFieldName.compareTo(szField) != 0) {
                return false; // 識別文字列が異なる。次へ。
            }
        }

        this.m_szIssData = szData;

        // もし\nが途中にある場合はそれ以降をきる

        this.CheckCrlf();

        this.CopyIssOne();

        this.m_DataSend = false; // フラグをOFFにする。

        return true;
    }

    /**
     * For the selected rotation, a non-zero width picks the right edge instead of the left, and a
     * non-zero height picks the bottom instead of the top. Rotation values other than 1 to 3 use
     * Rotate0.
     */
    public boolean SetXYPos(int Rotation, CRectangle lpRect, BarRotate Data, StartPosition startPos) {
        int xRot;
        int yRot;

        switch (Rotation) {
        case 1:
            xRot = Data.Rotate90.getWidth();
            yRot = Data.Rotate90.getHeight();
            break;
        case 2:
            xRot = Data.Rotate180.getWidth();
            yRot = Data.Rotate180.getHeight();
            break;
        case 3:
            xRot = Data.Rotate270.getWidth();
            yRot = Data.Rotate270.getHeight();
            break;
        default:
            xRot = Data.Rotate0.getWidth();
            yRot = Data.Rotate0.getHeight();
            break;
        }

        startPos.pX += 0 == xRot ? lpRect.getLeft() : lpRect.getRight();
        startPos.pY += 0 == yRot ? lpRect.getTop() : lpRect.getBottom();

        return true;
    }

    /**
     * Returns the hexadecimal value of one character, or -1: '7' gives 7, 'b' gives 11, and 'g'
     * gives -1.
     */
    public int AsciiToHex(char bData) {
        int value = -1;
        try {
            value = Integer.parseInt(String.format("%c", bData), 16);
        } catch (NumberFormatException ex) {
            // nop
        }
        return value;
    }

    public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom) {
        this.SetCtlCode(iCode);

        return true;
    }

    public boolean SetDataCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom) {
        this.SetCtlCode(iCode);

        return true;
    }

    public void SetRotate(BarRotate Data) {
    }

    public int CheckObjID() {
        return 0;
    }

    public void SetBmpEx(int iSx, int iSy, int iSpX, int iSpY) {
        this.iSendX = iSx;
        this.iSendY = iSy;
        this.SendPosX = iSpX;
        this.SendPosY = iSpY;
    }

    public void SetGraphicType(int iType) {
    }

    /**
     * Any non-zero code switches all three framing characters to an alternate set; zero restores
     * the defaults.
     */
    public void SetCtlCode(int iCode) {
        if (iCode != 0) {
            this.cLast1 = (char) 0x7c;
            this.cLast2 = (char) 0x7d;
            this.cTop = (char) 0x7b;
        } else {
            this.cLast1 = '\n';
            this.cLast2 = 0;
            this.cTop = (char) 0x1b;

        }
    }

    public int GetSendFormatSize() // 送り書式のサイズ
    {
        return 0;
    }

    public int GetSendDataSize() // 送りデータのｻｲｽﾞ
    {
        return 0;
    }

    // The size of an LC command: 33 with four-digit y fields and a one-digit PointLine.
    protected int LineCommandSize(int PointLine) {
        // Two extra y digits are added when either y value is above 9999, plus one extra character
        // for each digit of PointLine beyond the first. For example, bottom 12000 with PointLine
        // 12 gives 33 + 2 + 1 = 36.
        return Generate.LINE_CMD_LENGTH + (mFieldRect.getTop() > 9999 || mFieldRect.getBottom() > 9999 ? 2 : 0) + Integer.toString(PointLine).length() - 1;
    }

    public void CopyIssOne() {
        this.m_szIssData2 = this.m_szIssData;
    }

    // チェックデジット付加
    protected int SetCheckDigit(char CDKind) {
        if (CDKind != 0 && CDKind != '0') {
            // チェックデジットバーコード書式の定義
            char cBar = CheckBarKind(CDKind, this.m_szIssData2.length());
            if (cBar == 0) {
                return 0;
            }
            StringBuilder wkBuff = new StringBuilder(this.m_szIssData2);

            String szTemp1 = String.format("%c", cBar);
            String szTemp2 = String.format("%c", CDKind);
            // The generator receives the bar format and the check-digit kind as one-character
            // strings, and edits wkBuff in place.
            boolean iRet = this.m_profInterface.wishGenerateBarcode(szTemp1, szTemp2, wkBuff);
            if (!iRet) {
                return 0;
            }
            this.m_szIssData2 = wkBuff.toString();

            return this.m_szIssData2.length();
        }
        return this.m_szIssData2.length();
    }

    /**
     * Rewrites each CRLF in the working copy as ">M>J"; for example, "A\r\nB" becomes "A>M>JB".
     */
    protected void Set2BarData() {
        this.m_szIssData2 = this.m_szIssData2.replace("\r\n", ">M>J");
        this.m_szIssData2 = this.m_szIssData2.replace("\r\n", ">M>J");
    }

    protected void CheckCrlf() {
        // Looks for the two-character text backslash-n, not a real newline. Two-dimensional codes
        // turn it into CRLF, bitmap and RFID objects keep it, and other types cut the data at its
        // first occurrence, so "ABC\nDEF" becomes "ABC".
        switch (this.mFigMode) {
        case Generate.DATACODE:
        case Generate.PDF417:
        case Generate.QRCODE:
        case Generate.MAXICODE:
            this.m_szIssData = this.m_szIssData.replace("\\n", "\r\n");
            break;
        case Generate.BMPFILE:
        case Generate.RFID:
            break;
        default:
            int n = this.m_szIssData.indexOf("\\n"); // プロファイルデータに「\n」が入っていたら
            if (n == -1) {
                break;
            }

            this.m_szIssData = this.m_szIssData.substring(0, n);

            break;
        }
    }

    public void SetDataSendState() {
        this.SetDataSendState(true);
    }

    public void SetDataSendState(boolean iSet) {
        this.m_DataSend = iSet;
    }

    public int GetCustomData() {
        return this.m_CustomData;
    }

    public boolean GetDataSendState()
    {
        return this.m_DataSend;
    }

    public void SetFormatSendState() {
        this.SetFormatSendState(true);
    }

    public void SetFormatSendState(boolean iSet) {
        this.m_FormatSend = iSet;
    }

    public boolean GetFormatSendState()
    {
        return this.m_FormatSend;
    }

    public String GetFieldName()
    {
        return this.mFieldName;
    }

    // チェックデジット種別と桁数からバーコード書式を決める。該当なしは0
    protected char CheckBarKind(char cd, int iLeng) {
        char cBar = 0;

        switch (cd) {
        case 'A':
            return 'F';
        case 'B':
            return 'P';
        case 'C':
            return 'V';
        case 'D':
            return 'R';
        case '5':
            return 'H';
        case '4':
            return 'T';
        case '6':
        case '7':
        case '8':
        case '9':
            return 'Q';
        case '2':
        case '3':
            // A kind of '2' or '3' with a length not listed here ends with 0, for example length
            // 14. A kind of '1' with an unlisted length, for example 10, ends with 'R' below. Any
            // unlisted kind returns 0 at once.
            switch (iLeng) {
            case 10:
                return 'M';
            case 11:
                return 'B';
            case 12:
                return 'N';
            case 13:
                return 'D';
            case 15:
                return 'O';
            case 16:
                return 'E';
            }
            break;
        case '1':
            switch (iLeng) {
            case 6:
                return 'C';
            case 7:
                return 'A';
            case 8:
                return 'I';
            case 9:
                return 'K';
            case 11:
                return 'M';
            case 12:
                return 'B';
            case 14:
                return 'D';
            case 16:
                return 'O';
            case 17:
                return 'E';
            }
            break;
        default:
            return cBar;
        }

        // 2,3,1は以下にくる。
        if (cd == '1') {
            // 該当する桁数がない場合は 'R' とする。
            cBar = (char) (0x52);
        }

        return cBar;
    }

    /**
     * All four helpers below delegate to the profile interface unchanged.
     */
    protected String GetPrivateProfileString(String AppName, String KeyName, String Default, String FileName) {
        return this.m_profInterface.wishGetPrivateProfileString(AppName, KeyName, Default, FileName);
    }

    protected int GetPrivateProfileInt(String AppName, String KeyName, int Default, String FileName) {
        return this.m_profInterface.wishGetPrivateProfileInt(AppName, KeyName, Default, FileName);
    }

    protected byte[] GetBytes(String szSourceString, int StringLength, Charset UseEncoding) {
        return this.m_profInterface.wishGetBytes(szSourceString, StringLength, UseEncoding);
    }

    protected Charset GetCurrentEncoding() {
        return this.m_profInterface.wishGetCurrentEncoding();
    }
}
