/*
 * Builds a line command for a figure. LoadFigure reads an integer from the PREXTENTION section
 * into PointLine. SetDataCommand formats the field rectangle and that value into an LC command,
 * then copies it into transfer blocks in pieces of at most COMMANDSIZE bytes.
 */
package jp.co.talvito.bcp.library;

class Line extends Figure {
    protected int	PointLine;

    public Line(Generate.ProfileInterface profile){
        super(profile);
        PointLine = 0;

    }

    @Override
    protected void finalize(){

    }

    @Override
    public boolean LoadFigure(int iCnt, final String lpszPathName){

        if(super.LoadFigure(iCnt, lpszPathName) == false){
            return false;
        }
        String	No = Integer.toString(iCnt);
        String	Work;
        String	strField;

        // The first field of the entry becomes PointLine; text that doesn't parse as an integer
        // gives 0.
        Work = GetPrivateProfileString ("PREXTENTION", No, "", lpszPathName);
        strField = Generate.GetOneFieldFromString(Work, 0);

        try{
            PointLine = Integer.parseInt(strField);
        }
        catch(NumberFormatException e){
            PointLine = 0;
        }

        return true;
    }

    @Override
    public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom)
    {
        super.SetCtlCode(iCode);
        TRANSBLOCK	pTrans;

        String		strCommandData;

        byte[]	MakeData;
        int		MakeDataLen;

        // A top or bottom above 9999 widens both y fields to five digits while the x fields stay
        // at four; the '0' and "000" fields are constant text.
        if (mFieldRect.getTop() > 9999 || mFieldRect.getBottom() > 9999) {

            strCommandData = String.format("%1$cLC;%2$04d,%3$05d,%4$04d,%5$05d,%6$c,%7$d,000%8$c%9$c",
                    cTop,	mFieldRect.getLeft(),mFieldRect.getTop(),
                    mFieldRect.getRight(),mFieldRect.getBottom(),
                    '0',PointLine,cLast1,cLast2);

        } else {

            strCommandData = String.format("%1$cLC;%2$04d,%3$04d,%4$04d,%5$04d,%6$c,%7$d,000%8$c%9$c",
                    cTop,	mFieldRect.getLeft(),mFieldRect.getTop(),
                    mFieldRect.getRight(),mFieldRect.getBottom(),
                    '0',PointLine,cLast1,cLast2);

        }

        byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);

        // COMMANDSIZE単位に分割して送信ブロックへ格納する
        int iIndex2 = 0;
        // Each pass takes the next piece and requests its own block for it: 30 bytes with
        // COMMANDSIZE 16 go out as 16, then 14.
        while(bsData.length > iIndex2){
            MakeData = new byte[Math.min(pCom.COMMANDSIZE, bsData.length - iIndex2)];
            MakeDataLen = MakeData.length;
            pTrans = pCom.GetTransBlock(MakeDataLen);

            System.arraycopy( bsData, iIndex2, MakeData, 0, MakeData.length);
            iIndex2 += MakeData.length;

            System.arraycopy(MakeData,0,pTrans.pBlock,pTrans.BlockSize, MakeDataLen);
            pTrans.BlockSize += MakeDataLen;
        }

        return	true;
    }

    @Override
    public int GetSendDataSize()
    {
        // The size estimate comes from LineCommandSize using the loaded PointLine.
        return LineCommandSize(PointLine);
    }

}
