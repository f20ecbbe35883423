/*
 * Turns one numbered figure's profile settings into two printer command strings that are appended
 * to transfer blocks. LoadFigure supplies the values the commands use: Mode, MaxiLeng, Additional
 * and OffsetY come from the Extention entry, and the print data comes from Sample or データ.
 * SetRotate copies in the rotation flags. SetFormatCommand appends an XB command with the
 * corrected position to the caller's block. SetDataCommand spreads an RB command carrying the data
 * over blocks obtained from ComStruct, and the two size methods report the bytes each command
 * needs.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class MaxiCode extends Figure
{
	protected BarRotate		m_BarRotate = new BarRotate();					//回転
	protected char			iCheckDigit = 0;								//チェックデジット(処理のみ)
	protected long			Increment = 0;									//増分フラグ(処理のみ)
	protected int			Additional = 0;									//付加コード(Extention)
	protected int			MaxiLeng = 0;									//コード長(Extention)
    protected int			Mode = 0;										//モード(Extention)
	protected int			OffsetY = 0;									//位置補正(Extention)

    // constructor
	public MaxiCode(Generate.ProfileInterface profileIn)
    {
    	super(profileIn);
    }
    // destructor
	protected void finalize() {}
	/**
	 * Returns false when the base load fails, when no Extention entry exists for this number, or
	 * when neither Sample nor データ has one. Unlike the data lookup, the Extention lookup has no
	 * fallback section. Each of the four numeric fields that does not parse as an integer becomes
	 * 0.
	 */
	public boolean LoadFigure(int iCnt, String lpszPathName)
    {
        //フィールドテーブル
		if (!super.LoadFigure(iCnt, lpszPathName))
        {
			return false;
        }

        String No = Integer.toString(iCnt);
        String Work;
		Work = GetPrivateProfileString("Extention", No, "", lpszPathName);
		if(Work.length() == 0)
		{
			return false;
		}

        String strField = Generate.GetOneFieldFromString(Work, 0);
		try
		{
			Mode = Integer.parseInt(strField);
		}
		catch(NumberFormatException e)
		{
			Mode = 0;
		}

        String lengField = Generate.GetOneFieldFromString(Work, 1);
		try
		{
			MaxiLeng = Integer.parseInt(lengField);
		}
		catch(NumberFormatException e)
		{
			MaxiLeng = 0;
		}

        String additionalField = Generate.GetOneFieldFromString(Work, 2);
		try
		{
			Additional = Integer.parseInt(additionalField);
		}
		catch(NumberFormatException e)
		{
			Additional = 0;
		}

        String offsetYField = Generate.GetOneFieldFromString(Work, 3);
		try
		{
			OffsetY = Integer.parseInt(offsetYField);
		}
		catch(NumberFormatException e)
		{
			OffsetY = 0;
		}

		//Sampleデータ
		Work = GetPrivateProfileString("Sample", No, "", lpszPathName);
		if(Work.length() == 0)
		{
			Work = GetPrivateProfileString("データ", No, "", lpszPathName);
			if(Work.length() == 0)
			{
				return false;
			}
		}
	    m_szIssData = Generate.GetOneFieldFromString(Work, 0);
		CheckCrlf();
		return true;
    }

    @Override
    public void SetRotate(BarRotate Data)
    {
    	m_BarRotate.Rotate0 = Data.Rotate0;
    	m_BarRotate.Rotate90 = Data.Rotate90;
    	m_BarRotate.Rotate180 = Data.Rotate180;
    	m_BarRotate.Rotate270 = Data.Rotate270;
    }

    @Override
    public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom)
    {
        String strCommandData;
        byte[] bsData;

		super.SetCtlCode(iCode);

        StartPosition spPos = new StartPosition(0, 0);
        // A fixed 0 is passed as the first argument, where Pdf417 and PostCode pass their loaded
        // rotation. OffsetY is then added to Y alone.
        super.SetXYPos(0, this.mFieldRect, m_BarRotate, spPos);		//位置補正
        spPos.pY +=  OffsetY;

		//位置補正結果が制限値を超えていたら位置指定幅を拡張
        if (spPos.pY > 9999)
        {
        	strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$05d,Z,%5$d,Z%6$d%7$c%8$c", cTop, m_ObjID, spPos.pX, spPos.pY, Mode, Additional, cLast1, cLast2);
        }
        else
        {
        	strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$04d,Z,%5$d,Z%6$d%7$c%8$c", cTop, m_ObjID, spPos.pX, spPos.pY, Mode, Additional, cLast1, cLast2);
        }

        bsData = GetBytes(strCommandData, strCommandData.length(), null);
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        // 24 is the length of the four-digit-Y form when Mode and Additional are one digit each:
        // 1+2+2+1+4+1+4+3+1+2+1+2. The five-digit-Y form is 25, which GetSendFormatSize reserves.
        pTrans.BlockSize += bsData.length;

        return true;
    }
    @Override
    public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom)
    {
        super.SetCtlCode(iCode);
        // After these assignments m_szIssData and m_szIssData2 both hold the loaded data;
        // m_szIssData2 is the copy placed in the command and measured by GetSendDataSize.
        m_szIssData2 = m_szIssData;
        m_szIssData = "";
        m_szIssData = m_szIssData2;
        m_szIssData2 = "";
        m_szIssData2 = m_szIssData;

        if (iCheckDigit != 0)
        {
            SetCheckDigit(iCheckDigit);
        }
        Set2BarData();

        //データコマンド組み立て
        String strCommandData = String.format("%1$cRB%2$02d;", cTop, m_ObjID) + m_szIssData2 + String.format("%1$c%2$c", cLast1, cLast2);
        byte[] bsData;
		try
		{
			bsData = strCommandData.getBytes(GetCurrentEncoding().name());
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return false;
		}
		
        // Splits the encoded command into pieces of at most pCom.COMMANDSIZE bytes, and each piece
        // goes into its own block from GetTransBlock. For example, 250 bytes with COMMANDSIZE 100
        // give blocks of 100, 100 and 50.
        for (int iIndex = 0;bsData.length > iIndex;)
        {
        	int iSize = Math.min(pCom.COMMANDSIZE, bsData.length - iIndex);
    		byte[] buf = new byte[iSize];
            TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length);
			System.arraycopy(bsData, iIndex, buf, 0, buf.length);
			System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);

            pTrans.BlockSize += buf.length;
	        iIndex += buf.length;
        }

        return true;
    }
    @Override
    public int GetSendFormatSize()
    {
		// Room for the longest command SetFormatCommand builds, the five-digit-Y form.
        return 25;
    }
    @Override
    public int GetSendDataSize()
    {
    	// If the encoding is unsupported, the data counts as 0 bytes. The 8 extra bytes are cTop,
    	// RB, the two-digit object ID, the semicolon, cLast1 and cLast2: 1+2+2+1+1+1.
    	byte buf[] = null;
		try
		{
			buf = m_szIssData2.getBytes(GetCurrentEncoding().name());
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
        return (buf != null ? buf.length : 0) + 8;		// ＲＢコマンド+終端文字
    }
    @Override
    public int CheckObjID()
    {
		return 3;
    }
}
