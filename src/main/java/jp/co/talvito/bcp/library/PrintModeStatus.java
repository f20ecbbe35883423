/*
 * Loads a printer's adjustable ranges and selectable modes from a parameter file, then checks
 * requested print settings against them. LoadPrintModeStatus clears all state and reads the feed,
 * cut and back-feed ranges and the head and ribbon voltage ranges. It then fills five lists of
 * named modes whose codes are single characters. The Check methods only read that state, so their
 * answers mean something only after a successful load. Every file read goes through the profile
 * interface passed to the constructor.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

class PrintModeStatus {
    public ArrayList<Rotation> m_RotateArray =new ArrayList<Rotation>();	// 回転
    public ArrayList<Ribon> m_RibonArray=new ArrayList<Ribon>(); 			// リボン切れ検出
    public ArrayList<PrintSpeed> m_SpeedArray=new ArrayList<PrintSpeed>();	// 印字速度
    public ArrayList<Sensor> m_SensorArray=new ArrayList<Sensor>();			// 印字センサ
    public ArrayList<PrintMode> m_PrModeArray=new ArrayList<PrintMode>();	// 印字モード
    /**
     * Heat, Ribon and Mult each hold Minimum, Maximum and DefData from the VOLTAGEADJUST section.
     * CheckHeadVoltage uses only Heat and Ribon.
     */
    public HeadAdl m_HeadAdl = new HeadAdl();	// ヘッド電圧
    /**
     * Feed, Cut and BackFed ranges come from the PRINTADJUST section. They are read by
     * CheckPosition and CheckBkFeed.
     */
    public FeedAdj m_FeedAdj = new FeedAdj();	// 送り調整
    /**
     * Source of every profile read made by the two private wrappers at the end of the class. It is
     * null until the constructor assigns it.
     */
    private Generate.ProfileInterface m_profInterface = null;
    //-------------------------------------------------------------------------
    //	Constractor
    //-------------------------------------------------------------------------
    public PrintModeStatus(Generate.ProfileInterface profInterface)
    {
        // init variable
        Clear();
        m_profInterface = profInterface;
    }

    //-------------------------------------------------------------------------
    //	Destractor
    //-------------------------------------------------------------------------
    @Override
    protected void finalize() {

        // init variables
        Clear();

    }

    //-------------------------------------------------------------------------
    //
    //	プリントモードを読み込む
    //
    //	LoadPrintModeStatus(
    //   	LPTSTR szIniFile				IN		パラメータファイル
    //
    //	戻り値
    //		成功							TRUE
    //		失敗							FALSE
    //
    //-------------------------------------------------------------------------
    public boolean LoadPrintModeStatus( String szIniFile )
    {
        // Section names for the range reads below. Index 0 holds the feed, cut and back-feed keys,
        // and index 1 holds the voltage keys.
        String Entry[] = {
                "PRINTADJUST",
                "VOLTAGEADJUST"};

        // Keys come in minimum, maximum and default triples, so Item[3k], Item[3k+1] and
        // Item[3k+2] fill one range. This order must match the indices used in the reads below.
        String Item[] = {
                "FEEDAJUSTMIN",
                "FEEDAJUSTMAX",
                "FEEDDEF",
                "CUTADJUSTMIN",
                "CUTADJUSTMAX",
                "CUTDEF",
                "BCKADJUSTMIN",
                "BCKADJUSTMAX",
                "BCKDEF",
                "HETADJMIN",
                "HETADJMAX",
                "HETADJDEF",
                "RIBADJMIN",
                "RIBADJMAX",
                "RIBADJDEF",
                "MLTADJMIN",
                "MLTADJMAX",
                "MLTADJDEF"};

        int iCnt, i;
        String szEntry;
        String Work;

        //init variables
        Clear();

        // 送り調整設定範囲を読み込む
        if( (m_FeedAdj.Feed.Minimum = GetPrivateProfileInt( Entry[0], Item[0], -1, szIniFile )) == -1 ) return false;
        // Each range value is read with a default of -1, and -1 is taken as missing. The load
        // stops with false at the first such key, leaving earlier values set and later ones as
        // Clear left them. A key that really holds -1 also fails the load.
        if( (m_FeedAdj.Feed.Maximum = GetPrivateProfileInt( Entry[0], Item[1], -1, szIniFile )) == -1 ) return false;
        if( (m_FeedAdj.Feed.DefData = GetPrivateProfileInt( Entry[0], Item[2], -1, szIniFile )) == -1 ) return false;

        if( (m_FeedAdj.Cut.Minimum = GetPrivateProfileInt( Entry[0], Item[3], -1, szIniFile )) == -1) return false;
        if( (m_FeedAdj.Cut.Maximum = GetPrivateProfileInt( Entry[0], Item[4], -1, szIniFile )) == -1) return false;
        if( (m_FeedAdj.Cut.DefData = GetPrivateProfileInt( Entry[0], Item[5], -1, szIniFile )) == -1 ) return false;

        if ((m_FeedAdj.BackFed.Minimum = GetPrivateProfileInt( Entry[0], Item[6], -1, szIniFile )) == -1)
            return false;
        if ((m_FeedAdj.BackFed.Maximum = GetPrivateProfileInt( Entry[0], Item[7], -1, szIniFile )) == -1)
            return false;
        if ((m_FeedAdj.BackFed.DefData = GetPrivateProfileInt( Entry[0], Item[8], -1, szIniFile )) == -1)
            return false;

        // ヘッド電圧設定範囲を読み込む
        if ((m_HeadAdl.Heat.Minimum = GetPrivateProfileInt( Entry[1], Item[9], -1, szIniFile )) == -1)
            return false;
        if ((m_HeadAdl.Heat.Maximum = GetPrivateProfileInt( Entry[1], Item[10], -1, szIniFile )) == -1)
            return false;
        if ((m_HeadAdl.Heat.DefData = GetPrivateProfileInt( Entry[1], Item[11], -1, szIniFile )) == -1)
            return false;

        if ((m_HeadAdl.Ribon.Minimum = GetPrivateProfileInt( Entry[1], Item[12], -1, szIniFile )) == -1)
            return false;
        if ((m_HeadAdl.Ribon.Maximum = GetPrivateProfileInt( Entry[1], Item[13], -1, szIniFile )) == -1)
            return false;
        if ((m_HeadAdl.Ribon.DefData = GetPrivateProfileInt( Entry[1], Item[14], -1, szIniFile )) == -1)
            return false;

        if ((m_HeadAdl.Mult.Minimum = GetPrivateProfileInt( Entry[1], Item[15], -1, szIniFile )) == -1)
            return false;
        if ((m_HeadAdl.Mult.Maximum = GetPrivateProfileInt( Entry[1], Item[16], -1, szIniFile )) == -1)
            return false;
        if ((m_HeadAdl.Mult.DefData = GetPrivateProfileInt( Entry[1], Item[17], -1, szIniFile )) == -1)
            return false;

        // プリントモード
        PrintMode pPrintMode;
        String    Work1;

        // A missing KIND gives -1, so the loop does not run and the list stays empty without
        // failing the load. The same holds for the four lists that follow.
        iCnt = GetPrivateProfileInt("PRINTMODE", "KIND", -1, szIniFile);	// プリントモード数
        for(i=0 ; i<iCnt ; i++)
        {
            pPrintMode = new PrintMode();

            // Entries are keyed by index, so KIND 3 reads NAME0 to NAME2, MODE0 to MODE2 and CUT0
            // to CUT2.
            szEntry = String.format("NAME%d", i);
            pPrintMode.PrintName = GetPrivateProfileString("PRINTMODE", szEntry, "", szIniFile);

            szEntry = String.format("MODE%d", i);
            Work  = GetPrivateProfileString("PRINTMODE", szEntry, "", szIniFile);
            // Only the first character of the MODE value is kept. CheckIssueMode compares this
            // one-character code with the requested print mode.
            pPrintMode.m_PrintMode = Work.substring(0, 1);

            szEntry = String.format("CUT%d", i);
            Work1 = GetPrivateProfileString("PRINTMODE", szEntry, "", szIniFile);
            // The first character of CUT becomes the cut flag that CheckCutMode parses, looking
            // for 1.
            pPrintMode.CutMode = Work1.substring(0, 1);

            m_PrModeArray.add(pPrintMode);
        }

        // 送り速度
        PrintSpeed pPrintSpeed;
        iCnt = GetPrivateProfileInt("FEEDSPEED", "KIND", -1, szIniFile);			// 送り速度数
        for (i = 0; i < iCnt; i++)
        {
            pPrintSpeed = new PrintSpeed();

            szEntry = String.format("NAME%d", i);	// 名称
            pPrintSpeed.SpeedName = GetPrivateProfileString("FEEDSPEED", szEntry, "", szIniFile);

            szEntry = String.format("MODE%d", i);			// コード
            Work = GetPrivateProfileString("FEEDSPEED", szEntry, "", szIniFile);
            // The speed code is one character, which CheckIssueMode later reads as a digit.
            pPrintSpeed.SpeedCode = Work.substring(0, 1);

            m_SpeedArray.add(pPrintSpeed);
        }

        //回転
        Rotation pRotation;
        // Rotation names and codes follow the same NAMEn and MODEn pattern in the ROTATION
        // section.
        iCnt = GetPrivateProfileInt("ROTATION", "KIND", -1, szIniFile);			// 回転の種類数
        for (i = 0; i < iCnt; i++) {
            pRotation = new Rotation();

            szEntry = String.format("NAME%d", i);	// 名称
            pRotation.RotateName = GetPrivateProfileString("ROTATION", szEntry, "", szIniFile);

            szEntry = String.format("MODE%d", i);			// コード
            Work = GetPrivateProfileString("ROTATION", szEntry, "", szIniFile);
            pRotation.RotateCode = Work.substring(0, 1);

            m_RotateArray.add(pRotation);
        }
        // センサモード
        Sensor pSensor;
        // Sensor entries are read from the SENCEMODE section. Keys in the file must use that exact
        // section name.
        iCnt = GetPrivateProfileInt("SENCEMODE", "KIND", -1, szIniFile);			// センサモード数
        for (i = 0; i < iCnt; i++)
        {
            pSensor = new Sensor();

            szEntry = String.format("NAME%d", i);	// 名称
            pSensor.SensorName = GetPrivateProfileString("SENCEMODE", szEntry, "", szIniFile);

            String szEntry1 = String.format("MODE%d", i);			// コード
            Work = GetPrivateProfileString("SENCEMODE", szEntry1, "", szIniFile);			// コード
            pSensor.SensorCode = Work.substring(0, 1);

            m_SensorArray.add(pSensor);
        }

        //  リボン
        Ribon pRibon;
        iCnt = GetPrivateProfileInt( "RIBONMODE", "KIND", -1, szIniFile );			// リボンモード数
        for( i=0 ; i<iCnt ; i++ ) {
            pRibon = new Ribon();

            szEntry = String.format("NAME%d", i);	// 名称
            pRibon.RibonName = GetPrivateProfileString("RIBONMODE", szEntry, "", szIniFile);

            szEntry = String.format("MODE%d", i);			// コード
            Work = GetPrivateProfileString("RIBONMODE", szEntry, "", szIniFile);			// コード
            pRibon.RibonCode = Work.substring(0, 1);

            m_RibonArray.add(pRibon);
        }

        // Reaching this point needs only the eighteen range keys. Any of the five mode lists may
        // be empty.
        return true;
    }


    //--------------------------------------------------------------------------------
    //	ヘッド電圧の範囲をチェックする
    //
    //	CheckHeadVoltage( int	iHeat,
    //   				  int	iRibon,
    //
    //	戻り値
    //		成功					TRUE
    //		失敗					FALSE
    //
    //-------------------------------------------------------------------------

    public boolean  CheckHeadVoltage( int	iHeat, int	iRibon)
    {
        // ヘッド電圧ＯＫ？
        if ( m_HeadAdl.Heat.Minimum != m_HeadAdl.Heat.Maximum )
        {
            // When Minimum equals Maximum any value passes. Otherwise the bounds are inclusive, so
            // with Heat 0..10 a value of 10 passes and 11 returns false.
            if ( iHeat > m_HeadAdl.Heat.Maximum || iHeat < m_HeadAdl.Heat.Minimum )
                return false;
        }

        // リボン電圧ＯＫ？
        if ( m_HeadAdl.Ribon.Minimum != m_HeadAdl.Ribon.Maximum )
        {
            // Ribbon voltage follows the same rule. Mult is not checked here.
            if ( iRibon > m_HeadAdl.Ribon.Maximum || iRibon < m_HeadAdl.Ribon.Minimum )
                return false;
        }

        return true;
    }


    //-------------------------------------------------------------------------
    //
    //	送り、カット、バックフィードのパラメータをチェックする
    //
    //	CheckPosition( 	int		iFeed,		IN		送り量
    //   				int		iCut,		IN		カット幅
    //   				int		iBackF		IN		バックフィード量
    //
    //	戻り値
    //		成功					TRUE
    //		失敗					FALSE
    //
    //-------------------------------------------------------------------------
    public boolean CheckPosition( int		iFeed, int iCut, int iBackF )
    {
        // 送り量ＯＫ？
        if ( m_FeedAdj.Feed.Minimum != m_FeedAdj.Feed.Maximum )
        {
            // Bounds are inclusive and are skipped when Minimum equals Maximum. For example, Feed
            // 0..0 accepts any iFeed, while Feed 1..50 rejects 51 and 0.
            if ( iFeed > m_FeedAdj.Feed.Maximum || iFeed < m_FeedAdj.Feed.Minimum )
                return false;
        }

        // カット幅ＯＫ？
        if ( m_FeedAdj.Cut.Minimum != m_FeedAdj.Cut.Maximum )
        {
            // Cut width uses the same inclusive, skip-when-equal rule.
            if ( iCut > m_FeedAdj.Cut.Maximum || iCut < m_FeedAdj.Cut.Minimum )
                return false;
        }

        // バックフィード量ＯＫ？
        if ( m_FeedAdj.BackFed.Minimum != m_FeedAdj.BackFed.Maximum )
        {
            // Back-feed amount uses the same inclusive, skip-when-equal rule.
            if ( iBackF > m_FeedAdj.BackFed.Maximum || iBackF < m_FeedAdj.BackFed.Minimum )
                return false;
        }

        return true;
    }

    //--------------------------------------------------------------------------
    //
    //	印字パラメータをチェックする
    //
    //	CheckIssueMode( 	LPCTSTR	lpszPrintMode,	IN		プリントモード
    //   					int		iSpeed,			IN		プリントスピード
    //   					int		iRibon,			IN		リボンセンサー
    //   					int		iRotation,		IN		回転
    //						int		iSensor			IN		ギャップセンサー
    //
    //	戻り値
    //		成功					TRUE
    //		失敗					FALSE
    //
    //-------------------------------------------------------------------------
    public boolean  CheckIssueMode( String lpszPrintMode,
                                    int      iSpeed,
                                    int      iRibon,
                                    int      iRotation,
                                    int      iSensor )
    {
        int      i ,iCnt_prAry, iCnt_spdAry, iCnt_ribAry, iCnt_rotAry, iCnt_sensAry;
        int      iCheck;
        boolean   iFlag; /* チェックフラグ */
        char    cCheck;  //チェック用文字
        String szTemp;

        PrintMode   Print;
        PrintSpeed  Speed;
        Ribon       Ribon;
        Rotation    Rotate;
        Sensor      Sensor;

        iFlag = false;
        // プリントモードチェック
        Print = new PrintMode();

        // The loop does not stop at a match. The flag ends true if at least one print mode's
        // one-character code equals lpszPrintMode, ignoring case. An empty list leads to false.
        iCnt_prAry = m_PrModeArray.size();
        for( i=0 ; i<iCnt_prAry ; i++ ) {
            szTemp = m_PrModeArray.get(i).m_PrintMode;
            if (szTemp.compareToIgnoreCase(lpszPrintMode) == 0)
            {
                iFlag = true;
            }
        }
        if( iFlag == false ) return false;	// プリントモードだめ→エラー

        // スピードチェック
        iFlag = false;

        Speed = new PrintSpeed();
        iCnt_spdAry = m_SpeedArray.size();
        for( i=0 ; i<iCnt_spdAry ; i++ )
        {
            Speed = m_SpeedArray.get(i);

            try{
                cCheck = Speed.SpeedCode.charAt(0);
            }catch (NumberFormatException e) {
                return false;
            }

            // The code character becomes a number by subtracting '0', so '2' matches iSpeed 2. A
            // letter such as 'A' gives 17 and matches only an argument of 17.
            iCheck = cCheck - '0';
            if( iCheck == iSpeed )
            {
                iFlag = true;
            }
        }
        if( iFlag == false ) return false;	// スピードだめ→エラー

        // リボンセンサーチェック
        iFlag = false;
        Ribon = new Ribon();
        iCnt_ribAry = m_RibonArray.size();
        for( i= 0 ; i<iCnt_ribAry ; i++ )
        {
            Ribon = m_RibonArray.get(i);
            try{
                cCheck = Ribon.RibonCode.charAt(0);
            }catch (NumberFormatException e) {
                return false;
            }

            // The ribbon code uses the same character-to-number mapping, so '1' matches iRibon 1.
            iCheck = cCheck - '0';		// 数値に変換
            if( iCheck == iRibon )
            {
                iFlag = true;
            }
        }
        if( iFlag == false ) return false;	// リボンセンサーだめ→エラー

        // 回転チェック
        iFlag = false;
        Rotate = new Rotation();
        iCnt_rotAry = m_RotateArray.size();
        for( i=0 ; i<iCnt_rotAry ; i++ )
        {
            Rotate = m_RotateArray.get(i);
            try{
                cCheck = Rotate.RotateCode.charAt(0);
            }catch (NumberFormatException e) {
                return false;
            }
            iCheck = cCheck - '0';
            // Rotation codes match the same way, so '3' matches iRotation 3.
            if( iCheck == iRotation )
            {
                iFlag = true;
            }
        }
        if( iFlag == false ) return false;	// 回転だめ→エラー

        // センシングモードチェック
        iFlag = false;
        Sensor = new Sensor();
        iCnt_sensAry = m_SensorArray.size();
        for( i=0 ; i<iCnt_sensAry ; i++ )
        {
            Sensor = m_SensorArray.get(i);
            try{
                cCheck = Sensor.SensorCode.charAt(0);
            }catch (NumberFormatException e) {
                return false;
            }
            iCheck = cCheck - '0';
            // Sensor codes match the same way. An empty sensor list leaves the flag false.
            if( iCheck == iSensor )
                iFlag = true;
        }
        if( iFlag == false ) return false;	// センシングモードだめ→エラー

        // All five checks found a match. Each check returns false as soon as its list has none.
        return true;
    }

    //-------------------------------------------------------------------------
    //
    //	プリントモードをチェックする
    //
    //-------------------------------------------------------------------------
    public boolean  CheckCutMode()
    {
        boolean       iFlag = false;
        int           i, iCnt;
        PrintMode   pPrintMode;

        pPrintMode = new PrintMode();

        iCnt = m_PrModeArray.size();
        for(i=0 ; i< iCnt ; i++)
        {
            pPrintMode = m_PrModeArray.get(i);
            // Each CutMode is parsed as an integer. The result is true if any print mode has cut
            // flag 1, and false for an empty list.
            if( Integer.parseInt(pPrintMode.CutMode ) == 1 )
            {
                iFlag = true;
            }
        }


        return iFlag;
    }

    //-------------------------------------------------------------------------
    //
    //	バックフィードの有無チェック
    //
    //	戻り値
    //		バックフィード有り				TRUE
    //		バックフィード無し				FALSE
    //
    //-------------------------------------------------------------------------
    public boolean  CheckBkFeed()
    {
        // バックフィード有り？
        if ( m_FeedAdj.BackFed.Maximum != 0   ||
                m_FeedAdj.BackFed.Minimum != 0   ||
                m_FeedAdj.BackFed.Maximum != m_FeedAdj.BackFed.Minimum )
        {
            // True unless both Maximum and Minimum are 0, since any nonzero bound already passes
            // the first two tests. A range of 0..0 gives false, while 5..5 gives true.
            return true;
        }

        return false;
    }


    /**
     * Resets both adjustment groups and empties all five lists. LoadPrintModeStatus calls it
     * first, so a reload replaces entries instead of appending to them.
     */
    public void Clear()
    {
        m_FeedAdj.Clear();
        m_HeadAdl.Clear();

        m_PrModeArray.clear();
        m_RibonArray.clear();
        m_RotateArray.clear();
        m_SensorArray.clear();
        m_SpeedArray.clear();
    }
    /**
     * Reads a string through the profile interface given to the constructor. It is used for the
     * mode names and codes.
     */
    private String GetPrivateProfileString(String AppName, String KeyName, String Default, String FileName)
    {
        return m_profInterface.wishGetPrivateProfileString(AppName, KeyName, Default, FileName);

    }
    /**
     * Integer counterpart of the string reader. LoadPrintModeStatus passes -1 as the default and
     * treats a returned -1 as a missing key.
     */
    private int GetPrivateProfileInt(String AppName, String KeyName, int Default, String FileName)
    {
        return m_profInterface.wishGetPrivateProfileInt(AppName, KeyName, Default, FileName);
    }

}
