/*
 * Turns one text object read from a profile file into printer command strings. LoadFigure reads
 * the base figure, an extension line, a printer-extension line and the sample data into this
 * object's fields, and reconciles conflicting numeric-edit options. SetFormatCommand turns font
 * size and rotation into a print origin through CharTurnPos, then writes a raster or outline
 * format command depending on selectFont. SetDataCommand edits the sample text (check digit,
 * numeric decoration, length trimming) into m_szIssData2 and sends it in chunks. GetSendDataSize
 * measures m_szIssData2, so its result is only meaningful after SetDataCommand has run.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class Text extends Figure {
	/**
	 * Print origin filled by CharTurnPos and read back by SetFormatCommand; kept as fields so a
	 * rotation value outside 0 to 3 leaves the previous origin in place.
	 */
	IntRef  m_PrnPosX = new IntRef(0);
	IntRef  m_PrnPosY = new IntRef(0);
	int    BackHeight;
	int    BackWidth;
	int     charlen;
	int     yDoubleStrike;
	int     xDoubleStrike;
	/**
	 * Nonzero enables reading the two double-strike offsets from the printer-extension line; zero
	 * forces both offsets to 0.
	 */
	int    kyou;
	char    Back;
	/**
	 * RotateString and RotateChar are copies of rotayLine and rotaChar taken during loading; the
	 * format strings print the copies, while positioning reads the originals.
	 */
	int     RotateString;
	int     RotateChar;
	int    rotayLine;
	int    rotaChar;
	char    cData;
	char    cTop1;
	int    iDelimita;
	int    iDecimal;
	/**
	 * First character of the check-digit field, or 0 when the check digit is off; a nonzero value
	 * makes SetDataCommand call SetCheckDigit.
	 */
	char    iCheckDigit;
	long    Increment;
	boolean     NumFlag;
	int     Interval;
	/**
	 * Alignment: 0 and below mean left, 1 centre, 2 right; LoadFigure caps larger values at 2, and
	 * the command sends DrawFlag + 1.
	 */
	int    DrawFlag;
	int    CharType;
	int    ZeroSup;
	/**
	 * Magnification strings kept exactly as read; raster commands print them verbatim, while
	 * outline commands and positioning parse them as integers, using 0 when they are not numeric.
	 */
	String         ySize;
	String         xSize;
	String         Font;
	/**
	 * Zero selects the raster-font path; any other value selects the outline-font path for object
	 * id, sizes and commands.
	 */
	int    selectFont;
	/**************************************************************************
	 * CText::CText
	 * 機@能／コンストラクタ
	 * 引@数／なし
	 * 返り値／なし
	 **************************************************************************/
	public Text(Generate.ProfileInterface profile){
		// Every field is set to zero or null here so that a field LoadFigure skips (for example
		// the numeric options when NumFlag is false) starts from a known value.
		super(profile);
		BackHeight = 0;
		BackWidth = 0;
		charlen = 0; 
		yDoubleStrike = 0;
		xDoubleStrike = 0;
		kyou = 0; 
		Back = 0;
		RotateString = 0;
		RotateChar = 0;
		rotayLine = 0; 
		rotaChar = 0; 
		cData = 0;
		cTop1 = 0;
		iDelimita = 0;
		iDecimal = 0; 
		iCheckDigit = 0;
		Increment = 0;
		NumFlag = false;
		Interval = 0;  
		DrawFlag = 0; 
		CharType = 0;  
		ZeroSup = 0; 
		ySize = null;
		xSize = null;
		Font  = null;
		selectFont = 0;
	}
	/**************************************************************************
	 * CText::~CText
	 * 機@能／デストラクタ
	 * 引@数／なし
	 * 返り値／なし
	 **************************************************************************/
	protected void finalize() {
	}
	/**************************************************************************
	 * CObjText::LoadFigure
	 * 機@能／ＴＯＰＳ上各オブジェクトのプロファイル情報の読み込み処理
	 * 引@数／iCnt:        読込開始行
	 *        lpszPathName:プロファイルのフルパス
	 * 返り値／false:      読込失敗
	 *         true:       読込成功
	 **************************************************************************/
	public boolean LoadFigure(int iCnt,String lpszPathName)
	{
		String  No;        //プロファイル項目名
		String strField;
		String Work;
		String kyouField;	
		String rotayLineField;	
		String rotaCharField;	
		String zeroSupField;
		String checkDigitFlagField;
		String checkDigitField;
		String incrementFlagField;
		String incrementField;
		String decimalFlagField;
		String decimalField;
		String delimitaFlagField;
		String top1FlagField;
		String dataFlagField;
		String dataField;
		String fontField;
		String charTypeField;
		String backField;
		String intervalField;
		String backWidthField;
		String backHeightField;
		String xDoubleStrikeField;
		String yDoubleStrikeField;
		String sampleWork;
		// The base class must load its part of the profile first; if it fails, nothing from this
		// row is read.
		if( ! super.LoadFigure( iCnt, lpszPathName ) )
			return false;
		// Each object's entries are keyed by its row number in decimal, so row 7 reads key "7" in
		// each section.
		No     = Integer.toString( iCnt );
		//=== 印字拡張情報の取得 ===
		Work = GetPrivateProfileString( "Extention", No, "", lpszPathName );
		// Falls back to a second section name when the first section has no entry for this row; an
		// empty result from both means the object cannot be built.
		if( Work.length() == 0 ) {
			Work = GetPrivateProfileString( "拡張", No, "", lpszPathName );
		}
		if( Work.length() == 0 )
			return false;
		//=== ＣＳＶ形式のオブジェクト位置情報の取得 ===
		//＜文字数＞
		strField = Generate.GetOneFieldFromString(Work, 0);
		try {
			// Field 0 is the character count that SetCharPosition trims to; a non-numeric value
			// gives 0.
			this.charlen = Integer.parseInt(strField);
		}
		catch(NumberFormatException e) {
			this.charlen = 0;
		}
		//＜描画指定＞
		strField = Generate.GetOneFieldFromString(Work, 4);
		try {
			// Values above 2 are capped, so 5 becomes 2; values of 2 or less, negatives included,
			// pass through unchanged.
			this.DrawFlag = (Integer.parseInt(strField) > 2 ? 2 : Integer.parseInt(strField));
		}
		catch(NumberFormatException e) {
			this.DrawFlag = 0;
		}
		//＜強拡大＞
		kyouField =Generate.GetOneFieldFromString(Work, 7);
		try {
			this.kyou = Integer.parseInt(kyouField);
		}
		catch(NumberFormatException e) {
			this.kyou = 0;
		}
		//＜文字直線＞
		rotayLineField = Generate.GetOneFieldFromString(Work, 9);
		try {
			this.rotayLine = Integer.parseInt(rotayLineField);
		}
		catch(NumberFormatException e) {
			this.rotayLine = 0;
		}
		// Line direction and character rotation are each stored twice: the copies go into the
		// command text, the originals drive CharTurnPos.
		this.RotateString = this.rotayLine;
		//＜文字回転＞
		rotaCharField = Generate.GetOneFieldFromString(Work, 10);
		try {
			this.rotaChar = Integer.parseInt(rotaCharField);
		}
		catch(NumberFormatException e) {
			this.rotaChar = 0;
		}
		this.RotateChar = this.rotaChar;
		//＜数字項目＞
		if (Generate.GetOneFieldFromString(Work, 11).compareTo("0") == 0) {
			this.NumFlag = false;
		}
		else {
			this.NumFlag = true;
		}
		// When numeric editing is off, none of the fields 12 to 22 are read and the numeric
		// options keep their current values.
		if (this.NumFlag) {
			//＜ｺﾞﾐ字除去桁数＞
			zeroSupField = Generate.GetOneFieldFromString(Work, 12);
			try {
				this.ZeroSup = Integer.parseInt(zeroSupField);
			}
			catch(NumberFormatException e) {
				this.ZeroSup = 0;
			}
			//＜チエックディジット処理＞に使用文字
			checkDigitFlagField = Generate.GetOneFieldFromString(Work, 13);
			// Every flag in this block defaults to 0 if its field does not parse, which switches
			// the paired option off.
			int flag = 0;
			try {
				flag = Integer.parseInt(checkDigitFlagField);
			}
			catch(NumberFormatException e) {
			}
			checkDigitField = Generate.GetOneFieldFromString(Work, 14);
			// The check digit is stored as the first character of field 14, not as a number.
			this.iCheckDigit = (flag == 0 ? 0 : checkDigitField.charAt(0));
			//＜増減指定＞＜下位方向・増減値＞
			incrementFlagField = Generate.GetOneFieldFromString(Work, 15);
			flag = 0;
			try {
				flag = Integer.parseInt(incrementFlagField);
			}
			catch(NumberFormatException e) {
			}
			incrementField = Generate.GetOneFieldFromString(Work, 16);
			try {
				// Increment is read as a long because its value is printed in a ten-digit field.
				this.Increment = (flag == 0 ? 0 :Long.parseLong(incrementField));
			}
			catch(NumberFormatException e) {
				this.Increment = 0;
			}
			//＜小数点＞＜小数点桁数＞
			decimalFlagField = Generate.GetOneFieldFromString(Work, 17);
			int decimalFlag = 0;
			try {
				decimalFlag = Integer.parseInt(decimalFlagField);
			}
			catch(NumberFormatException e) {
			}
			decimalField = Generate.GetOneFieldFromString(Work, 18);
			try {
				// iDecimal is the count of fraction digits that DecorateCharField places after the
				// point, for example 2 turns "12345" into "123.45".
				this.iDecimal = (decimalFlag == 0 ? 0 :Integer.parseInt(decimalField));
			}
			catch(NumberFormatException e) {
				this.iDecimal = 0;
			}
			//＜位取り＞使用時のみ既定値表示
			delimitaFlagField = Generate.GetOneFieldFromString(Work, 19);
			decimalFlag = 0;
			try {
				decimalFlag = Integer.parseInt(delimitaFlagField);
			}
			catch(NumberFormatException e) {
			}
			// Any nonzero delimiter flag sets a group size of 3; DecorateCharField only tests this
			// field for nonzero and always groups by three.
			this.iDelimita = (decimalFlag == 0 ? 0 : 3);
			//＜先頭１＞
			top1FlagField = Generate.GetOneFieldFromString(Work, 20);
			decimalFlag = 0;
			try {
				decimalFlag = Integer.parseInt(top1FlagField);
			}
			catch(NumberFormatException e) {
			}
			// Any nonzero top-1 flag sets cTop1 to a backslash, which DecorateCharField prefixes
			// to the edited text.
			this.cTop1 = (decimalFlag == 0 ? 0 : '\\');
			//＜ﾃﾞｰﾀ＞＜1文字＞
			dataFlagField = Generate.GetOneFieldFromString(Work, 21);
			int dataFlag = 0;
			try {
				dataFlag = Integer.parseInt(dataFlagField);
			}
			catch(NumberFormatException e) {
			}
			dataField = Generate.GetOneFieldFromString(Work, 22);
			this.cData = (dataFlag == 0 ? 0: dataField.charAt(0));
			//金額・日付選択は以下の決め事があるようなので整合性をとっておく
			//1.チエックディジットと小数点は同時に設定できない
			//2.小数点または位取りを設定するとチエックディジットと増減と1文字置き換えは解除される
			//3.1文字置き換えを設定するとチエックディジットと増減は解除される
			if(((this.iCheckDigit != 0) | (this.iDecimal != 0) | (this.cData != 0) |
					(this.iDelimita != 0) | (this.cTop1 != 0)) != false)
				this.Increment = 0;
			// A nonzero zero-suppress count also cancels the check digit, though it does not
			// affect Increment or cData.
			if(((this.ZeroSup != 0) | (this.iDecimal != 0) | (this.cData != 0) |
					(this.iDelimita != 0) | (this.cTop1 != 0)) != false)
				this.iCheckDigit = 0;
			if(((this.iDecimal != 0) | (this.iDelimita != 0) | (this.cTop1 != 0)) != false)
				this.cData = 0;
		}
		//=== プリンタ拡張情報の取得 ===
		Work = GetPrivateProfileString( "PREXTENTION", No, "", lpszPathName );
		//＜フォント種類＞
		fontField = Generate.GetOneFieldFromString(Work, 0);
		try {
			// Field 0 of the printer-extension line picks the font family; this value decides
			// every raster-versus-outline branch later on.
			this.selectFont = Integer.parseInt(fontField);
		}
		catch( NumberFormatException e ) {
			this.selectFont = 0;
		}
		//＜フォント名＞
		this.Font = Generate.GetOneFieldFromString(Work, 1);
		//＜横倍率＞
		this.xSize = Generate.GetOneFieldFromString(Work, 2);
		//＜縦倍率＞
		this.ySize = Generate.GetOneFieldFromString(Work, 3);
		//＜文字種類＞
		charTypeField = Generate.GetOneFieldFromString(Work, 4);
		try {
			this.CharType = Integer.parseInt(charTypeField);
		}
		catch( NumberFormatException e ) {
			this.CharType = 0;
		}
		//＜背景モード＞
		backField =Generate.GetOneFieldFromString(Work, 5);
		try {
			// An empty field makes charAt throw; the exception is printed and Back keeps its
			// current value, zero after construction.
			this.Back = backField.charAt(0);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		//＜文字間隔＞
		intervalField = Generate.GetOneFieldFromString(Work, 8);
		try {
			this.Interval = Integer.parseInt(intervalField);
		}
		catch( NumberFormatException e ) {
			this.Interval = 0;
		}
		// Box width and height are read only when the background mode is not 'B'; for 'B' both are
		// forced to 0, so the format methods take their no-box branch.
		if(this.Back != 'B' ) {
			//＜白抜け幅＞
			backWidthField = Generate.GetOneFieldFromString(Work, 9);
			try {
				this.BackWidth = Integer.parseInt(backWidthField);
			}
			catch( NumberFormatException e ) {
				this.BackWidth = 0;
			}
			//＜白抜け高さ＞
			backHeightField = Generate.GetOneFieldFromString(Work, 10);
			try {
				this.BackHeight = Integer.parseInt(backHeightField);
			}
			catch( NumberFormatException e ) { 
				this.BackHeight = 0;
			}
		}
		else {
			this.BackWidth =this.BackHeight = 0;
		}
		// Double-strike offsets come from fields 11 and 12 only when kyou is nonzero.
		if(this.kyou != 0) {
			//＜下方向カラム＞
			xDoubleStrikeField = Generate.GetOneFieldFromString(Work, 11);
			try {
				this.xDoubleStrike = Integer.parseInt(xDoubleStrikeField);
			}
			catch( NumberFormatException e ) {
				this.xDoubleStrike = 0;
			}
			//＜下方向桁＞
			yDoubleStrikeField = Generate.GetOneFieldFromString(Work, 12);
			try {
				this.yDoubleStrike = Integer.parseInt(yDoubleStrikeField);
			}
			catch( NumberFormatException e ) {
				this.yDoubleStrike = 0;
			}
		}
		else {
			this.xDoubleStrike=this.yDoubleStrike = 0;
		}
		//= = = ＢＣＰ情報の取得 = = =
		sampleWork = GetPrivateProfileString( "Sample", No, "", lpszPathName );
		if( sampleWork.length() == 0 )
			sampleWork = GetPrivateProfileString( "データ", No, "", lpszPathName );
		if( sampleWork.length() == 0 )
			return false;
		// Only the first field of the sample line becomes the issue data; SetDataCommand later
		// copies it into m_szIssData2 for editing.
		m_szIssData = Generate.GetOneFieldFromString( sampleWork, 0 );
		//=== CR・LF置き換えを実行する ===
		super.CheckCrlf();
		return true;
	}
	/**
	 * Reports 1 for a raster-font text object and 2 for an outline-font one, following selectFont.
	 */
	public int CheckObjID()
	{
		if (selectFont == 0) {
			return 1;
		}
		else {
			return 2;
		}
	}
	/**
	 * Builds the format command: a font offset is derived from the font size and magnification,
	 * CharTurnPos converts it into an origin inside the field rectangle, and the raster or outline
	 * formatter appends the command to pTrans.
	 */
	public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom)
	{
		super.SetCtlCode(iCode);
		int    PosX,PosY;
		DoubleRef FontPoint = new DoubleRef(0.0);
		DoubleRef Width     = new DoubleRef(0.0);
		DoubleRef Heigt     = new DoubleRef(0.0);
		// Ratios are percentages, so the code below divides them by 100.
		double WidthRatio = Barset.GetWidthRaito ( xSize );
		double HeigtRatio = Barset.GetHeightRaito( ySize );
		// FontPoint, Width and Heigt are filled by BarSet as outputs; Width and Heigt are also
		// percentages.
		Barset.GetFontSize( Font, FontPoint, Width, Heigt );
		if ( rotayLine == rotaChar ) {
			// Points times 254/72 gives tenths of a millimetre. For example, a 10-point font with
			// Heigt 100 and HeigtRatio 100 gives 35.28 and PosY 35; Width 100 with WidthRatio 200
			// gives PosX 70.
			double defFontSize = FontPoint.getDoubleValue() * 254.0 / 72;
			defFontSize *= (Heigt.getDoubleValue()/100.0);
			PosY = (int)(defFontSize * (HeigtRatio/100.0));
			defFontSize =  FontPoint.getDoubleValue() * 254.0 / 72;
			defFontSize *= (Width.getDoubleValue()/100.0);
			PosX = (int)((WidthRatio/100.0)*defFontSize);
		}
		else {
			// When line and character rotation differ the axes swap: with the same 10-point font,
			// PosX becomes 35.28 / 2 = 17 and PosY becomes 35.28 × 2 × 2 = 141 when WidthRatio is
			// 200.
			double defFontSize = FontPoint.getDoubleValue() * 254.0 / 72;
			PosX = (int)(defFontSize * (Heigt.getDoubleValue()/100.0) / 2.0 * (HeigtRatio/100.0));
			defFontSize = FontPoint.getDoubleValue() * 254.0 / 72;
			PosY = (int)(defFontSize * (Width.getDoubleValue()/100.0) * 2.0 * (WidthRatio/100.0));
		}
		// Outline fonts ignore the computed size and use the magnification strings directly as
		// dimensions, swapping x and y when the rotations differ; an unparsable string gives 0.
		if(selectFont != 0) {
			if ( rotayLine == rotaChar ) {
				PosX = 0;
				try {
					PosX = Integer.parseInt( xSize );
				}
				catch( NumberFormatException e ) {
				}
				PosY = 0;
				try {
					PosY = Integer.parseInt( ySize );
				}
				catch( NumberFormatException e ) {
				}
			}
			else {
				PosX = 0; 
				try {
					PosX = Integer.parseInt( ySize );
				}
				catch( NumberFormatException e ) {
				}
				PosY = 0; 
				try {
					PosY = Integer.parseInt( xSize );
				}
				catch( NumberFormatException e ) {
				}
			}
			// A nonzero CharType halves the outline x offset, so 40 becomes 20; a zero offset
			// stays 0.
			if(CharType != 0) {
				if(PosX != 0) {
					PosX = PosX / 2;
				}
			}
		}
		// The origin is written into m_PrnPosX and m_PrnPosY, which are then passed by value to
		// the chosen formatter.
		CharTurnPos( m_PrnPosX, m_PrnPosY, PosX, PosY );
		//=== フォーマットコマンドの作成 ===
		if(selectFont == 0) {
			return RasterFontFormat( m_PrnPosX.getIntValue(), m_PrnPosY.getIntValue(), pTrans );
		}
		else {
			return OutLineFontFormat( m_PrnPosX.getIntValue(), m_PrnPosY.getIntValue(), pTrans );
		}
	}
	/**************************************************************************
	 * CObjText::SetDataCommand
	 * 機@能／データ部コマンドの作成
	 * 引@数／iCode:     オプション指定
	 *         pTrans:   転送データ格納構造体へのポインタ
	 *         pBarset:  プリンタの分解能や倍率を持つクラスへのポインタ
	 *         pCom:     転送中のコマンドのエラーチェックに使用する構造体
	 * 返り値／false:    コマンド作成失敗
	 *         true:     コマンド作成成功
	 **************************************************************************/
	public boolean SetDataCommand(int iCode, 
			TRANSBLOCK trans, BarSet Barset, ComStruct pCom)
	{
		// Records the option code in the base class before any editing.
		super.SetCtlCode(iCode);
		//=== テキスト編集を行う ===
		//=== １．文字列を編集部に移送 ===
		m_szIssData2 = m_szIssData;
		m_szIssData   = "";
		m_szIssData = m_szIssData2;
		m_szIssData2  = "";
		m_szIssData2 = m_szIssData;
		//=== ２．編集処理を実行する ===
		//＜チエックデジット処理＞
		if( iCheckDigit != 0 )
			SetCheckDigit(iCheckDigit); 
		//＜数字項目＞
		if( NumFlag )
			DecorateCharField();        
		//=== ３．文字位置に応じた文字列作成 ===
		SetCharPosition();
		//ｺﾏﾝﾄﾞ作成
		String strCommandData;
		// The command is the lead character, a three-digit raster or two-digit outline object id,
		// a semicolon, the edited text and two trailing characters; GetSendDataSize relies on this
		// layout.
		if (selectFont == 0) { //ラスタ―フォント
			strCommandData = String.format("%1$cRC%2$03d;%3$s%4$c%5$c", 
					cTop, m_ObjID, m_szIssData2, cLast1, cLast2);
		}
		else {
			strCommandData = String.format("%1$cRV%2$02d;%3$s%4$c%5$c",
					cTop, m_ObjID, m_szIssData2, cLast1, cLast2);
		}
		//=== コマンドを転送バッファにコピーする ===
		byte[] bsCommandData;
		try {
			// Encoding uses the current encoding, so multibyte text can make the byte count larger
			// than the character count.
			bsCommandData = strCommandData.getBytes( GetCurrentEncoding().name() );
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		// The bytes go out in pieces of at most COMMANDSIZE each, each appended to the transfer
		// block returned for its length. For example, 250 bytes with COMMANDSIZE 100 go as 100,
		// 100 and 50.
		for (int iIndex = 0; bsCommandData.length > iIndex; ) {
			byte[] bsProcessign = 
					new byte[Math.min(pCom.COMMANDSIZE, bsCommandData.length - iIndex)];
			TRANSBLOCK pTrans = pCom.GetTransBlock(bsProcessign.length);
			System.arraycopy(bsCommandData, iIndex, bsProcessign, 0, bsProcessign.length);
			System.arraycopy(
					bsProcessign, 0, 
					pTrans.pBlock, pTrans.BlockSize, bsProcessign.length);
			pTrans.BlockSize += bsProcessign.length;
			iIndex += bsProcessign.length;
		}
		return true;
	}
	/**
	 * Fixed sizes for the format command, one value for each font path.
	 */
	public int GetSendFormatSize()
	{
		if (selectFont == 0) {
			return 60;
		}
		else {
			return 58;
		}
	}
	/**
	 * The byte count of the edited text plus the fixed overhead of the data command: 1 lead
	 * character + 2 letters + 3 id digits + 1 semicolon + 2 trailing characters = 9 for raster;
	 * the two-digit id makes it 8 for outline. If the encoding fails, only the overhead is
	 * returned.
	 */
	public int GetSendDataSize()
	{
		byte[] bsSendData = null;
		try {
			bsSendData = m_szIssData2.getBytes(GetCurrentEncoding().name());
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (bsSendData == null) {
			bsSendData = new byte[0];
		}
		if (selectFont == 0) {
			return bsSendData.length + 9;
		}
		else {
			return bsSendData.length + 8;
		}
	}
	/**************************************************************************
	 * CObjText::RasterFontFormat
	 * 機@能／　ラスターフオントフォーマットコマンドの作成
	 * 引@数／PointX:　X座標
	 *         PointY:　Y座標
	 *         pTrans:  転送データ格納構造体へのポインタ
	 * 返り値／false:   フォーマットコマンドの作成に失敗
	 *         true:    フォーマットコマンドの作成に成功
	 **************************************************************************/
	protected boolean RasterFontFormat(int pPointX, int pPointY, TRANSBLOCK pTrans)
	{
		String         strCommandData;
		byte[]          bsCommandData;
		// With no box size, Back is followed directly by a comma. The box branches insert
		// BackWidth (mode 'C') or BackWidth and BackHeight (other modes except 'B') as two-digit
		// fields straight after Back.
		if (BackWidth == 0 && BackHeight == 0) {
			// Y is printed in a four-digit field, or a five-digit one above 9999.
			if ( pPointY > 9999 ) {
				// Spacing is a sign plus two digits (-3 gives "-03"), Increment is a sign plus ten
				// digits (5 gives "+0000000005"), and the J field carries the two double-strike
				// offsets.
				strCommandData = String.format(
						"%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s," +
						"%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d," +
						"%15$c%16$010d,P%17$d%18$c%19$c",
						cTop, m_ObjID, 
						pPointX, pPointY,
						xSize, ySize,
						Font,
						(Interval < 0)?'-':'+', Math.abs( Interval ),
								RotateChar, RotateString,
								Back,
								xDoubleStrike, yDoubleStrike,
								(Increment >= 0)?'+':'-', Math.abs( Increment ),
										DrawFlag + 1, cLast1, cLast2 );
			}
			else {
				strCommandData = String.format(
						"%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s," +
						"%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d," +
						"%15$c%16$010d,P%17$d%18$c%19$c",
						cTop, m_ObjID, 
						pPointX, pPointY,
						xSize, ySize,
						Font,
						(Interval < 0)?'-':'+', Math.abs( Interval ),
								RotateChar, RotateString,
								Back,
								xDoubleStrike, yDoubleStrike,
								(Increment >= 0)?'+':'-', Math.abs( Increment ),
										DrawFlag + 1, cLast1, cLast2 );
			}
			// GetBytes from the base class converts the command to bytes. The transfer block must
			// have room past BlockSize, because System.arraycopy throws when the destination is
			// too short.
			bsCommandData = GetBytes( strCommandData, strCommandData.length(), null );
			System.arraycopy( bsCommandData, 0, pTrans.pBlock, pTrans.BlockSize, bsCommandData.length );
			pTrans.BlockSize += bsCommandData.length;
		}
		else {
			// Mode 'C' sends only the box width; any mode other than 'B' sends width and height.
			if ( Back == 'C' ) {
				if ( pPointY > 9999 ) {
					strCommandData = String.format(
							"%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s," + 
							"%8$c%9$02d,%10$d%11$d,%12$c%13$02d,J%14$02d%15$02d,"+
							"%16$c%17$010d,P%18$d%19$c%20$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSize, ySize,
							Font, 
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back, BackWidth, xDoubleStrike, yDoubleStrike,
									(Increment >= 0)?'+':'-', Math.abs( Increment ),
											DrawFlag + 1, cLast1, cLast2 );
				}
				else {
					strCommandData = String.format(
							"%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s," + 
							"%8$c%9$02d,%10$d%11$d,%12$c%13$02d,J%14$02d%15$02d,"+
							"%16$c%17$010d,P%18$d%19$c%20$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSize, ySize,
							Font, 
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back, BackWidth, xDoubleStrike, yDoubleStrike,
									(Increment >= 0)?'+':'-', Math.abs( Increment ),
											DrawFlag + 1, cLast1, cLast2 );
				}
			}
			else if( Back != 'B' ) {
				if ( pPointY > 9999 ) {
					strCommandData = String.format(
							"%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s," +
							"%8$c%9$02d,%10$d%11$d,%12$c%13$02d%14$02d,J%15$02d%16$02d," +
							"%17$c%18$010d,P%19$d%20$c%21$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSize, ySize,
							Font,
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back, BackWidth, BackHeight,
									xDoubleStrike, yDoubleStrike,
									(Increment >= 0)?'+':'-', Math.abs( Increment ),
											DrawFlag + 1, cLast1, cLast2 );
				}
				else {
					strCommandData = String.format(
							"%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s," +
							"%8$c%9$02d,%10$d%11$d,%12$c%13$02d%14$02d,J%15$02d%16$02d," +
							"%17$c%18$010d,P%19$d%20$c%21$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSize, ySize,
							Font,
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back, BackWidth, BackHeight,
									xDoubleStrike, yDoubleStrike,
									(Increment >= 0)?'+':'-',Math.abs( Increment ),
											DrawFlag + 1, cLast1, cLast2 );
				}
			}
			else {
				// Mode 'B' sends no box size even if one is set, matching LoadFigure, which zeroes
				// both sizes for 'B'.
				if ( pPointY > 9999 ) {
					strCommandData = String.format(
							"%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s," +
							"%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d," +
							"%15$c%16$010d,P%17$d%18$c%19$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSize, ySize,
							Font,
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back,
									xDoubleStrike, yDoubleStrike,
									(Increment >= 0)?'+':'-', Math.abs( Increment ),
											DrawFlag + 1, cLast1, cLast2 );
				}
				else {
					strCommandData = String.format(
							"%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s," +
							"%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d," +
							"%15$c%16$010d,P%17$d%18$c%19$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSize, ySize,
							Font,
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back,
									xDoubleStrike, yDoubleStrike,
									(Increment >= 0)?'+':'-', Math.abs( Increment ),
											DrawFlag + 1, cLast1, cLast2 );
				}
			}
			bsCommandData = GetBytes( strCommandData, strCommandData.length(), null );
			System.arraycopy( bsCommandData, 0, pTrans.pBlock, pTrans.BlockSize, bsCommandData.length );
			pTrans.BlockSize += bsCommandData.length;
		}
		return true;
	}
	/**************************************************************************
	 * CObjText::OutLineFontFormat
	 * 機@能／　アウトラインフオントフォーマットコマンドの作成
	 * 引@数／PointX:　X座標
	 *         PointY:　Y座標
	 *         pTrans:  転送データ格納構造体へのポインタ
	 * 返り値／false:   フォーマットコマンドの作成に失敗
	 *         true:    フォーマットコマンドの作成に成功
	 **************************************************************************/
	protected boolean OutLineFontFormat(int pPointX, int pPointY, TRANSBLOCK pTrans)
	{
		String         strCommandData;
		byte[]          bsCommandData;
		// Unlike the raster path, the outline command sends the magnifications as four-digit
		// integers, with 0 for non-numeric strings, and has no double-strike field.
		int xSizeInt = 0;
		try {
			xSizeInt = Integer.parseInt( xSize );
		}
		catch( NumberFormatException e ) {
		}
		int ySizeInt = 0;
		try {
			 ySizeInt = Integer.parseInt( ySize );
		}
		catch( NumberFormatException e ) {
		}
		if (BackWidth == 0 && BackHeight == 0) {
			if ( pPointY > 9999 ) {
				// Outline spacing uses three digits after the sign, so -3 gives "-003"; Increment
				// and alignment are encoded as in the raster command.
				strCommandData = String.format(
						"%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,"+
						"%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,"+
						"P%15$d%16$c%17$c",
						cTop, m_ObjID, 
						pPointX, pPointY,
						xSizeInt, ySizeInt,
						Font,
						(Interval < 0)?'-':'+', Math.abs( Interval ),
								RotateChar, RotateString,
								Back,
								(Increment >= 0)?'+':'-',
										Math.abs( Increment ), DrawFlag + 1, cLast1, cLast2 );
			}
			else {
				strCommandData = String.format(
						"%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,"+
						"%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,"+
						"P%15$d%16$c%17$c",
						cTop, m_ObjID, 
						pPointX, pPointY,
						xSizeInt, ySizeInt,
						Font,
						(Interval < 0)?'-':'+', Math.abs( Interval ),
								RotateChar, RotateString,
								Back,
								(Increment >= 0)?'+':'-',
										Math.abs( Increment ), DrawFlag + 1, cLast1, cLast2 );
			}
			bsCommandData = GetBytes( strCommandData, strCommandData.length(), null );
			System.arraycopy( bsCommandData, 0, pTrans.pBlock, pTrans.BlockSize, bsCommandData.length );
			pTrans.BlockSize += bsCommandData.length;
		}
		else {
			if ( Back == 'C' ) {
				if ( pPointY > 9999 ) {
					strCommandData = String.format(
							"%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,"+
							"%8$c%9$03d,%10$d%11$d,%12$c%13$02d,%14$c%15$010d,"+
							"P%16$d%17$c%18$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSizeInt, ySizeInt,
							Font,
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back,
									BackWidth,
									(Increment >= 0)?'+':'-',
											Math.abs( Increment ), DrawFlag + 1, cLast1, cLast2 );
				}
				else {
					strCommandData = String.format(
							"%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,"+
							"%8$c%9$03d,%10$d%11$d,%12$c%13$02d,%14$c%15$010d,"+
							"P%16$d%17$c%18$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSizeInt, ySizeInt,
							Font,
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back,
									BackWidth,
									(Increment >= 0)?'+':'-',
											Math.abs( Increment ), DrawFlag + 1, cLast1, cLast2 );
				}
			}
			else if( Back != 'B' ) {
				if ( pPointY > 9999 ) {
					strCommandData = String.format(
							"%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,"+
							"%8$c%9$03d,%10$d%11$d,%12$c%13$02d%14$02d,%15$c%16$010d,"+
							"P%17$d%18$c%19$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSizeInt, ySizeInt,
							Font,
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back,  BackWidth, BackHeight,
									(Increment >= 0)?'+':'-',
											Math.abs( Increment ), DrawFlag + 1, cLast1, cLast2 );
				}
				else {
					strCommandData = String.format(
							"%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,"+
							"%8$c%9$03d,%10$d%11$d,%12$c%13$02d%14$02d,%15$c%16$010d,"+
							"P%17$d%18$c%19$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSizeInt, ySizeInt,
							Font,
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back,  BackWidth, BackHeight,
									(Increment >= 0)?'+':'-',
											Math.abs( Increment ), DrawFlag + 1, cLast1, cLast2 );
				}
			}
			else {
				if ( pPointY > 9999 ) {
					strCommandData = String.format(
							"%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,"+
							"%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,"+
							"P%15$d%16$c%17$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSizeInt, ySizeInt,
							Font,
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back,
									(Increment >= 0)?'+':'-',
											Math.abs( Increment ), DrawFlag + 1, cLast1, cLast2 );
				}
				else {
					strCommandData = String.format(
							"%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,"+
							"%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,"+
							"P%15$d%16$c%17$c",
							cTop, m_ObjID, 
							pPointX, pPointY,
							xSizeInt, ySizeInt,
							Font,
							(Interval < 0)?'-':'+', Math.abs( Interval ),
									RotateChar, RotateString,
									Back,
									(Increment >= 0)?'+':'-',
											Math.abs( Increment ), DrawFlag + 1, cLast1, cLast2 );
				}
			}
			bsCommandData = GetBytes( strCommandData, strCommandData.length(), null );
			System.arraycopy( bsCommandData, 0, pTrans.pBlock, pTrans.BlockSize, bsCommandData.length );
			pTrans.BlockSize += bsCommandData.length;
		}
		return true;
	}
	/**
	 * Picks the anchor along the text direction from DrawFlag (start, centre or end of the field
	 * rectangle), then adds the font offsets according to character rotation. For left-to-right
	 * text centred in a field spanning 100 to 300, the anchor is 200; with rotaChar 0, X is 200
	 * and Y is top plus pFontY.
	 */
	protected void CharTurnPos(IntRef pPosX, IntRef pPosY, int pFontX, int pFontY)
	{
		int Work;
		//=== 文字列方向から処理を行う ===
		switch( rotayLine ) {
		case 0:  //＜左から右＞
			switch( DrawFlag ) {
			case 1:  //＜中心＞
			case 3:
				// DrawFlag 3 is treated like centre.
				Work = mFieldRect.getLeft() + (mFieldRect.getRight() - mFieldRect.getLeft())/2;
				break;
			case 2:  //＜右＞
				Work = mFieldRect.getRight();
				break;
			default: //＜左＞
				Work = mFieldRect.getLeft();
				break;
			}
			switch( rotaChar ) {
			case 0:
				pPosX.setIntValue(Work);
				pPosY.setIntValue(mFieldRect.getTop() + pFontY );
				break;
			case 1:
				pPosX.setIntValue(Work + pFontY);
				pPosY.setIntValue(mFieldRect.getTop());
				break;
			case 2:
				pPosX.setIntValue(Work - pFontX);
				pPosY.setIntValue(mFieldRect.getTop() + pFontY);
				break;
			default:
				pPosX.setIntValue(pFontX * 2 + Work);
				pPosY.setIntValue(mFieldRect.getTop() + pFontY);
				break;
			}
			break;
		case 1:  //＜上から下＞
			switch( DrawFlag ) {
			case 1:  //＜中心＞
			case 3:
				Work = mFieldRect.getTop() + (mFieldRect.getBottom() - mFieldRect.getTop())/2;
				break;
			case 2:  //＜右＞
				Work = mFieldRect.getBottom();
				break;
			default: //＜左＞
				Work = mFieldRect.getTop();
				break;
			}
			switch( rotaChar ) {
			case 0:
				pPosX.setIntValue(mFieldRect.getRight() - pFontY);
				pPosY.setIntValue(pFontX * 2 + Work);
				break;
			case 1:
				pPosX.setIntValue(mFieldRect.getRight() - pFontY);
				pPosY.setIntValue(Work);
				break;
			case 2:
				pPosX.setIntValue(mFieldRect.getLeft() + pFontY);
				pPosY.setIntValue(Work );
				break;
			default:
				pPosX.setIntValue(mFieldRect.getLeft() + pFontX);
				pPosY.setIntValue(Work + pFontY);
				break;
			}
			break;
		// For right-to-left text the start of the line is the right edge, so "left" alignment
		// anchors at getRight and "right" alignment at getLeft.
		case 2:  //＜右から左＞
			switch( DrawFlag ) {
			case 1:  //＜中心＞
			case 3:
				Work = mFieldRect.getRight() - (mFieldRect.getRight() - mFieldRect.getLeft())/2;
				break;
			case 2:  //＜右＞
				Work = mFieldRect.getLeft();
				break;
			default: //＜左＞
				Work = mFieldRect.getRight();
				break;
			}
			switch( rotaChar ) {
			case 0:
				pPosX.setIntValue(Work - pFontY);
				pPosY.setIntValue(mFieldRect.getBottom());
				break;
			case 1:
				pPosX.setIntValue(Work - pFontX * 2);
				pPosY.setIntValue(mFieldRect.getBottom() - pFontY);
				break;
			case 2:
				pPosX.setIntValue(Work);
				pPosY.setIntValue(mFieldRect.getBottom() - pFontY);
				break;
			default:
				pPosX.setIntValue(Work);
				pPosY.setIntValue(mFieldRect.getBottom());
				break;
			}
			break;
		// For bottom-to-top text the start of the line is the bottom edge, so "left" anchors at
		// getBottom and "right" at getTop.
		case 3:  //＜下から上＞
			switch( DrawFlag ) {
			case 1:  //＜中心＞
			case 3:
				Work = mFieldRect.getBottom() - (mFieldRect.getBottom() - mFieldRect.getTop())/2;
				break;
			case 2:  //＜右＞
				Work = mFieldRect.getTop();
				break;
			default: //＜左＞
				Work = mFieldRect.getBottom();
				break;
			}
			switch( rotaChar ) {
			case 0:
				pPosX.setIntValue(mFieldRect.getLeft());
				pPosY.setIntValue(Work);
				break;
			case 1:
				pPosX.setIntValue(mFieldRect.getLeft());
				pPosY.setIntValue(Work - pFontY);
				break;
			case 2:
				pPosX.setIntValue(mFieldRect.getLeft() + pFontY);
				pPosY.setIntValue(Work - pFontX * 2);
				break;
			default:
				pPosX.setIntValue(mFieldRect.getLeft() + pFontY);
				pPosY.setIntValue(Work);
				break;
			}
			break;
		}
		//=== マイナスポイントの処理 ===
		if( pPosX.getIntValue() < 0 )
			pPosX.setIntValue(0);
		if( pPosY.getIntValue() < 0 )
			pPosY.setIntValue(0);
	}
	/**************************************************************************
	 * CObjText::DecorateCharField
	 * 機@能／数字項目の編集
	 * 引@数／なし
	 * 返り値／false:    編集処理失敗
	 *         true:     編集処理成功
	 **************************************************************************/
	protected boolean DecorateCharField()
	{
		// Applies the numeric edits in a fixed order: cut at the first CRLF, leading-zero removal,
		// data-character insertion, decimal point, thousands grouping, and finally the top-1
		// prefix. It always returns true.
		char   wk;
		String szTemp;
		int    Leng, iLoop;
		//＜改行以降は削除＞
		int iIndex;
		// Only the text before the first CRLF is kept, so "123\r\n456" becomes "123".
		if( ( iIndex = m_szIssData2.indexOf("\r\n" ) ) != -1 )
			m_szIssData2 = m_szIssData2.substring( 0, iIndex );
		//＜ゴミ字除去処理＞
		if(ZeroSup != 0) {
			// Strips leading '0' and ' ' characters but always keeps the last one: "00120" becomes
			// "120" and "0000" becomes "0".
			while(m_szIssData2.length() > 0) {
				wk = m_szIssData2.charAt(0);
				if ( ( wk == '0' || wk == ' ' ) == false )
					break;
				if ( ( Leng = m_szIssData2.length() - 1 ) <= 0 )
					break;
				m_szIssData2 = m_szIssData2.substring( 1, Leng + 1 );
			}
		}
		//＜１文字挿入＞
		if ( cData != 0 ) {
			// Inserts cData before the last 2 characters and then before the last 5 of the
			// lengthened text, so "12345678" with '/' becomes "123456/78" and then "1234/56/78";
			// texts of 2 characters or fewer are unchanged.
			for ( int iCnt = 0; iCnt < 2; iCnt++ ) {
				Leng = m_szIssData2.length();
				iLoop = iCnt * 3 + 2;
				if ( ( Leng -= iLoop ) > 0 ) {
					String Base = m_szIssData2.substring( 0, Leng );
					String Column = m_szIssData2.substring( m_szIssData2.length() - iLoop );
					m_szIssData2 = Base + cData + Column;
				}
			}
		}
		//＜小数点挿入処理＞
		if(iDecimal != 0) {
			szTemp = m_szIssData2;
			Leng = m_szIssData2.length();
			if ( Leng <= iDecimal ) {
				// Short values are padded with zeros after "0.", so "5" with 3 decimals becomes
				// "0.005"; the replace turns the array's NUL characters into '0'.
				m_szIssData2 = "0." + new String(new char[iDecimal - Leng]).replace('\0', '0');
				m_szIssData2 += szTemp;
			}
			//小数部を取得
			else {
				// Longer values are split iDecimal characters from the end, so "12345" with 2
				// becomes "123.45".
				szTemp = m_szIssData2.substring( 0, Leng - iDecimal );
				String szTemp2 = m_szIssData2.substring( m_szIssData2.length() - iDecimal );
				m_szIssData2 = szTemp + "." + szTemp2;
			}
		}
		//＜位取り＞
		if( iDelimita != 0 ) {
			int Leng2, iLoop2, iCnt;
			Leng2 = m_szIssData2.length();
			//小数点の位置を後ろから探す
			for(iCnt = Leng2; iCnt > 0
					&& ((m_szIssData2.charAt(iCnt - 1) != '.')|| (m_szIssData2.charAt(iCnt - 1) == ' ')); --iCnt) {
			}
			if(iCnt == 0) {
				// The offset grows by 4 per pass to skip the three digits plus the comma already
				// added: "1234567" becomes "1234,567" and then "1,234,567".
				for(iLoop2 = 0; (Leng = m_szIssData2.length() - (iLoop2 * 4 + 3)) > 0; ++iLoop2) {
					String Base = m_szIssData2.substring( 0, Leng );
					String Column = m_szIssData2.substring( m_szIssData2.length() - (iLoop2 * 4 + 3) );
					m_szIssData2 = Base + "," + Column;
				}
			}
			else {
				// With a point, the offset also skips the point and the fraction (Leng2 - iCnt + 1
				// characters), so "1234.56" becomes "1,234.56".
				for(iLoop2 = 0; (Leng = m_szIssData2.length() - (iLoop2 * 4 + 3 + (Leng2 - iCnt +1))) > 0; ++iLoop2) {
					String Base = m_szIssData2.substring( 0, Leng );
					String Column = m_szIssData2.substring( m_szIssData2.length() - (iLoop2 * 4 + 3 + (Leng2 - iCnt +1)) );
					m_szIssData2 = Base + "," + Column;
				}
			}
		}
		//＜先頭１＞
		if ( cTop1 != 0 ) {
			szTemp = String.valueOf( cTop1 );
			szTemp = szTemp + m_szIssData2;
			m_szIssData2 = szTemp;
		}
		return true;
	}
	/**************************************************************************
	 * CObjText::SetCharPosition
	 * 機@能／編集後のデータ作成
	 * 引@数／なし
	 * 返り値／なし
	 **************************************************************************/
	protected void SetCharPosition()
	{
		// For right alignment, keeps only the last charlen characters; the later trim then keeps
		// at most 2 × charlen characters. With charlen 5, "1234567" right-aligned becomes "34567";
		// left-aligned it stays whole, since 7 is not above 10.
		String szTemp = "";
		int    Length;
		int    CopyPlace;
		Length = m_szIssData2.length();
		// A CharType other than 0, 1 or 2 matches no case, so szTemp stays "" and the edited text
		// becomes empty.
		switch( CharType ) {
		case 0: //＜ＡＮＳＩ＞
		case 2: //＜スペースコード＞
			switch( DrawFlag ) {
			case 2: //＜右＞
				if( Length < charlen ) {
					CopyPlace = 0;
				}
				else {
					// Length is at least charlen here, so this is Length - charlen: 7 characters
					// with charlen 5 start at 2.
					CopyPlace = Math.abs( charlen - Length );
				}
				szTemp = m_szIssData2.substring(CopyPlace);
				break;
			default:
				szTemp = m_szIssData2;
				break;
			}
			break;
		case 1: //＜全角＞
			switch( DrawFlag ) {
			case 2: //＜右＞
				if( Length < charlen ) {
					CopyPlace = 0;
				}
				else {
					// Full-width text rounds the start down to an even offset, so 8 characters
					// with charlen 5 start at 2 instead of 3, keeping two-character units
					// together.
					CopyPlace = Math.abs( charlen - Length ) / 2 * 2;
				}
				szTemp = m_szIssData2.substring(CopyPlace);
				break;
			default:
				szTemp = m_szIssData2;
				break;
			}
			break;
		}
		//＜文字数による削除処理＞
		if(szTemp.length() < charlen) {
			m_szIssData2 = szTemp;
		}
		else {
			// Text of at least charlen characters is cut to at most twice charlen, so charlen 3
			// turns a 9-character text into 6.
			m_szIssData2 = szTemp.substring( 0, Math.min( charlen * 2, szTemp.length() ) );
		}
	}
}
