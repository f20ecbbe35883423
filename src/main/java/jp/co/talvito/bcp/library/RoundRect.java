/*
 * Holds a rounded rectangle's PointLine and Radius values from the profile and sends them as one
 * "LC;" command. LoadFigure reads DrawFlag from the Extention section (or its alternative name)
 * and reads PointLine and Radius from PREXTENTION fields 0 and 2. SetDataCommand formats the base
 * class's field rectangle together with those values and queues the bytes in chunks of at most
 * COMMANDSIZE.
 */
package jp.co.talvito.bcp.library;

/**
* 角丸四角形データクラス.<BR>
*/
class RoundRect extends Figure {
	protected int Radius;
	protected int PointLine;
	protected int DrawFlag;
	protected int PointNum;
	protected int Color;

	public RoundRect (final Generate.ProfileInterface profile) {
		super (profile);
		Radius= 0;
		PointLine= 0;
		DrawFlag= 0;
		PointNum= 0;
		Color= 0;
	}

	@Override
	public boolean LoadFigure (final int iCnt, final String lpszPathName)
	{
		String No;
		String Work;
		String str;

		if (super.LoadFigure (iCnt, lpszPathName) == false)
			return (false);
		No= Integer.toString (iCnt);
		do {
			//read Drawflag
			Work= GetPrivateProfileString (
						"Extention",
						No,
						"",
						lpszPathName);
			// LoadFigure fails only when neither extension section name has an entry; a missing or
			// unparsable field in either section falls back to 0 instead.
			if (Work.length() == 0){
				Work= GetPrivateProfileString (
							"拡張",
							No,
							"",
							lpszPathName);
			}
			if (Work.length() == 0)
				break;

			str= Generate.GetOneFieldFromString (Work, 0);
			try
			{
				DrawFlag= Integer.parseInt (str);
			}
			catch (final NumberFormatException e)
			{
				DrawFlag= 0;
			}

			//read Pointline
			Work= GetPrivateProfileString (
						"PREXTENTION",
						No,
						"",
						lpszPathName);
			str= Generate.GetOneFieldFromString (Work, 0);
			try
			{
				PointLine= Integer.parseInt (str);
			}
			catch (final NumberFormatException e)
			{
				PointLine= 0;
			}
			// read Radius
			str= Generate.GetOneFieldFromString (Work, 2);
			try
			{
				Radius= Integer.parseInt (str);
			}
			catch (final NumberFormatException e)
			{
				Radius= 0;
			}

			return (true);
		} while ( false );
		return (false);
	}

	/**
	* 角丸四角形の描画コマンドを送信ブロックに設定する
	* @return
 	*/
	@Override
	public boolean SetDataCommand (final int iCode, final TRANSBLOCK wpTrans, final BarSet Barset, final ComStruct pCom) {
		String strCommandData;
		byte [ ] bsData;

		super.SetCtlCode (iCode);
		// When both Y values fit in four digits they are written with four; otherwise both are
		// written with five, so top 500 and bottom 12000 give "00500" and "12000". The X values
		// stay at four digits.
		if (mFieldRect.getTop () <= 9999 && mFieldRect.getBottom () <= 9999){
			strCommandData = String.format("%1$cLC;%2$04d,%3$04d,%4$04d,%5$04d,1,%6$d,%7$03d%8$c%9$c",
					cTop,
					mFieldRect.getLeft (),
					mFieldRect.getTop (),
					mFieldRect.getRight (),
					mFieldRect.getBottom (),
					PointLine,
					Radius,
					cLast1, cLast2);
		}else{
			strCommandData = String.format("%1$cLC;%2$04d,%3$05d,%4$04d,%5$05d,1,%6$d,%7$03d%8$c%9$c",
					cTop,
					mFieldRect.getLeft (),
					mFieldRect.getTop (),
					mFieldRect.getRight (),
					mFieldRect.getBottom (),
					PointLine,
					Radius,
					cLast1, cLast2);
		}
		bsData =GetBytes (strCommandData, strCommandData.length (), null);
		int iIndex=0;
		// Each chunk of at most pCom.COMMANDSIZE bytes is copied into its own transfer block,
		// requested at the chunk's size.
		while (bsData.length > iIndex) {
			final byte [ ] buf =new byte [Math.min (pCom.COMMANDSIZE, bsData.length - iIndex)];
			final TRANSBLOCK pTrans =pCom.GetTransBlock (buf.length);
System.arraycopy (bsData, iIndex, buf, 0, buf.length);
System.arraycopy (buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
			pTrans.BlockSize += buf.length;

			iIndex += buf.length;
		}
		return (true);
	}		
	@Override
	public int GetSendDataSize ()
	{
		// The size comes from LineCommandSize using PointLine, not from measuring the formatted
		// string.
		return LineCommandSize(PointLine);//LC; + x1,y1,x2,y2,1,Point,Radius(cTop,cLastも)
	}

}
