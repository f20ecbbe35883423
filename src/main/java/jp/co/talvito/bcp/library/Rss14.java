/*
 * Builds printer commands for one barcode figure. LoadFigure reads its layout numbers and sample
 * data from a profile file. SetFormatCommand turns those numbers, plus a computed start position,
 * into one format command appended to the caller's transfer block. SetDataCommand sends the data
 * string as a second command split across blocks obtained from the ComStruct. Both builders read
 * the fields LoadFigure fills, and GetSendFormatSize and GetSendDataSize report the sizes of the
 * two commands.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class Rss14 extends Figure {
	/**
	 * Signed step written into the format command; it stays 0 unless the enable flag in field 5 of
	 * the profile line is a non-zero integer.
	 */
	protected long 		Increment;
	protected int			BarHeight;
	protected int			Orientation;
	protected int			BarLeng;
	protected int			DetailVer;
	protected int			ModuleDot;
	protected BarRotate		m_BarRotate = new BarRotate();

	public Rss14(Generate.ProfileInterface p_in) {
		super(p_in);
		//メンバ変数初期化（固有）
		Increment = 0;	
		BarHeight = 0;
		Orientation = 0;
		BarLeng = 0;
		DetailVer = 0;
		ModuleDot = 0;
	}

	@Override
	protected void finalize() {

	}
	public boolean LoadFigure(int iCnt, String lpszPathName) {
	
		// Base fields load first, and a failure there returns before any of this class's fields
		// are touched.
		if(!super.LoadFigure(iCnt, lpszPathName)) return false;

		String szKey = Integer.toString(iCnt);	
		String szWork = GetPrivateProfileString("Extention", szKey, "", lpszPathName);	
		if (szWork.length() == 0) {
			//英語のセクションがなければ日本語のセクションを読む
			szWork = GetPrivateProfileString("拡張", szKey, "", lpszPathName);
		}
	
		if (szWork.length() == 0) {
			//どちらもない
			return(false);
		}
	
		//まず数字
		String szField;
		// Fields 0 to 4 map in order to BarLeng, DetailVer, ModuleDot, BarHeight and Orientation.
		// A blank or non-integer field becomes 0 instead of failing the load, so "12,x,3" gives
		// 12, 0, 3.
		szField = Generate.GetOneFieldFromString(szWork, 0);
		int iDat;
		try {
			iDat = Integer.parseInt(szField);
			BarLeng = iDat;
		} catch (NumberFormatException nfe) {
			BarLeng = 0;
		}

		szField = Generate.GetOneFieldFromString(szWork, 1);
		try {
			iDat = Integer.parseInt(szField);
			DetailVer = iDat;
		} catch (NumberFormatException nfe) {
			DetailVer = 0;
		}

		szField = Generate.GetOneFieldFromString(szWork, 2);
		try {
			iDat = Integer.parseInt(szField);
			ModuleDot = iDat;
		} catch (NumberFormatException nfe) {
			ModuleDot = 0;
		}

		szField = Generate.GetOneFieldFromString(szWork, 3);
		try {
			iDat = Integer.parseInt(szField);
			BarHeight = iDat;
		} catch (NumberFormatException nfe) {
			BarHeight = 0;
		}

		szField = Generate.GetOneFieldFromString(szWork, 4);
		try {
			iDat = Integer.parseInt(szField);
			Orientation = iDat;
		} catch (NumberFormatException nfe) {
			Orientation = 0;
		}
	
		//次がインクリメントの有効フラグ（0なら無効）
		szField = Generate.GetOneFieldFromString(szWork,5);
		try {
			iDat = Integer.parseInt(szField);
		} catch (NumberFormatException nfe) {
			iDat = 0;
		}
	
		//次がインクリメント値、無効なら0
		szField = Generate.GetOneFieldFromString(szWork, 6);
		try {
			// Field 6 is parsed only when the flag is non-zero, so flag and value "1,-5" give -5,
			// while "0,-5" or "abc,-5" give 0.
			Increment = (iDat == 0) ? 0 : Integer.parseInt(szField);
		} catch (NumberFormatException nfe) {
			Increment = 0;
		}
		
		// Data comes from the Sample section, or from the Japanese-named section as a fallback,
		// and only its first field is kept as the issue data. A missing line fails the load even
		// though the layout fields above were already set.
		szWork = GetPrivateProfileString("Sample", szKey, "", lpszPathName);
		if (szWork.length() == 0) {
			szWork = GetPrivateProfileString("データ", szKey, "", lpszPathName);
		}
		if (szWork.length() == 0) {
			return(false);
		}
	
		szField = Generate.GetOneFieldFromString(szWork, 0);
		m_szIssData = szField;
	
		super.CheckCrlf();
		return(true);
	}
	
	
	public void SetRotate(BarRotate Data) {
		//構造体のコピーはこれでいいみたいだ
		m_BarRotate.Rotate0   = Data.Rotate0;
		m_BarRotate.Rotate90  = Data.Rotate90;
		m_BarRotate.Rotate180 = Data.Rotate180;
		m_BarRotate.Rotate270 = Data.Rotate270;
	 }

	 public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom) {
		super.SetCtlCode(iCode);
		StartPosition spPos = new StartPosition(0,0);
		// SetXYPos fills spPos from the orientation, the field rectangle and the rotation table
		// stored by SetRotate.
		SetXYPos(this.Orientation, this.mFieldRect, this.m_BarRotate, spPos);

		
		// Increment is written as a sign and ten zero-padded digits of its magnitude, so -5
		// becomes "-0000000005" and 0 becomes "+0000000000".
		String strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$04d,b,%5$d,%6$02d,%7$d,%8$04d,%9$c%10$010d,00%11$c%12$c",
										cTop,
										m_ObjID,
										spPos.pX, spPos.pY,
										this.DetailVer,
										this.ModuleDot,
										this.Orientation,
										this.BarHeight,
										(this.Increment < 0 ? '-' : '+'),
										Math.abs(this.Increment),
										cLast1, cLast2);
		byte[] bsData;
		bsData = Generate.StrToBytes( strCommandData, strCommandData.length() );
		//バイナリデータのコピー、参照じゃね、コピーっす
		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;
		
		return(true);
	}

	public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom) {
	
		super.SetCtlCode(iCode);
		
		m_szIssData2 = m_szIssData;
		
		m_szIssData = null;
		m_szIssData = m_szIssData2;
		m_szIssData2 = null;
		m_szIssData2 = m_szIssData;
		
		// The command wraps the object ID and issue data in the leading and trailing control
		// characters and is encoded with the current encoding rather than through StrToBytes.
		String strCommandData = String.format("%1$cRB%2$02d;%3$s%4$c%5$c",
										cTop, this.m_ObjID, this.m_szIssData2, cLast1, cLast2);
		byte[] bsData;
		try {
			bsData = strCommandData.getBytes(GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		
		// COMMANDSIZE単位に分割して転送ブロックにセットしていく
		int iIndex = 0;
		while (bsData.length > iIndex) {
			byte[] buf = new byte[Math.min(pCom.COMMANDSIZE, bsData.length - iIndex)];
			TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length);
			System.arraycopy(bsData, iIndex, buf, 0, buf.length);
			System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
			pTrans.BlockSize += buf.length;
			iIndex += buf.length;
		}
		return(true);
	}
	
	public int GetSendFormatSize() {
		return(Generate.GS1DATABAR_FORMAT_CMD_LENGTH);
	}
	
	public int GetSendDataSize() {
		byte[] buf = null;
		try {
			buf = m_szIssData2.getBytes(GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (buf == null) buf = new byte[0];
		// The result is the encoded length of m_szIssData2 plus 8, with an unsupported encoding
		// counted as zero bytes, so 12 encoded bytes give 20.
		return(buf.length + 8);
	}
	
	public int CheckObjID() {
		return(3);
	}

}
