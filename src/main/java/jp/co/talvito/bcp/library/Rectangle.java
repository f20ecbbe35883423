/*
 * Loads a rectangle field's extension settings from a profile file and turns its coordinates into
 * a line-drawing command. LoadFigure must run first, because it sets the line width that both the
 * command text and GetSendDataSize depend on. SetDataCommand formats the rectangle's four
 * coordinates into one command string, converts it to bytes and spreads them over transfer blocks
 * of at most COMMANDSIZE bytes.
 */
package jp.co.talvito.bcp.library;

///////////////////////////////////////////////////////////////////////////////
///
///
/// class           : Rectangle
///
/// Description     : 矩形
///
/// ID              :Rectangle
///
///////////////////////////////////////////////////////////////////////////////
class Rectangle extends Figure
{
    /**
     * Line width, read from the first field of the PREXTENTION entry; 0 when that field is not a
     * number.
     */
    private int PointLine;
    /**
     * First field of the extension entry, or 0 when that field is not numeric.
     */
    private int DrawFlag;

    public Rectangle(Generate.ProfileInterface p_in)
    { super(p_in);
        PointLine=0;
        DrawFlag=0;
    }

///////////////////////////////////////////////////////////////////////////////
///
/// function    :
///
/// Description : ファイルからフィールドデータロード
///
/// parameter   : int      iCnt           I   :   CNT番号
///             : string   lpszPathName   I   :   ロードするファイルパス
///
/// return      : true 成功
///             : false 失敗
///
///////////////////////////////////////////////////////////////////////////////
    public boolean LoadFigure(int iCnt,String lpszPathName)
    {
        String Work;
        //
        if(!super.LoadFigure(iCnt,lpszPathName))
        {
            return false;
        }
        String No = Integer.toString(iCnt);
        // The entry is keyed by the count number as text, so iCnt 3 reads key "3".
        Work = GetPrivateProfileString("Extention",No,"",lpszPathName);
        if(Work.length()==0)
        {
            // Falls back to the second section name when the first gives no text; loading fails if
            // both are empty.
            Work = GetPrivateProfileString("拡張",No,"",lpszPathName);
        }
        if(Work.length()==0)
        {
            return false;
        }
        
        String str = Generate.GetOneFieldFromString(Work,0);
        try
        {
            // A non-numeric field falls back to 0 in the catch below rather than failing the load.
            DrawFlag = Integer.parseInt(str);
        }
        catch(NumberFormatException e)
        {   DrawFlag=0;
        }

        //拡張データ取得(線幅)
        str = Generate.GetOneFieldFromString(GetPrivateProfileString("PREXTENTION",No,"",lpszPathName),0);
        try
        {
            // A missing PREXTENTION entry also ends up here, leaving the width at 0.
            PointLine = Integer.parseInt(str);
        }
        catch(NumberFormatException e)
        {   PointLine=0;
        }
        return true;
    }

///////////////////////////////////////////////////////////////////////////////
///
/// function    :
///
/// Description : データコマンド作成
///
/// parameter   : int            iCode      I   :   制御コード
///             : TRANSBLOCK    pTrans      I   :   GetTransBlockで取得したトランスブロック
///             : BarSet         bSet       I   :バーコード設定
///             : ComStruct      pCom       I   :COMMANDSIZEを保持した共通コマンド作成用構造体
///
///
/// return      : true  成功
///             : false 失敗
///
///////////////////////////////////////////////////////////////////////////////
    public boolean SetDataCommand(int iCode, TRANSBLOCK pTrans,BarSet bSet,ComStruct pCom )
    {
        //基底クラスを呼ぶ
        super.SetCtlCode(iCode);

        String tmpBuf2 = "";

        // Top and bottom use four digits up to 9999 and five digits beyond. For example, left 10,
        // top 20, right 300, bottom 400 and width 3 give LC;0010,0020,0300,0400,1,3,000 between
        // the framing characters. The line type is always '1'.
        if(mFieldRect.getTop()<=9999 && mFieldRect.getBottom()<=9999)
        {
            //c <CTRL>LC;左座標[4],上座標[4],右座標[4],下座標[4],線種[1],線幅,000[3],<ETX><CR>        ,
            tmpBuf2 = String.format("%1$cLC;%2$04d,%3$04d,%4$04d,%5$04d,%6$c,%7$d,000%8$c%9$c",
                    cTop
                    ,mFieldRect.getLeft()
                    ,mFieldRect.getTop()
                    ,mFieldRect.getRight()
                    ,mFieldRect.getBottom()
                    ,'1'
                    ,PointLine
                    ,cLast1
                    ,cLast2);
        }
        else
        {
            //c <CTRL>LC;左座標[4],上座標[5],右座標[4],下座標[5],線種[1],線幅,000[3],<ETX><CR>        ,
            tmpBuf2 = String.format("%1$cLC;%2$04d,%3$05d,%4$04d,%5$05d,%6$c,%7$d,000%8$c%9$c",
                    cTop
                    ,mFieldRect.getLeft()
                    ,mFieldRect.getTop()
                    ,mFieldRect.getRight()
                    ,mFieldRect.getBottom()
                    ,'1'
                    ,PointLine
                    ,cLast1
                    ,cLast2);

        }

        byte[] bsData = this.GetBytes(tmpBuf2, tmpBuf2.length(),null);

        // 送信用バッファーを送信サイズ毎に分割してトランスブロックに格納
        byte[] sendData;
        // 分割位置
        int iIndex = 0;

        while(bsData.length > iIndex){
            // Each chunk holds at most COMMANDSIZE bytes. With 40 bytes and COMMANDSIZE 16, the
            // chunks are 16, 16 and 8.
            sendData = new byte[Math.min(pCom.COMMANDSIZE, bsData.length - iIndex)];
            // The pTrans argument is replaced by the block that GetTransBlock returns for this
            // chunk's length.
            pTrans = pCom.GetTransBlock(sendData.length);
            System.arraycopy(bsData, iIndex, sendData, 0, sendData.length);
            // Appends the chunk at the block's current BlockSize. The next line advances BlockSize
            // so the following data lands after it.
            System.arraycopy(sendData, 0, pTrans.pBlock, pTrans.BlockSize, sendData.length);
            pTrans.BlockSize += sendData.length;
            iIndex += sendData.length;
        }
        // Returns true whenever the loop finishes, whatever the coordinates.
        return true;
    }
    /**
     * The size comes from LineCommandSize applied to the loaded line width.
     */
    public int GetSendDataSize()
    {  return LineCommandSize(PointLine);
    }
}
