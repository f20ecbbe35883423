/*
 * Turns one two-dimensional code object from a profile file into printer command text. LoadFigure
 * runs the base loader and then reads its extension, cell and sample records. SetFormatCommand
 * turns those settings into one fixed-layout command and appends it to a transfer block.
 * SetDataCommand turns the issue data into a second command that is split across as many transfer
 * blocks as needed. SetCtlCode and SetRotate must run before either command is built, because both
 * commands use the framing characters and rotation data they set.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class DataCode extends Figure {
    /**
     * Holds the per-rotation entries that SetXYPos reads to choose which corner of the field
     * rectangle is used as the start position; only SetRotate fills it.
     */
    protected BarRotate m_BarRotate = new BarRotate();
    /**
     * The two values written as three-digit numbers after "C" in the format command; they are used
     * only when bSellAppoint is true.
     */
    protected int iSell_Y = 0;
    protected int iSell_X = 0;

    /* Property members */
    protected boolean bSellAppoint = false;
    /**
     * A non-zero value makes SetDataCommand add a check digit to the working data before sending.
     */
    protected char iCheckDigit = 0;
    protected long Increment = 0;
    /**
     * Selects the BarRotate entry in SetXYPos (1, 2, 3, or anything else for the first entry) and
     * is also written as a parameter of the format command.
     */
    protected int Rotation = 0;
    protected int Cell_Dot = 0;
    /**
     * Index into EccTable in SetFormatCommand. Only 0 to 12 are valid indexes, and only 1 to 5 map
     * to non-zero values.
     */
    protected int Ecc_Type = 0;
    /**
     * Index into FrmTable in SetFormatCommand; valid values are 0 to 11.
     */
    protected int FormID = 0;

    protected int BarLeng = 0;

    public DataCode(Generate.ProfileInterface profInterface) {
        super(profInterface);
    }

    protected void finalize() {
    }

    /**
     * Returns false if the base record, the extension record or the sample record is missing.
     * Fields parsed before a later failure keep their new values.
     */
    public boolean LoadFigure(int iCnt, String lpszPathName) {
        if (!super.LoadFigure(iCnt, lpszPathName)) {
            return false;
        }

        String ObjProfDefaultStr = "";
        String No = String.format("%1$d", iCnt);

        String Work = GetPrivateProfileString("Extention", No, ObjProfDefaultStr, lpszPathName);
        if (Work.length() == 0) {
            // The Japanese-named section is read only when the English-named one gives an empty
            // string.
            Work = GetPrivateProfileString("拡張", No, ObjProfDefaultStr, lpszPathName);
        }
        if (Work.length() == 0) {
            return false;
        }

        // Each numeric field that does not parse falls back to 0. Fields 0, 1, 3 and 4 are read;
        // field 2 is not used here.
        String formIdStr = Generate.GetOneFieldFromString(Work, 0);
        try {
            this.FormID = Integer.parseInt(formIdStr);
        } catch (NumberFormatException ex) {
            this.FormID = 0;
        }

        String eccTypeStr = Generate.GetOneFieldFromString(Work, 1);
        try {
            this.Ecc_Type = Integer.parseInt(eccTypeStr);
        } catch (NumberFormatException ex) {
            this.Ecc_Type = 0;
        }

        String cellDotStr = Generate.GetOneFieldFromString(Work, 3);
        try {
            this.Cell_Dot = Integer.parseInt(cellDotStr);
        } catch (NumberFormatException ex) {
            this.Cell_Dot = 0;
        }

        String rotationStr = Generate.GetOneFieldFromString(Work, 4);
        try {
            this.Rotation = Integer.parseInt(rotationStr);
        } catch (NumberFormatException ex) {
            this.Rotation = 0;
        }

        Work = GetPrivateProfileString("PREXTENTION", No, ObjProfDefaultStr, lpszPathName);
        // Any first field other than exactly "0" turns on the C-suffixed command form.
        if (Generate.GetOneFieldFromString(Work, 0).compareTo("0") == 0) {
            this.bSellAppoint = false;
        } else {
            this.bSellAppoint = true;
        }

        String sellXStr = Generate.GetOneFieldFromString(Work, 1);
        try {
            this.iSell_X = Integer.parseInt(sellXStr);
        } catch (NumberFormatException ex) {
            this.iSell_X = 0;
        }

        String sellYStr = Generate.GetOneFieldFromString(Work, 2);
        try {
            this.iSell_Y = Integer.parseInt(sellYStr);
        } catch (NumberFormatException ex) {
            this.iSell_Y = 0;
        }

        Work = GetPrivateProfileString("Sample", No, ObjProfDefaultStr, lpszPathName);
        if (Work.length() == 0) {
            Work = GetPrivateProfileString("データ", No, ObjProfDefaultStr, lpszPathName);
        }

        if (Work.length() == 0) {
            return false;
        }

        // Only the first field of the sample record becomes the issue data.
        this.m_szIssData = Generate.GetOneFieldFromString(Work, 0);

        // For two-dimensional modes this turns each literal backslash-n pair into CRLF, so
        // Set2BarData can later rewrite those line breaks.
        super.CheckCrlf();

        return true;
    }

    /**
     * Copies the four rotation entries into this object's own holder instead of keeping a
     * reference to Data.
     */
    public void SetRotate(BarRotate Data) {
        this.m_BarRotate.Rotate0 = Data.Rotate0;
        this.m_BarRotate.Rotate90 = Data.Rotate90;
        this.m_BarRotate.Rotate180 = Data.Rotate180;
        this.m_BarRotate.Rotate270 = Data.Rotate270;
    }

    /**
     * Builds the field's format command and appends it at pTrans.BlockSize. pTrans.pBlock must
     * have room for it, or arraycopy throws.
     */
    public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom) {
        super.SetCtlCode(iCode);

        StartPosition spPos = new StartPosition(0, 0);
        // Maps Ecc_Type 1 to 5 onto 5, 8, 10, 14 and 20; for example, Ecc_Type 3 gives 10. Index 0
        // and indexes 6 to 12 give 0.
        int[] EccTable = new int[13];
        EccTable[1] = 5;
        EccTable[2] = 8;
        EccTable[3] = 10;
        EccTable[4] = 14;
        EccTable[5] = 20;

        // Maps FormID to a form number; for example, FormID 0 gives 1 and FormID 6 gives 11.
        int[] FrmTable = { 1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16 };

        // spPos starts at 0,0, so after this call it holds exactly the chosen corner of
        // mFieldRect.
        super.SetXYPos(Rotation, this.mFieldRect, this.m_BarRotate, spPos);

        if (this.bSellAppoint) {
            String strCommandData;

            // A y value above 9999 needs a five-digit field, so 12000 is written as "12000". The
            // four-digit branch writes 350 as "0350".
            if (spPos.pY > 9999) {
                strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$05d,Q,%5$02d,%6$02d,%7$02d,%8$d,C%9$03d%10$03d%11$c%12$c", this.cTop, this.m_ObjID, spPos.pX, spPos.pY,
                        EccTable[this.Ecc_Type], this.Cell_Dot, FrmTable[this.FormID], this.Rotation, this.iSell_X, this.iSell_Y, this.cLast1, this.cLast2);
            } else {
                strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$04d,Q,%5$02d,%6$02d,%7$02d,%8$d,C%9$03d%10$03d%11$c%12$c", this.cTop, this.m_ObjID, spPos.pX, spPos.pY,
                        EccTable[this.Ecc_Type], this.Cell_Dot, FrmTable[this.FormID], this.Rotation, this.iSell_X, this.iSell_Y, this.cLast1, this.cLast2);
            }

            byte[] bsData = this.GetBytes(strCommandData, strCommandData.length(), null);

            // Appends after any bytes already in the block, then advances BlockSize so the next
            // command follows on.
            System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
            pTrans.BlockSize += bsData.length;

            return true;
        }

        String strCommandData;

        if (spPos.pY > 9999) {
            strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$05d,Q,%5$02d,%6$02d,%7$02d,%8$d%9$c%10$c", this.cTop, this.m_ObjID, spPos.pX, spPos.pY, EccTable[this.Ecc_Type],
                    this.Cell_Dot, FrmTable[this.FormID], this.Rotation, this.cLast1, this.cLast2);
        } else {
            strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$04d,Q,%5$02d,%6$02d,%7$02d,%8$d%9$c%10$c", this.cTop, this.m_ObjID, spPos.pX, spPos.pY, EccTable[this.Ecc_Type],
                    this.Cell_Dot, FrmTable[this.FormID], this.Rotation, this.cLast1, this.cLast2);
        }

        byte[] bsData = this.GetBytes(strCommandData, strCommandData.length(), null);

        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += bsData.length;

        return true;
    }

    public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom) {
        super.SetCtlCode(iCode);
        this.m_szIssData2 = this.m_szIssData;
        this.m_szIssData = null;
        this.m_szIssData = this.m_szIssData2;

        this.m_szIssData2 = null;
        this.m_szIssData2 = this.m_szIssData;

        // The check digit is computed on the working copy before Set2BarData, so the digit is
        // based on the text before line breaks are rewritten.
        if (this.iCheckDigit != 0) {
            super.SetCheckDigit(this.iCheckDigit);
        }

        super.Set2BarData();

        // ヘッダーを付加
        String strCommandData = String.format("%1$cRB%2$02d;", this.cTop, this.m_ObjID);

        // データ実体
        strCommandData += this.m_szIssData2;

        // ターミネータ
        strCommandData += String.format("%1$c%2$c", this.cLast1, this.cLast2);

        byte[] bsData;
        int iIndex = 0;

        try {
            // If the encoding name is unsupported, the method returns false and no transfer block
            // is requested.
            bsData = strCommandData.getBytes(GetCurrentEncoding().name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        // Splits the command into pieces of at most pCom.COMMANDSIZE bytes, each in its own
        // transfer block. For example, 250 bytes with COMMANDSIZE 100 are sent as 100, 100 and 50
        // bytes.
        while (bsData.length > iIndex) {
            byte[] buf = new byte[Math.min(pCom.COMMANDSIZE, bsData.length - iIndex)];
            TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length);

            System.arraycopy(bsData, iIndex, buf, 0, buf.length);

            System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
            pTrans.BlockSize += buf.length;
            iIndex += buf.length;
        }

        return true;
    }

    public int GetSendFormatSize() {
        // A fixed count that does not depend on the coordinates or on the C-suffixed form.
        return 39;
    }

    public int GetSendDataSize() {
        // 固定 + データサイズ
        byte[] buf = null;

        try {
            buf = this.m_szIssData2.getBytes(GetCurrentEncoding().name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (buf == null) {
            buf = new byte[0];
        }

        // The 8 bytes are the header (framing character, "RB", two-digit ID, ";") plus the two
        // terminator characters. For example, "ab" in a one-byte encoding gives 10. An encoding
        // failure counts the data as 0 bytes.
        return 8 + buf.length;
    }

    public int CheckObjID() {
        return 3;
    }
}
