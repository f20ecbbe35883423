package jp.co.talvito.bcp.library;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.EventListener;

/**
 * BCP制御クラス。本ライブラリに対し、BCPから操作を行うクラスです。
 */
public class BCPControl implements ComStruct.IComStructCallBack, Generate.ProfileInterface {
	public String getLibraryVersion(){
		return "1.0.0.0";
	}
	private final String BLUETOOTH_CNCSTR = "Bluetooth";

	private boolean ignoreComStructCallBack = false;

	private final String CrLf = "\r\n";
	private final String m_MsgFilename = "/ErrMsg";

	/// <summary>
	/// ステータスが通知されるイベントのリスナ
	/// </summary>
	/// <param name="PrinterStatus">ステータス文字列。</param>
	/// <param name="Result">結果を格納する変数</param>
	public interface LIBBcpControlCallBack extends EventListener {
		public void BcpControl_OnStatus(String PrinterStatus, long Result);
	}

	private LIBBcpControlCallBack m_CallBack = null;
	private Handler m_Handler = new Handler(Looper.getMainLooper());
	private boolean m_EventThrough = false;

	private static class WorkThread implements Runnable {
		private LIBBcpControlCallBack m_CallBk;
		private String PrinterStatus;
		private long Result;
		public WorkThread(LIBBcpControlCallBack callbk, String printerStatus, long result) {
			this.m_CallBk = callbk;
			this.PrinterStatus = printerStatus;
			this.Result = result;

		}

		public void run() {
			m_CallBk.BcpControl_OnStatus(this.PrinterStatus, this.Result);
		}
	}

	/**
	 * BCP制御を実装したクラスのコンストラクタです。
	 * @param obj BcpControl_OnStatus関数を実装したオブジェクトを指定する
	 */
	public BCPControl(LIBBcpControlCallBack obj) {

		m_CallBack = obj;

		m_CodeIndex = 0;
		m_RecvTimeout = 15;
		m_PortSetting = BLUETOOTH_CNCSTR;
		m_SystemPath = "";
		m_UsePrinter = 99;
		m_Language = 1;
		m_GraphicType = 1;
		m_CodePage = 0;
		m_Encoding = 0;

		this.setSystemPath(Environment.getExternalStorageDirectory().getPath() +"/TALVITO/BCP_Print_for_Android");

		this.InitializeComponent();

		MODE_CODE_TBL = new int[] {Generate.MODE_LABEL, Generate.MODE_LABEL_IRDA, Generate.MODE_RECEIPT, Generate.MODE_RECEIPT1, Generate.MODE_ESCPOS, Generate.MODE_RECEIPT_IRDA, Generate.MODE_RECEIPT1_IRDA, Generate.MODE_ESCPOS_IRDA, Generate.MODE_TPCL, Generate.MODE_TPCL1, Generate.MODE_TPCL_IRDA, Generate.MODE_TPCL1_IRDA};
		MODE_NAME_TBL = new String[] {"LABEL","LABEL","RECEIPT","RECEIPT1","ESC/POS","RECEIPT","RECEIPT1","ESC/POS","TPCL","TPCL1","TPCL","TPCL1"};
		MODE_NAME_TBL2 = new String[] {"LABEL(S)","LABEL(S)","RECEIPT","RECEIPT1","ESC/POS","RECEIPT","RECEIPT1","ESC/POS","TPCL (S)","TPCL1(S)","TPCL (S)","TPCL1(S)"};
		MODE_NAME_TBL3 = new String[] {"LABEL","LABEL","RECEIPT","RECEIPT1","ESC/POS","RECEIPT","RECEIPT1","ESC/POS","TPCL-LE","TPCL-LE1","TPCL-LE","TPCL-LE1"};
	}

	/// <summary>
	/// 変数値初期化
	/// </summary>
	private void InitializeComponent() {

		m_geneClass.SetCurrentEncoding(0);
	}

	@Override
	protected void finalize() {
		LongRef Result = new LongRef(0);
		ClosePort(Result);
	}

	// 内部実装
	private Generate m_geneClass = new Generate();

	private int m_BackFeedAdjust = 0;
	private int m_CutAdjust = 0;
	private int m_FeedAdjust = 0;
	private int m_HeatAdjust = 0;
	private String m_PrintMode = "C";
	private int m_PrintSpeed = 0;
	private int m_RibbonAdjust = 0;
	private int m_RibbonMode = 0;
	private int m_Rotation = 0;

	private int m_Sensor = 0;

	private int m_ReadPrinter = -1;
	private int m_InitPrinter = -2;

	private boolean m_LoadStatus = false;

	private int[] MODE_CODE_TBL = null;
	private String[] MODE_NAME_TBL = null;
	private String[]  MODE_NAME_TBL2 = null;
	private String[]  MODE_NAME_TBL3 = null;

	// <summary>
	// ControlCode プロパティを設定・取得します。
	// </summary>
	// <value>0 または 1。既定値 0 。</value>
	public int getControlCode() {
		return m_CodeIndex;
	}
	public void setControlCode(int value) {
		String mess;
		if (value != 0 && value != 1) {
			mess = m_geneClass.GetPrivateResourceString("IDS_ERR_PROPVALUE",m_Language);
			throw new IllegalArgumentException("ControlCode " + mess);
		}
		m_CodeIndex = value;
	}
	private int m_CodeIndex = 0;

	// <summary>
	// PortSetting プロパティを設定・取得します。
	// </summary>
	// <value>出力先。FILE、TCP または Bluetooth で始まる接続設定文字列。</value>
	public String getPortSetting() {
		return m_PortSetting;
	}
	public void setPortSetting(String mPortSetting) {
		m_PortSetting = mPortSetting;
	}
	private String m_PortSetting = "";

	// <summary>
	// RecvTimeout プロパティを設定・取得します。
	// </summary>
	// <value>0 から 9999 までの値。単位：秒</value>
	public int getRecvTimeout() {
		return m_RecvTimeout;
	}
	public void setRecvTimeout(int value) {
		String mess;
		if (value < 0 || value >= 10000) {
			mess = m_geneClass.GetPrivateResourceString("IDS_ERR_PROPVALUE",m_Language);
			throw new IllegalArgumentException("RecvTimeout " +  mess );
		}

		m_RecvTimeout = value;
	}
	private int m_RecvTimeout = 0;

	// <summary>
	// SystemPath プロパティを設定・取得します。
	// </summary>
	// <value>PrtList.iniがあるフォルダのパス。</value>
	public String getSystemPath() {
		return m_SystemPath;
	}
	public void setSystemPath(String mSystemPath) {
		m_SystemPath = mSystemPath;
		m_geneClass.setGlobalSystemPath(mSystemPath);
	}
	private String m_SystemPath = "";

	// <summary>
	// UsePrinter プロパティを設定・取得します。
	// </summary>
	// <value>使用プリンタ番号 既定値 99。99 の場合は LFM から参照します。</value>
	public int getUsePrinter() {
		return m_UsePrinter;
	}
	public void setUsePrinter(int mUsePrinter) {
		m_UsePrinter = mUsePrinter;
	}
	private int m_UsePrinter = 99;

	// <summary>
	// Language プロパティを設定・取得します。
	// </summary>
	// <value>0 または 1。既定値 1 。</value>
	public int getLanguage() {
		return m_Language;
	}
	public void setLanguage(int value) {
		String mess;
		if (value != 0 && value != 1) {
			mess = m_geneClass.GetPrivateResourceString("IDS_ERR_PROPVALUE", m_Language);
			throw new IllegalArgumentException("Language " + mess );
		}
		m_Language = value;
	}
	private int m_Language = 1;

	// <summary>
	// GraphicType プロパティを設定・取得します。
	// </summary>
	// <value>0 から 2 までの値。既定値 1 。</value>
	public int getGraphicType() {
		return m_GraphicType;
	}
	
	
	public void setGraphicType(int value) {
		String mess;
		if (value != 0 && value != 1 && value != 2) {
			mess = m_geneClass.GetPrivateResourceString("IDS_ERR_PROPVALUE", m_Language);
			throw new IllegalArgumentException("GraphicType " +  mess );
		}
		m_GraphicType = value;
	}
	private int m_GraphicType = 1;

	// <summary>
	// CodePage プロパティを設定・取得します。
	// </summary>
	// <value>既定値 0。</value>
	public int getCodePage() {
		return m_CodePage;
	}
	public void setCodePage(int value) {
		m_geneClass.SetCurrentEncoding(value);
		m_CodePage = value;
	}
	private int m_CodePage = 0;

	// <summary>
	// Encoding プロパティを設定・取得します。
	// </summary>
	// <value>既定値 0。</value>
	public int getEncoding() {
		return m_Encoding;
	}
	
	
	
	public void setEncoding(int value) {
		String mess;
		if (value < 0 && value > Integer.MAX_VALUE ) {
			mess = m_geneClass.GetPrivateResourceString("IDS_ERR_PROPVALUE",m_Language);
			throw new IllegalArgumentException("Encoding "+mess);
		}
		m_Encoding = value;
	}
	private int m_Encoding = 0;

	// <summary>
	// 発行がエラーで中断され、再発行待ちの状態になっているかを示す値を取得します。
	// </summary>
	// <value>エラー状態ならtrue、それ以外ならfalse。</value>
	public boolean IsIssueRetryError() {
		return mRetryIssueData.ismRetryError();
	}

	private LfmFile m_LfmFile = new LfmFile(this);
	private ComStruct pCom = null;
	private PrintModeStatus m_PrModeStatus = new PrintModeStatus(this);
	private BarSet m_Barset = new BarSet(this);
	private RetryIssueData mRetryIssueData = new RetryIssueData();

	/// <summary>
	/// ヘッド濃度設定を行います。
	/// </summary>
	/// <param name="Flag">設定種別 0 または 1。0:リボン調整値、1:ヘッド調整値</param>
	/// <param name="Adjust">設定値</param>
	/// <param name="Result">結果を格納する変数</param>
	/// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean ChangeHeadVoltage(int Flag, int Adjust, LongRef Result) {
		int iHeat = 0, iRibon = 0;

		Result.setLongValue(0);

		if (!m_LoadStatus) {
			Result.setLongValue(Generate.CTL_E_BCP_NOLOADLFM);
			return false;
		}

		this.clearRetryErrorInformation();

		switch (Flag) {
		case 0:
			iHeat = m_LfmFile.GetHeatAdj();
			iRibon = Adjust;

			int usePrinter = m_UsePrinter;
			if (usePrinter == 99) {
				usePrinter = m_ReadPrinter;
			}

			switch (usePrinter) {
				case 3:
				case 4:
				case 9:
				case 11:
				case 12:
				case 13:
				case 14:
					// リボン調整値を設定できない機種
					Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
					return false;
				}
			break;
		case 1:
			iHeat = Adjust;
			iRibon = m_LfmFile.GetRibbonAdj();
			break;
		default:
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}
		
