/*
 * Loads printer, character, barcode and drawing-tool settings from a sectioned profile file into
 * public fields and lists, then answers lookups against them. LoadBarset does the loading: it
 * clears the four lists, then reads each key through GetStringBarsetIni and GetIntBarsetIni, which
 * forward to the Generate.ProfileInterface handed to the constructor. Counts such as chara_kind,
 * widthcount and hightcount are read before their numbered keys and drive how many of those are
 * read, so after a load each count matches its list. GetWidthRaito, GetHeightRaito and GetFontSize
 * only search those loaded lists, falling back to entry 0 when nothing matches.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

class BarSet {
    /*
        Definition of Data members and Member functions
    */
    public String printer = null;
    public int print_dpix = 0;
    public int print_dpiy = 0;
    public int print_dotx = 0;
    public int print_doty = 0;
    public int color = 0;
    public int obj_max = 0;
    public int bar_max = 0;
    public int graph_max = 0;
    public int text_max = 0;

    /**
     * Number of CHARn/CONTRn/MODEn entry groups read; after LoadBarset it equals
     * characters.size(), which GetFontSize relies on when it indexes up to this count.
     */
    public int chara_kind = 0;
    public ArrayList<Charcters> characters = new ArrayList<>();

    /**
     * Count of WIDTNAMEn keys; LoadBarset keeps it equal to widtname.size(), and GetWidthRaito
     * tests it for 0 before touching the list.
     */
    public int widthcount = 0;
    public ArrayList<String> widtname = new ArrayList<>();

    /**
     * Count of HIGTNAMEn keys, kept equal to higtname.size() by LoadBarset in the same way as
     * widthcount.
     */
    public int hightcount = 0;
    public ArrayList<String> higtname = new ArrayList<>();

    public int charspace = 0;
    public int linespace = 0;
    public int spacing = 0;
    public int bold = 0;

    /**
     * Holds exactly two entries after LoadBarset, one per CHARTYPE group 0 and 1.
     */
    public ArrayList<CharType> chartype = new ArrayList<>();


    /**
     * Slots 0 to 3 receive TURNSET0 to TURNSET3 from the TURNBARSETING section.
     */
    public int[] turnbarseting = new int[5];

    /**
     * Slot 0 holds the key BARCODE@ and slots 1 to 22 hold BARCODE0 to BARCODE21, so the value of
     * BARCODEn sits at index n + 1.
     */
    public int[] barcode = new int[23];

    public int datacode_enable = 0;
    public String def_datacode = null;

    public int datacode_ecc200 = 0;

    public int pdfcode_enable = 0;

    public int qrcode_enable = 0;
    public String def_qrcode = null;

    public int postcode_enable = 0;
    public String def_postcode = null;

    public int maxicode_enable = 0;
    public String def_maxicode = null;

    public int gaiji_enable = 0;
    public String def_gaiji = null;

    public int gaiji_kind = 0;
    /**
     * The same object is kept across loads; LoadBarset overwrites its fields instead of replacing
     * it.
     */
    public Charcters gaiji_char = new Charcters();

    public int line_enable = 0;
    public int linecount = 0;
    public String linestyle = null;
    public String displin = null;
    public String prinlin = null;

    public int facecolor = 0;
    public int linecolor = 0;
    public int colorfill = 0;
    public int rect_enable = 0;
    public int rndrect_enable = 0;
    public int circle_enable = 0;
    public int polygon_enable = 0;

    public int bmp_autozoom = 0;
    public int bmp_sizelimit = 0;
    public int bmp_width = 0;
    public int bmp_height = 0;
    public int bmp_enable = 0;

    public int fillcolor_max = 0;
    public int max_boldx = 0;
    public int max_boldy = 0;
    public int iErrType = 0;
    public String BarCheck = null;
    public int BarFill = 0;
    public int BarEdit = 0;
    public int BarMode = 0;

    public int SendPosY = 0;
    public int SendPosX = 0;
    public int iSendY = 0;
    public int iSendX = 0;

    public int WpcFlag = 0;
    //レコードプリントフラグ
    public int RecordPrintFlag = 0;

    //コピーフラグ
    public int CopyPrintFlag = 0;

    //ファイルオプション
    public int FileOption = 0;

    /**
     * Its four CSize objects are updated in place by LoadBarset, so a BarRotate that took them
     * through SetRotate sees the new values too.
     */
    public BarRotate m_BarRotate = new BarRotate();

    /**
     * Source of every profile read; it stays null until the constructor stores it, and each read
     * dereferences it.
     */
    private Generate.ProfileInterface m_profInterface = null;
    /**
     * Only clears the lists and stores the profile interface; nothing is read from a file until
     * LoadBarset is called.
     */
    public BarSet(Generate.ProfileInterface p_in) {
        DeleteChar();
        DeleteWidth();
        DeleteHight();
        DeleteCharType();
        FileOption = 0;

        m_profInterface = p_in;
    }

    /**
     * Empties the four lists when the object is collected; no other state is released.
     */
    @Override
    protected void finalize() {
        DeleteChar();
        DeleteWidth();
        DeleteHight();
        DeleteCharType();
    }

    protected void DeleteChar() {
        characters.clear();
    }

    /**
     * Appends without any duplicate or null check, and chara_kind is not updated, so GetFontSize
     * sees only items within that count.
     */
    public void AddChar(Charcters pFigure) {
        characters.add(pFigure);
    }

    /**
     * Out-of-range indexes, negatives included, give null instead of an exception; GetWidth,
     * GetHight and GetCharType follow the same rule.
     */
    public Charcters GetCharcters(int Index) {
        if(Index >= 0 && Index <= characters.size() - 1) {
            return characters.get( Index );
        }
        return null;
    }

    protected void DeleteWidth() {
        widtname.clear();
    }

    public void AddWidth(String lpStr) {
        widtname.add(lpStr);
    }

    public String GetWidth(int Index) {
        if(Index >= 0 && Index <= widtname.size() - 1) {
            return widtname.get( Index );
        }
        return null;
    }

    protected void DeleteHight() {
        higtname.clear();
    }

    public void AddHight(String lpStr) {
        higtname.add(lpStr);
    }

    public String GetHight(int Index) {
        if(Index >= 0 && Index <= higtname.size() - 1) {
            return higtname.get( Index );
        }
        return null;
    }

    protected void DeleteCharType() {
        chartype.clear();
    }

    public void AddCharType(CharType pFigure) {
        chartype.add(pFigure);
    }

    public CharType GetCharType(int Index) {
        if(Index >= 0 && Index <= chartype.size() - 1) {
            return chartype.get( Index );
        }
        return null;
    }

    /**
     * Reloads every setting from pathName, clearing the lists first so a second call replaces
     * rather than appends; absent keys take the defaults given here, and the method always returns
     * true.
     */
    public boolean LoadBarset(String pathName) {

        DeleteChar();
        DeleteWidth();
        DeleteHight();
        DeleteCharType();

        printer = GetStringBarsetIni("PRINTSYSTEM", "PRINTER", "", pathName);
        print_dpix = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DPIX", 0, pathName);
        print_dpiy = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DPIY", 0, pathName);
        print_dotx = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DOTX", 0, pathName);
        print_doty = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DOTY", 0, pathName);
        color = GetIntBarsetIni("PRINTSYSTEM", "COLOR", 0, pathName);

        obj_max = GetIntBarsetIni("PRINTSYSTEM", "OBJ_MAX", 0, pathName);
        bar_max = GetIntBarsetIni("PRINTSYSTEM", "BAR_MAX", 0, pathName);
        graph_max = GetIntBarsetIni("PRINTSYSTEM", "GRAPH_MAX", 0, pathName);
        text_max = GetIntBarsetIni("PRINTSYSTEM", "TEXT_MAX", 0, pathName);

        // The default of -1 rather than 0 lets callers tell an absent key from an explicit 0.
        fillcolor_max = GetIntBarsetIni("PRINTSYSTEM", "FILLCOLOR_MAX", -1, pathName);

        chara_kind = GetIntBarsetIni("CHARACTERS", "KIND", 0, pathName);

        int i = 0;
        while (i < chara_kind) {
            Charcters pChar = new Charcters();

            // Each entry's keys carry its index as a suffix, so entry 3 reads CHAR3, CONTR3,
            // MODE3, POINT3 and so on.
            String entryName = String.format("%s%d", "CHAR", i);
            pChar.chara = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);

            entryName = String.format("%s%d", "CONTR", i);
            pChar.contr = GetStringBarsetIni("CHARACTERS", entryName, " ", pathName);

            entryName = String.format("%s%d", "MODE", i);
            pChar.mode = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);

            entryName = String.format("%s%d", "POINT", i);
            pChar.point = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);

            entryName = String.format("%s%d", "STYLE", i);
            pChar.style = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);

            entryName = String.format("%s%d", "OFFSETX", i);
            pChar.offsetx = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);

            entryName = String.format("%s%d", "OFFSETY", i);
            pChar.offsety = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);

            //プリンタ固有のオフセットがあれば上書きする
            String entryName1 = String.format("%s%d", "PRTOFFSETX", i);
            // Passing the plain offset as the default means the printer key wins only when
            // present; for example OFFSETX2=5 with no PRTOFFSETX2 keeps 5.
            pChar.offsetx = GetIntBarsetIni("CHARACTERS", entryName1, pChar.offsetx, pathName);

            entryName1 = String.format("%s%d", "PRTOFFSETY", i);
            pChar.offsety = GetIntBarsetIni("CHARACTERS", entryName1, pChar.offsety, pathName);

            AddChar(pChar);

            i++;
        }

        widthcount = GetIntBarsetIni("CHARACTERS", "WIDTHCOUNT", 0, pathName);

        i = 0;
        while (i < widthcount) {
            String entryName = String.format("%s%d", "WIDTNAME", i);
            String szTemp = GetStringBarsetIni("CHARACTERS", entryName, " ", pathName);
            AddWidth(szTemp);
            i++;
        }

        hightcount = GetIntBarsetIni("CHARACTERS", "HIGHTCOUNT", 0, pathName);

        i = 0;
        while (i < hightcount) {
            String entryName = String.format("%s%d", "HIGTNAME", i);
            String szTemp = GetStringBarsetIni("CHARACTERS", entryName, " ", pathName);
            AddHight(szTemp);
            i++;
        }

        charspace = GetIntBarsetIni("CHARSYSTEM", "CHARSPACE", 0, pathName);
        linespace = GetIntBarsetIni("CHARSYSTEM", "LINESPACE", 0, pathName);
        spacing = GetIntBarsetIni("CHARSYSTEM", "SPACING", 0, pathName);
        bold = GetIntBarsetIni("CHARSYSTEM", "BOLD", 0, pathName);
        // BOLDMAX holds two fields, x then y; each field that fails to parse becomes 0
        // independently of the other, and the default gives 17 for both.
        String szTemp = GetStringBarsetIni("CHARSYSTEM", "BOLDMAX", "17,17", pathName);
        try {
            max_boldx = Integer.parseInt(Generate.GetOneFieldFromString(szTemp, 0));
        } catch(NumberFormatException e) {
            max_boldx = 0;
        }

        try {
            max_boldy = Integer.parseInt(Generate.GetOneFieldFromString(szTemp, 1));
        } catch(NumberFormatException e) {
            max_boldy = 0;
        }

        i = 0;
        // Exactly two CHARTYPE groups are read, whatever the file contains.
        while (i < 2) {
            CharType pCharType = new CharType();
            String entryName = String.format("%s%d", "KIND", i);
            pCharType.kind = GetIntBarsetIni("CHARTYPE", entryName, 0, pathName);

            entryName = String.format("MODE%d_BK", i);

            String szBkMode = GetStringBarsetIni("CHARTYPE", entryName, "", pathName);

            entryName = String.format("MODE%d_XY", i);

            String szXYMode = GetStringBarsetIni("CHARTYPE", entryName, "", pathName);

            // For group i and mode j, the mode string comes from its own key MODEi_j, while the
            // background and XY settings are field j of the single lists MODEi_BK and MODEi_XY;
            // for example group 1, mode 2 reads MODE1_2 and the third field of MODE1_BK and
            // MODE1_XY.
            for( int j = 0; j < pCharType.kind; j++ ) {
                String entryName1 = String.format("%s%d%s%d", "MODE", i, "_", j);
                String szTemp1 = GetStringBarsetIni("CHARTYPE", entryName1, " ", pathName);
                pCharType.AddMode(szTemp1);

                String szBkTemp = Generate.GetOneFieldFromString(szBkMode, j);
                pCharType.AddBkMode(szBkTemp);

                String szXYTemp = Generate.GetOneFieldFromString(szXYMode, j);
                pCharType.AddXYMode(szXYTemp);
            }

            AddCharType(pCharType);

            i++;
        }

        i = 0;
        while (i < 4) {
            String entryName = String.format("%s%d", "TURNSET", i);

            turnbarseting[i] = GetIntBarsetIni("TURNBARSETING", entryName, 0, pathName);

            i++;
        }

        // Formats to the key BARCODE@, which is stored ahead of the numbered codes.
        String entryName = String.format("%s%s", "BARCODE", '@');

        barcode[0] = GetIntBarsetIni("BARCODE", entryName, 0, pathName);

        i = 0;
        while( i < 22 ) {
            String entryName1 = String.format("%s%d", "BARCODE", i);

            // Shifted by one because slot 0 is already taken by BARCODE@.
            barcode[i + 1] = GetIntBarsetIni("BARCODE", entryName1, 0, pathName);

            i++;
        }

        datacode_enable = GetIntBarsetIni("DATACODE", "ENABLEF", 0, pathName);

        def_datacode = GetStringBarsetIni("DATACODE", "DEFBMP", "DATA.BMP", pathName);

        // Defaults to 1, so this setting is on when the key is absent; BITMAPTOOL ENABLEF below
        // works the same way.
        datacode_ecc200 = GetIntBarsetIni("DATACODE", "ExtensionUse", 1, pathName);

        pdfcode_enable = GetIntBarsetIni("PDFCODE", "ENABLEF", 0, pathName);

        qrcode_enable = GetIntBarsetIni("QRCODE", "ENABLEF", 0, pathName);

        def_qrcode = GetStringBarsetIni("QRCODE", "DEFBMP", "QR.BMP", pathName);
        postcode_enable = GetIntBarsetIni("POSTCODE", "ENABLEF", 0, pathName);
        def_postcode = GetStringBarsetIni("POSTCODE", "DEFBMP", "POST.BMP", pathName);

        maxicode_enable = GetIntBarsetIni("MAXICODE", "ENABLEF", 0, pathName);
        def_maxicode = GetStringBarsetIni("MAXICODE", "DEFBMP", "MAXI.BMP", pathName);

        gaiji_enable = GetIntBarsetIni("FREEGAIJI", "ENABLEF", 0, pathName);
        def_gaiji = GetStringBarsetIni("FREEGAIJI", "DEFBMP", "gaiji.BMP", pathName);

        // The gaiji character is built partly from GAIJITOOL keys and partly from fixed values:
        // contr, font, point, style and both offsets are always reset here.
        gaiji_kind = GetIntBarsetIni("GAIJITOOL", "KIND", 0, pathName);
        gaiji_char.chara = GetIntBarsetIni("GAIJITOOL", "CHAR", 0, pathName);
        gaiji_char.name = GetStringBarsetIni("GAIJITOOL", "NAME", " ", pathName);
        gaiji_char.contr = "";
        gaiji_char.font = "";
        gaiji_char.mode = GetIntBarsetIni("GAIJITOOL", "MODE", 0, pathName);
        gaiji_char.point = 0;
        // SPACE is read only when CHAR is 0, and SIZEX/SIZEY only when CHAR is 1; in other cases
        // those fields keep whatever the object already held.
        if (gaiji_char.chara == 0) {
            gaiji_char.space = GetIntBarsetIni("GAIJITOOL", "SPACE", 0, pathName);
        }
        if (gaiji_char.chara == 1) {
            gaiji_char.sizex = GetStringBarsetIni("GAIJITOOL", "SIZEX", " ", pathName);
            gaiji_char.sizey = GetStringBarsetIni("GAIJITOOL", "SIZEY", " ", pathName);
        }
        gaiji_char.style = 0;
        gaiji_char.offsetx = 0;
        gaiji_char.offsety = 0;
        i = 0;
        // Four TURNSETn strings from GAIJITOOL, separate from the TURNBARSETING keys with the same
        // names.
        while (i < 4) {
            String entryName1 = String.format("%s%d", "TURNSET", i);
            String szTemp4 = GetStringBarsetIni("GAIJITOOL", entryName1, " ", pathName);
            gaiji_char.AddTurn(szTemp4);

            i++;
        }

        line_enable = GetIntBarsetIni("LINETOOL", "ENABLEF", 0, pathName);
        linecount = GetIntBarsetIni("LINETOOL", "LINECOUNT", 0, pathName);
        linestyle = GetStringBarsetIni("LINETOOL", "LINESTYLE", " ", pathName);
        displin = GetStringBarsetIni("LINETOOL", "DISPLIN", " ", pathName);
        prinlin = GetStringBarsetIni("LINETOOL", "PRINLIN", " ", pathName);

        facecolor = GetIntBarsetIni("FIGURETOOL", "FACECOLOR", 0, pathName);
        linecolor = GetIntBarsetIni("FIGURETOOL", "LINECOLOR", 0, pathName);
        colorfill = GetIntBarsetIni("FIGURETOOL", "COLORFILL", 0, pathName);
        rect_enable = GetIntBarsetIni("RECTANGLETOOL", "ENABLEF", 0, pathName);
        rndrect_enable = GetIntBarsetIni("ROUNDRECTTOOL", "ENABLEF", 0, pathName);
        circle_enable = GetIntBarsetIni("CIRCLETOOL", "ENABLEF", 0, pathName);
        polygon_enable = GetIntBarsetIni("POLYGONTOOL", "ENABLEF", 0, pathName);

        bmp_autozoom = GetIntBarsetIni("BITMAPTOOL", "AUTOZOOM", 0, pathName);
        bmp_sizelimit = GetIntBarsetIni("BITMAPTOOL", "SIZELIMIT", 0, pathName);
        bmp_width = GetIntBarsetIni("BITMAPTOOL", "WIDTH", 0, pathName);
        bmp_height = GetIntBarsetIni("BITMAPTOOL", "HEIGHT", 0, pathName);
        bmp_enable = GetIntBarsetIni("BITMAPTOOL", "ENABLEF", /*DEFAULT*/1, pathName);

        // 回転ごとのオフセットは "高さ,幅" の形式
        String szTemp4 = GetStringBarsetIni("TURNBARSETING", "TURNOFF0", "", pathName);

        // Field 0 is the height and field 1 the width; an empty or non-numeric field sets 0
        // instead of stopping the load.
        String szTemp21 = Generate.GetOneFieldFromString(szTemp4, 0);
        try {
            m_BarRotate.Rotate0.setHeight(Integer.parseInt(szTemp21));
        } catch(NumberFormatException e) {
            m_BarRotate.Rotate0.setHeight(0);
        }

        szTemp21 = Generate.GetOneFieldFromString(szTemp4, 1);
        try {
            m_BarRotate.Rotate0.setWidth(Integer.parseInt(szTemp21));
        } catch(NumberFormatException e) {
            m_BarRotate.Rotate0.setWidth(0);
        }

        // The same height,width parsing repeats for TURNOFF1 to TURNOFF3 into Rotate90, Rotate180
        // and Rotate270.
        szTemp4 = GetStringBarsetIni("TURNBARSETING", "TURNOFF1", "", pathName);

        szTemp21 = Generate.GetOneFieldFromString(szTemp4, 0);
        try {
            m_BarRotate.Rotate90.setHeight(Integer.parseInt(szTemp21));
        } catch(NumberFormatException e) {
            m_BarRotate.Rotate90.setHeight(0);
        }

        szTemp21 = Generate.GetOneFieldFromString(szTemp4, 1);
        try {
            m_BarRotate.Rotate90.setWidth(Integer.parseInt(szTemp21));
        } catch(NumberFormatException e) {
            m_BarRotate.Rotate90.setWidth(0);
        }

        szTemp4 = GetStringBarsetIni("TURNBARSETING", "TURNOFF2", "", pathName);

        szTemp21 = Generate.GetOneFieldFromString(szTemp4, 0);
        try {
            m_BarRotate.Rotate180.setHeight(Integer.parseInt(szTemp21));
        } catch(NumberFormatException e) {
            m_BarRotate.Rotate180.setHeight(0);
        }

        szTemp21 = Generate.GetOneFieldFromString(szTemp4, 1);
        try {
            m_BarRotate.Rotate180.setWidth(Integer.parseInt(szTemp21));
        } catch(NumberFormatException e) {
            m_BarRotate.Rotate180.setWidth(0);
        }

        szTemp4 = GetStringBarsetIni("TURNBARSETING", "TURNOFF3", "", pathName);

        szTemp21 = Generate.GetOneFieldFromString(szTemp4, 0);
        try {
            m_BarRotate.Rotate270.setHeight(Integer.parseInt(szTemp21));
        } catch(NumberFormatException e) {
            m_BarRotate.Rotate270.setHeight(0);
        }

        szTemp21 = Generate.GetOneFieldFromString(szTemp4, 1);
        try {
            m_BarRotate.Rotate270.setWidth(Integer.parseInt(szTemp21));
        } catch(NumberFormatException e) {
            m_BarRotate.Rotate270.setWidth(0);
        }

        iErrType = GetIntBarsetIni("PRINTSYSTEM", "ERRTYPE", 0, pathName);

        //コピーフラグ取得
        CopyPrintFlag = GetIntBarsetIni("PRINTSYSTEM", "COPYPRINT", 0, pathName);

        //レコードプリント フラグ取得
        RecordPrintFlag = GetIntBarsetIni("PRINTSYSTEM", "RECORDPRINT", 0, pathName);

        WpcFlag = GetIntBarsetIni("PRINTSYSTEM", "WPC_SpaceCut", 0, pathName);

        // The keys pair with fields as SENDBYTE to iSendX and SENDLINE to iSendY, while SENDPOSX
        // and SENDPOSY feed SendPosX and SendPosY; unlike most settings, all four have nonzero
        // defaults.
        iSendX = GetIntBarsetIni("PRINTSYSTEM", "SENDBYTE", 30, pathName);
        iSendY = GetIntBarsetIni("PRINTSYSTEM", "SENDLINE", 6, pathName);
        SendPosX = GetIntBarsetIni("PRINTSYSTEM", "SENDPOSX", 20, pathName);
        SendPosY = GetIntBarsetIni("PRINTSYSTEM", "SENDPOSY", 5, pathName);

        BarMode = GetIntBarsetIni("BARCODE", "BARMODE", 0, pathName);

        BarEdit = GetIntBarsetIni("BARCODE", "BAREDIT", 0, pathName);

        BarFill = GetIntBarsetIni("BARCODE", "BARFILL", 0, pathName);

        BarCheck = GetStringBarsetIni("BARCODE", "CHECKBAR", "", pathName);

        FileOption = GetIntBarsetIni("COMMSETTING", "FILEOPTION", 0, pathName);

        return true;
    }

