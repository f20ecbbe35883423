/*
 * Reads a circle figure's settings from a profile file and turns its field rectangle into an LC
 * print command split into transfer blocks. LoadFigure first loads the base Figure settings. It
 * then takes the draw flag from the Extention section, or from 拡張 when that is empty, and the line
 * style and radius from PREXTENTION, all keyed by the figure number. SetDataCommand works out the
 * radius from the rectangle width, formats the command with the rectangle edges, encodes it and
 * copies it into blocks.
 */
package jp.co.talvito.bcp.library;

class Circle extends Figure {
    protected int Radius;
    protected int PointLine;
    protected int DrawFlag;

    public Circle(Generate.ProfileInterface profile) {
        super(profile);
        this.Radius = 0;
        this.PointLine = 0;
        this.DrawFlag = 0;
    }

    @Override
    protected void finalize() {

    }

    // ********************************************************************
    /**
     * 円を回転印として設定を読み込む
     *
     * @param iCnt
     * @param lpszPathName フォーマットパス名
     * @return 成否。成功ならtrue
     */
    // ********************************************************************

    @Override
    public boolean LoadFigure(int iCnt, String lpszPathName) {
        String No = null;
        String Work = null;
        String Field = null;
        int nWork = 0;
        if (super.LoadFigure(iCnt, lpszPathName) == false) {
            return false;
        }

        // The profile key is the figure number in decimal, so iCnt 3 looks up key "3".
        No = String.format("%1$d", iCnt);

        // DRAWFLAG
        Work = GetPrivateProfileString("Extention", No, "", lpszPathName);
        if (Work.length() == 0) {
            Work = GetPrivateProfileString("拡張", No, "", lpszPathName);
        }
        // Without an entry in either section the figure fails to load.
        if (Work.length() == 0) {
            return false;
        }

        // The draw flag is field 0 of the entry; text that does not parse gives 0.
        Field = Generate.GetOneFieldFromString(Work, 0);

        try {
            nWork = Integer.parseInt(Field);
            this.DrawFlag = nWork;
        } catch (NumberFormatException nfe) {
            this.DrawFlag = 0;
        }

        // POINTLINE
        // PREXTENTIONの読み込み
        Work = GetPrivateProfileString("PREXTENTION", No, "", lpszPathName);

        // PointLine is field 0 of the PREXTENTION entry and Radius is field 2; each one falls back
        // to 0 when its field does not parse.
        Field = Generate.GetOneFieldFromString(Work, 0);
        try {
            nWork = Integer.parseInt(Field);
            this.PointLine = nWork;
        } catch (NumberFormatException nfe) {
            this.PointLine = 0;
        }

        // RADIUS
        Field = Generate.GetOneFieldFromString(Work, 2);
        try {
            nWork = Integer.parseInt(Field);
            this.Radius = nWork;
        } catch (NumberFormatException nfe) {
            this.Radius = 0;
        }

        return true;
    }


    // ********************************************************************
    /**
     * 円を回転印としてコマンドをセット *
     *
     * @param iCode
     * @param wpTrans
     * @param Barset
     * @param pCom
     * @return 常にtrue
     */
    // ********************************************************************
    @Override
    public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom) {
        String Data = null;
        TRANSBLOCK pTrans = null;
        int iIndex = 0;
        byte[] bsData;
        byte[] buf;

        // コマンドインデックス
        super.SetCtlCode(iCode);

        // 印字コマンド作成処理
        int iRadius;
        // Half the horizontal span, whichever edge is larger; left 100 and right 301 give 201 / 2
        // = 100, since integer division drops the remainder.
        iRadius = (Math.max(mFieldRect.getLeft(), mFieldRect.getRight()) - Math.min(mFieldRect.getLeft(), mFieldRect.getRight())) / 2;
        // 新座標対応
        if (((mFieldRect.getTop() > 9999) | (mFieldRect.getBottom() > 9999))) {
            Data = String.format("%1$cLC;%2$04d,%3$05d,%4$04d,%5$05d,1,%6$d,%7$03d%8$c%9$c", cTop, mFieldRect.getLeft(), mFieldRect.getTop(), mFieldRect.getRight(),
                    mFieldRect.getBottom(),
                    this.PointLine, iRadius, cLast1, cLast2);
        } else {
            Data = String.format("%1$cLC;%2$04d,%3$04d,%4$04d,%5$04d,1,%6$d,%7$03d%8$c%9$c", cTop, mFieldRect.getLeft(), mFieldRect.getTop(), mFieldRect.getRight(),
                    mFieldRect.getBottom(),
                    this.PointLine, iRadius, cLast1, cLast2);
        }

        iIndex = 0;
        // 分割データを作成
        // エンコードしてバイト配列化
        bsData = GetBytes(Data, Data.length(), null);

        // 分割処理
        while (bsData.length > iIndex) {
            // Takes at most COMMANDSIZE bytes per pass; a 70-byte command with a limit of 32 goes
            // out as 32, 32 and 6.
            buf = new byte[Math.min(pCom.COMMANDSIZE, bsData.length - iIndex)];
            pTrans = pCom.GetTransBlock(buf.length);
            System.arraycopy(bsData, iIndex, buf, 0, buf.length);

            // Appends at the block's current BlockSize, which is then advanced so the next chunk
            // follows it.
            System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);

            pTrans.BlockSize += buf.length;
            iIndex += buf.length;
        }

        return true;
    }

    // ********************************************************************
    /**
     * 回転印のコマンドデータ長を返す *
     *
     * @return データ長(byte)
     */
    // ********************************************************************
    @Override
    public int GetSendDataSize() {
        // The size comes from LineCommandSize using the line style loaded into PointLine.
        return LineCommandSize(PointLine);
    }

}
