/*
 * Reads one barcode object's settings and sample data from a profile file and turns them into
 * printer command bytes: an "XB" format command and an "RB" data command. LoadFigure fills the
 * fields from the extension and data sections. SetFormatCommand maps the barcode kind to a type
 * character, checks the check-digit setting against a table and appends the format string to a
 * TRANSBLOCK. SetDataCommand copies the loaded data into m_szIssData2, edits it and spreads the
 * encoded data command over blocks of at most COMMANDSIZE bytes. For kind '@' it first emits a
 * dummy format and data pair, then a real format block whose length comes from the data.
 * GetSendFormatSize and GetSendDataSize report the byte counts these blocks need.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

// バーコード
class Barcode extends Figure
{
    /**
     * Passed to SetXYPos together with the orientation and field rectangle to work out the start
     * position; in this class only SetRotate writes it.
     */
    protected BarRotate m_BarRotate = new BarRotate();		// バーコードの個別回転データ
    protected char	iCheckDigit = 0;						// 出力ﾁｪｯｸﾃﾞｼﾞｯﾄ
    /**
     * Stays 0 unless field 12 of the extension entry is a nonzero number. Its sign becomes the '+'
     * or '-' of the format command and its absolute value a ten-digit field.
     */
    protected long		Increment = 0;						// ﾃﾞｰﾀ増分
    protected int GuardBar = 0;							// 上下ｶﾞｰﾄﾞﾊﾞｰ 0:無し 1:有り
    protected int BarHeight = 0;						// ﾊﾞｰｺｰﾄﾞ高さ（０．１mm単位）
    /**
     * Kept as the raw character. SetFormatCommand converts it with AsciiToHex into a BarChk
     * column, and for kind 'U' the value '1' makes SetDataCommand run CalcModulus10 on the data.
     */
    protected char CDKind = 0;							// ﾁｪｯｸﾃﾞｼﾞｯﾄ有無
    protected int Orientation = 0;						// 印字方向（回転）
    protected int UnderChar = 0;						// アンダーキャラクタ
    protected int CharSpace = 0;						// ｷｬﾗｸﾀ間隔
    protected int WideSpace = 0;						// ワイドスペース
    protected int NarrowSpace = 0;						// ナロースペース
    protected int WideBar = 0;							// ワイドバー
    protected int NarrowBar = 0;						// ナローバー
    /**
     * Loaded from the profile, but for kind '@' SetDataCommand recomputes it from the data length
     * and SetBarSpaceData sets it to 12. It selects the '@' type in SetFormatCommand and the pad
     * width in SetBarSpaceData.
     */
    protected int BarLeng = 0;							// バーコード長さ
    /**
     * A letter indexed as BarKind - 'A' into CodeTable and BarChk; '@' instead picks the type from
     * BarLeng.
     */
    protected char BarKind = 0;							// バーコード種類
    protected int OffsetX = 0;							// x座標オフセット
    protected int OffsetY = 0;							// y座標オフセット

    public Barcode(Generate.ProfileInterface profile)
    {
        super(profile);
    }

    protected void finalize()
    {
    }

    /**
     * Returns false when the base load fails or when the extension or the sample entry for this
     * number is missing. The English section names are tried before the Japanese ones. Each
     * numeric field that does not parse as an integer becomes 0 rather than failing the load.
     */
    public boolean LoadFigure(int iCnt, String lpszPathName) {
        if (!super.LoadFigure(iCnt, lpszPathName))
            return false;

        String No = Integer.toString(iCnt);
        String Work = GetPrivateProfileString("Extention", No, "", lpszPathName);
        if (Work.length() == 0) {
            Work = GetPrivateProfileString("拡張", No, "", lpszPathName);
        }
        if (Work.length() == 0)
            return false;

        // Fields 0, 10 and 11 are read with charAt(0), so each of them needs at least one
        // character.
        String text = Generate.GetOneFieldFromString(Work, 0);		// バーコード種類
        BarKind = text.charAt(0);						// バーコード種類

        String leng = Generate.GetOneFieldFromString(Work, 1);		// バーコード・データのバーコード化する長さ（JIS、JAN、WPC 用）
        try {
            BarLeng = Integer.parseInt(leng);
        }
        catch (NumberFormatException ex) {
            BarLeng = 0;
        }

        String nBar = Generate.GetOneFieldFromString(Work, 2);		// ナロー・バー幅
        try {
            NarrowBar = Integer.parseInt(nBar);
        }
        catch (NumberFormatException ex) {
            NarrowBar = 0;
        }

        String wBar = Generate.GetOneFieldFromString(Work, 3);		// ワイド・バー幅
        try {
            WideBar = Integer.parseInt(wBar);
        }
        catch (NumberFormatException ex) {
            WideBar = 0;
        }

        String nSpace = Generate.GetOneFieldFromString(Work, 4);		// ナロー・スペース
        try {
            NarrowSpace = Integer.parseInt(nSpace);
        }
        catch (NumberFormatException ex) {
            NarrowSpace = 0;
        }

        String wSpace = Generate.GetOneFieldFromString(Work, 5);		// ワイド・スペース
        try {
            WideSpace = Integer.parseInt(wSpace);
        }
        catch (NumberFormatException ex) {
            WideSpace = 0;
        }

        String ch_Space = Generate.GetOneFieldFromString(Work, 6);	// キャラクタ・スペース
        try {
            CharSpace = Integer.parseInt(ch_Space);
        }
        catch (NumberFormatException ex) {
            CharSpace = 0;
        }

        String uChar = Generate.GetOneFieldFromString(Work, 7);		// アンダーキャラクタ付加(0：なし 1：アリ)
        try {
            UnderChar = Integer.parseInt(uChar);
        }
        catch (NumberFormatException ex) {
            UnderChar = 0;
        }

        String b_Height = Generate.GetOneFieldFromString(Work, 8);	// バーの高さ（0.1mm単位）
        try {
            BarHeight = Integer.parseInt(b_Height);
        }
        catch (NumberFormatException ex) {
            BarHeight = 0;
        }

        String gBar = Generate.GetOneFieldFromString(Work, 9);		// ガードバー付加
        try {
            GuardBar = Integer.parseInt(gBar);
        }
        catch (NumberFormatException ex) {
            GuardBar = 0;
        }

        iCheckDigit = Generate.GetOneFieldFromString(Work, 10).charAt(0);	// 出力チェックデジット(0:出力せず1：出力)
        CDKind = Generate.GetOneFieldFromString(Work, 11).charAt(0);			// 自動発生チェックデジット(0：なし 1：あり)

        String incFlag = Generate.GetOneFieldFromString(Work, 12);	// データ増分指定の有無(0：なし 1：あり）
        int iFlag = 0;
        try {
            iFlag = Integer.parseInt(incFlag);
        }
        catch (NumberFormatException ex) {
            iFlag = 0;
        }

        text = Generate.GetOneFieldFromString(Work, 13);		// データ増分値
        try {
            // Field 13 is parsed only when the flag is nonzero, so a flag of 0 gives 0 whatever
            // field 13 holds.
            Increment = (iFlag == 0) ? 0 : Integer.parseInt(text);
        }
        catch (NumberFormatException ex) {
            Increment = 0;
        }

        String str = Generate.GetOneFieldFromString(Work, 14);		// 印字方向
        try {
            Orientation = Integer.parseInt(str);
        }
        catch (NumberFormatException ex) {
            Orientation = 0;
        }

        String x_Offset = Generate.GetOneFieldFromString(Work, 15);	// Ｘオフセット値
        try {
            OffsetX = Integer.parseInt(x_Offset);
        }
        catch (NumberFormatException ex) {
            OffsetX = 0;
        }

        String y_Offset = Generate.GetOneFieldFromString(Work, 16);	// Ｙオフセット値
        try {
            OffsetY = Integer.parseInt(y_Offset);
        }
        catch (NumberFormatException ex) {
            OffsetY = 0;
        }

        Work = GetPrivateProfileString("Sample", No, "", lpszPathName);
        if (Work.length() == 0) {
            Work = GetPrivateProfileString("データ", No, "", lpszPathName);
        }
        if (Work.length() == 0)
            return false;

        // Only the first field of the sample entry becomes the print data, and CheckCrlf then runs
        // on it.
        m_szIssData = Generate.GetOneFieldFromString(Work, 0);

        super.CheckCrlf();

        return true;
    }

    /**
     * The instance keeps its own BarRotate object rather than holding the caller's, so later
     * reassignments of the caller's fields do not reach this barcode.
     */
    public void SetRotate(BarRotate Data) {
        m_BarRotate.Rotate0 = Data.Rotate0;
        m_BarRotate.Rotate90 = Data.Rotate90;
        m_BarRotate.Rotate180 = Data.Rotate180;
        m_BarRotate.Rotate270 = Data.Rotate270;
    }

    // ﾗﾍﾞﾙﾌｫｰﾏｯﾄｺﾏﾝﾄﾞ布石
    public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom) {
        super.SetCtlCode(iCode);

        // Indexed by BarKind - 'A': 'A' gives '0', 'Q' (16) gives '1', 'U' (20) gives '4' and 'V'
        // (21) gives 'O'. The trailing "\0" is a single char 0 at index 22, which is beyond the
        // range the index check allows.
        String CodeTable = "056789ACGHIJKLMN123B4O\0";
        // Types that take the longer layout with bar and space widths; they are CodeTable entries
        // 16 to 21, which means BarKind 'Q' to 'V'.
        String KindTable = "123B4O\0";
        // The row is the kind index and the column is the converted CDKind. A nonzero cell is
        // written as the check-digit field of the command, and a zero cell rejects the
        // combination. For example, row 0 accepts columns 0 and 1 with values 1 and 3, and row 5
        // accepts only column 10 with value 3.
        int[][] BarChk = new int[][]
                {
                        new int[] {1,3,0,0,0,0,0,0,0,0,0,0,0,0},		/*0*/
                        new int[] {1,3,4,5,0,0,0,0,0,0,0,0,0,0},		/*1*/
                        new int[] {1,3,0,0,0,0,0,0,0,0,0,0,0,0},		/*2*/
                        new int[] {1,3,4,5,0,0,0,0,0,0,0,0,0,0},		/*3*/
                        new int[] {1,3,4,5,0,0,0,0,0,0,0,0,0,0},		/*4*/
                        new int[] {0,0,0,0,0,0,0,0,0,0,3,0,0,0},		/*5*/
                        new int[] {0,0,0,0,0,0,0,0,0,0,3,0,0,0},		/*6*/
                        new int[] {0,0,0,0,0,3,0,0,0,0,0,0,0,0},		/*7*/
                        new int[] {1,3,0,0,0,0,0,0,0,0,0,0,0,0},		/*8*/
                        new int[] {1,3,0,0,0,0,0,0,0,0,0,0,0,0},		/*9*/
                        new int[] {1,3,0,0,0,0,0,0,0,0,0,0,0,0},		/*10*/
                        new int[] {1,3,0,0,0,0,0,0,0,0,0,0,0,0},		/*11*/
                        new int[] {1,3,4,5,0,0,0,0,0,0,0,0,0,0},  	/*12*/
                        new int[] {1,3,4,5,0,0,0,0,0,0,0,0,0,0},		/*13*/
                        new int[] {1,3,4,5,0,0,0,0,0,0,0,0,0,0},		/*14*/
                        new int[] {0,0,0,0,0,0,0,0,0,0,0,3,0,0},		/*15*/
                        new int[] {1,0,0,0,0,0,3,0,4,5,0,0,0,0},		/*16*/
                        new int[] {1,3,0,0,0,0,0,0,0,0,0,0,0,4},		/*17*/
                        new int[] {1,0,0,0,3,0,0,0,0,0,0,0,0,0},		/*18*/
                        new int[] {1,0,0,0,3,0,0,0,0,0,0,0,0,0},		/*19*/
                        new int[] {1,1,0,0,0,0,0,0,0,0,0,0,0,0},		/*20*/
                        new int[] {1,0,0,0,0,0,0,0,0,0,0,0,3,0},		/*21*/
                };
        char bType;
        int iIndex;

        // バーコードの種類を内部コードに変換
        if (BarKind == '@') {
            // BarLeng 7, 6 and 11 select rows 0, 2 and 12, whose CodeTable entries are the same
            // type characters. Any other length, including 0, uses row 1 and type '5'.
            switch (BarLeng) {
                case 7:
                    bType = '0';
                    iIndex = 0;
                    break;
                case 6:
                    bType = '6';
                    iIndex = 2;
                    break;
                case 11:
                    bType = 'K';
                    iIndex = 12;
                    break;
                default:
                    bType = '5';
                    iIndex = 1;
                    break;
            }
        }
        else {
            // A BarKind above 'V' gives an index of 22 or more and is rejected before anything is
            // written.
            iIndex = BarKind - 'A';
            if (iIndex >= 22)
                return false;
            bType = CodeTable.charAt(iIndex);
        }

        // ＸＹ座標を計算
        StartPosition spPos = new StartPosition(0, 0);
        spPos.pX = OffsetX;
        spPos.pY = OffsetY;
        // The command uses spPos as SetXYPos leaves it, so the X and Y written below come from the
        // offsets, orientation, field rectangle and rotation data.
        SetXYPos(Orientation, mFieldRect, m_BarRotate, spPos);

        // チェックデジットの有無を設定
        int iCDKind = AsciiToHex(CDKind);
        // A negative conversion result rejects the object, and nothing is appended to pTrans on
        // any false return.
        if (iCDKind < 0)
            return  false;
        if (BarChk[iIndex][iCDKind]==0)
        {
            return false;
        }

        // バーコードの種類により書式を選択
        if(KindTable.indexOf(bType)!=-1)
        {
            // A Y above 9999 is padded to five digits instead of four; the rest of the layout is
            // identical in both branches.
            if (spPos.pY > 9999) {
                String fstr = "%1$cXB%2$02d;%3$04d,%4$05d,%5$c,%6$d,%7$02d,%8$02d,%9$02d,%10$02d,%11$02d,%12$d,%13$04d,%14$c%15$010d,%16$d,00%17$c%18$c";
                // Field order after the header: X, Y, type, BarChk value, then narrow bar, narrow
                // space, wide bar, wide space and character spacing at two digits each,
                // orientation, four-digit height, a signed ten-digit increment (-5 becomes
                // "-0000000005"), the under-character flag, "00" and the two trailing codes.
                String sCt = String.format(fstr, cTop, m_ObjID, spPos.pX, spPos.pY, bType, BarChk[iIndex][iCDKind],
                        NarrowBar, NarrowSpace, WideBar, WideSpace, CharSpace, Orientation, BarHeight,
                        (Increment >= 0 ? '+' : '-'), Math.abs(Increment), UnderChar, cLast1, cLast2);
                byte[] bArray = GetBytes(sCt, sCt.length(), null);
                // The bytes are appended at pTrans.BlockSize, so the block must have room for them
                // after what it already holds; GetSendFormatSize reports 61.
                System.arraycopy (bArray, 0, pTrans.pBlock, pTrans.BlockSize, bArray.length);
                // 61 bytes, one more than the four-digit-Y string, when every numeric field fits
                // its minimum width and cTop, cLast1 and cLast2 are one byte each.
                pTrans.BlockSize += bArray.length;
            }
            else {
                String fstr = "%1$cXB%2$02d;%3$04d,%4$04d,%5$c,%6$d,%7$02d,%8$02d,%9$02d,%10$02d,%11$02d,%12$d,%13$04d,%14$c%15$010d,%16$d,00%17$c%18$c";
                String sCt = String.format(fstr, cTop, m_ObjID, spPos.pX, spPos.pY, bType, BarChk[iIndex][iCDKind],
                        NarrowBar, NarrowSpace, WideBar, WideSpace, CharSpace, Orientation, BarHeight,
                        (Increment >= 0 ? '+' : '-'), Math.abs(Increment), UnderChar, cLast1, cLast2);
                byte[] bArray = GetBytes(sCt, sCt.length(), null);
                System.arraycopy (bArray, 0, pTrans.pBlock, pTrans.BlockSize, bArray.length);
                pTrans.BlockSize += bArray.length;
            }
        }
        else {
            if (spPos.pY > 9999) {
                // The short layout for all other types leaves out the space and wide-bar widths
                // and adds a three-digit guard-bar field before the under-character flag; for
                // example, GuardBar 1 is written as "001".
                String fstr = "%1$cXB%2$02d;%3$04d,%4$05d,%5$c,%6$d,%7$02d,%8$d,%9$04d,%10$c%11$010d,%12$03d,%13$d,00%14$c%15$c";
                String sCt = String.format(fstr, cTop, m_ObjID, spPos.pX, spPos.pY, bType, BarChk[iIndex][iCDKind],
                        NarrowBar, Orientation, BarHeight, (Increment >= 0 ? '+' : '-'), Math.abs(Increment),
                        GuardBar, UnderChar, cLast1, cLast2);
                byte[] bArray = GetBytes(sCt, sCt.length(), null);
                System.arraycopy (bArray, 0, pTrans.pBlock, pTrans.BlockSize, bArray.length);
                // 53 bytes, one more than this layout with a four-digit Y, when each value is
                // within its width.
                pTrans.BlockSize += bArray.length;
            }
            else {
                String fstr = "%1$cXB%2$02d;%3$04d,%4$04d,%5$c,%6$d,%7$02d,%8$d,%9$04d,%10$c%11$010d,%12$03d,%13$d,00%14$c%15$c";
                String sCt = String.format(fstr, cTop, m_ObjID, spPos.pX, spPos.pY, bType, BarChk[iIndex][iCDKind],
                        NarrowBar, Orientation, BarHeight, (Increment >= 0 ? '+' : '-'), Math.abs(Increment),
                        GuardBar, UnderChar, cLast1, cLast2);
                byte[] bArray = GetBytes(sCt, sCt.length(), null);
                System.arraycopy (bArray, 0, pTrans.pBlock, pTrans.BlockSize, bArray.length);
                pTrans.BlockSize += bArray.length;
            }
        }


        return true;
    }

    // ﾗﾍﾞﾙﾃﾞｰﾀｺﾏﾝﾄﾞ布石
    public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom) {
        super.SetCtlCode(iCode);

        StringRef IssData = new StringRef(null);

        // 規定外の場合はﾀﾞﾐｰｺﾏﾝﾄﾞ生成
        if (BarKind == '@')
        {
            BarLeng = m_szIssData.length();	// バーコードの長さは印字桁数分

            // The '@' path emits a dummy format block (53 bytes) and a dummy data block (9 bytes)
            // first. It then emits the real format block after BarLeng is taken from the data. The
            // blocks are sent in the order they are requested here.
            TRANSBLOCK pTrans = pCom.GetTransBlock(53);
            DummyFormatCommand(iCode, pTrans);

            pTrans = pCom.GetTransBlock(9);
            DummyDataCommand(iCode, pTrans);
        }

        // 印字データを設定
        m_szIssData2 = m_szIssData;
        m_szIssData = null;
        m_szIssData = m_szIssData2;
        m_szIssData2 = null;
        m_szIssData2 = m_szIssData;

        if (BarKind == '@')
        {
            // Trimming happens before BarLeng is measured. With WpcFlag set, " 123 " gives BarLeng
            // 3, which falls to the default type '5'.
            CheckWpcSpace(Barset);					// WPC空白の編集

            BarLeng = m_szIssData2.length();	// バーコードの長さは印字桁数分

            // '@' always resolves to type '0', '5', '6' or 'K', none of which is in KindTable.
            // This block therefore gets the short layout of 52 or 53 bytes, which fits in the 60
            // requested.
            TRANSBLOCK pTrans = pCom.GetTransBlock(60);
            // 布石コード生成
            SetFormatCommand(iCode, pTrans, Barset, pCom);
        }

        // 範囲外のﾃﾞｰﾀﾁｪｯｸの場合、ｽﾍﾟｰｽで埋める
        if (Barset.BarMode == 1)
        {
            if (CheckBarSpace(Barset))
                SetBarSpaceData(Barset);
        }

        // 'U' maps to type '4'. Its optional modulus-10 digit is worked out before SetStartEnd
        // runs, so the start and end codes are not part of that calculation.
        if (BarKind == 'U')
        {
            // ﾁｪｯｸﾃﾞｼﾞｯﾄの自動発生
            if (CDKind == '1') {
                IssData.setStringValue(null);
                IssData.setStringValue(m_szIssData2);
                // Data the digit cannot be calculated over (empty, or not all digits) is kept as
                // it is.
                if (Generate.CalcModulus10(IssData, 0, IssData.getStringValue().length()-1, IssData.getStringValue().length()))
                    m_szIssData2 = IssData.getStringValue();
            }
            // スタートコード、エンドコードを付加する
            SetStartEnd();
        }

        // The header and trailer are cTop, "RB", the two-digit object ID, ';' and the two trailing
        // codes. When each code is one byte they total the 8 bytes that GetSendDataSize adds.
        String sCt = String.format("%1$cRB%2$02d;%3$s%4$c%5$c", cTop, m_ObjID, m_szIssData2, cLast1, cLast2);

        byte byArray[];
        try {
            // Uses the same encoding as GetSendDataSize, so both count a multibyte character by
            // its encoded bytes.
            byArray = sCt.getBytes(GetCurrentEncoding().name());
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        int index = 0;
        byte[] buf;

        // Each pass requests a new block of at most COMMANDSIZE bytes. If COMMANDSIZE were 64, a
        // 150-byte command would go out as 64, 64 and 22 bytes.
        while (byArray.length > index) {
            buf = new byte[Math.min(pCom.COMMANDSIZE, byArray.length - index)];

            TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length);
            System.arraycopy(byArray, index, buf, 0, buf.length);	// COMMANDSIZEバイトずつ分割
            System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
            pTrans.BlockSize += buf.length;

            index += buf.length;
        }

        return true;
    }

    // ﾗﾍﾞﾙﾌｫｰﾏｯﾄｺﾏﾝﾄﾞダミー布石
    protected boolean DummyFormatCommand(int iCode, TRANSBLOCK pTrans) {
        super.SetCtlCode(iCode);

        // The offsets go straight into the constructor, and SetXYPos then adjusts them as it does
        // in SetFormatCommand, so the dummy and real blocks share one position.
        StartPosition spPos = new StartPosition(OffsetX, OffsetY);

        SetXYPos(Orientation, mFieldRect, m_BarRotate, spPos);

        if (spPos.pY > 9999) {
            // The check-digit and increment fields are fixed here. The guard-bar field is 0 unless
            // UnderChar is 1. The result is 53 bytes here, 52 when Y has four digits, as long as
            // the values fit their widths.
            String fstr = "%1$cXB%2$02d;%3$04d,%4$05d,0,3,%5$02d,%6$d,%7$04d,+0000000000,%8$03d,%9$d,00%10$c%11$c";
            String sCt = String.format(fstr, cTop, m_ObjID, spPos.pX, spPos.pY, NarrowBar, Orientation,
                    BarHeight, (UnderChar == 1 ? GuardBar : 0), UnderChar, cLast1, cLast2);
            byte[] bArray = GetBytes(sCt, sCt.length(), null);
            System.arraycopy (bArray, 0, pTrans.pBlock, pTrans.BlockSize, bArray.length);
            pTrans.BlockSize += bArray.length;
        }
        else {
            String fstr = "%1$cXB%2$02d;%3$04d,%4$04d,0,3,%5$02d,%6$d,%7$04d,+0000000000,%8$03d,%9$d,00%10$c%11$c";
            String sCt = String.format(fstr, cTop, m_ObjID, spPos.pX, spPos.pY, NarrowBar, Orientation,
                    BarHeight, (UnderChar == 1 ? GuardBar : 0), UnderChar, cLast1, cLast2);
            byte[] bArray = GetBytes(sCt, sCt.length(), null);
            System.arraycopy (bArray, 0, pTrans.pBlock, pTrans.BlockSize, bArray.length);
            pTrans.BlockSize += bArray.length;
        }

        return true;
    }

    // ﾗﾍﾞﾙﾃﾞｰﾀｺﾏﾝﾄﾞダミー布石
    protected boolean DummyDataCommand(int iCode, TRANSBLOCK pTrans) {
        super.SetCtlCode(iCode);

        // The data is the single character '0'. With one-byte codes, cTop, "RB", the ID, ';', '0'
        // and the two trailing codes make 9 bytes, which matches the block of 9 that
        // SetDataCommand requests.
        String sCt = String.format("%1$cRB%2$02d;0%3$c%4$c", cTop, m_ObjID, cLast1, cLast2);
        byte[] bArray = GetBytes(sCt, sCt.length(), null);
        System.arraycopy (bArray, 0, pTrans.pBlock, pTrans.BlockSize, bArray.length);
        // BlockSize grows by a fixed 9 rather than by bArray.length, so the two agree only when
        // every code is one byte.
        pTrans.BlockSize += 9;

        return true;
    }

    // ﾗﾍﾞﾙﾌｫｰﾏｯﾄｺﾏﾝﾄﾞ送信ﾊﾞｲﾄ数
    public int GetSendFormatSize() {
        // This is room for the full format block with a five-digit Y. The dummy format block
        // uses 53.
        return 61;
    }

    // ﾗﾍﾞﾙﾃﾞｰﾀｺﾏﾝﾄﾞ送信ﾊﾞｲﾄ数
    public int GetSendDataSize() {
        // Counts m_szIssData2 as it stands at the time of the call, encoded as SetDataCommand
        // does, plus 8 header and trailer bytes; "ABC" in a single-byte encoding gives 11. If the
        // encoding is unsupported, the data counts as 0 bytes and the result is 8.
        byte[] buf = null;
        try {
            buf = m_szIssData2.getBytes(GetCurrentEncoding().name());
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (buf == null)
            buf = new byte[0];

        return buf.length + 8;
    }

    // WPC時の印字データ中の空白の編集
    protected boolean CheckWpcSpace(BarSet Barset) {
        // With WpcFlag 0 the data is left as it is. Otherwise trim removes leading and trailing
        // characters up to U+0020. The method returns true in both cases.
        if (Barset.WpcFlag == 0)
            return true;

        m_szIssData2 = m_szIssData2.trim();

        return true;
    }

    // バーコードの中にデータ範囲外のチェックを行う種別があるか
    protected boolean CheckBarSpace(BarSet Barset) {
        String szTemp;
        int i;
        boolean iRet = false;

        // Walks BarCheck field by field until it reaches an empty field. A field starting with '@'
        // matches every kind; otherwise its first character plus 0x41 must equal BarKind, so a
        // character with code 2 matches 'C'. The walk stops at the first match.
        for (i = 0; ; ++i) {
            szTemp = Generate.GetOneFieldFromString(Barset.BarCheck, i);
            if (szTemp.length() == 0)
                break;

            if (szTemp.charAt(0) == '@') {
                iRet = true;
                break;
            }

            char bType = (char) (szTemp.charAt(0) + 0x41);
            if (BarKind == bType) {
                iRet = true;
            }

            if (iRet == true)
                break;
        }

        return iRet;
    }

    // データ範囲外のチェック
    protected void SetBarSpaceData(BarSet Barset) {
        String szBuf, szTemp;
        int i, nIssData2;

        // Repeats the caller's BarMode test, so a direct call with BarMode 0 changes nothing;
        // empty data is also left as it is.
        if (Barset.BarMode == 0)
            return;

        if (m_szIssData2.length() == 0)
            return;

        if (BarKind == '@') {
            // Inside SetDataCommand this runs after the '@' format block has been written, so 12
            // affects only the padding, and BarLeng stays 12 afterwards.
            BarLeng = 12;							// 印字を12桁に設定
        }

        // 固定長
        if (Barset.BarEdit == 1) {
            // Fixed length formats the data as an integer at width BarLeng. For example, "123"
            // with BarLeng 6 becomes "000123" with zero fill or "   123" without. Non-numeric
            // data, or data outside long range, becomes 0, so "000000" with zero fill.
            if (Barset.BarFill == 1) {
                // Data longer than the width is not cut: "1234567" at BarLeng 6 stays "1234567".
                szTemp = "%1$0" + Integer.toString(BarLeng) + "d";
                try {
                    szBuf = String.format(szTemp, Long.parseLong(m_szIssData2));
                }
                catch(NumberFormatException ex) {
                    szBuf = String.format(szTemp, 0);
                }
            }
            else {
                szTemp = "%1$" + Integer.toString(BarLeng) + "d";
                try {
                    szBuf = String.format(szTemp, Long.parseLong(m_szIssData2));
                }
                catch(NumberFormatException ex) {
                    szBuf = String.format(szTemp, 0);
                }
            }
            m_szIssData2 = szBuf;
        }
        // 可変長
        else {
            // Variable length pads on the right: "123" with BarLeng 6 becomes "123000" with zero
            // fill or "123   " without. Data that is already BarLeng long or longer is unchanged.
            if (Barset.BarFill == 1) {
                szBuf = m_szIssData2;
                nIssData2 = m_szIssData2.length();
                if (BarLeng - nIssData2 > 0) {
                    for (i = 0; i < (BarLeng - nIssData2); i++) {
                        szBuf += "0";
                    }
                }
            }
            else {
                szBuf = m_szIssData2;
                if (szBuf.length() < BarLeng) {
                    char[] addChars = new char[BarLeng - szBuf.length()];
                    Arrays.fill(addChars, ' ');
                    szBuf += String.valueOf(addChars);
                }
            }
            m_szIssData2 = szBuf;
        }
    }

    // ｽﾀｰﾄｺｰﾄﾞ、ｴﾝﾄﾞｺｰﾄﾞの付加
    protected void SetStartEnd() {
        StringBuilder szBuf = new StringBuilder(m_szIssData2);
        // ReviseNW_7 edits a copy of the data held in the builder; an empty result leaves
        // m_szIssData2 unchanged.
        Generate.ReviseNW_7(Generate.NW_7, Generate.NONE, szBuf);
        if (szBuf.length() == 0)
            return;

        m_szIssData2 = szBuf.toString();
    }

    // オブジェクトIDをチェック
    public int CheckObjID() {
        // Returns 3 for every barcode, whatever its fields hold.
        return 3;
    }
}
