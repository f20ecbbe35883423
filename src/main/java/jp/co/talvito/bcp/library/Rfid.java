/*
 * Holds the settings of one RFID write field and turns them into printer command bytes. LoadFigure
 * fills the fields from three profile sections in a fixed order, because the Extention pass sets
 * TagKind and EPCFormat, which the later passes read to decide which PREXTENTION fields apply.
 * SetFormatCommand appends one format command into the caller's block, while SetDataCommand
 * spreads the issue-data command over as many transfer blocks from pCom as it needs.
 * GetSendFormatSize and GetSendDataSize report byte counts for those same commands, and all four
 * produce nothing (true or 0) when fEnable is false.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

/**
* RFIDデータクラス.<BR>
*/
class Rfid extends Figure {
	protected int Increment= 0;
	protected int DataKind= 0;
	/**
	 * 99 means no lock function: SetGen2Option resets to it, and both SetFormatCommand and
	 * GetSendFormatSize leave out the lock item while it holds.
	 */
	protected int LockFunction= 99;
	protected String KillPassword= null;
	protected String ExecPassword= null;
	protected String AccessPassword= null;
	protected int EndPos= 0;
	protected int StartPos= 0;
	protected int FeedAdjust= 0;
	/**
	 * Consulted only together with fWriteAction, where it chooses between a leading feed-adjust
	 * command and the on-the-fly start/end range item.
	 */
	protected boolean fOnTheFly= false;
	protected boolean fWriteAction= false;
	/**
	 * For Filter, Partation, WriteAddress, WriteArea and EPCFormat, -1 means not set; each is
	 * written into the format command and counted in its size only when it differs from -1.
	 */
	protected int Filter= -1;
	protected int Partation= -1;
	protected int WriteAddress= -1;
	protected int WriteArea= -1;
	protected int EPCFormat= -1;
	protected int TagKind= -1;
	protected boolean fEnable= false;

	public Rfid (final Generate.ProfileInterface profileIn) {
		super (profileIn);
	}

	@Override
	protected void finalize () {
	}

	@Override
	public boolean LoadFigure (final int iCnt, final String lpszPathName)
	{
		String No;

		// The base class loads the common figure data first, and any failure there stops the load
		// before the RFID sections are read.
		if (super.LoadFigure (iCnt, lpszPathName) == false){
			return (false);
		}
		No= String.format("%1$d", iCnt);

		// This must run before the next two calls, because it sets TagKind and EPCFormat, which
		// SetPREXTENTIONSection and SetGen2Option test.
		if (SetExtentionSection (No, lpszPathName) == false){	//No, Enable, Type, Tag, EPCFormat, SubBank
			return (false);
		}
		if (SetPREXTENTIONSection (No, lpszPathName) == false){	//Address, Partation, Filter, Write action, Password...
			return (false);
		}
		if (SetSampleSection (No, lpszPathName) == false){//Sample... Data kind, Increment, Data

			return (false);
		}

		super.CheckCrlf ();//check char CR and LF

		return (true);
	}		
	@Override
	public int CheckObjID ()
	{
		return (20);
	}