/**
 * Every string setting passes through here on its way to the stored profile interface, along with
 * the caller's default.
 */
protected String GetStringBarsetIni(String sectionName, String entryName, String defString, String pathName){

    return m_profInterface.wishGetPrivateProfileString(sectionName,entryName,defString,pathName);
}

/**
 * Integer counterpart of GetStringBarsetIni; defInt is passed through unchanged.
 */
protected int GetIntBarsetIni(String sectionName, String entryName, int defInt, String pathName){

    return m_profInterface.wishGetPrivateProfileInt(sectionName,entryName,defInt,pathName);
}

    /**
     * Returns field 0 of the chosen WIDTNAME entry as a double, or 0 when that field does not
     * parse; with no width entries it returns 0 before any lookup.
     */
    public double GetWidthRaito( String lpWidth ) {
        if (widthcount == 0) {
            return 0;
        }

        double dwRet = 0;
        // 3番目の項目が一致するエントリを探し、なければ先頭のエントリを使う
        int i = 0;
        while (i < widthcount) {
            String szTemp = GetWidth(i);
            String szRatio = Generate.GetOneFieldFromString(szTemp, 2);
            // The comparison ignores case, so an lpWidth of "wide" matches a third field "WIDE";
            // the first matching entry wins even if later ones also match.
            if (szRatio.compareToIgnoreCase(lpWidth) == 0) {
                String s = Generate.GetOneFieldFromString(szTemp, 0);

                try {
                    dwRet = Double.parseDouble(s);
                } catch (NumberFormatException exp) {
                }
                // The search stops here even when parsing failed, so a matching entry with a bad
                // number gives 0 rather than the fallback value.
                break;
            }
            i++;
        }
        // i reaches widthcount only when no entry matched, since a match leaves the loop early
        // through the break.
        if (i >= widthcount) {
            String szTemp = GetWidth(0);
            String szRatio = Generate.GetOneFieldFromString(szTemp, 0);

            dwRet = 0;
            try {
                dwRet = Double.parseDouble(szRatio);
            } catch (NumberFormatException exp) {
            }
        }
        return dwRet;
    }

    /**
     * Mirrors GetWidthRaito over the HIGTNAME entries, with the same case-insensitive match on
     * field 2, the same fallback to entry 0 and the same 0 for an empty list or an unparseable
     * number.
     */
    public double GetHeightRaito( String lpHeight ) {
        if (hightcount == 0) {

            return 0;
        }

        double dwRet = 0;
        // 3番目の項目が一致するエントリを探し、なければ先頭のエントリを使う
        int i = 0;
        while (i < hightcount) {
            String szTemp = GetHight(i);
            String szRatio = Generate.GetOneFieldFromString(szTemp, 2);
            if (szRatio.compareToIgnoreCase(lpHeight) == 0) {
                String s = Generate.GetOneFieldFromString(szTemp, 0);

                try {
                    dwRet = Double.parseDouble(s);
                } catch (NumberFormatException exp) {
                }

                break;
            }
            i++;
        }
        if (i >= hightcount) {
            String szTemp = GetHight(0);
            String szRatio = Generate.GetOneFieldFromString(szTemp, 0);

            dwRet = 0;
            try {
                dwRet = Double.parseDouble(szRatio);
            } catch (NumberFormatException exp) {
            }

        }
        return dwRet;
    }

    /**
     * Finds the first characters entry whose contr equals lpFont exactly, case-sensitive unlike
     * the ratio lookups, and whose chara is 0; it writes that entry's point, offsetx and offsety
     * into the three out-parameters and returns its index.
     */
    public int GetFontSize
            (
                    String lpFont,
                    DoubleRef pSize,
                    DoubleRef pWidth,
                    DoubleRef pHeight
            ) {
        int iRet = 0;

        Charcters pChar = null;

        int i = 0;
        while (i < chara_kind) {
            pChar = GetCharcters(i);
            // Entries whose chara is not 0 are skipped even when contr matches.
            if (pChar.contr.compareTo(lpFont) == 0 && pChar.chara == 0) {
                pSize.setDoubleValue(pChar.point);
                pWidth.setDoubleValue(pChar.offsetx);
                pHeight.setDoubleValue(pChar.offsety);

                iRet = i;

                break;
            }
            i++;
        }
        // With no match, entry 0 is used (nothing, when there are no entries) and 0 is returned, so
        // the return value cannot distinguish a match at index 0 from the fallback.
        if (i >= chara_kind && chara_kind > 0) {
            pChar = GetCharcters(0);
            pSize.setDoubleValue(pChar.point);
            pWidth.setDoubleValue(pChar.offsetx);
            pHeight.setDoubleValue(pChar.offsety);
            iRet = 0;
        }

        return iRet;
    }

};