		if (!m_PrModeStatus.CheckHeadVoltage(iHeat, iRibon)) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return false;
		}

		m_LfmFile.SetHeatAdj(iHeat);
		m_LfmFile.SetRibbonAdj(iRibon);
		m_HeatAdjust =  m_LfmFile.GetHeatAdj();
		m_RibbonAdjust =  m_LfmFile.GetRibbonAdj();


		m_LfmFile.PInfo.piConfig.SetDensAdjSendState();
		return true;
	}

	/// <summary>
	/// 発行モード設定を行います。
	/// </summary>
	/// <param name="Flag">設定種別 0～4。0:センサー、1:発行モード、2:印字速度、3:リボンモード、4:回転</param>
	/// <param name="Type">設定値</param>
	/// <param name="Result">結果を格納する変数</param>
	/// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean ChangeIssueMode(int Flag, int Type, LongRef Result) {
		String szPrMode = "";
		int iSpeed = 0;
		int iRibon = 0;
		int iRotation = 0;
		int iSensor = 0;

		Result.setLongValue(0);

		if (!m_LoadStatus) {
			Result.setLongValue(Generate.CTL_E_BCP_NOLOADLFM);
			return false;
		}

		this.clearRetryErrorInformation();

		switch (Flag) {
		case 0: //センサー
			szPrMode = m_LfmFile.GetPrintMode();
			iSpeed = m_LfmFile.GetPrintSpeed();
			iRibon = m_LfmFile.GetRibbonMode();
			iRotation = m_LfmFile.GetRotation();
			iSensor = Type;
			break;
		case 1: //発行モード 0→'A'
			char[] wkCCS=new  char[1]; wkCCS[0] = (char) (Type + 'A');
			szPrMode = String.valueOf(wkCCS) ;
			iSpeed = m_LfmFile.GetPrintSpeed();
			iRibon = m_LfmFile.GetRibbonMode();
			iRotation = m_LfmFile.GetRotation();
			iSensor = m_LfmFile.GetSensor();
			break;
		case 2: //印字速度
			szPrMode = m_LfmFile.GetPrintMode();
			iSpeed = Type;
			iRibon = m_LfmFile.GetRibbonMode();
			iRotation = m_LfmFile.GetRotation();
			iSensor = m_LfmFile.GetSensor();
			break;
		case 3: //リボンモード
			szPrMode = m_LfmFile.GetPrintMode();
			iSpeed = m_LfmFile.GetPrintSpeed();
			iRibon = Type;
			iRotation = m_LfmFile.GetRotation();
			iSensor = m_LfmFile.GetSensor();
			break;
		case 4: //回転
			szPrMode = m_LfmFile.GetPrintMode();
			iSpeed = m_LfmFile.GetPrintSpeed();
			iRibon = m_LfmFile.GetRibbonMode();
			iRotation = Type;
			iSensor = m_LfmFile.GetSensor();
			break;
		default:
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}

		// プリンタ番号 11～14 では印字速度の代わりにヘッド調整値として設定する
		if (Flag == 2 && m_ReadPrinter > 10 && m_ReadPrinter < 15) {
			int iHead = Type;
			if (m_ReadPrinter != 11 && m_ReadPrinter != 13) {
				if (iHead < 0 || iHead > 4) {
					Result.setLongValue(Generate.CTL_E_BCP_TWO);
					return false;
				}
			} else if (iHead < 0 || iHead > 5) {
				Result.setLongValue(Generate.CTL_E_BCP_TWO);
				return false;
			}
			m_LfmFile.GetPrintSpeed();
			m_LfmFile.SetHeadAdj(iHead);
			m_LfmFile.SetHeadAdjustFlg(1);
			m_LfmFile.PInfo.piConfig.SetDensAdjSendState();
			return true;
		}

		if (!m_PrModeStatus.CheckIssueMode(szPrMode, iSpeed, iRibon, iRotation,
				iSensor)) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return false;
		}

		m_LfmFile.SetPrintMode(szPrMode.charAt(0));
		m_LfmFile.SetPrintSpeed(iSpeed);
		m_LfmFile.SetRibbonMode(iRibon);
		m_LfmFile.SetRotation(iRotation);
		m_LfmFile.SetSensor(iSensor);

		m_PrintMode = m_LfmFile.GetPrintMode();
		m_PrintSpeed = m_LfmFile.GetPrintSpeed();
		m_RibbonMode = m_LfmFile.GetRibbonMode();
		m_Rotation = m_LfmFile.GetRotation();
		m_Sensor = m_LfmFile.GetSensor();
		
		m_LfmFile.PInfo.piConfig.SetExeCmdSendState();
		return true;
	}

	/// <summary>
	/// ラベル発行位置調整を行います。
	/// </summary>
	/// <param name="Flag">設定種別 0～2。0:フィード位置、1:カット位置、2:バックフィード</param>
	/// <param name="Adjust">設定値</param>
	/// <param name="Result">結果を格納する変数</param>
	/// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean ChangePosition(int Flag, int Adjust, LongRef Result) {
		int iFeed, iCut, iBackF;

		Result.setLongValue(0);

		if (!m_LoadStatus) {
			Result.setLongValue(Generate.CTL_E_BCP_NOLOADLFM);
			return false;
		}
		clearRetryErrorInformation();

		switch (Flag) {
		case 0:
			iFeed = Adjust;
			iCut = m_LfmFile.GetCutAdj();
			iBackF = m_LfmFile.GetBackFeedAdj();
			break;
		case 1:
			iFeed = m_LfmFile.GetFeedAdj();
			iCut = Adjust;
			iBackF = m_LfmFile.GetBackFeedAdj();
			break;
		case 2:
			iFeed = m_LfmFile.GetFeedAdj();
			iCut = m_LfmFile.GetCutAdj();
			iBackF = Adjust;
			break;
		default:
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}

		if (Flag == 1 && !m_PrModeStatus.CheckCutMode()) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return false;
		}

		if (Flag == 2 && !m_PrModeStatus.CheckBkFeed()) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return false;
		}

		boolean bRet = m_PrModeStatus.CheckPosition(iFeed, iCut, iBackF);
		if (!bRet) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return false;
		}
		
		m_LfmFile.SetFeedAdj(iFeed);
		m_LfmFile.SetCutAdj(iCut);
		m_LfmFile.SetBackFeedAdj(iBackF);

		m_FeedAdjust = m_LfmFile.GetFeedAdj();
		m_CutAdjust = m_LfmFile.GetCutAdj();
		m_BackFeedAdjust = m_LfmFile.GetBackFeedAdj();
		
		m_LfmFile.PInfo.piConfig.SetPosAdjSendState();

		return true;
	}

	/// <summary>
	/// プリンターと接続されたポートを閉じます。
	/// </summary>
	/// <param name="Result">結果を格納する変数</param>
	/// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean ClosePort(LongRef Result) {
		Result.setLongValue(0);

		if (pCom == null) {
			return true; 
		}

		this.clearRetryErrorInformation();

		pCom.CloseDevice();
		pCom.Clear();
		pCom.Dispose();
		pCom = null;

		return true;
	}

	/// <summary>
	/// バーコードデータを作成します。
	/// </summary>
	/// <param name="BarType">バーコード種別</param>
	/// <param name="CDType">チェックデジット付加種別</param>
	/// <param name="SrcData">変換前データ</param>
	/// <param name="ResData">変換後データ。失敗時は空文字列。</param>
	/// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean CreateBarcodeData(String BarType, String CDType,
			String SrcData, StringRef ResData) {

		this.clearRetryErrorInformation();

		StringBuilder szResData = new StringBuilder(SrcData);

		boolean bRet = m_geneClass.GenerateBarcode(BarType, CDType, szResData);
		if (!bRet) {
			szResData.setLength(0);
		}

		ResData.setStringValue(szResData.toString());

		return bRet;
	}

	/// <summary>
	/// 次ラベルの印字開始位置までラベルを送り出します。
	/// </summary>
	/// <param name="Cutting">0 または 1。</param>
	/// <param name="PrinterStatus">処理結果が格納されます。</param>
	/// <param name="Result">エラーコードが格納されます。</param>
	/// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean Feed(long Cutting, StringRef PrinterStatus, LongRef Result) {
		DialogResult iRet = new DialogResult();

		Result.setLongValue(0);

		PrinterStatus.setStringValue("");

		this.clearRetryErrorInformation();

		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}

		if (!m_LoadStatus) {
			Result.setLongValue(Generate.CTL_E_BCP_NOLOADLFM);
			return false;
		}

		if (Cutting < 0 || Cutting >= 2) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}

		if (pCom.iIssMode == 2 && pCom.DeviceNumber != 2) {
			pCom.ListClear();
			if (!GetStatusEx(PrinterStatus, Result)) {
				if (Result.getLongValue() == 0) {
					Result.setLongValue(Generate.CTL_E_BCP_COMMS);
				}
				return false;
			}
		}

		
		TRANSBLOCK pTrans;
		
		pTrans = pCom.GetTransBlock(20);
		if (pTrans == null) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			return false;
		}

		m_LfmFile.SetLabelSize(pTrans);
		pTrans = pCom.GetTransBlock(Generate.PADJUST_CMD_LENGTH);
		if (pTrans == null) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			return false;
		}
		
		
		m_LfmFile.SetPosAdjust(pTrans);
		pTrans = pCom.GetTransBlock(Generate.FEED_CMD_LENGTH);
		if (pTrans == null) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			return false;
		}

		m_LfmFile.FeedCommand(Cutting, pTrans);
		pCom.FlushSendBuffer();

		if (pCom.iIssMode == 1) {
			return true;
		}

		if (pCom.iIssMode == 0){
			if (!pCom.WaitReceiveStatus2()) {
				Result.setLongValue(Generate.CTL_E_BCP_PORTWRITE);
				pCom.TransClear();
				return false;
			} else {
				return true;
			}
		}
		
		

		if (pCom.iIssMode != 2) {
			return true;
		}

		int TimeOut = m_RecvTimeout * 1000;

		StringRef szErrRef = new StringRef("");
		StringRef szTempRef = new StringRef("");
		StringRef szTitleRef = new StringRef("");

		do {
			iRet.ResultValue = DialogResult.None;

			if (pCom.WaitReceiveStatus4(TimeOut)) {

				if ( pCom.CheckRecStatus(PrinterStatus, Result) != 0){
					
					szTempRef.setStringValue(PrinterStatus.getStringValue());
					
					szErrRef.setStringValue(szTempRef.getStringValue().substring(0,2));

					if (szErrRef.getStringValue().compareTo("09") == 0) {
						break;
					}
					
					if (!GetMessage(szTempRef.getStringValue(), szErrRef)) {
						if (!GetMessage("ERR_STATUS", szErrRef)) {
							szErrRef.setStringValue (m_geneClass.GetPrivateResourceString("IDS_ERR_STATUS", m_Language) );
						}
						szErrRef.setStringValue(String.format(szErrRef.getStringValue(),szTempRef.getStringValue()));
					} else {
						
						StringRef strCode =  new StringRef ("");
						if (GetMessage("ERR_CODE",strCode)  ){
							szErrRef.setStringValue(szErrRef.getStringValue() + CrLf + String.format(strCode.getStringValue(), szTempRef.getStringValue()) );
						}
					}

					if (!GetMessage("ERR_CONFIRM",szTempRef)) {
						szTempRef.setStringValue (m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language)) ;
					}

					szTempRef.setStringValue (szErrRef.getStringValue() + CrLf + szTempRef.getStringValue());

					if (!GetMessage("ERR_TITLE", szTitleRef)) {
						szTitleRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language) );
					}

					pCom.SetSleepThread( true);

					iRet.ResultValue = DialogResult.No;

					pCom.SetSleepThread(false);

				}
			} else
			{
				if (PrinterStatus.getStringValue() != null) {
					PrinterStatus.setStringValue("" );
				}
				if (pCom.iStatus != -2) {
					if (Result.getLongValue() == 0) {
						Result.setLongValue(Generate.CTL_E_BCP_COMMS);
					}
					iRet.ResultValue = DialogResult.No;
					break;
				}
				Result.setLongValue(Generate.CTL_E_BCP_TIMEOUT);

				if (!GetMessage("ERR_RESPONSE", szErrRef) ) {
					szErrRef.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language)) ;
				}
				if (!GetMessage("ERR_CONFIRM", szTempRef) ){
					szTempRef.setStringValue (m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
				}

				szTempRef.setStringValue (szErrRef.getStringValue() + CrLf + szTempRef.getStringValue());

				if (!GetMessage("ERR_TITLE", szTitleRef)) {
					szTitleRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language) );
				}

				pCom.SetSleepThread(true);

				iRet.ResultValue = DialogResult.No;

				pCom.SetSleepThread(false);

			}

		} while (iRet.ResultValue == DialogResult.Yes);

		pCom.TransClear();
		pCom.ListClear();

		return (iRet.ResultValue != DialogResult.No);
	}

	/**
	 * 再発行待ちのエラー状態を解除し、退避していた送信データを破棄する
	 */ 
	private void clearRetryErrorInformation() {
		if (mRetryIssueData.ismRetryError()){
		mRetryIssueData.setmRetryError(false);
		pCom.clearData();
		pCom.SetSleepThread(false); 
		}
	}

	/// <summary>
	/// 現在未送信の作成済みデータ塊の個数を取得します。
	/// </summary>
	/// <param name="Count">未送信データ塊の個数が格納されます。</param>
	/// <param name="Result">エラーコードが格納されます。</param>
	/// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean GetSendBuffCount(IntRef Count, LongRef Result) {
		Result.setLongValue(0);

		Count.setIntValue(0);
		int iCount = 0;

		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}

		if (pCom.iIssMode != 1 && pCom.iIssMode != 0) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return false;
		}

		iCount = pCom.mTransBlockData.getTransBlockCount();
		Count.setIntValue(iCount);

		try {
			
			if (pCom.mTransBlockData.getpCurrentBlock() != null) {
				iCount++;
				Count.setIntValue(iCount);
			}
		} catch (Exception ex) {
		}

		return true;
		
	}

	/// <summary>
	/// プリンタのステータスを取得します。
	/// </summary>
	/// <param name="PrinterStatus">プリンタステータス応答 が格納されます。</param>
	/// <param name="Result">エラーコードが格納されます。</param>
	/// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean GetStatus(StringRef PrinterStatus, LongRef Result) {
		Result.setLongValue(0);

		PrinterStatus.setStringValue("");

		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}

		if (pCom.DeviceNumber != 0 && pCom.DeviceNumber != 3 && pCom.DeviceNumber != 5) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return false;
		}

		clearRetryErrorInformation();

		TRANSBLOCK pTrans;
		if (pCom.iIssMode == 2) {
			pCom.ListClear();
		}

		pTrans = pCom.GetTransBlock(Generate.REQUEST_STATUS_CMD_LENGTH);

		if (pTrans == null) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			return false;
		}

		m_LfmFile.RequestStatusCommand(pTrans);
		pCom.FlushSendBuffer();

		if (pCom.iIssMode != 2) {
			return true;
			
		}	
		int TimeOut = m_RecvTimeout * 1000;
		
		DialogResult iRet = new DialogResult(DialogResult.Yes);

		if (pCom.WaitReceiveStatus1(TimeOut)) {
			pCom.CheckRecStatus(PrinterStatus, Result);
			iRet.ResultValue = DialogResult.Yes;
		} else {
			if (pCom.iStatus == -2) { // タイムアウト
				Result.setLongValue(Generate.CTL_E_BCP_TIMEOUT);
			} else if (pCom.iStatus == -4) {
				Result.setLongValue(Generate.CTL_E_BCP_PORTWRITE);
			} else {
				Result.setLongValue(Generate.CTL_E_BCP_COMMS);
			}
			if (PrinterStatus.getStringValue() != null) {
				PrinterStatus.setStringValue( "");
			}
			iRet.ResultValue = DialogResult.No;

		}

		pCom.TransClear();
		pCom.ListClear();

		return (iRet.ResultValue != DialogResult.No);

	}

	/// <summary>
	/// ヘッドドットチェックを行います。
	/// </summary>
	/// <param name="Wait">タイムアウト値  0～100までの値。0ならばRecvTimeoutを使用。単位：秒</param>
	/// <param name="PrinterStatus">処理結果が格納されます。</param>
	/// <param name="Result">エラーコードが格納されます。</param>
	/// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean HeadCheck(int Wait, StringRef PrinterStatus, LongRef Result) {
		DialogResult iRet = new DialogResult(DialogResult.Yes);
		int iTmp = 0;

		Result.setLongValue(0);

		PrinterStatus.setStringValue("");

		clearRetryErrorInformation();

		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}

		if (Wait < 0 || Wait > 100) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}

		if (pCom.iIssMode == 2 && pCom.DeviceNumber != 2) {
			pCom.ListClear();
			if(!GetStatusEx(PrinterStatus, Result)){
				if( Result.getLongValue() == 0)   Result.setLongValue(Generate.CTL_E_BCP_COMMS);
				return false;	}
		}


		TRANSBLOCK pTrans;
		StringRef szTitleRef = new StringRef("");
		pTrans = pCom.GetTransBlock(10);

		if (pTrans == null) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			return false;
		}

		m_LfmFile.BadDotCheckCommand(pTrans);
		pCom.FlushSendBuffer();

		if (pCom.iIssMode == 1) {
			return true;
		}

		int TimeOut;
		TimeOut = Wait * 1000;

		if (Wait == 0) {
			TimeOut = m_RecvTimeout * 1000;
		}

		if (pCom.iIssMode == 0) {
			if (!pCom.WaitReceiveStatus2()) {
				Result.setLongValue(Generate.CTL_E_BCP_PORTWRITE);
				pCom.TransClear();
				return false;
			}
			else{
				return true;
			}
		}

		StringRef szErrRef = new StringRef("");
		StringRef szTempRef = new StringRef("");

		PrinterStatus.setStringValue("");

		do {
            iRet.ResultValue = DialogResult.None;
			if (pCom.WaitReceiveStatus1(TimeOut)) {
				if ((iTmp = pCom.CheckRecStatus( PrinterStatus, Result)) != 0) {
					
					szTempRef.setStringValue(PrinterStatus.getStringValue());
					szErrRef.setStringValue(szTempRef.getStringValue().substring(0,2));
					if (iTmp == 17) {
						iRet.ResultValue = DialogResult.No;
						break;
					}

					getStatusMessage(szErrRef, szTempRef);

					if (!GetMessage("ERR_CONFIRM", szTempRef)) {
						szTempRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
					}

					szTempRef.setStringValue(szErrRef.getStringValue() + CrLf + szTempRef.getStringValue());

					if (!GetMessage("ERR_TITLE", szTitleRef)) {
						szTitleRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
					}

					pCom.SetSleepThread( true);

					iRet.ResultValue = DialogResult.No;
					pCom.SetSleepThread( false);

				}
			} else {

				if (pCom.iStatus == -2) 
				{
					if (Wait == 0) {
						Result.setLongValue(Generate.CTL_E_BCP_TIMEOUT);
						if (!GetMessage("ERR_RESPONSE",szErrRef)) {
							szErrRef.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language));
						}
					} else {
						iRet.ResultValue = DialogResult.None;
						Result.setLongValue(0);  //成功
						if (PrinterStatus.getStringValue() != null) {
							PrinterStatus.setStringValue("");
						}
					}
				} else {

					Result.setLongValue(Generate.CTL_E_BCP_COMMS);
					if (!GetMessage("ERR_COMS", szErrRef)) {
						szErrRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_COMS", m_Language) );
					}
					if (PrinterStatus.getStringValue() != null) {
						PrinterStatus.setStringValue("");
					}
				}

				if (Result.getLongValue() != 0) {

					if (!GetMessage("ERR_CONFIRM",szTempRef)) {
						szTempRef.setStringValue (m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
					}

					szTempRef.setStringValue (szErrRef.getStringValue() + CrLf + szTempRef.getStringValue());

					if (!GetMessage("ERR_TITLE", szTitleRef)) {
						szTitleRef.setStringValue( m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language) );
					}


					pCom.SetSleepThread( true);

					iRet.ResultValue = DialogResult.No;

					pCom.SetSleepThread(false);
					
				}
			}

		} while (iRet.ResultValue == DialogResult.Yes);

		pCom.TransClear();
		pCom.ListClear();
		
		return (iRet.ResultValue != DialogResult.No);
		

	}

	/**
	 * 発行を行います。
	 * @param IssueCnt 発行枚数 1～9999
	 * @param CutInterval 発行間隔 0～100
	 * @param PrinterStatus 処理結果が格納されます。
	 * @param Result 結果を格納する変数
	 * @return 成功ならTrue、失敗ならFalse
	 */
	public boolean Issue(int IssueCnt, int CutInterval, StringRef PrinterStatus, LongRef Result) {

		int TimeOut;

		Result.setLongValue(0);

		PrinterStatus.setStringValue("");

		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}

		if (!m_LoadStatus) {
			Result.setLongValue(Generate.CTL_E_BCP_NOLOADLFM);
			return false;
		}

		if (IssueCnt <= 0 || IssueCnt >= 10000) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}

		if (CutInterval < 0 || CutInterval > 100) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return false;
		}

		this.clearRetryErrorInformation();

		if (pCom.iIssMode == 2 && pCom.DeviceNumber != 2) {
			pCom.ListClear();
			if (!GetStatusEx(PrinterStatus, Result)) {
				if (Result.getLongValue() == 0) {
					Result.setLongValue(Generate.CTL_E_BCP_COMMS);
				}
				return false;
			}
		}

		m_LfmFile.SetGraphicType( m_GraphicType);
		long res_tmp = m_LfmFile.CreateSendData(pCom, m_Barset);
		if(res_tmp != 0){
			Result.setLongValue( res_tmp);
			return false;
		}
		

		TRANSBLOCK pTrans;
		pTrans = pCom.GetTransBlock(Generate.ISSUE_CMD_LENGTH);
		if (pTrans == null) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			return false;
		}

		m_LfmFile.IssueCommand(IssueCnt, CutInterval, pTrans);
		
		long ret_tmp = m_LfmFile.LoadInsertData(5, pCom, pTrans);
		if (ret_tmp != 0)
		{
			Result.setLongValue( ret_tmp);
			return false;
		}
		
		pCom.FlushSendBuffer();
		m_LfmFile.DelInsertData();
		
		if (pCom.iIssMode == 1) {
			return true;
		}
		
		TimeOut = m_RecvTimeout * 1000 + (m_RecvTimeout * 1000) * IssueCnt / 3;

		if (pCom.iIssMode == 0) {
			if (!pCom.WaitReceiveStatus2()) {
				Result.setLongValue(Generate.CTL_E_BCP_PORTWRITE);
				pCom.TransClear();
				return false;
			} else {
				return true;
			}
		}

		if (pCom.iIssMode != 2) {
			return true;
		}

		return completionWatchIssue(IssueCnt, PrinterStatus, Result, TimeOut);
	}


	public boolean RetryIssue(StringRef PrinterStatus,LongRef Result) {
		if(mRetryIssueData.ismRetryError() == false){
			Result.setLongValue(0);
			PrinterStatus.setStringValue("");
			Result.setLongValue(Generate.CTL_E_BCP_NOTRETRYERROR);
			return false;
		}
		
		int issueCnt = mRetryIssueData.getIssueCnt();
		int TimeOut = m_RecvTimeout * 1000 + (m_RecvTimeout * 1000) * issueCnt / 3;
		this.pCom.restoreData();
		this.pCom.SetSleepThread(false);
		return completionWatchIssue(issueCnt,PrinterStatus,Result,TimeOut);
	}

	private boolean completionWatchIssue(int IssueCnt, StringRef PrinterStatus, LongRef Result, int TimeOut) {
		StringRef szErr = new StringRef("");
		StringRef szTemp = new StringRef("");
		StringRef szTitle = new StringRef("");
		int iCnt = 0, iIssCnt=0;
		String szPrintMode="";

		if(mRetryIssueData.ismRetryError()){
			iCnt = mRetryIssueData.getiCnt();
			iIssCnt = mRetryIssueData.getiIssCnt();
			szPrintMode= mRetryIssueData.getSzPrintMode();
		}else{
			szPrintMode=m_LfmFile.GetPrintMode();
		}
		
		this.clearRetryErrorInformation();
		
		int iRet;

		do
		{
			iRet = DialogResult.None;
			
			iCnt++;
			
			if (this.pCom.WaitReceiveStatus3(TimeOut)) {

				if (this.pCom.CheckRecStatus(PrinterStatus, Result) != 0) 
				{
					szTemp.setStringValue(PrinterStatus.getStringValue());
					szErr.setStringValue(szTemp.getStringValue().substring(0,2));

					try{
						Integer.parseInt(szErr.getStringValue());
					}catch(NumberFormatException e){
						
					}

					if (szTemp.getStringValue().substring(0,7).equals("0920000")){
						break;
					}

					if (szTemp.getStringValue().substring(0,3).equals("092")){
						iIssCnt++;
					}

					getStatusMessage(szErr, szTemp);
					
					if (!GetMessage("ERR_CONFIRM",szTemp )) {
						szTemp.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
					}

					szTemp.setStringValue( szErr.getStringValue() + CrLf + szTemp.getStringValue());

					if (!GetMessage("ERR_TITLE",szTitle)) {
						szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
					}
					this.pCom.SetSleepThread( true);

					setRetryIssueDataBackup(IssueCnt,szTemp, szTitle, iCnt, szPrintMode,iIssCnt);
				
					iRet = DialogResult.No;
				}
				
				if ( (!szPrintMode.equals("D")) &&  (!szPrintMode.equals("E")) ){
					if ((m_ReadPrinter==11) || (m_ReadPrinter==12) || (m_ReadPrinter==13) || (m_ReadPrinter==14)){
						if(!(iRet ==DialogResult.No) ){
							szTemp.setStringValue(PrinterStatus.getStringValue());
							
							if (szTemp.getStringValue().substring(0,7).equals("4020000")){
								iIssCnt=IssueCnt;
							}else	if (szTemp.getStringValue().substring(0,3).equals("402")){
								iIssCnt++;
							}
	
							if(iIssCnt < IssueCnt){
								pCom.SetSleepThread(false);
								iRet=DialogResult.Yes;
							}
						}
					}
				}else{
				
					szTemp.setStringValue(PrinterStatus.getStringValue());
					szTemp.setStringValue(szTemp.getStringValue().substring(0,2));
					
					int iHCode=0;
					try{
						iHCode=Integer.parseInt(szTemp.getStringValue());
					}catch(NumberFormatException e){
						
					}
					
					if(iHCode == 40){
						iIssCnt++;
					}

					if((iHCode == 40) &&( (IssueCnt > iIssCnt) )){
						pCom.SetSleepThread(false);
						iRet=DialogResult.Yes;
					}
				}
			
			} else 
			{
				if (this.pCom.iStatus == -2) { // タイムアウト
					if ((szPrintMode.compareTo("D") != 0) && (szPrintMode.compareTo("E") != 0) && (iCnt < IssueCnt) ) {
						
						iRet= DialogResult.Yes;
						continue;
					}
					Result.setLongValue(Generate.CTL_E_BCP_TIMEOUT);
					if (!GetMessage("ERR_RESPONSE", szErr)) {
						szErr.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language));
					}
					iCnt = 0;
				}

				if (PrinterStatus.getStringValue() != null) {
					PrinterStatus.setStringValue("");
				}

				if (this.pCom.iStatus != -2) {
					iRet = DialogResult.No;
					mRetryIssueData.setmRetryError(false);
					break;
				} else  
				{
					if (!GetMessage("ERR_CONFIRM",szTemp)) {
						szTemp.setStringValue (m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
					}

					szTemp.setStringValue (szErr.getStringValue() + CrLf + szTemp.getStringValue());

					if (!GetMessage("ERR_TITLE", szTitle)) {
						szTitle.setStringValue( m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
					}

					this.pCom.SetSleepThread( true);

					setRetryIssueDataBackup(IssueCnt,szTemp, szTitle, iCnt, szPrintMode,iIssCnt);

					iRet = DialogResult.No;
				}
			}

		} while (iRet == DialogResult.Yes);

		if(mRetryIssueData.ismRetryError()){
		this.pCom.backupData();
		}
		this.pCom.TransClear();
		this.pCom.ListClear();

		return (iRet != DialogResult.No);

	}

	private void setRetryIssueDataBackup(int IssueCnt, StringRef szTemp,
			StringRef szTitle, int iCnt, String szPrintMode, int iIssCnt) {
		
		mRetryIssueData.setmRetryError(true);
		mRetryIssueData.setErrorMessage(szTemp.getStringValue());
		mRetryIssueData.setTitle(szTitle.getStringValue());
		mRetryIssueData.setSzPrintMode(szPrintMode);
		mRetryIssueData.setiCnt(iCnt);
		mRetryIssueData.setiIssCnt(iIssCnt);
		
		mRetryIssueData.setIssueCnt(IssueCnt);
	}

	private void getStatusMessage(StringRef szErr, StringRef szTemp) {
		
		if (!GetMessage(szTemp.getStringValue(), szErr)) {
			if (!GetMessage("ERR_STATUS", szErr)) {
				szErr.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_STATUS", m_Language) );
			}

			szErr.setStringValue(String.format(szErr.getStringValue(), szTemp.getStringValue()));
		} else {
			StringRef strCode = new StringRef("");
			
			if (GetMessage("ERR_CODE", strCode)) {
				szErr.setStringValue(szErr.getStringValue( ) + CrLf + String.format(strCode.getStringValue(), szTemp.getStringValue()) );
			}
		}
	}


	/**
	 * ＬＦＭファイルをロードします。
	 */
	public boolean LoadLfmFile(String FilePathName, LongRef Result) {
		
		Result.setLongValue(0);

		clearRetryErrorInformation();

		m_LfmFile.Clear();
		m_LoadStatus = false;

		m_LfmFile.SetLFMName(FilePathName);

		try {
			m_geneClass.ReadfiletoArray(FilePathName);
		} catch (Exception e2) {
			Result.setLongValue(Generate.CTL_E_BCP_LOADLFMFILE);
			return false;
		}

		String szBarset = CheckBarset(m_SystemPath, m_UsePrinter);

		if (szBarset.trim().length() <= 0) {
			Result.setLongValue(Generate.CTL_E_BCP_READPRINTERSET);
			return false;
		}

		if (m_InitPrinter != m_ReadPrinter ) {
			if( !Initialize(Result) ){
				return false;
			}
		}

		if (!m_Barset.LoadBarset(szBarset)) {
			Result.setLongValue(Generate.CTL_E_BCP_READBARSET);
			return false;
		}

		m_LfmFile.mIssueCondition = m_geneClass.GetPrivateProfileInt("Paper", "IssueCondition", 0,FilePathName);
		
		if (m_LfmFile.mIssueCondition == 1) {
			String Name90 = CreatePathName90(FilePathName);
			
			m_LfmFile.SetLFMName(Name90);
			try {
				m_geneClass.SetArrayFileName(Name90);
			} catch (Exception e1) {
				Result.setLongValue(Generate.CTL_E_BCP_LOADLFMFILE);
				return false;
			}
			
			ChangeFile(Name90);
		}
		
		
		long ret_tmp = m_LfmFile.LoadPrinterInfo( m_Barset.printer);
		if (ret_tmp != 0) {
			Result.setLongValue(ret_tmp);
			m_LfmFile.Clear();
			
			if (m_LfmFile.mIssueCondition == 1) {
				try {
					m_geneClass.SetArrayFileName(".lfm");
				} catch (Exception e) {
				}
			}

			return false;
		}

		m_LfmFile.LoadExPrinterInfo(szBarset);
		if (!m_PrModeStatus.LoadPrintModeStatus(szBarset)) {
			m_LfmFile.Clear();
			m_PrModeStatus.Clear();
			
			Result.setLongValue(Generate.CTL_E_BCP_READBARSET); // バーセット異常
			
			if (m_LfmFile.mIssueCondition == 1) {
				try {
					m_geneClass.SetArrayFileName(".lfm");
				} catch (Exception e) {
				}
			}

			return false;
		}

		if (!m_PrModeStatus.CheckHeadVoltage(m_LfmFile.GetHeatAdj(),m_LfmFile.GetRibbonAdj())) {
			m_LfmFile.Clear();
			m_PrModeStatus.Clear();
			
			Result.setLongValue(Generate.CTL_E_BCP_FORMAT); // パラメータが合わない
			
			if (m_LfmFile.mIssueCondition == 1) {
				try {
					m_geneClass.SetArrayFileName(".lfm");
				} catch (Exception e) {
				}
			}

			return false;
		}

		m_HeatAdjust = m_LfmFile.GetHeatAdj();
		m_RibbonAdjust = m_LfmFile.GetRibbonAdj();

		if (!m_PrModeStatus.CheckPosition(m_LfmFile.GetFeedAdj(),
										m_LfmFile.GetCutAdj(),
										m_LfmFile.GetBackFeedAdj())) {
			m_LfmFile.Clear();
			m_PrModeStatus.Clear();
			
			Result.setLongValue(Generate.CTL_E_BCP_FORMAT); // パラメータが合わない
			
			if (m_LfmFile.mIssueCondition == 1) {
				try {
					m_geneClass.SetArrayFileName(".lfm");
				} catch (Exception e) {
				}
			}

			return false;
		}

		m_BackFeedAdjust = m_LfmFile.GetBackFeedAdj();
		m_CutAdjust = m_LfmFile.GetCutAdj();
		m_FeedAdjust = m_LfmFile.GetFeedAdj();

		if (!m_PrModeStatus.CheckIssueMode(m_LfmFile.GetPrintMode(),
										m_LfmFile.GetPrintSpeed(),
										m_LfmFile.GetRibbonMode(),
										m_LfmFile.GetRotation(),
										m_LfmFile.GetSensor() )) {
			m_LfmFile.Clear();
			m_PrModeStatus.Clear();
			
			Result.setLongValue(Generate.CTL_E_BCP_FORMAT);					//パラメータが合わない
			
			if (m_LfmFile.mIssueCondition == 1) {
				try {
					m_geneClass.SetArrayFileName(".lfm");
				} catch (Exception e) {
				}
			}

			return false;
		}

		m_PrintMode = m_LfmFile.GetPrintMode();
		m_PrintSpeed = m_LfmFile.GetPrintSpeed();
		m_RibbonMode = m_LfmFile.GetRibbonMode();
		m_Rotation = m_LfmFile.GetRotation();
		m_Sensor = m_LfmFile.GetSensor();
		
		long ret_tmp2 = m_LfmFile.LoadLfm();
		if (ret_tmp2 != 0) {
			Result.setLongValue(ret_tmp2);
			m_LfmFile.Clear();
			m_PrModeStatus.Clear();
			
			if (m_LfmFile.mIssueCondition == 1) {
				try {
					m_geneClass.SetArrayFileName(".lfm");
				} catch (Exception e) {
				}
			}

			return false;
		}

		// 回転用の一時ファイルから元のLFMに戻す
		if (m_LfmFile.mIssueCondition == 1) {
			try {
				m_geneClass.SetArrayFileName(".lfm");
			} catch (Exception e) {
			}
			m_LfmFile.SetLFMName(FilePathName);
			
			try {
				m_geneClass.ReadfiletoArray(FilePathName);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		m_LfmFile.SetRotate(m_Barset.m_BarRotate);
		m_LfmFile.iErrType =m_Barset.iErrType;
		m_LfmFile.SetCtlCode(m_CodeIndex);
		m_LoadStatus = true;
		m_LfmFile.DelInsertData();
		return true;
	}

	/**
	 * プリンタと接続されたポートを開きます。
	 * @param IssueMode 発行モード 1:同期発行、2:非同期発行、99
	 * @param Result エラーコードが格納されます。
	 * @return 成功ならTrue、失敗ならFalse
	 */
	public boolean OpenPort( int IssueMode, LongRef Result) {

		int nSet = 0;

		Result.setLongValue(0);
		try {
			StringRef szPort = new StringRef("");             
			nSet = GetPortName(szPort);
			
			if (szPort.getStringValue().length() == 0) {      
				Result.setLongValue(Generate.CTL_E_BCP_PROP_PORTSET); // プリンタ接続エラー
				return false;
			}

			if (IssueMode < 1 || (IssueMode > 2 && IssueMode != 99)) {
				Result.setLongValue(Generate.CTL_E_BCP_ONE);
				return false;
			}
			
			if (2 != nSet && 3 != nSet && 5 != nSet && IssueMode == 2) { // 非同期
				Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
				return false;
			}

			if (pCom != null) {
				Result.setLongValue(Generate.CTL_E_BCP_USEOPEN);
				return false;
			}

			pCom = new ComStruct(this);
			if (pCom == null) {
				Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);							//メモリ確保エラー
				return false;
			}
			
			pCom.Clear();
			pCom.DeviceNumber = nSet;
			pCom.iIssMode = IssueMode;

			if (pCom.DeviceNumber == 2 && pCom.iIssMode == 2) {
				Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
				pCom = null;
				return false;
			}

			if (pCom.DeviceNumber != 0 && pCom.DeviceNumber != 3 && pCom.DeviceNumber != 4 && pCom.DeviceNumber != 5) {
				pCom.iIssMode = 0;
			}			
			
			if (pCom.iIssMode == 1) {
				ignoreComStructCallBack = false;
			}else{
				ignoreComStructCallBack = true;
			}

			if (!pCom.InitializeDevice(m_PortSetting, Result,m_Barset.FileOption)){
				pCom.CloseDevice();
				pCom.Clear();
				pCom=null;
				if(Result.getLongValue() == 2148141108L){
					Result.setLongValue(Generate.CTL_E_BCP_PROP_PORTSET); // プリンタ接続エラー
				}
				return false;
			}

			m_LfmFile.SetCtlCode(m_CodeIndex);
			return true;


		} catch (Exception ex) {
			Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
		}
		return false;
	}

	// <summary>
	// プリンタまたは本ライブラリのリセットを行います。
	// </summary>
	// <param name="Wait">リセット後の待ち時間 1～100までの値。単位：秒</param>
	// <param name="PrinterReset">リセット種別 0～2。0：送信状態のリセット、1：プリンタリセット、2：本ライブラリの受信バッファクリア。</param>
	// <param name="Result">結果を格納する変数</param>
	// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean Reset(int Wait, long PrinterReset, LongRef Result) {
		int TimeOut;
		int i;
		TRANSBLOCK pTrans;

		Result.setLongValue(0);

		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}

		if ((PrinterReset < 0) || (PrinterReset > 2)) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return false;
		}

		if (PrinterReset == 1) {
			if (Wait <= 0 || Wait > 100) {
				Result.setLongValue(Generate.CTL_E_BCP_ONE);
				return false;
			}
		}

		clearRetryErrorInformation();

		if (PrinterReset == 2) {
			pCom.ListClear();
			synchronized (pCom.mTransBlockData) {
				pCom.mTransBlockData.setRecBuffer("");
				pCom.mTransBlockData.setRecDataLength(0);
				return true;
			}
		}

		pCom.TransClear();

		if (m_LoadStatus) {
			m_LfmFile.PInfo.piConfig.SetLabelSizeSendState(false);
			
			m_LfmFile.PInfo.piConfig.SetPosAdjSendState(false);
			
			m_LfmFile.PInfo.piConfig.SetDensAdjSendState(false);

			int IFIG = m_LfmFile.GetNumFigure();
			for (i = 0; i < IFIG; i++) {
				Figure pFigure;
				pFigure = m_LfmFile.GetFigure(i);
				if (pFigure != null) {
					pFigure.SetFormatSendState(false);
					if (pFigure.GetCustomData() != 1 && pFigure.GetDataSendState()){
					pFigure.SetDataSendState(false);
				}
				}
			}

		}

		if (PrinterReset == 0) {
			return true;
		}

		if (pCom.DeviceNumber != 0 && pCom.DeviceNumber != 3	&& pCom.DeviceNumber != 5) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return false;
		}

		pTrans = pCom.GetTransBlock(Generate.PRINTER_RESET_CMD_LENGTH);
		if (pTrans == null) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			return false;
		}

		m_LfmFile.PrinterResetCommand(pTrans);
		pCom.FlushSendBuffer();

		if (pCom.iIssMode == 1) {
			return true;
		}

		TimeOut = m_RecvTimeout * 1000;

		if (!pCom.WaitReceiveStatus2(TimeOut)) {
			Result.setLongValue(Generate.CTL_E_BCP_PORTWRITE);
			pCom.TransClear();
			return false;
		}

		TimeOut = Wait * 1000;

		try {
			Thread.sleep(TimeOut);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		pCom.TransClear();
		pCom.ListClear();
		pCom.mTransBlockData.setRecBuffer("");

		return true;
	}

	/**
	 * BCPメソッドでカバーできないプリンタ固有のコマンドを送信します。
	 * @param Command 送信コマンド文字列
	 * @param Result  結果を格納する変数
	 * @return 成功ならTrue、失敗ならFalse
	 */
	public boolean SendCommand( String Command, LongRef Result) {
		Result.setLongValue(0);
		String szCmd;
		szCmd = Command;
		
		int SendCmdHDSize = 3;
		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}

		if (szCmd == null || szCmd.length() == 0) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}

		clearRetryErrorInformation();
		int msg_len = 0;
		try {
			msg_len = szCmd.getBytes(m_geneClass.GetCurrentEncoding().name()).length	;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		if (msg_len + SendCmdHDSize > pCom.COMMANDSIZE) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}

		TRANSBLOCK pTrans;
		pTrans = pCom.GetTransBlock(msg_len + SendCmdHDSize);
		if (pTrans == null) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			return false;
		}

		m_LfmFile.SetSendCommand( szCmd, pTrans);
		pCom.FlushSendBuffer();

		if (pCom.iIssMode != 1) 
		{
			
			DialogResult iRet = new DialogResult(DialogResult.Yes);			
			StringRef szErr= new StringRef("");
			StringRef szTemp= new StringRef("");
			StringRef szTitle= new StringRef("");

			do {
				iRet.ResultValue = DialogResult.None;
				int TimeOut;
				Result.setLongValue(0);
				TimeOut = m_RecvTimeout * 1000;
				if (!pCom.WaitReceiveStatus2(TimeOut)) {
					Result.setLongValue(Generate.CTL_E_BCP_PORTWRITE);
					if (!GetMessage("ERR_WRITE", szErr)) {
						szErr.setStringValue(m_geneClass.GetPrivateResourceString( "IDS_ERR_WRITE",m_Language));
					}
					if (!GetMessage("ERR_CONFIRM", szTemp)) {
						szTemp.setStringValue (m_geneClass.GetPrivateResourceString( "IDS_CONFIRM",m_Language));
					}
					szTemp.setStringValue ( szErr.getStringValue() + CrLf + szTemp.getStringValue());
					if (!GetMessage("ERR_TITLE", szTitle)) {
						szTitle.setStringValue( m_geneClass.GetPrivateResourceString(  "IDS_TITLE_ERR",m_Language));
					}
					pCom.SetSleepThread( true);
					
					iRet.ResultValue = DialogResult.No;
					pCom.SetSleepThread(false);
				}

			} while (iRet.ResultValue == DialogResult.Yes);
			
			return iRet.ResultValue != DialogResult.No;
		}

		return true;
	}
	
	/// <summary>
	/// LFMファイルに指定したラベルオブジェクトにデータを設定します。
	/// </summary>
	/// <param name="ObjectNo">ラベルオブジェクト番号 1～199の値</param>
	/// <param name="ObjectData">オブジェクトデータ 2000文字以内</param>
	/// <param name="Result">結果を格納する変数</param>
	/// <returns>成功ならTrue、失敗ならFalse</returns>
	public boolean SetObjectData( int ObjectNo, String ObjectData,
			LongRef Result) {
		Result.setLongValue(0);
		if (!m_LoadStatus) {
			Result.setLongValue(Generate.CTL_E_BCP_NOLOADLFM);
			return false;
		}

		if (ObjectNo < 1 || ObjectNo > 199) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}

		if (ObjectData == null || ObjectData.length() > 2000) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return false;
		}

		clearRetryErrorInformation();

		long res_tmp = m_LfmFile.SetObjData(ObjectNo - 1, ObjectData);
		if (res_tmp != 0) {
			Result.setLongValue(res_tmp);
			return false;
		}

		return true;
	}
	
	
	/**
	 * LFMファイルに指定したオブジェクト名のオブジェクトにデータを設定します。
	 * 
	 * @param ObjectName
	 *            オブジェクト名
	 * @param ObjectData
	 *            オブジェクトデータ 2000文字以内
	 * @param Result
	 *            エラーコードが格納されます。
	 */
	public boolean SetObjectDataEx( String ObjectName,String ObjectData, LongRef Result) {
		Result.setLongValue(0);
		if (ObjectName == null || ObjectName.length() == 0) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}

		if (ObjectData == null || ObjectData.length() > 2000) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return false;
		}

		if (!m_LoadStatus) {
			Result.setLongValue(Generate.CTL_E_BCP_NOLOADLFM);
			return false;
		}

		clearRetryErrorInformation();
		
		if(!m_LfmFile.SetObjDataEx2( ObjectName, ObjectData,Result )){
			return false;
		}
		
		return true;
	}
	
	
	// /////////////////////////////////////////////////////////////////
	// 内部
	// /////////////////////////////////////////////////////////////////
	
	/**
	 * PortSettingに従い使用するプリンタ接続パラメータを取得する
	 * @param szData1 接続名を格納するバッファ
	 * @return 2:FILE、3:TCP、5:Bluetooth、設定が空の場合は0、不明な接続先の場合は-1
	 */
	protected int GetPortName( StringRef szData1) {
		int i = 0;
		int inum = 0;
		String szRet ="";
		String szData = "";
		try {
			if (m_PortSetting.length() != 0) {

				i = m_PortSetting.indexOf(':');
			
				if (i > 0) {
					szRet = m_PortSetting.substring(0, i);
				} else {
					szRet = m_PortSetting;
				}

				if (szRet.compareTo("FILE") == 0) {
					inum = 2;    //PC保存モード
					szData = m_PortSetting;
					szRet = "BCP:" + szData;
				} else if (szRet.equals("TCP")) {
					inum = 3;
					szData = m_PortSetting;
					szRet = "BCP:" + szData;
				} else if (szRet.compareToIgnoreCase(BLUETOOTH_CNCSTR) == 0) {
					inum = 5;
					szData = m_PortSetting;
					szRet = "BCP:" + szData;
				} else {
					szData1.setStringValue( "");
					return -1;
				}
			}
			szData1.setStringValue(szRet);
		} catch (Exception ex) {
			szData1.setStringValue( "");
		}
		return inum;
	}
	
	/**
	 * 使用するバーセットファイルのパスを取得する
	 * @param lpszPath Systemパス
	 * @param nSet プリンタ番号 99の場合はLFMから参照する
	 * @return バーセットパス　なければ""
	 */
	private String CheckBarset(String lpszPath, int nSet) {

		String szTemp, szEntry, BarName, wkStr;

		String szRet = "";
		int iL = 0;

		szTemp = Generate.PathCombine(lpszPath, "PrtList.ini");

		if (nSet == 99) {
			wkStr = m_geneClass.GetPrivateProfileString("Paper", "Printer", "", m_LfmFile.GetLFMName());
			wkStr = m_geneClass.GetPrivateProfileString("PRINTSYSTEM",wkStr, "", szTemp);
			if (wkStr == null || wkStr.equals("")) {
				return szRet;
			} else {
				iL = Integer.parseInt(wkStr);
			}
		} else {
			iL = nSet;
		}
		szRet = "";
		szEntry = "NAME" + Integer.toString(iL);
		BarName = m_geneClass.GetPrivateProfileString("PRINTSYSTEM", szEntry, "", szTemp);
		
		
		if (BarName.length() == 0) {
				return szRet;
		} else {
			szRet = Generate.PathCombine(lpszPath, BarName);
			m_ReadPrinter = iL;
		}

		return szRet;

	}
	
	
	/**
	 * 非同期発行時に、発行前のプリンタステータスを確認する
	 * @param PrinterStatus プリンタステータス
	 * @param Result エラーコード
	 * @return 発行可能ならTrue
	 */
	protected boolean GetStatusEx( StringRef PrinterStatus, LongRef Result) 
	{

		TRANSBLOCK pTrans;
		int TimeOut;

		StringRef szTitleRef = new StringRef("");
        StringRef szTempRef = new StringRef("");
		StringRef szErrRef = new StringRef("");

		Result.setLongValue(0);
		PrinterStatus.setStringValue( "");

		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}

		if (pCom.DeviceNumber != 0 && pCom.DeviceNumber != 3	&& pCom.DeviceNumber != 5) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return false;
		}

		if (pCom.iIssMode != 2) {
			return true;
		}

		DialogResult iRet = new DialogResult();


		pCom.ListClear();

		TimeOut = m_RecvTimeout * 1000;

		do {
			iRet.ResultValue = DialogResult.None ;
			
			if (Result.getLongValue() != 2148140108L) {
				pTrans = pCom.GetTransBlock(Generate.REQUEST_STATUS_CMD_LENGTH);
				if (pTrans != null) {
					m_LfmFile.RequestStatusCommand(pTrans);
					pCom.FlushSendBuffer();
					
					if (pCom.WaitReceiveStatus1(TimeOut)) {
						if (pCom.CheckRecStatus(PrinterStatus, Result) != 0) {
							szTempRef.setStringValue(PrinterStatus.getStringValue());
							getStatusMessage(szErrRef, szTempRef);
							if (!GetMessage("ERR_CONFIRM",szTempRef) ){
								szTempRef.setStringValue (m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
							}
							szTempRef.setStringValue (szErrRef.getStringValue() + CrLf + szTempRef.getStringValue());
							if (!GetMessage("ERR_TITLE", szTitleRef)) {
								szTitleRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language) );
							}
							pCom.SetSleepThread(true); 
							iRet.ResultValue= DialogResult.No;
							pCom.SetSleepThread(false);
						}
					} else {
						if (PrinterStatus.getStringValue() != null) {
							PrinterStatus.setStringValue("");
						}
						if (pCom.iStatus != -2) {
							iRet.ResultValue = DialogResult.No;
							break;
						}
						Result.setLongValue(Generate.CTL_E_BCP_TIMEOUT);
						if (!GetMessage("ERR_RESPONSE",szErrRef) ) {
							szErrRef.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language)) ;
						}
						if (!GetMessage("ERR_CONFIRM",szTempRef) ){
							szTempRef.setStringValue (m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
						}
						szTempRef.setStringValue (szErrRef.getStringValue() + CrLf + szTempRef.getStringValue());
						if (!GetMessage("ERR_TITLE", szTitleRef)) {
							szTitleRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language) );
						}
						pCom.SetSleepThread( true);
						iRet.ResultValue = DialogResult.No;
						pCom.SetSleepThread(false);
					}
				} else {                  //GetTransBlock null が返る
					Result.setLongValue(Generate.CTL_E_BCP_MEMOVER); // メモリ不足
					if (!GetMessage(Generate.CTL_E_BCP_MEMOVER, szErrRef)) {
						szErrRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_MEMOVER", m_Language));
					}

					if (!GetMessage("ERR_CONFIRM",szTempRef) ){
						szTempRef.setStringValue (m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
					}
					
					szTempRef.setStringValue (szErrRef.getStringValue() + CrLf + szTempRef.getStringValue());
					
					if (!GetMessage("ERR_TITLE", szTitleRef)) {
						szTitleRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language) );
					}

					pCom.SetSleepThread(true);
					iRet.ResultValue = DialogResult.No;
					pCom.SetSleepThread(false);
				}
			} else {
				
				if (pCom.WaitReceiveStatus1(TimeOut)) {

					if (pCom.CheckRecStatus(PrinterStatus, Result) != 0) {
						szTempRef.setStringValue(PrinterStatus.getStringValue());
						getStatusMessage(szErrRef, szTempRef);
						
						if (!GetMessage("ERR_CONFIRM",szTempRef)) {
							szTempRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
						}
						
						szTempRef.setStringValue(szErrRef.getStringValue() + CrLf + szTempRef.getStringValue());
						
						if (!GetMessage("ERR_TITLE",szTitleRef)) {
							szTitleRef.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
						}
						
						pCom.SetSleepThread( true);
						iRet.ResultValue = DialogResult.No ;
						pCom.SetSleepThread(false);
					}
				} else {
					if (PrinterStatus.getStringValue() != null) {
						PrinterStatus.setStringValue( "");
					}
					if (pCom.iStatus != -2) {
						iRet.ResultValue = DialogResult.No;
						break;
					}
					Result.setLongValue(Generate.CTL_E_BCP_TIMEOUT);
						
					if (!GetMessage("ERR_RESPONSE", szErrRef)) {
						szErrRef.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language)) ;
					}
						
					if (!GetMessage("ERR_CONFIRM",szTempRef)) {
						szTempRef.setStringValue (m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
					}
					
					szTempRef.setStringValue (szErrRef.getStringValue() + CrLf + szTempRef.getStringValue());
					
					if (!GetMessage("ERR_TITLE", szTitleRef)) {
						szTitleRef.setStringValue( m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
					}
						
					pCom.SetSleepThread(true);
					iRet.ResultValue = DialogResult.No;
					pCom.SetSleepThread(false);
				}
				
			}
		} while (iRet.ResultValue == DialogResult.Yes);
		
		

		if (iRet.ResultValue == DialogResult.No) {
			pCom.TransClear();
		}
		
		return (iRet.ResultValue != DialogResult.No);
	}

	public void fireOnStatusEvent(String PrinterStatus, long Result) {
		m_Handler.post(new WorkThread(m_CallBack, PrinterStatus, Result));
	}

	/**
	 * 回転発行用の一時ファイル名（拡張子 .L90）を作成する
	 */
	private String CreatePathName90(String szFileName) {
		String szTemp = GetFileNameWithoutExtension(szFileName);
		szTemp = szTemp + ".L90";
		return Generate.PathCombine(Generate.getDirectoryName(szFileName), szTemp);
	}

	private static String GetFileNameWithoutExtension(String path) {
		File file = new File(path);
		String fileName = file.getName();
		int dotPoint = fileName.lastIndexOf(".");
		String pureName;
		if (dotPoint >= 0) {
			pureName = fileName.substring(0, dotPoint);
		} else {
			pureName = fileName;
		}
		return pureName;
	}

	private static int StringIndexOfAny(String str, char[] findwords) {
		int findIndex = -1;
		for (char one : findwords) {
			findIndex = str.indexOf(one);
			if (findIndex > 0) {
				break;
			}
		}
		return findIndex;
	}

	/**
	 * LFMファイルの内容を90度回転した形に書き換える
	 * @param lpFile 書き換えるファイル
	 * @return 常にTrue
	 */
	protected boolean ChangeFile(String lpFile) {
		StringRef wkBuff = new StringRef("");
		boolean bNewVersion = false;
		char[] Numeric = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ','};

		String Buffer = m_geneClass.GetPrivateProfileString("System", "LFMVersion", "", lpFile);
		if (Buffer != null && !Buffer.equals("")) {
			int iIndex = StringIndexOfAny(Buffer, Numeric);
			String Ver1;
			if (iIndex < 0) {
				Ver1 = "002.000";
			} else {
				Ver1 = Buffer.substring(iIndex);
			}
			if (Double.parseDouble(Ver1) > Double.parseDouble("002.000")) {
				bNewVersion = true;
			}
		}

		// 英語のキーが無い場合は日本語のキー（用紙 等）を使う
		int iFlag = 0;
		wkBuff.setStringValue(m_geneClass.GetPrivateProfileString("Paper", "LabelFormSize", "", lpFile));
		if (wkBuff.getStringValue().length() == 0) {
			iFlag = 1;
			wkBuff.setStringValue(m_geneClass.GetPrivateProfileString("\u7528\u7d19",
					"\u30e9\u30d9\u30eb\u30d5\u30a9\u30fc\u30de\u30c3\u30c8\u30b5\u30a4\u30ba", "", lpFile));
		}
		String szPaper = iFlag == 0 ? "Paper" : "\u7528\u7d19";
		String szObject = iFlag == 0 ? "Object" : "\u8a2d\u5b9a";
		String szExtention = iFlag == 0 ? "Extention" : "\u62e1\u5f35";

		String[] sResult = wkBuff.getStringValue().split(",");
		int lWidth = 0;
		try {
			lWidth = Integer.parseInt(sResult[0]);
		} catch (NumberFormatException e) {
		}
		int lHeight = 0;
		try {
			if (sResult.length >= 2) {
				lHeight = Integer.parseInt(sResult[1]);
			} else {
				lHeight = 0;
			}
		} catch (NumberFormatException e) {
		}

		// 幅と高さを入れ替える
		wkBuff.setStringValue(Integer.toString(lHeight) + "," + Integer.toString(lWidth));
		m_geneClass.WritePrivateProfileString(szPaper,
				iFlag == 0 ? "LabelFormSize" : "\u30e9\u30d9\u30eb\u30d5\u30a9\u30fc\u30de\u30c3\u30c8\u30b5\u30a4\u30ba",
				wkBuff.getStringValue(), lpFile);

		// 左余白と上余白を入れ替える
		int iLeft = m_geneClass.GetPrivateProfileInt(szPaper, iFlag == 0 ? "LeftMergine" : "\u5de6\u4f59\u767d", 0, lpFile);
		int iTop = m_geneClass.GetPrivateProfileInt(szPaper, iFlag == 0 ? "TopMergine" : "\u4e0a\u4f59\u767d", 0, lpFile);
		wkBuff.setStringValue(Integer.toString(iLeft));
		m_geneClass.WritePrivateProfileString(szPaper, iFlag == 0 ? "TopMergine" : "\u4e0a\u4f59\u767d",
				wkBuff.getStringValue(), lpFile);
		wkBuff.setStringValue(Integer.toString(iTop));
		m_geneClass.WritePrivateProfileString(szPaper, iFlag == 0 ? "LeftMergine" : "\u5de6\u4f59\u767d",
				wkBuff.getStringValue(), lpFile);

		int iObject = m_geneClass.GetPrivateProfileInt(szPaper,
				iFlag == 0 ? "NoOfObjects" : "\u30aa\u30d6\u30b8\u30a7\u30af\u30c8\u6570", 0, lpFile);

		for (int iCnt = 0; iCnt < iObject; iCnt++) {
			String work = Integer.toString(iCnt + 1);

			wkBuff.setStringValue(m_geneClass.GetPrivateProfileString(szObject, work, "", lpFile));
			int Type = 0;
			try {
				Type = Integer.parseInt(Generate.GetOneFieldFromString(wkBuff.getStringValue(), 0));
			} catch (Exception e) {
			}
			if (Type == 7) {
				PolFldRotation(wkBuff, lHeight);
			} else if (Type == 1) {
				LineFldRotation(wkBuff, lHeight);
			} else {
				FldRotation(wkBuff, lHeight);
			}
			m_geneClass.WritePrivateProfileString(szObject, work, wkBuff.getStringValue(), lpFile);

			wkBuff.setStringValue(m_geneClass.GetPrivateProfileString(szExtention, work, "", lpFile));
			StringBuilder wkBuffBuilder = new StringBuilder(wkBuff.getStringValue());

			// 回転方向の文字 '0'～'3' を1つ進める
			int iCnt2 = 0;
			switch (Type) {
			case 0:
				for (int iCnt3 = 0; iCnt3 < 9; iCnt3++) {
					do {
						iCnt2++;
					} while (wkBuffBuilder.charAt(iCnt2) != ',');
				}
				wkBuffBuilder.setCharAt(iCnt2 + 1, (char) ((wkBuffBuilder.charAt(iCnt2 + 1) + 1) & 0x33));
				do {
					iCnt2++;
				} while (wkBuffBuilder.charAt(iCnt2) != ',');
				wkBuffBuilder.setCharAt(iCnt2 + 1, (char) ((wkBuffBuilder.charAt(iCnt2 + 1) + 1) & 0x33));
				m_geneClass.WritePrivateProfileString(szExtention, work, wkBuffBuilder.toString(), lpFile);
				break;
			case 5:
				for (int iCnt3 = 0; iCnt3 < 14; iCnt3++) {
					do {
						iCnt2++;
					} while (wkBuffBuilder.charAt(iCnt2) != ',');
				}
				wkBuffBuilder.setCharAt(iCnt2 + 1, (char) ((wkBuffBuilder.charAt(iCnt2 + 1) + 1) & 0x33));
				if (bNewVersion) {
					String[] strValue = wkBuff.getStringValue().split(",");
					if (strValue.length > 16) {
						int iX = Integer.parseInt(strValue[15]);
						int iY = Integer.parseInt(strValue[16]);
						switch (wkBuffBuilder.charAt(iCnt2 + 1)) {
						case '0':
						case '2':
							iX = 0 - iY;
							iY = 0;
							break;
						case '1':
						case '3':
							iY = iX;
							iX = 0;
							break;
						default:
							break;
						}
						String strBuff = wkBuffBuilder.substring(0, iCnt2 + 2)
								+ String.format(",%1$d,%2$d", Integer.valueOf(iX), Integer.valueOf(iY));
						m_geneClass.WritePrivateProfileString(szExtention, work, strBuff, lpFile);
						break;
					}
				}
				m_geneClass.WritePrivateProfileString(szExtention, work, wkBuffBuilder.toString(), lpFile);
				break;
			case 13:
				for (int iCnt3 = 0; iCnt3 < 7; iCnt3++) {
					do {
						iCnt2++;
					} while (wkBuffBuilder.charAt(iCnt2) != ',');
				}
				wkBuffBuilder.setCharAt(iCnt2 + 1, (char) ((wkBuffBuilder.charAt(iCnt2 + 1) + 1) & 0x33));
				do {
					iCnt2++;
				} while (wkBuffBuilder.charAt(iCnt2) != ',');
				wkBuffBuilder.setCharAt(iCnt2 + 1, (char) ((wkBuffBuilder.charAt(iCnt2 + 1) + 1) & 0x33));
				m_geneClass.WritePrivateProfileString(szExtention, work, wkBuffBuilder.toString(), lpFile);
				break;
			case 8:
			case 10:
			case 15:
				for (int iCnt3 = 0; iCnt3 < 4; iCnt3++) {
					do {
						iCnt2++;
					} while (wkBuffBuilder.charAt(iCnt2) != ',');
				}
				wkBuffBuilder.setCharAt(iCnt2 + 1, (char) ((wkBuffBuilder.charAt(iCnt2 + 1) + 1) & 0x33));
				m_geneClass.WritePrivateProfileString(szExtention, work, wkBuffBuilder.toString(), lpFile);
				break;
			case 9:
				for (int iCnt3 = 0; iCnt3 < 5; iCnt3++) {
					do {
						iCnt2++;
					} while (wkBuffBuilder.charAt(iCnt2) != ',');
				}
				wkBuffBuilder.setCharAt(iCnt2 + 1, (char) ((wkBuffBuilder.charAt(iCnt2 + 1) + 1) & 0x33));
				m_geneClass.WritePrivateProfileString(szExtention, work, wkBuffBuilder.toString(), lpFile);
				break;
			case 11:
				for (int iCnt3 = 0; iCnt3 < 14; iCnt3++) {
					do {
						iCnt2++;
					} while (wkBuffBuilder.charAt(iCnt2) != ',');
				}
				wkBuffBuilder.setCharAt(iCnt2 + 1, (char) ((wkBuffBuilder.charAt(iCnt2 + 1) + 1) & 0x33));
				m_geneClass.WritePrivateProfileString(szExtention, work, wkBuffBuilder.toString(), lpFile);
				break;
			default:
				m_geneClass.WritePrivateProfileString(szExtention, work, wkBuffBuilder.toString(), lpFile);
				break;
			}
		}
		return true;
	}

	/**
	 * オブジェクト定義の座標（3～6番目の項目）を90度回転する
	 */
	protected void FldRotation(StringRef lpBuff, int lHeight) {
		int Index1;
		for (Index1 = 0; lpBuff.getStringValue().charAt(Index1) != ','; Index1++) {
		}
		Index1++;
		for (; lpBuff.getStringValue().charAt(Index1) != ','; Index1++) {
		}
		int Index2 = Index1;
		for (int iCnt = 0; iCnt < 4; iCnt++) {
			do {
				Index2++;
			} while (lpBuff.getStringValue().charAt(Index2) != ',');
		}
		String Buffer2 = lpBuff.getStringValue().substring(Index2);
		String[] sResult = lpBuff.getStringValue().substring(Index1 + 1).split(",");
		int[] nResult = new int[4];
		for (int i = 0; i < 4; i++) {
			try {
				nResult[i] = Integer.parseInt(sResult[i]);
			} catch (NumberFormatException e) {
				nResult[i] = 0;
			}
		}
		String wkBuff = Integer.toString(lHeight - nResult[3]) + "," + Integer.toString(nResult[0]) + ","
				+ Integer.toString(lHeight - nResult[1]) + "," + Integer.toString(nResult[2]);
		lpBuff.setStringValue(lpBuff.getStringValue().substring(0, Index1 + 1) + wkBuff);
		lpBuff.setStringValue(lpBuff.getStringValue() + Buffer2);
	}

	/**
	 * ポリゴンオブジェクト定義の座標を90度回転する
	 */
	protected void PolFldRotation(StringRef lpBuff, int lHeight) {
		int Index1;
		for (Index1 = 0; lpBuff.getStringValue().charAt(Index1) != ','; Index1++) {
		}
		Index1++;
		for (; lpBuff.getStringValue().charAt(Index1) != ','; Index1++) {
		}
		int Index2 = Index1;
		for (int iCnt = 0; iCnt < 4; iCnt++) {
			do {
				Index2++;
			} while (lpBuff.getStringValue().charAt(Index2) != ',');
		}
		String Buffer2 = lpBuff.getStringValue().substring(Index2);
		String[] sResult = lpBuff.getStringValue().substring(Index1 + 1).split(",");
		int[] nResult = new int[4];
		for (int i = 0; i < 4; i++) {
			try {
				nResult[i] = Integer.parseInt(sResult[i]);
			} catch (NumberFormatException e) {
				nResult[i] = 0;
			}
		}
		String wkBuff = Integer.toString(lHeight - nResult[1]) + "," + Integer.toString(nResult[2]) + ","
				+ Integer.toString(lHeight - nResult[3]) + "," + Integer.toString(nResult[0]);
		lpBuff.setStringValue(lpBuff.getStringValue().substring(0, Index1 + 1) + wkBuff);
		lpBuff.setStringValue(lpBuff.getStringValue() + Buffer2);
	}

	/**
	 * 罫線オブジェクト定義の座標を90度回転する
	 */
	protected void LineFldRotation(StringRef lpBuff, int lHeight) {
		String wkBuff = lpBuff.getStringValue();
		int Index1;
		for (Index1 = 0; wkBuff.charAt(Index1) != ','; Index1++) {
		}
		Index1++;
		for (; wkBuff.charAt(Index1) != ','; Index1++) {
		}
		int iStart = Index1 + 1;
		String wkstr = wkBuff.substring(iStart);
		String[] sResult = wkstr.split(",");
		int ileft = 0;
		try {
			ileft = Integer.parseInt(sResult[0]);
		} catch (NumberFormatException e) {
		}
		int itop = 0;
		try {
			itop = Integer.parseInt(sResult[1]);
		} catch (NumberFormatException e) {
		}
		int iright = 0;
		try {
			iright = Integer.parseInt(sResult[2]);
		} catch (NumberFormatException e) {
		}
		int ibottom = 0;
		try {
			ibottom = Integer.parseInt(sResult[3]);
		} catch (NumberFormatException e) {
		}
		lpBuff.setStringValue(lpBuff.getStringValue().substring(0, iStart - 1) + "," + Integer.toString(lHeight - itop)
				+ "," + Integer.toString(ileft) + "," + Integer.toString(lHeight - ibottom) + ","
				+ Integer.toString(iright));
		int sno = sResult[0].length() + sResult[1].length() + sResult[2].length() + sResult[3].length() + 3;
		lpBuff.setStringValue(lpBuff.getStringValue() + wkstr.substring(sno));
	}

	/**
	 * エラーコードに対応するメッセージを取得する
	 */
	public boolean GetMessage(long ErrorCode, StringRef Message) {
		String strCode;
		if (ErrorCode >= 0L && ErrorCode <= 99L) {
			strCode = String.format("%1$02d", Long.valueOf(ErrorCode));
		} else if (ErrorCode > Generate.CUSTOM_CTL_SCODE) {
			strCode = String.format("%1$08x", Long.valueOf(ErrorCode & 0xFFFFFFFFL));
		} else {
			strCode = String.format("%1$d", Long.valueOf(ErrorCode));
		}
		return GetMessage(strCode, Message);
	}

	/**
	 * ステータスまたはキーに対応するメッセージをErrMsg*.iniから取得する
	 */
	public boolean GetMessage(String PrinterStatus, StringRef Message) {
		String strDefault = "";
		Message.setStringValue(strDefault);
		if (PrinterStatus == null || PrinterStatus.length() < 2) {
			return false;
		}
		String strFileName = m_SystemPath + m_MsgFilename + Integer.toString(m_Language) + ".ini";
		if (!Generate.FileExists(strFileName)) {
			return false;
		}
		int usePrinter = m_ReadPrinter;
		if (usePrinter < 0) {
			usePrinter = m_UsePrinter;
		}
		String strSection = m_geneClass.GetPrivateProfileString("Header",
				String.format("%1$02d", Integer.valueOf(usePrinter)), strDefault, strFileName);
		if (strSection.length() == 0) {
			strSection = "B-EP";
		}
		String strKey;
		if (PrinterStatus.length() == 7) {
			strKey = PrinterStatus.substring(0, 2);
		} else {
			strKey = PrinterStatus.toUpperCase();
		}
		Message.setStringValue(m_geneClass.GetPrivateProfileString(strSection, strKey, strDefault, strFileName));
		return Message.getStringValue().length() != 0;
	}

	private boolean Initialize(LongRef Result) {
		Result.setLongValue(0);
		String szBarset = CheckBarset(m_SystemPath, m_UsePrinter);
		if (szBarset.trim().length() <= 0) {
			Result.setLongValue(Generate.CTL_E_BCP_READPRINTERSET);
			return false;
		}
		try {
			m_geneClass.ReadfiletoArray(szBarset);
		} catch (Exception e) {
			Result.setLongValue(Generate.CTL_E_BCP_READBARSET);
			return false;
		}
		m_InitPrinter = m_ReadPrinter;
		return true;
	}

	/**
	 * 文字列データをそのままプリンタへ送信します。
	 */
	public boolean WritePort(String Data, LongRef Result) {
		Result.setLongValue(0);
		clearRetryErrorInformation();
		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}
		if (Data == null || Data.length() == 0) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}
		if (pCom.iIssMode == 2) {
			pCom.ListClear();
		}
		clearRetryErrorInformation();
		boolean bRet;
		try {
			byte[] bData = Data.getBytes(m_geneClass.GetCurrentEncoding().name());
			bRet = WritePortBody(bData, Result);
		} catch (Exception e) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			bRet = false;
		}
		return bRet;
	}

	/**
	 * バイナリデータをそのままプリンタへ送信します。
	 */
	public boolean WritePort(byte[] Binary, int Length, LongRef Result) {
		Result.setLongValue(0);
		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}
		if (Binary == null) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}
		if (Binary.length <= 0) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}
		if (Length <= 0 || Length > Binary.length) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return false;
		}
		byte[] bData = new byte[Length];
		System.arraycopy(Binary, 0, bData, 0, Length);
		return WritePortBody(bData, Result);
	}

	private boolean WritePort(byte[] Data, LongRef Result) {
		return WritePort(Data, Data.length, Result);
	}

	private boolean WritePortBody(byte[] bData, LongRef Result) {
		Result.setLongValue(0);
		int iIndex = 0;
		try {
			// COMMANDSIZE ごとに分割して送信ブロックへ格納する
			while (bData.length > iIndex) {
				byte[] buf = new byte[Math.min(pCom.COMMANDSIZE, bData.length - iIndex)];
				TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length);
				if (pTrans == null) {
					Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
					return false;
				}
				System.arraycopy(bData, iIndex, buf, 0, buf.length);
				System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
				pTrans.BlockSize += buf.length;
				iIndex += buf.length;
			}
			pCom.FlushSendBuffer();
			if (pCom.iIssMode != 1) {
				StringRef szErr = new StringRef("");
				StringRef szTemp = new StringRef("");
				StringRef szTitle = new StringRef("");
				DialogResult iRet = new DialogResult(DialogResult.Yes);
				do {
					iRet.ResultValue = DialogResult.None;
					Result.setLongValue(0);
					int TimeOut = m_RecvTimeout * 1000;
					if (!pCom.WaitReceiveStatus2(TimeOut)) {
						Result.setLongValue(Generate.CTL_E_BCP_PORTWRITE);
						if (!GetMessage("ERR_WRITE", szErr)) {
							szErr.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_WRITE", m_Language));
						}
						if (!GetMessage("ERR_CONFIRM", szTemp)) {
							szTemp.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
						}
						szTemp.setStringValue(szErr.getStringValue() + CrLf + szTemp.getStringValue());
						if (!GetMessage("ERR_TITLE", szTitle)) {
							szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
						}
						pCom.SetSleepThread(true);
						iRet.ResultValue = DialogResult.No;
						pCom.SetSleepThread(false);
					}
				} while (iRet.ResultValue == DialogResult.Yes);
				return iRet.ResultValue != DialogResult.No;
			}
			return true;
		} catch (Exception e) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			return false;
		}
	}

	private static String StrRemove(String str, int startIndex, int count) {
		return str.substring(0, startIndex) + str.substring(startIndex + count);
	}

	/**
	 * 受信バッファの内容をすべて読み出します。
	 */
	public int ReadPort(StringRef Data, LongRef Result) {
		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return 0;
		}
		if (pCom.DeviceNumber == 2) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return 0;
		}
		if (pCom.mTransBlockData.getRecBuffer().length() < 1) {
			Result.setLongValue(Generate.CTL_E_BCP_NODATA);
			return 0;
		}
		clearRetryErrorInformation();
		return ReadPort(Data, pCom.mTransBlockData.getRecBuffer().length(), Result);
	}

	/**
	 * 受信バッファから指定した長さまで読み出します。
	 */
	public int ReadPort(StringRef Data, int Length, LongRef Result) {
		Result.setLongValue(0);
		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return 0;
		}
		if (pCom.DeviceNumber == 2) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return 0;
		}
		if (pCom.mTransBlockData.getRecBuffer().length() < 1) {
			Result.setLongValue(Generate.CTL_E_BCP_NODATA);
			return 0;
		}
		if (Length < 1) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return 0;
		}
		try {
			synchronized (pCom.mTransBlockData) {
				if (pCom.mTransBlockData.getRecBuffer().length() <= 0) {
					Result.setLongValue(Generate.CTL_E_BCP_NODATA);
					return 0;
				}
				int len = Math.min(pCom.mTransBlockData.getRecBuffer().length(), Length);
				Data.setStringValue(pCom.mTransBlockData.getRecBuffer().substring(0, len));
				pCom.mTransBlockData.setRecBuffer(StrRemove(pCom.mTransBlockData.getRecBuffer(), 0, len));
				pCom.mTransBlockData.setRecDataLength(pCom.mTransBlockData.getRecDataLength() - len);
			}
		} catch (Exception e) {
			Result.setLongValue(Generate.CTL_E_BCP_MEMOVER);
			return 0;
		}
		return Data.getStringValue().length();
	}

	/**
	 * 非同期発行時に受信したステータスを1件読み出します。
	 */
	public boolean ReadStatus(StringRef PrinterStatus, LongRef Result) {
		Result.setLongValue(0);
		PrinterStatus.setStringValue("");
		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}
		if (pCom.iIssMode != 2) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return false;
		}
		if (pCom.DeviceNumber == 2) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return false;
		}
		if (IsIssueRetryError()) {
			Result.setLongValue(Generate.CTL_E_BCP_FINDRETRYERROR);
			return false;
		}
		RecObject pObj = pCom.GetHeadRecData();
		if (pObj == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NODATA);
			return false;
		}
		pObj.GetRecData(PrinterStatus);
		pCom.DellRecData();
		if (PrinterStatus.getStringValue().trim().length() <= 0) {
			Result.setLongValue(Generate.CTL_E_BCP_NODATA);
			return false;
		}
		Result.setLongValue(Generate.CTL_E_BCP_RECVSTATUS);
		return true;
	}

	private static long TickCount() {
		return new Date().getTime();
	}

	private static int ArrayIndexOf(int[] data, int target) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] == target) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * プリンタの動作モードを切り替えます。
	 * @param PrintMode モードコード 32～255
	 * @param Result エラーコードが格納されます。
	 * @return 成功ならTrue、失敗ならFalse
	 */
	public boolean SetPrintMode(int PrintMode, LongRef Result) {
		Result.setLongValue(0);
		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}
		if (PrintMode < 32 || PrintMode > 255) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}
		clearRetryErrorInformation();
		StringRef PrinterStatus = new StringRef("");
		if (pCom.iIssMode == 2) {
			pCom.ListClear();
			if (!GetStatusEx(PrinterStatus, Result)) {
				if (Result.getLongValue() == 0) {
					Result.setLongValue(Generate.CTL_E_BCP_COMMS);
				}
				return false;
			}
		}
		StringRef strCommand = new StringRef(String.format("M;%c", Character.valueOf((char) PrintMode)));
		m_LfmFile.SetSendCommand2(strCommand);
		if (!WritePort(Generate.StrToBytes(strCommand.getStringValue(), strCommand.getStringValue().length()),
				Result)) {
			return false;
		}
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (pCom.iIssMode == 0) {
			return true;
		}
		int iIdx = ArrayIndexOf(MODE_CODE_TBL, PrintMode);
		if (iIdx == -1) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}
		String strModeName = MODE_NAME_TBL[iIdx];
		String strModeName2 = MODE_NAME_TBL2[iIdx];
		String strModeName3 = MODE_NAME_TBL3[iIdx];
		StringRef strName = new StringRef("");
		if (pCom.iIssMode == 1) {
			if (GetPrinterMode(300, strName, Result)) {
				if (strModeName.compareToIgnoreCase(strName.getStringValue()) != 0
						&& strModeName2.compareToIgnoreCase(strName.getStringValue()) != 0
						&& strModeName3.compareToIgnoreCase(strName.getStringValue()) != 0) {
					Result.setLongValue(Generate.CTL_E_BCP_MODECHANGE);
					return false;
				}
				synchronized (pCom.mTransBlockData) {
					pCom.mTransBlockData.setRecBuffer("");
					pCom.mTransBlockData.setRecDataLength(0);
					return true;
				}
			}
			return false;
		}
		// 切り替え後のモード名を最大3回確認する
		for (int iL = 0; iL < 3; iL++) {
			long iWaitTimer = TickCount();
			if (GetPrinterMode(300, strName, Result)
					&& (strModeName.compareToIgnoreCase(strName.getStringValue()) == 0
					|| strModeName2.compareToIgnoreCase(strName.getStringValue()) == 0
					|| strModeName3.compareToIgnoreCase(strName.getStringValue()) == 0)) {
				Result.setLongValue(0);
				synchronized (pCom.mTransBlockData) {
					pCom.mTransBlockData.setRecBuffer("");
					pCom.mTransBlockData.setRecDataLength(0);
					return true;
				}
			}
			try {
				Thread.sleep(Math.abs(300L - (TickCount() - iWaitTimer)));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Result.setLongValue(Generate.CTL_E_BCP_MODECHANGE);
		return false;
	}

	/**
	 * プリンタの現在の動作モード名を取得します。
	 * @param Wait 応答待ち時間 単位：ミリ秒
	 * @param name モード名が格納されます。
	 * @param Result エラーコードが格納されます。
	 * @return 成功ならTrue、失敗ならFalse
	 */
	public boolean GetPrinterMode(int Wait, StringRef name, LongRef Result) {
		name.setStringValue("");
		Result.setLongValue(0);
		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}
		if (Wait < 0) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}
		int iBufLen = pCom.mTransBlockData.getRecDataLength();
		if (!SendCommand("WX", Result)) {
			return false;
		}
		for (int iL = 0; iL < Wait / 100; iL++) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (pCom.mTransBlockData.getRecDataLength() >= iBufLen + 16) {
				break;
			}
		}
		if (pCom.mTransBlockData.getRecDataLength() < iBufLen + 16) {
			Result.setLongValue(Generate.CTL_E_BCP_TIMEOUT);
			return false;
		}
		// STX の後ろ16文字がモード名
		int iIndex = pCom.mTransBlockData.getRecBuffer().indexOf(0x02, iBufLen);
		if (iIndex == -1) {
			Result.setLongValue(Generate.CTL_E_BCP_NODATA);
			return false;
		}
		int iCutLen = 17;
		name.setStringValue(pCom.mTransBlockData.getRecBuffer().substring(iIndex + 1,
				Math.min(iIndex + 1 + 16, pCom.mTransBlockData.getRecBuffer().length())));
		name.setStringValue(name.getStringValue().trim());
		if (iIndex > 0 && pCom.mTransBlockData.getRecBuffer().charAt(iIndex - 1) == '\u0001') {
			iCutLen += 5;
			iIndex--;
		}
		synchronized (pCom.mTransBlockData) {
			pCom.mTransBlockData.setRecBuffer(StrRemove(pCom.mTransBlockData.getRecBuffer(), iIndex, iCutLen));
			pCom.mTransBlockData.setRecDataLength(pCom.mTransBlockData.getRecDataLength()
					- Math.min(pCom.mTransBlockData.getRecDataLength(), iCutLen));
			return true;
		}
	}

	/**
	 * プリンタのステータスを監視し、発行可能な状態になるまで待ちます。
	 * @param Wait タイムアウト値 1～100 単位：秒
	 * @param EndPoint 0 または 1
	 * @param PrinterStatus プリンタステータス
	 * @param Result エラーコードが格納されます。
	 * @return 成功ならTrue、失敗ならFalse
	 */
	public boolean Watch(int Wait, int EndPoint, StringRef PrinterStatus, LongRef Result) {
		Result.setLongValue(0);
		PrinterStatus.setStringValue("");
		if (pCom == null) {
			Result.setLongValue(Generate.CTL_E_BCP_NOOPEN);
			return false;
		}
		if (pCom.DeviceNumber == 2) {
			Result.setLongValue(Generate.CTL_E_BCP_NOTSUPPORTED);
			return false;
		}
		if (EndPoint < 0 || EndPoint > 1) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return false;
		}
		if (pCom.iIssMode != 2 && EndPoint == 2) {
			Result.setLongValue(Generate.CTL_E_BCP_TWO);
			return false;
		}
		if (Wait < 1 || Wait > 100) {
			Result.setLongValue(Generate.CTL_E_BCP_ONE);
			return false;
		}
		clearRetryErrorInformation();
		if (pCom.mTransBlockData.getTransBlockCount() > 0) {
			Result.setLongValue(Generate.CTL_E_BCP_REMAINSEND);
			return false;
		}
		pCom.ListClear();
		int iWait = Math.abs(Wait) * 1000;
		if (pCom.iIssMode == 1) {
			iWait = 1000;
			m_EventThrough = true;
		}
		int iLoopCnt = 0;
		int iIdleCnt = 0;
		final int IDLECNT = 2;
		long iWaitTimer = TickCount();
		boolean bSendFlg = true;
		while (true) {
			if (iLoopCnt >= IDLECNT || bSendFlg && !SendCommand("WS", Result)) {
				break;
			}
			bSendFlg = true;
			boolean skipRecv = false;
			if (iIdleCnt > 0) {
				if (!pCom.WaitReceiveStatus5(200)) {
					iIdleCnt = 0;
					iLoopCnt = 0;
				} else {
					skipRecv = true;
				}
			}
			if (!skipRecv && !pCom.WaitReceiveStatus5(iWait)) {
				if (EndPoint == 2) {
					StringRef szErr = new StringRef("");
					StringRef szTitle = new StringRef("");
					StringRef szTemp = new StringRef("");
					if (!GetMessage("ERR_RESPONSE", szErr)) {
						szErr.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language));
					}
					if (!GetMessage("ERR_CONFIRM", szTemp)) {
						szTemp.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
					}
					szTemp.setStringValue(szErr.getStringValue() + CrLf + szTemp.getStringValue());
					if (!GetMessage("ERR_TITLE", szTitle)) {
						szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
					}
					pCom.SetSleepThread(true);
					pCom.SetSleepThread(false);
				}
				Result.setLongValue(Generate.CTL_E_BCP_BEFOREEND);
			} else {
				int iRet = pCom.CheckRecStatusEx4();
				if (iRet < 0) {
					if (EndPoint == 2) {
						StringRef szErr = new StringRef("");
						StringRef szTitle = new StringRef("");
						StringRef szTemp = new StringRef(Integer.toString(iRet));
						if (!GetMessage("ERR_STATUS", szErr)) {
							szErr.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_STATUS", m_Language));
						}
						szErr.setStringValue(String.format(szErr.getStringValue(), szTemp.getStringValue()));
						if (!GetMessage("ERR_CONFIRM", szTemp)) {
							szTemp.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
						}
						szTemp.setStringValue(szErr.getStringValue() + CrLf + szTemp.getStringValue());
						if (!GetMessage("ERR_TITLE", szTitle)) {
							szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
						}
						pCom.SetSleepThread(true);
						pCom.SetSleepThread(false);
					}
					Result.setLongValue(Generate.CTL_E_BCP_BEFOREEND);
				} else {
					LongRef lRes = new LongRef(0L);
					pCom.CheckRecStatus(PrinterStatus, lRes);
					if (PrinterStatus.getStringValue().charAt(2) != '2'
							&& (iRet != 38 && iRet != 40 && iRet != 41)) {
						if (EndPoint == 0) {
							PrinterStatus.setStringValue("");
							break;
						}
					} else {
						bSendFlg = false;
					}
					int iSleepInterval;
					if (iRet != 0 && iRet != 27) {
						iSleepInterval = 200;
						if (bSendFlg) {
							if (pCom.iIssMode == 1) {
								Result.setLongValue(Generate.CTL_E_BCP_BEFOREEND);
								break;
							}
							if (pCom.CheckWatchStatus(PrinterStatus.getStringValue()) != 0) {
								if (EndPoint == 2) {
									StringRef szErr = new StringRef("");
									StringRef szTitle = new StringRef("");
									StringRef szTemp = new StringRef(PrinterStatus.getStringValue().substring(0, 2));
									if (!GetMessage(szTemp.getStringValue(), szErr)) {
										if (!GetMessage("ERR_STATUS", szErr)) {
											szErr.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_STATUS", m_Language));
										}
										szErr.setStringValue(String.format(szErr.getStringValue(), PrinterStatus.getStringValue()));
									} else {
										StringRef strCode = new StringRef("");
										if (GetMessage("ERR_CODE", strCode)) {
											szErr.setStringValue(szErr.getStringValue() + CrLf
													+ String.format(strCode.getStringValue(), PrinterStatus.getStringValue()));
										}
									}
									if (!GetMessage("ERR_CONFIRM", szTemp)) {
										szTemp.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
									}
									szTemp.setStringValue(szErr.getStringValue() + CrLf + szTemp.getStringValue());
									if (!GetMessage("ERR_TITLE", szTitle)) {
										szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
									}
									pCom.SetSleepThread(true);
									pCom.SetSleepThread(false);
								}
								Result.setLongValue(Generate.CTL_E_BCP_BEFOREEND);
								break;
							}
						}
					} else {
						iIdleCnt++;
						iSleepInterval = 0;
					}
					if (bSendFlg) {
						iLoopCnt++;
					}
					if (iRet != 0 && iRet != 27) {
						iIdleCnt = 0;
						iLoopCnt = 0;
					}
					long iWaitLimit = TickCount() - iWaitTimer;
					if (iWait - iWaitLimit <= (IDLECNT - 1 - iLoopCnt) * 10 + iSleepInterval) {
						// タイムアウト
						if (EndPoint == 2) {
							StringRef szErr = new StringRef("");
							StringRef szTitle = new StringRef("");
							StringRef szTemp = new StringRef("");
							if (!GetMessage("ERR_TIMEOUT", szErr)) {
								szErr.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_TIMEOUT", m_Language));
							}
							if (!GetMessage("ERR_CONFIRM", szTemp)) {
								szTemp.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
							}
							szTemp.setStringValue(szErr.getStringValue() + CrLf + szTemp.getStringValue());
							if (!GetMessage("ERR_TITLE", szTitle)) {
								szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
							}
							pCom.SetSleepThread(true);
							pCom.SetSleepThread(false);
						}
						if (!bSendFlg) {
							PrinterStatus.setStringValue("");
						}
						Result.setLongValue(Generate.CTL_E_BCP_BEFOREEND);
					} else if (iLoopCnt < IDLECNT) {
						try {
							Thread.sleep(iSleepInterval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						PrinterStatus.setStringValue("");
						continue;
					}
				}
			}
			break;
		}
		m_EventThrough = false;
		if (Result.getLongValue() != 0 && iIdleCnt != IDLECNT) {
			return false;
		}
		Result.setLongValue(0);
		PrinterStatus.setStringValue("");
		return true;
	}

	@Override
	public void ComStruct_BcpUnSyncMessage() {
		if (ignoreComStructCallBack) {
			return;
		}
		if (m_EventThrough) {
			return;
		}
		if (pCom == null) {
			return;
		}
		StringRef szRec = new StringRef("");
		RecObject pObj = pCom.GetHeadRecData();
		if (pObj == null) {
			return;
		}
		long lStatus = pObj.GetRecData(szRec);
		pCom.DellRecData();
		fireOnStatusEvent(szRec.getStringValue(), lStatus);
	}

	@Override
	public int wishGetPrivateProfileInt(String AppName, String KeyName, int Default, String FileName) {
		return m_geneClass.GetPrivateProfileInt(AppName, KeyName, Default, FileName);
	}

	@Override
	public String wishGetPrivateProfileString(String AppName, String KeyName, String Default, String FileName) {
		return m_geneClass.GetPrivateProfileString(AppName, KeyName, Default, FileName);
	}

	@Override
	public byte[] wishGetBytes(String szSourceString, int StringLength, Charset UseEncoding) {
		return m_geneClass.GetBytes(szSourceString, StringLength, UseEncoding);
	}

	@Override
	public Charset wishGetCurrentEncoding() {
		return m_geneClass.GetCurrentEncoding();
	}

	@Override
	public boolean wishGenerateBarcode(String BarType, String CDType, StringBuilder lpData) {
		return m_geneClass.GenerateBarcode(BarType, CDType, lpData);
	}

	final class DialogResult {
		public static final int Abort = 3;
		public static final int Cancel = 2;
		public static final int Ignore = 5;
		public static final int No = 7;
		public static final int None = 0;
		public static final int OK = 1;
		public static final int Retry = 4;
		public static final int Yes = 6;
		public int ResultValue;

		public DialogResult() {
			ResultValue = None;
		}

		public DialogResult(int initRes) {
			ResultValue = initRes;
		}
	}
}