	@Override
	public boolean SetFormatCommand (final int iCode, final TRANSBLOCK pTrans, final BarSet Barset, final ComStruct pCom)
	{
		String strCommandData;
		byte [ ] bsData;
		super.SetCtlCode (iCode);
		if (fEnable == false)
		{
			return (true);
		}
		// With write action but not on-the-fly, a separate "@003;" command goes in front of the
		// format command, carrying a sign and a four-digit magnitude; for example, FeedAdjust -12
		// gives '-' followed by "0012".
		if (fWriteAction && !fOnTheFly)
		{
			strCommandData = String.format("%1$c@003;%2$c%3$04d%4$c%5$c", cTop, (FeedAdjust<0? '-': '+'), Math.abs(FeedAdjust), cLast1, cLast2);
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		// Every item below is copied to pTrans.BlockSize, and BlockSize is then advanced, so the
		// order of these blocks is the order of items in the command; for example, m_ObjID 3
		// starts the command with "XB03;0000,0000,r".
		strCommandData = String.format("%1$cXB%2$02d;0000,0000,r", cTop, m_ObjID);
		bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;
		if (WriteAddress != -1){	//Address
			strCommandData = String.format(",A%1$03d", WriteAddress);
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		if (Partation != -1){	//Partation
			strCommandData = String.format(",P%1$01d", Partation);
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		if (Filter != -1){	//Filter
			strCommandData = String.format(",F%1$01d", Filter);
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		// Unlike the optional items around it, the tag kind is always written, as two digits.
		strCommandData = String.format(",T%1$02d", TagKind);		//Tag kind
		bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;
		if (EPCFormat != -1){	//EPC Format
			strCommandData = String.format(",D%1$02d", EPCFormat);
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		strCommandData = String.format(",G%1$01d", DataKind);	//Data kind
		bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;
		if (fWriteAction && fOnTheFly)
		{
			// StartPos and EndPos are written as four digits each after the fixed "C1" marker.
			strCommandData = String.format(",C1,S%1$04d,E%2$04d", StartPos, EndPos);//On The Fly
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		if (AccessPassword != null && AccessPassword.equals("") == false){		//Access Password
			strCommandData = String.format(",R%1$s", AccessPassword);
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		if (KillPassword != null && KillPassword.equals("") == false){		//Kill Password
			strCommandData = String.format(",K%1$s", KillPassword);
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		if (LockFunction != 99)
		{
			strCommandData = String.format(",L%1$02d", LockFunction);//Lock function
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		if (ExecPassword != null && ExecPassword.equals("") == false){//Execute Password
			strCommandData = String.format(",J%1$s", ExecPassword);
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		if (WriteArea != -1){		//SubBank
			strCommandData = String.format(",B%1$02d", WriteArea);
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		if (Increment != 0){	//Print Number
			// A sign and ten digits are written, so Increment -5 gives ",-0000000005"; an
			// increment of zero leaves the item out.
			strCommandData = String.format(",%1$c%2$010d", (Increment >= 0? '+': '-'), Math.abs(Increment));	//Increment
			bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		// The terminator characters close the single format command built up in pTrans.
		strCommandData = String.format("%1$c%2$c", cLast1, cLast2);
		bsData =GetBytes (strCommandData, strCommandData.length (), null);
System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;
		return (true);
	}

	@Override
	public boolean SetDataCommand (final int iCode, final TRANSBLOCK wpTrans, final BarSet Barset, final ComStruct pCom)
	{
		super.SetCtlCode (iCode);

		if (fEnable == false)
		{
			return (true);
		}

		// These four assignments leave m_szIssData unchanged and m_szIssData2 null; the next use
		// of m_szIssData2 points it back at the same issue data, which GetSendDataSize then
		// measures.
		m_szIssData2= m_szIssData;
		m_szIssData= null;
		m_szIssData= m_szIssData2;
		m_szIssData2= null;
		String strCommandData;
		m_szIssData2= m_szIssData;
		strCommandData= String.format("%1$cRB%2$02d;%3$s%4$c%5$c", cTop, m_ObjID, m_szIssData2, cLast1, cLast2);
		byte [ ] bsData;
		try
		{
			// The string is encoded with the current encoding, so multi-byte characters count as
			// their full encoded bytes; if that encoding is unsupported, nothing is queued and the
			// method returns false.
			bsData =strCommandData.getBytes (GetCurrentEncoding ().name ());
		}
		catch (final UnsupportedEncodingException e)
		{
			e.printStackTrace ();
			return (false);
		}
		int iIndex=0;
		// Each chunk of at most pCom.COMMANDSIZE bytes gets its own transfer block, requested at
		// the chunk's size; for example, COMMANDSIZE 100 and 250 encoded bytes give chunks of 100,
		// 100 and 50.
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
	public int GetSendFormatSize ()
	{
		if (fEnable == false)
		{
			return (0);
		}

		// The size is a fixed base plus a fixed width for each optional item, keyed by the same
		// conditions that SetFormatCommand uses, so nothing is formatted here.
		int iSize=26;  //size of "cTop,@,B,r,term"
		if (fWriteAction && !fOnTheFly)
		{
			iSize += 13;  //size of ("@003;")+feed
		}
		if (WriteAddress != -1){	//Address
			iSize += 5;		//A***
		}
		if (Partation != -1){	//Partation
			iSize += 3;		//P**
		}
		if (Filter != -1){	//Filter
			iSize += 3;		//F**
		}
		if (EPCFormat != -1){	//EPC Format
			iSize += 4;		//D**
		}
		if (fWriteAction && fOnTheFly)
		{
			iSize += 15;  //size of "C1,S1234,E1234"
		}
		if (AccessPassword != null && AccessPassword.equals("") == false){	//Access Password
			// A converted password is eight hex digits, which with the comma and the letter makes
			// ten bytes.
			iSize += 10;
		}
		if (ExecPassword != null && ExecPassword.equals("") == false){//Execute Password
			iSize += 10;
		}
		if (LockFunction != 99)
		{
			iSize += 4;  //size of "****"
		}
		if (KillPassword != null && KillPassword.equals("") == false){	//Kill Password
			iSize += 10;
		}
		if (WriteArea != -1){		//SubBank
			iSize += 4;		//B**
		}
		if (Increment != 0)
		{
			iSize += 12;  //size of "***123456789"
		}
		return (iSize);
	}

	@Override
	public int GetSendDataSize ()
	{
		if (fEnable == false)
		{
			return (0);
		}

		byte [ ] buf =null;
		try
		{
			buf =m_szIssData2.getBytes (GetCurrentEncoding ().name ());
		}
		catch (final UnsupportedEncodingException e)
		{
			e.printStackTrace ();
		}
		if (buf ==null)
		{
			buf =new byte [0];
		}
		// The count is in encoded bytes, not characters; if encoding fails, buf stays null and
		// only the fixed overhead is counted.
		return (buf.length + 8);// cr + clr + "RB00;"
	}

	/**
	 * Reads field 1 (enable) and field 3 (tag kind), then either field 4 (EPC format) or field 5
	 * (sub bank). It returns false only when neither section name has an entry for No; unparsable
	 * fields fall back to defaults instead.
	 */
	public boolean SetExtentionSection (final String No, final String lpszPathName)
	{
		String Work, str;
		int iPos;
on:		{
			//Extention section
			Work= GetPrivateProfileString (
						"Extention",
						No,
						"",
						lpszPathName);
			// When the Extention section has no entry for this figure number, the alternative
			// section name is tried.
			if (Work.length() == 0){
				Work= GetPrivateProfileString (
							"拡張",
							No,
							"",
							lpszPathName);
			}
			if (Work.length() == 0){
				break on;
			}

			//enable
			str= Generate.GetOneFieldFromString (Work, 1);
			try
			{
				// Any value other than 1, or a value that is not a number, leaves the field
				// disabled.
				fEnable= Integer.parseInt (str)==1;
			}
			catch (final NumberFormatException e)
			{
				fEnable= false;
			}

			//tag kind
			str= Generate.GetOneFieldFromString (Work, 3);
			try
			{
				// A value may carry text after a colon, and only the number before the colon is
				// parsed, so "24:text" gives 24; a colon at index 0 makes the whole string fail to
				// parse, which gives -1.
				iPos = str.indexOf(":");
				if (iPos > 0){
					TagKind= Integer.parseInt (str.substring (0, iPos));
				}else{
					TagKind= Integer.parseInt (str);
				}
			}
			catch (final NumberFormatException e)
			{
				TagKind= -1;
			}
			// Tag kind 24 with a value ending in "(2)" takes the sub-bank path, clearing EPCFormat
			// and reading WriteArea; every other case clears WriteArea and reads EPCFormat, so at
			// most one of the two is ever set here.
			if (TagKind == 24 && str.length () > 2
						 && str.lastIndexOf ("(2)") == str.length () - 3){
				EPCFormat= -1;
				//subbank
				str= Generate.GetOneFieldFromString (Work, 5);
				try
				{
					iPos = str.indexOf(":");
					if (iPos > 0){
						WriteArea= Integer.parseInt (str.substring (0, iPos));
					}else{
						WriteArea= Integer.parseInt (str);
					}
				}
				catch (final NumberFormatException e)
				{
					WriteArea= -1;
				}
			}
			else
			{
				WriteArea= -1;
				//EPC Format
				str= Generate.GetOneFieldFromString (Work, 4);
				try
				{
					iPos = str.indexOf(":");
					if (iPos > 0){
						EPCFormat= Integer.parseInt (str.substring (0, iPos));
					}else{
						EPCFormat= Integer.parseInt (str);
					}
				}
				catch (final NumberFormatException e)
				{
					EPCFormat= -1;
				}
			}
			return (true);
		}
		return (false);
	}

	/**
	 * Field 0 is the address, fields 1 and 2 the partition and filter, fields 3 to 7 the write
	 * options and fields 8 to 15 the Gen2 options. When PREXTENTION has no entry, it returns false
	 * before changing any of these values.
	 */
	public boolean SetPREXTENTIONSection (final String No, final String lpszPathName)
	{
		String Work, str;
on:		{
			//PREXTENTION section
			Work= GetPrivateProfileString (
						"PREXTENTION",
						No,
						"",
						lpszPathName);
			if (Work.length() == 0){
				break on;
			}// Address
			// The write address is read only for tag kind 14 and is cleared for any other tag
			// kind.
			if (TagKind == 14)
			{
				str= Generate.GetOneFieldFromString (Work, 0);
				try
				{
					WriteAddress= Integer.parseInt (str);
				}
				catch (final NumberFormatException e)
				{
					WriteAddress= -1;
				}
			}
			else
			{
				WriteAddress= -1;
			}
			// Partition and filter are read only when an EPC format other than 0 or -1 was set by
			// SetExtentionSection.
			if (EPCFormat == 0 || EPCFormat == -1){
				Partation= -1;
				Filter= -1;
			}else{	//Partation
				str= Generate.GetOneFieldFromString (Work, 1);
				try
				{
					Partation= Integer.parseInt (str);
				}
				catch (final NumberFormatException e)
				{
					Partation= -1;
				}		// Filter
				str= Generate.GetOneFieldFromString (Work, 2);
				try
				{
					Filter= Integer.parseInt (str);
				}
				catch (final NumberFormatException e)
				{
					Filter= -1;
				}
			}
			SetWriteOption (Work);
			SetGen2Option (Work);
			return (true);
		}
		return (false);
	}

	/**
	 * When write action is off, the on-the-fly flag, feed adjust and start/end positions keep
	 * whatever values they had; the builders read them only while fWriteAction is true.
	 */
	public void SetWriteOption (final String pBuff)
	{
		String str;
		str= Generate.GetOneFieldFromString (pBuff, 3);	//Write Action
		try
		{
			fWriteAction= Integer.parseInt (str)==1;
		}
		catch (final NumberFormatException e)
		{
			fWriteAction= false;
		}
		if (fWriteAction)
		{
			str= Generate.GetOneFieldFromString (pBuff, 4);	//On the fly
			try
			{
				fOnTheFly= Integer.parseInt (str)==1;
			}
			catch (final NumberFormatException e)
			{
				fOnTheFly= false;
			}
			// Feed adjust (field 5) and the start/end positions (fields 6 and 7) are mutually
			// exclusive, matching the two output forms in SetFormatCommand.
			if (fOnTheFly == false)
			{
				str= Generate.GetOneFieldFromString (pBuff, 5);	//Feed Adjust
				try
				{
					FeedAdjust= Integer.parseInt (str);
				}
				catch (final NumberFormatException e)
				{
					FeedAdjust= 0;
				}
			}
			else
			{
				str= Generate.GetOneFieldFromString (pBuff, 6);	//Start Position
				try
				{
					StartPos= Integer.parseInt (str);
				}
				catch (final NumberFormatException e)
				{
					StartPos= 0;
				}	//End Position
				str= Generate.GetOneFieldFromString (pBuff, 7);
				try
				{
					EndPos= Integer.parseInt (str);
				}
				catch (final NumberFormatException e)
				{
					EndPos= 0;
				}
			}
		}
	}

	/**
	 * The passwords and the lock are reset first, so a tag kind other than 24, or a flag other
	 * than 1, leaves those items out. Each password is a flag field followed by a value field,
	 * which is passed through CnvtPassword.
	 */
	public void SetGen2Option (final String pBuff)
	{
		String str;
		AccessPassword= null;
		ExecPassword= null;
		KillPassword= null;
		LockFunction= 99;
		if (TagKind != 24)
		{
			return;
		}
		str= Generate.GetOneFieldFromString (pBuff, 8);	//Access Password
		try
		{
			if (Integer.parseInt (str)==1){
				str= Generate.GetOneFieldFromString (pBuff, 9);
				AccessPassword= CnvtPassword (str);
			}
		}
		catch (final NumberFormatException e)
		{
			AccessPassword= null;
		}
		str= Generate.GetOneFieldFromString (pBuff, 10);	//Execute Password
		try
		{
			if (Integer.parseInt (str)==1){
				str= Generate.GetOneFieldFromString (pBuff, 11);
				ExecPassword= CnvtPassword (str);
			}
		}
		catch (final NumberFormatException e)
		{
			ExecPassword= null;
		}
		str= Generate.GetOneFieldFromString (pBuff, 12);	//Kill Password
		try
		{
			if (Integer.parseInt (str)==1){
				str= Generate.GetOneFieldFromString (pBuff, 13);
				KillPassword= CnvtPassword (str);
			}
		}
		catch (final NumberFormatException e)
		{
			KillPassword= null;
		}
		str= Generate.GetOneFieldFromString (pBuff, 14);
		try		//lock function
		{
			int iPos;
			iPos = str.indexOf(":");
			if (iPos > 0){
				LockFunction= Integer.parseInt (str.substring (0, iPos));
			}else{
				LockFunction= Integer.parseInt (str);
			}
		}
		catch (final NumberFormatException e)
		{
			LockFunction= 99;
		}
		// The lock code is the number from field 14 plus the number from field 15; for example,
		// "10:text" and "2" give 12, which is written as ",L12". An unparsable field 15 leaves the
		// field 14 value as it is.
		if (LockFunction != 99)
		{
			str= Generate.GetOneFieldFromString (pBuff, 15);
			try		//lock function
			{
				LockFunction += Integer.parseInt (str);
			}
			catch (final NumberFormatException e)
			{
				LockFunction += 0;
			}
		}
	}

	/**
	 * A null or empty input returns null, which SetFormatCommand and GetSendFormatSize treat as no
	 * password.
	 */
	public String CnvtPassword (final String sPassword)
	{
		String sWk;
		sWk= null;
		if (sPassword == null || sPassword.equals(""))
		{
			return (sWk);//no password
		}
		try
		{
			// Expects at least four characters (a shorter one returns null) and keeps only the low
			// 8 bits of each. For example, "ABCD" becomes "41424344".
			sWk= String.format("%1$02X%2$02X%3$02X%4$02X",
							(byte) sPassword.charAt(0),
							(byte) sPassword.charAt(1),
							(byte) sPassword.charAt(2),
							(byte) sPassword.charAt(3));
		}
		catch (final IndexOutOfBoundsException e)
		{
			return (sWk);
		}
		return (sWk);
	}

	/**
	 * Field 0 is the data kind, field 1 the increment flag, field 2 the increment and field 3 the
	 * issue data that SetDataCommand sends. It returns false only when neither section name has an
	 * entry.
	 */
	public boolean SetSampleSection (final String No, final String lpszPathName)
	{
		String Work, str;
		int iPos;
on:		{
			//Sample section
			Work= GetPrivateProfileString (
						"Sample",
						No,
						"",
						lpszPathName);
			if (Work.length() == 0){
				Work= GetPrivateProfileString (
							"データ",
							No,
							"",
							lpszPathName);
			}
			if (Work.length() == 0){
				break on;
			}//Data Kind
			str= Generate.GetOneFieldFromString (Work, 0);
			try
			{
				iPos = str.indexOf(":");
				if (iPos > 0){
					DataKind= Integer.parseInt (str.substring (0, iPos));
				}else{
					DataKind= Integer.parseInt (str);
				}
			}
			catch (final NumberFormatException e)
			{
				DataKind= 0;
			}//Print Number
			str= Generate.GetOneFieldFromString (Work, 1);
			try
			{
				// The increment is read only when the flag is 1; a non-number at either step gives
				// 0, which leaves the increment item out of the command.
				if (Integer.parseInt (str)==1){	//Increment
					str= Generate.GetOneFieldFromString (Work, 2);
					Increment= Integer.parseInt (str);
				}else{
					Increment= 0;
				}
			}
			catch (final NumberFormatException e)
			{
				Increment= 0;
			}// issue data
			m_szIssData= Generate.GetOneFieldFromString (Work, 3);
			return (true);
		}
		return (false);
	}
}
