/*
 * Turns one numbered figure's profile settings into an XB format command and an RB data command,
 * each appended to transfer blocks. LoadFigure fills the error-correction level, column, row,
 * height and rotation values from Extention or 拡張, and the print data from Sample or データ.
 * SetRotate copies the rotation flags that SetFormatCommand passes to the position correction
 * along with the loaded Rotation. SetDataCommand encodes the data command and splits it over
 * blocks from ComStruct, and the size methods report how many bytes each command takes.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class Pdf417 extends Figure
{
	protected BarRotate		m_BarRotate = new BarRotate();  				//回転
	protected char 			iCheckDigit = 0;                				//チェックデジット(処理のみ)
	protected long 			Increment = 0;                  				//増分フラグ(処理のみ)
	protected int			Rotation = 0;									//回転方向(Extention)
	protected int			Height = 0;										//高さ(Extention)
	protected int			Rows = 0;										//行(Extention)
	protected int			Col = 0;										//列(Extention)
	protected int			SccLevel = 0; 									//エラー訂正(Extention)
	protected int			BarLeng = 0; 									//コード長(使わない)

    // constructor
	public Pdf417(Generate.ProfileInterface profileIn)
    {
    	super(profileIn);
    }
    // destructor
	protected void finalize() {}
	/**
	 * Looks up the Extention entry, falling back to 拡張, then the Sample entry, falling back to
	 * データ. It returns false if the base load fails or either lookup finds nothing. Fields 0, 2, 3,
	 * 4 and 5 fill SccLevel, Col, Rows, Height and Rotation; field 1 is not read, and any field
	 * that fails to parse becomes 0.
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
		if (Work.length() == 0)
		{
			Work = GetPrivateProfileString("拡張", No, "", lpszPathName);
			if (Work.length() == 0)
			{
				return false;
			}
		}

        String strField = Generate.GetOneFieldFromString(Work, 0);
		try
		{
			SccLevel = Integer.parseInt(strField);
		}
		catch(NumberFormatException e)
		{
			SccLevel = 0;
		}

        String colField = Generate.GetOneFieldFromString(Work, 2);
		try
		{
			Col = Integer.parseInt(colField);
		}
		catch(NumberFormatException e)
		{
			Col = 0;
		}

        String rowsField = Generate.GetOneFieldFromString(Work, 3);
		try
		{
			Rows = Integer.parseInt(rowsField);
		}
		catch(NumberFormatException e)
		{
			Rows = 0;
		}

        String heightField = Generate.GetOneFieldFromString(Work, 4);
		try
		{
			Height = Integer.parseInt(heightField);
		}
		catch(NumberFormatException e)
		{
			Height = 0;
		}
        String rotationField = Generate.GetOneFieldFromString(Work, 5);
		try
		{
			Rotation = Integer.parseInt(rotationField);
		}
		catch(NumberFormatException e)
		{
			Rotation = 0;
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
        // Unlike MaxiCode, the loaded Rotation goes into the position correction, and no extra Y
        // offset is added.
        super.SetXYPos(Rotation, this.mFieldRect, m_BarRotate, spPos);		// 位置補正

		// 位置補正結果が制限値を超えていたら位置指定幅を拡張
        if (spPos.pY > 9999)
        {
        	strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$05d,P,%5$02d,%6$02d,%7$02d,%8$d,%9$04d%10$c%11$c", cTop, m_ObjID, spPos.pX, spPos.pY, SccLevel, Rows, Col, Rotation, Height, cLast1, cLast2);
        }
        else
        {
        	strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$04d,P,%5$02d,%6$02d,%7$02d,%8$d,%9$04d%10$c%11$c", cTop, m_ObjID, spPos.pX, spPos.pY, SccLevel, Rows, Col, Rotation, Height, cLast1, cLast2);
        }

        bsData = GetBytes(strCommandData, strCommandData.length(), null);
        // The command is appended at the current fill point of the caller's block, and BlockSize
        // is then advanced past it.
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        // 35 is the length of the four-digit-Y form: 1+2+2+1+4+1+4+3+2+1+2+1+2+1+1+1+4+2. This
        // holds while SccLevel, Rows and Col stay at two digits, Rotation at one and Height at
        // four. The five-digit-Y form is 36, which GetSendFormatSize reserves.
        pTrans.BlockSize += bsData.length;

        return true;
    }
    @Override
    public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barse, ComStruct pCom)
    {
        super.SetCtlCode(iCode);
        // These assignments leave both strings equal to the loaded data; m_szIssData2 is what the
        // RB command carries.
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

        // The whole command, not only the data, is encoded with the current encoding, so the byte
        // count can exceed the character count when characters take several bytes.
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
        // Chunks of at most pCom.COMMANDSIZE bytes each go to a fresh block from GetTransBlock.
        // For example, 70 bytes with COMMANDSIZE 32 give 32, 32 and 6.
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
        return 36;
    }
    @Override
    public int GetSendDataSize()
    {
    	// An unsupported encoding makes the data count 0. The 8 covers cTop, RB, the two-digit ID,
    	// the semicolon, cLast1 and cLast2.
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
