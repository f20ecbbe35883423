/*
 * Reads one numbered figure's fifteen extension fields and its print data from a profile file,
 * then emits an XB format command and an RB data command into transfer blocks. The format command
 * uses only the kind letter, NarrowBar, Orientation and BarHeight, with a position corrected
 * through SetXYPos using Orientation and the flags SetRotate copied in. The data command carries
 * m_szIssData2 split over ComStruct blocks, and GetSendDataSize measures that same string plus the
 * fixed framing bytes.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class PostCode extends Figure
{
	protected BarRotate		m_BarRotate = new BarRotate();					//回転
	protected char 			iCheckDigit = 0;                				//チェックデジット(処理のみ)
	protected long 			Increment = 0;                  				//増分フラグ(処理のみ)
	protected int			GuardBar = 0;									//補助線(Extention)
    protected int			BarHeight = 0;									//高さ(Extention)
	protected char			CDKind = '\0';									//チェック文字(Extention)
    protected int			Orientation = 0;								//回転方向(Extention)
    protected int			UnderChar = 0;									//下付き文字(Extention)
    protected int			CharSpace = 0;									//文字間隔(Extention)
    protected int			WideSpace = 0;									//太スペース(Extention)
    protected int			NarrowSpace = 0;								//細スペース(Extention)
    protected int			WideBar = 0;									//太バー(Extention)
    protected int			NarrowBar = 0;									//細バー(Extention)
    protected int			BarLeng = 0;									//コード長(使わない)
    protected int			BarKind = 0;									//バーコード種別(Extention)

    // constructor
	public PostCode(Generate.ProfileInterface profileIn)
    {
    	super(profileIn);
    }
	/**
	 * Returns false if the base load fails, if no Extention or 拡張 entry exists for this number, or
	 * if no Sample or データ entry exists. Fields 0 to 14 of the extension entry are read in order,
	 * and numeric ones that fail to parse become 0.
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
			Work = GetPrivateProfileString("拡張", No, "", lpszPathName);
			if(Work.length() == 0)
			{
				return false;
			}
		}

        String field = Generate.GetOneFieldFromString(Work, 0);
		try
		{
			// BarKind takes the character code of the field's first character, not a parsed
			// number; '0' gives 48, which SetFormatCommand tests.
			BarKind = field.charAt(0);
		}
		catch(NumberFormatException e)
		{
			BarKind = 0;
		}

        String barLengField = Generate.GetOneFieldFromString(Work, 1);
		try
		{
			BarLeng = Integer.parseInt(barLengField);
		}
		catch(NumberFormatException e)
		{
			BarLeng = 0;
		}

        String narrowBarField = Generate.GetOneFieldFromString(Work, 2);
		try
		{
			NarrowBar = Integer.parseInt(narrowBarField);
		}
		catch(NumberFormatException e)
		{
			NarrowBar = 0;
		}

        String wideBarField = Generate.GetOneFieldFromString(Work, 3);
		try
		{
			WideBar = Integer.parseInt(wideBarField);
		}
		catch(NumberFormatException e)
		{
			WideBar = 0;
		}

        String narrowSpaceField = Generate.GetOneFieldFromString(Work, 4);
		try
		{
			NarrowSpace = Integer.parseInt(narrowSpaceField);
		}
		catch(NumberFormatException e)
		{
			NarrowSpace = 0;
		}

        String wideSpaceField = Generate.GetOneFieldFromString(Work, 5);
		try
		{
			WideSpace = Integer.parseInt(wideSpaceField);
		}
		catch(NumberFormatException e)
		{
			WideSpace = 0;
		}

        String charSpaceField = Generate.GetOneFieldFromString(Work, 6);
		try
		{
			CharSpace = Integer.parseInt(charSpaceField);
		}
		catch(NumberFormatException e)
		{
			CharSpace = 0;
		}

        String underCharField = Generate.GetOneFieldFromString(Work, 7);
		try
		{
			UnderChar = Integer.parseInt(underCharField);
		}
		catch(NumberFormatException e)
		{
			UnderChar = 0;
		}

        String barHeightField = Generate.GetOneFieldFromString(Work, 8);
		try
		{
			BarHeight = Integer.parseInt(barHeightField);
		}
		catch(NumberFormatException e)
		{
			BarHeight = 0;
		}

        String guardBarField = Generate.GetOneFieldFromString(Work, 9);
		try
		{
			GuardBar = Integer.parseInt(guardBarField);
		}
		catch(NumberFormatException e)
		{
			GuardBar = 0;
		}

        field = Generate.GetOneFieldFromString(Work, 10);
        iCheckDigit = field.charAt(0);		// 先頭文字のみ参照

        field = Generate.GetOneFieldFromString(Work, 11);
        CDKind = field.charAt(0);		// 先頭文字のみ参照

        // Field 12 acts as a switch. When it parses to nonzero, field 13 is parsed into Increment;
        // when it is 0 or unparseable, Increment stays 0 whatever field 13 holds.
        String field2 = Generate.GetOneFieldFromString(Work, 12);
        int iDat;
		try
		{
			iDat = Integer.parseInt(field2);
		}
		catch (NumberFormatException e)
		{
			iDat = 0;
        }

 		field = Generate.GetOneFieldFromString(Work, 13);
        try
		{
            Increment = 0;
            if( iDat != 0 )
			{
                Increment = Integer.parseInt(field);
            }
        }
        catch (NumberFormatException e)
		{
            Increment = 0;
        }

        String orientationField = Generate.GetOneFieldFromString(Work, 14);
		try
		{
			Orientation = Integer.parseInt(orientationField);
		}
		catch(NumberFormatException e)
		{
			Orientation = 0;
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

        // バーコード設定コマンド組み立て
        StartPosition spPos = new StartPosition(0, 0);
        // Orientation is used twice: for the position correction here, and as the rotation digit
        // inside the command.
        super.SetXYPos(Orientation, this.mFieldRect, m_BarRotate, spPos);		// 位置補正

		// 位置補正結果が制限値を超えていたら位置指定幅を拡張
        // 種別 '0' は 'R'、それ以外は 'S'
        if (spPos.pY > 9999)
        {
        	strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$05d,%5$c,3,%6$02d,%7$d,%8$04d%9$c%10$c", cTop, m_ObjID, spPos.pX, spPos.pY, BarKind == 48 ? 'R' : 'S', NarrowBar, Orientation, BarHeight, cLast1, cLast2);
        }
        else
        {
        	strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$04d,%5$c,3,%6$02d,%7$d,%8$04d%9$c%10$c", cTop, m_ObjID, spPos.pX, spPos.pY, BarKind == 48 ? 'R' : 'S', NarrowBar, Orientation, BarHeight, cLast1, cLast2);
        }

        bsData = GetBytes(strCommandData, strCommandData.length(), null);
        // The command is written at the caller's block fill point, and BlockSize then moves past
        // it.
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        // 31 is the length of the four-digit-Y form: 1+2+2+1+4+1+4+1+1+3+2+1+1+1+4+2. This holds
        // while NarrowBar stays at two digits, Orientation at one and BarHeight at four. The
        // five-digit-Y form is 32, which GetSendFormatSize reserves.
        pTrans.BlockSize += bsData.length;

        return true;

    }
    @Override
    public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom)
    {
        super.SetCtlCode(iCode);
        // These assignments end with both strings holding the loaded data.
        m_szIssData2 = m_szIssData;
        m_szIssData = "";
        m_szIssData = m_szIssData2;
        m_szIssData2 = "";
        m_szIssData2 = m_szIssData;

        //データコマンド組み立て
        String strCommandData = String.format("%1$cRB%2$02d;%3$s%4$c%5$c", cTop, m_ObjID, m_szIssData2, cLast1, cLast2);
        // Unlike MaxiCode and Pdf417, no check-digit step or Set2BarData call runs here, so the RB
        // command carries the data exactly as loaded. The whole command is encoded with the
        // current encoding, and a failure returns false.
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
        // Sends the bytes in pieces of at most pCom.COMMANDSIZE, each in its own block from
        // GetTransBlock. For example, 10 bytes with COMMANDSIZE 4 give 4, 4 and 2.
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
        return 32;
    }

	@Override
    public int GetSendDataSize()
    {
    	// Counts the data bytes in the current encoding, or 0 if that encoding is unsupported. It
    	// adds 8 for cTop, RB, the two-digit ID, the semicolon, cLast1 and cLast2.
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
