/*
 * Describes one QR code item: it loads the item's settings from a parameter file and emits a
 * format command and a data command into transport blocks. LoadFigure must run first, filling ECC
 * level, mode, cell size, rotation, model and mask settings plus the data to print. SetRotate
 * supplies the rotation table used for placement. SetFormatCommand appends the format command to a
 * given block, while SetDataCommand encodes the data command and spreads it over as many blocks as
 * COMMANDSIZE requires. GetSendDataSize reports the data size from the string SetDataCommand
 * prepared.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class QRCode extends Figure {
    /**
     * A value of 0 means SetDataCommand adds no check digit.
     */
    protected char iCheckDigit = '\0';
    protected int Increment = 0;
    protected int Rotation = 0;
    protected int Height = 0;
    protected int Cell = 0;
    /**
     * Index into the mode letters MA, so 0 gives M and 1 gives A.
     */
    protected int Mode = 0;
    /**
     * Index into the ECC letters LMQH in SetFormatCommand, so 0 gives L and 3 gives H.
     */
    protected int EccLevel = 0;
    protected int BarLeng = 0;

    //	機能・・・コンストラクター
    //	パラメータ
    //		ProfileInterface profInterface		IN		パラメータファイル読み込み
    //	戻り値・・・無し
    public QRCode(Generate.ProfileInterface profInterface) {
        super(profInterface);
    }
    protected BarRotate m_BarRotate = new BarRotate();
    //**********************************************************************
    //
    //	機能・・・カレントのパラメータの設定
    //	パラメータ
    //		int iCnt					IN		設定するカレントのインデックス
    //		LPCTSTR lpszPathName		IN		パラメータファイルのパス
    //	戻り値
    //		成功						TRUE
    //		無効						FALSE
    //
    //**********************************************************************
    @Override
    public boolean LoadFigure( int iCnt, String lpszPathName ){
        String Work;
        String No;
        String str;

        if(!super.LoadFigure(iCnt, lpszPathName))
            return  false;

        // In every section the key is the item index as text, so item 2 reads key 2.
        No = Integer.toString(iCnt);
        // QRコード補足情報の取得
        Work = GetPrivateProfileString("Extention", No, "", lpszPathName);
        // Extention is tried first, with 拡張 as the fallback. If neither holds the key, the item is
        // rejected.
        if(Work.length() == 0){
            Work = GetPrivateProfileString("拡張", No, "", lpszPathName);
        }
        // ERROR PROCESS
        if ( Work.length() == 0 ) {
            return false;
        };

        // Fields are taken by position: 0 is the ECC level, 1 the mode, 3 the cell size and 4 the
        // rotation; field 2 is not read. Any field that does not parse becomes 0.
        str = Generate.GetOneFieldFromString(Work, 0);
        try{
            EccLevel = Integer.parseInt(str);
        }catch (NumberFormatException e) {
            EccLevel=0;
        }
        str = Generate.GetOneFieldFromString(Work, 1);
        try{
            Mode = Integer.parseInt(str);
        }catch (NumberFormatException e) {
            Mode=0;
        }
        str = Generate.GetOneFieldFromString(Work, 3);
        try{
            Cell = Integer.parseInt(str);
        }catch (NumberFormatException e) {
            Cell=0;
        }
        str = Generate.GetOneFieldFromString(Work, 4);
        try{
            Rotation = Integer.parseInt(str);
        }catch (NumberFormatException e) {
            Rotation=0;
        }
        // QRコード補足補足情報の取得２（コマンドでパラメータ）
        Work = GetPrivateProfileString("PREXTENTION", No, "", lpszPathName);
        // PREXTENTION is read without a missing-key check. A field that does not parse leaves the
        // model or mask index at 0.
        str = Generate.GetOneFieldFromString(Work, 1);
        try{
            iModel = Integer.parseInt(str);
        }catch (NumberFormatException e) {
            iModel=0;
        }
        str = Generate.GetOneFieldFromString(Work, 2);
        // Only a field 2 of exactly "0" selects automatic masking. Any other value makes
        // SetFormatCommand send the mask index from field 3.
        if(str.compareTo("0")==0) {
            // 自動チェック
            bMaskAppoint = false;
        }
        else {
            // 手動チェツク
            bMaskAppoint = true;
        }

        str = Generate.GetOneFieldFromString(Work, 3);
        try{
            iMaskIndex = Integer.parseInt(str);
        }catch (NumberFormatException e) {
            iMaskIndex=0;
        }

        // get data and 合成条件
        Work = GetPrivateProfileString("Sample", No, "", lpszPathName);
        // The print data comes from field 0 of Sample, or of データ as the fallback. Without it the
        // load fails.
        if(Work.length() == 0){
            Work = GetPrivateProfileString("データ", No, "", lpszPathName);
        }
        if ( Work.length() == 0 ) {
            return false;
        };

        // Stored here and copied into m_szIssData2 when SetDataCommand runs.
        m_szIssData = Generate.GetOneFieldFromString(Work, 0);
        //
        super.CheckCrlf();
        // Success !
        return true;
    }
    //**********************************************************************
    //
    //	機能・・・回転方向の設定
    //	パラメータ
    //		LPIO_ROTATE arrayRotate		IN		回転方向の情報
    //	戻り値・・・無し
    //
    //**********************************************************************
    @Override
    public void SetRotate(BarRotate Data )
    {
        // Stores the four rotation values in this object's own BarRotate, which SetFormatCommand
        // hands to SetXYPos.
        m_BarRotate.Rotate0   = Data.Rotate0;
        m_BarRotate.Rotate90  = Data.Rotate90;
        m_BarRotate.Rotate180 = Data.Rotate180;
        m_BarRotate.Rotate270 = Data.Rotate270;
    }
    protected int iMaskIndex = 0;
    protected boolean bMaskAppoint = false;
    protected int iModel = 0;

    //**********************************************************************
    //
    //	機能・・・フォーマットコマンドの設定
    //	パラメータ
    //		int iCode					IN		制御コード開始文字
    //		Figure::TRANSBLOCK *pTrans	IN		輸送ブロック
    //		COM_STRUCT *pCom			IN		送信のパラメータ
    //	戻り値
    //		成功						TRUE
    //		無効						FALSE
    //
    //**********************************************************************
    @Override
    public boolean SetFormatCommand( int iCode, TRANSBLOCK pTrans, BarSet barset, ComStruct pCom )
    {
        // SetXYPos writes the computed start position into spPos, using the rotation and the field
        // rectangle.
        Figure.StartPosition spPos = new Figure.StartPosition(0,0);
        String Err = "LMQH";
        String cMode = "MA";
        String strCommandData;

        super. SetCtlCode(iCode);

        // １、バーコードのフォーマットコマンドを作る
        // ｍ・・・項目番号
        // ｘ、ｙ・・・始まる位置
        // ＥＣＣレベル
        // ０：Ｌ、 １：Ｍ、 ２：Ｑ、 ３：Ｈ
        // セルサイズ・・・２バイト
        // 回転・・・１バイト
        // ＭＡＳＫ・・・手動指定の時だけ付ける
        super.  SetXYPos(Rotation, mFieldRect, m_BarRotate, spPos );
        String strTmp ="";
        // Y is padded to four digits, or five when it is above 9999. X is always padded to four
        // digits.
        if(spPos.pY>9999) {
            strTmp = String.format(",%05d,T,", spPos.pY);
            // Worked example: ID 1, X 100, Y 200, EccLevel 1, Cell 5, Mode 0, Rotation 0 and
            // iModel 2 give cTop followed by XB01;0100,0200,T,M,05,M,0,M2.
            strCommandData = String.format("%1$cXB%2$02d;%3$04d%4$s%5$c,%6$02d,%7$c,%8$d,M%9$d", cTop
                    , m_ObjID, spPos.pX, strTmp, Err.charAt(EccLevel), Cell, cMode.charAt(Mode)
                    , Rotation, iModel);
        }
        else {
            strTmp = String.format(",%04d,T,", spPos.pY);
            strCommandData = String.format("%1$cXB%2$02d;%3$04d%4$s%5$c,%6$02d,%7$c,%8$d,M%9$d", cTop
                    , m_ObjID, spPos.pX, strTmp, Err.charAt(EccLevel), Cell, cMode.charAt(Mode)
                    , Rotation, iModel);
        }
        strTmp = "";
        // Manual masking adds ,K and the mask index before the two closing characters. Automatic
        // masking adds only a comma and those characters.
        if(bMaskAppoint) {
            strTmp = String.format(",K%1$d%2$c%3$c", iMaskIndex, cLast1, cLast2);
        }
        else {
            strTmp = String.format(",%1$c%2$c", cLast1, cLast2);
        }
        strCommandData = strCommandData + strTmp;

        //文字コード変換
        byte pData[] = null;
        pData = GetBytes(strCommandData,strCommandData.length(),null);
        // Bytes are appended at BlockSize, so pTrans.pBlock needs room for them. BlockSize then
        // advances so later appends land after this command.
        System.arraycopy(pData, 0, pTrans.pBlock,pTrans.BlockSize, pData.length);
        pTrans.BlockSize = pTrans.BlockSize + pData.length;

        return true;
    }
    //**********************************************************************
    //
    //	機能・・・データコマンドの設定
    //	パラメータ
    //		int iCode					IN		制御コード開始文字
    //		Figure::TRANSBLOCK *pTrans	IN		輸送ブロック
    //		COM_STRUCT *pCom			IN		送信のパラメータ
    //	戻り値
    //		成功						TRUE
    //		無効						FALSE
    //
    //**********************************************************************
    @Override
    public boolean SetDataCommand( int iCode, TRANSBLOCK pTrans, BarSet barset, ComStruct pCom ){
        String 		strCommandData;

        super.SetCtlCode(iCode);
        // reset variable
        m_szIssData2 = m_szIssData;
        // After these swaps m_szIssData is unchanged and m_szIssData2 holds the same string. The
        // check digit step and Set2BarData then work on m_szIssData2.
        m_szIssData = "";
        // 合成条件
        m_szIssData = m_szIssData2;
        m_szIssData2 = ""; // 合成後のデータ

        // Set EnbedString
        m_szIssData2=m_szIssData;

        if( iCheckDigit!=0 ) {
            // Add Check Digit
            super.SetCheckDigit(iCheckDigit); // 合成後のデータにCheck Digitを追加
        }

        // ２値化処理
        Set2BarData();

        // ２、データコマンドを作る
        strCommandData = String.format("%1$cRB%2$02d;",cTop,m_ObjID);
        // The data command is cTop, RB, the two-digit ID and a semicolon, then the processed data
        // and the two closing characters.
        strCommandData = strCommandData + m_szIssData2 + String.format("%1$c%2$c",cLast1,cLast2);

        //文字コード変換
        byte[] bData;
        String szCodeName;
        try {
            // Encoded with the current encoding. An unsupported encoding name makes the whole
            // command fail with false.
            szCodeName = GetCurrentEncoding().name();
            bData = strCommandData.getBytes(szCodeName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        // COMMANDSIZE ごとに輸送ブロックへ分けて格納する
        int iPos = 0;
        // Splits the bytes into pieces of at most COMMANDSIZE, each placed in its own block from
        // GetTransBlock. For example, 250 bytes with COMMANDSIZE 100 go out as 100, 100 and 50.
        while(bData.length>iPos) {
            byte[] pBar;
            pBar = new byte[Math.min(pCom.COMMANDSIZE, (bData.length - iPos))];
            TRANSBLOCK pTrans2;
            pTrans2 = pCom.GetTransBlock(pBar.length);
            System.arraycopy(bData, iPos, pBar, 0, pBar.length);
            System.arraycopy(pBar, 0, pTrans2.pBlock, pTrans2.BlockSize, pBar.length);
            pTrans2.BlockSize += pBar.length;
            iPos += pBar.length;
        }
        return true;
    }
    //**********************************************************************
    //
    //	機能・・・フォーマットコマンドのサイズの取得
    //	パラメータ・・・無し
    //	戻り値
    //		フォーマットコマンドのサイズ
    //
    //**********************************************************************
    @Override
    public int GetSendFormatSize() {
        // A fixed size for the format command, independent of the item's settings.
        return 8 + 26;
    }
    //**********************************************************************
    //
    //	機能・・・データコマンドのサイズの取得
    //	パラメータ・・・無し
    //	戻り値
    //		データコマンドのサイズ
    //
    //**********************************************************************
    @Override
    public int GetSendDataSize() {
        byte pData[]=null;

        try {
            // Measures m_szIssData2 as SetDataCommand last left it, in the current encoding. If
            // encoding fails the data counts as zero bytes and 8 is returned.
            pData = m_szIssData2.getBytes(GetCurrentEncoding().name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(pData==null) {pData = new byte[0];}

        return 8 + pData.length;
    }
    //**********************************************************************
    //
    //	機能・・・計算対象関連のＩＤ番号を調べる
    //	パラメータ・・・無し
    //	戻り値・・・３
    //
    //**********************************************************************
    @Override
    public  int CheckObjID() {
        // Returns 3 for every QR code item.
        return(3);
    }
}
