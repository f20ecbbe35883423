/*
 * Turns an image file named in a profile into printer graphic commands. LoadFigure reads the image
 * path, the scale-or-actual-size flag and the rotation setting from the profile, and
 * SetDataCommand relies on those values. SetDataCommand reads the bitmap and rotates it 90 degrees
 * when asked. It then sizes a white canvas from the field rectangle, draws the image into it and
 * hands the result to SetGraphicCommand. SetGraphicCommand cuts the canvas into tiles and writes
 * one SG command per tile into transfer blocks from ComStruct, encoding the pixels according to
 * GraphicType, which is set through SetGraphicType.
 */
package jp.co.talvito.bcp.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

class Graphic extends Figure {
    protected boolean Flag = false; //Flag false:実寸大、true:拡大縮小

    /**
     * Set from Paper/IssueCondition; when true the bitmap is rotated clockwise and then
     * right-aligned or right-cropped in the destination.
     */
    protected boolean	RotFlag = false;
    /**
     * Pixel encoding mode: 0 packs 4 pixels per printable character, 2 tries compression on
     * 8-pixel bytes, and any other value sends 8-pixel bytes raw with the type itself as the mode
     * digit.
     */
    protected int GraphicType = 0;

    public Graphic(Generate.ProfileInterface profile){
        super(profile);
        Flag = false;
        RotFlag = false;
    }

    @Override
    protected void finalize(){

    }

    @Override
    public boolean LoadFigure(int iCnt, String lpszPathName){

        if(super.LoadFigure(iCnt, lpszPathName) == false){
            return false;
        }
        String	No = Integer.toString(iCnt);
        String	Work;

        // The entry keyed by the figure number is looked up under the English section name first,
        // then under the Japanese one.
        Work = GetPrivateProfileString ("Extention", No, "", lpszPathName);
        if(Work.length() == 0){
            Work = GetPrivateProfileString ("拡張", No, "", lpszPathName);
        }
        // Without an entry there is no image to print, so the figure is rejected.
        if (Work.length() == 0) return false;

        m_szIssData = Generate.GetOneFieldFromString(Work, 0);
        StringRef str_ref_tmp = new StringRef(m_szIssData);
        // The path goes through a StringRef so CheckBitmapFilePath can replace it, and the
        // possibly changed value is read back.
        Generate.CheckBitmapFilePath(lpszPathName ,str_ref_tmp);
        m_szIssData = str_ref_tmp.getStringValue();

        //Flag
        String	strFlag = Generate.GetOneFieldFromString(Work, 1);
        // Only the exact text "0" selects actual size; any other second field turns scaling on.
        if(strFlag.compareTo("0") == 0){
            Flag = false;
        }else{
            Flag = true;
        }
        super.CheckCrlf();

        try{
            // Any nonzero IssueCondition in the Paper section turns rotation on; a value that
            // fails to parse leaves it off.
            RotFlag = (GetPrivateProfileInt ("Paper", "IssueCondition", 0, lpszPathName) == 0 ? false : true);
        }
        catch(NumberFormatException e){
            RotFlag = false;
        }
        return true;
    }

    @Override
    public boolean SetDataCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom)
    {
        super.SetCtlCode(iCode);

        Bitmap	lpSBmi = null;
        Bitmap	lpDBmi = null;

        //
        //100分の一ミリをドットに換算 FITFLAG用
        //
        CRectangle rect = new CRectangle(0, 0, 0, 0);
        CRectangle RealRect = new CRectangle(0, 0, 0, 0);

        // After these assignments m_szIssData still holds the path and m_szIssData2 holds a
        // trimmed copy, which is the one opened.
        m_szIssData2 = m_szIssData;
        m_szIssData = "";
        m_szIssData = m_szIssData2;
        m_szIssData2 = "";
        m_szIssData2 = m_szIssData;
        m_szIssData2 = m_szIssData2.trim();

        try {
            // A missing or undecodable file makes the command fail before anything is written.
            if ((lpSBmi = ReadBmpFile(m_szIssData2)) == null) return false;

            // Rotation comes before the rectangle calculations so the fitted size is based on the
            // rotated width and height.
            if(RotFlag == true)
                lpSBmi = BitmapRotation90(lpSBmi);

            // GetDestRect gives the field size in dots, GetRealRect the image size inside it, and
            // GetDestBmp draws the image into a canvas of that size; each step needs the previous
            // one's rectangle.
            GetDestRect(rect, Barset);

            GetRealRect(lpSBmi, rect, RealRect);
            lpDBmi = GetDestBmp(lpSBmi, rect, RealRect, RotFlag, Flag);

            SetGraphicCommand(pCom, lpDBmi);


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public int GetSendDataSize(){ return  0;}

    /**
     * Splits the bitmap into tiles of iSendX*8 pixels by iSendY lines, scanning bands top to
     * bottom and tiles left to right, and appends one SG command per tile to a transfer block
     * requested for that tile's length.
     */
    protected void SetGraphicCommand(ComStruct	pCom, Bitmap	lpBmi) throws Exception
    {
        int		iSendByte; //送信する1ブロックの横サイズ
        int		iSendLine; //送信する1ブロックの縦サイズ
        TRANSBLOCK pTrans;
        int		xPos, yPos;
        int		iCommandByteCount;
        int		iDataLength;
        int Width;
        int Height;
        int SendWidth;
        int SendLine;
        int		iPixel; //画像の横データサイズ

        String		strCommandData;
        String		strCommandData1;
        StringBuilder	stbCommand;

        //送信するデータ数を求める(横)
        iSendByte = iSendX * 8;

        //送信するデータ数を求める(縦)
        iSendLine = iSendY;

        //横データサイズ
        iPixel = lpBmi.getWidth();

        int[] pixels;

        try{
            pixels = new int[lpBmi.getWidth()*lpBmi.getHeight()];
        }
        catch(Exception e){
            e.printStackTrace();
            throw e;
        }

        // All pixels are read once into a row-major array, indexed below as x + y*width.
        lpBmi.getPixels(pixels, 0, lpBmi.getWidth(), 0, 0, lpBmi.getWidth(), lpBmi.getHeight());

        //ブロックの縦軸・横軸の取得（縦）
        for( int iLoop = 0; iLoop < lpBmi.getHeight(); iLoop += iSendLine ){
            SendLine = iSendLine;
            // The last band is cut to the lines left: height 100 with 48-line bands gives bands at
            // 0, 48 and 96, the last one 4 lines high.
            if(iLoop > (lpBmi.getHeight() - iSendLine)){
                SendLine = lpBmi.getHeight() - iLoop;
            }
            //ブロックの縦軸・横軸の取得( 横 )
            for( int iCnt = 0; iCnt < lpBmi.getWidth(); iCnt += iSendByte ){
                SendWidth = iSendByte;
                // The last tile in a band is cut the same way: width 300 with 128-pixel tiles
                // gives tiles at 0, 128 and 256, the last one 44 wide.
                if(iCnt > (lpBmi.getWidth() - iSendByte)){
                    SendWidth = lpBmi.getWidth() - iCnt;
                }

                // Tile indexes times SendPosX/SendPosY plus the field origin give the printed
                // position of each tile.
                xPos = iCnt / iSendByte;
                yPos = iLoop / iSendLine;
                // Width is in bytes rounded up, so the width sent as Width*8 is a multiple of 8:
                // 44 pixels give 6 bytes, sent as 48.
                Width = (SendWidth + 7) / 8;
                Height = SendLine;

                int X_Cou = SendPosX;
                int Y_Cou;

                Y_Cou = SendPosY;

                iCommandByteCount = 0;
                iDataLength = 0;

                stbCommand = new StringBuilder();
                ArrayList<Byte> list = new ArrayList<Byte>();
                // A y position over 9999 needs a five-digit field, so that header is longer; with
                // four-digit fields iCommandByteCount is 26 = 1 lead character + "SG;" + three
                // "dddd," fields + the "hhhh,t," prefix inserted later.
                if (yPos * Y_Cou + mFieldRect.getTop() > 9999) {
                    strCommandData = String.format("%cSG;%04d,%05d,%04d,",cTop,xPos * X_Cou + mFieldRect.getLeft(),
                            yPos * Y_Cou + mFieldRect.getTop(),Width * 8);
                    iCommandByteCount = 28;
                } else {
                    strCommandData = String.format("%cSG;%04d,%04d,%04d,",cTop,xPos * X_Cou + mFieldRect.getLeft(),
                            yPos * Y_Cou + mFieldRect.getTop(),Width * 8);
                    iCommandByteCount = 26;
                }

                for(int iSet = 0 ; iSet < SendLine ; iSet++ ){

                    //1bit単位（monochrome）
                    byte bPix = 0;
                    int pos;
                    int iBit;

                    // bPix is declared inside the line loop, so a partial group never carries into
                    // the next line.
                    for( iBit = 0; iBit < SendWidth; iBit++ ){
                        //バイナリ行データの取得
                        if(GraphicType == 0)
                        {
                            // In mode 0 a group is flushed just before its fifth pixel; the 4-bit
                            // value ORed with 0x30 becomes a character from '0' to '?'.
                            if(iBit != 0){
                                if(iBit % 4 == 0){
                                    //4ビット分のデータを加える
                                    stbCommand.append((char)(bPix | 0x30));
                                    iDataLength++;
                                    bPix = 0;
                                }
                            }

                            //色判別
                            pos = iCnt + iBit + (iLoop+iSet)*iPixel;
                            // pos addresses column iCnt+iBit of image line iLoop+iSet.
                            int r = Color.red(pixels[pos]);
                            int g = Color.green(pixels[pos]);
                            int b = Color.blue(pixels[pos]);

                            // A pixel whose red, green and blue sum is below 382 counts as dark
                            // and sets its bit, the leftmost pixel taking the highest bit: pixel 1
                            // of a group gives 0x04.
                            if (b + g + r < 255 + 127 + 0) {
                                switch( iBit % 4 ){
                                    case	0	:				bPix |= 0x08;		break;
                                    case	1	:				bPix |= 0x04;		break;
                                    case	2	:				bPix |= 0x02;		break;
                                    case	3	:				bPix |= 0x01;		break;
                                    default:
                                        break;
                                }
                            }

                        }
                        else {
                            if(iBit != 0){
                                // The byte modes pack 8 pixels per byte, most significant bit
                                // first, into list.
                                if(iBit % 8 == 0){
                                    list.add(bPix);
                                    iDataLength++;
                                    bPix = 0;
                                }
                            }

                            //色判別
                            pos = iCnt + iBit + (iLoop+iSet)*iPixel;
                            int r = Color.red(pixels[pos]);
                            int g = Color.green(pixels[pos]);
                            int b = Color.blue(pixels[pos]);

                            if (b + g + r < 255 + 127 + 0) {
                                switch( iBit % 8 ){
                                    case	0	:				bPix |= 0x80;		break;
                                    case	1	:				bPix |= 0x40;		break;
                                    case	2	:				bPix |= 0x20;		break;
                                    case	3	:				bPix |= 0x10;		break;
                                    case	4	:				bPix |= 0x08;		break;
                                    case	5	:				bPix |= 0x04;		break;
                                    case	6	:				bPix |= 0x02;		break;
                                    case	7	:				bPix |= 0x01;		break;
                                    default:
                                        break;
                                }
                            }

                        }
                    }

                    // After the loop iBit equals SendWidth, so the decrement makes it the last
                    // pixel index; the pending group is appended only when that index is not a
                    // multiple of 4 (8 in the byte modes), e.g. SendWidth 8 gives 7, which appends
                    // the group holding pixels 4 to 7.
                    iBit--;

                    //端数
                    if(GraphicType == 0)
                    {
                        if(iBit % 4 != 0){
                            //4ビット分のデータを加える
                            stbCommand.append((char)(bPix | 0x30));
                            iDataLength++;
                            bPix = 0;
                        }
                    }
                    else{
                        if(iBit % 8 != 0){
                            list.add(bPix);
                            iDataLength++;
                            bPix = 0;
                        }
                    }
                }

                // Mode 2 compresses the collected bytes and keeps the result only when it is
                // shorter than the raw data.
                if(GraphicType == 2 ){
                    long  gLength;
                    byte[] bData = new byte[list.size()];
                    bytearraycopy(list, 0, bData, 0, list.size());

                    // SendWidth/8 is passed as the bytes per line, and the compressed output is
                    // then read back from bData itself.
                    gLength = Generate.TopixCompress(bData, (SendWidth/8), 0, SendLine);
                    if( (int)gLength < list.size() ){
                        list.clear();
                        // The compressed data is preceded by its length in two bytes, high byte
                        // first, which is why iDataLength gets 2 more: 300 bytes give 0x01 then
                        // 0x2C.
                        list.add((byte)((gLength & 0xFF00) >> 8));
                        list.add((byte)(gLength & 0xFF));

                        for(int iM = 0 ; iM < (int)gLength ; iM++){
                            list.add(bData[iM]);
                        }
                        iDataLength = (int)gLength;
                        iDataLength += 2;

                        // The prefix here is the fixed text "0300,3," rather than the tile height.
                        stbCommand.insert(0, String.format("%04d,%01d,",300,3));
                    }
                    else{//圧縮を適用しない場合
                        // When compression doesn't pay off, the raw bytes are sent with mode digit
                        // 1.
                        if (Height > 9999) {
                            stbCommand.insert(0, String.format("%05d,%01d,",Height,1));
                        } else {
                            stbCommand.insert(0, String.format("%04d,%01d,",Height,1));
                        }
                    }

                }
                else{
                    // The height and the GraphicType digit make the prefix; heights over 9999 take
                    // five digits.
                    if (Height > 9999) {
                        stbCommand.insert(0, String.format("%05d,%01d,",Height,GraphicType));
                    } else {
                        stbCommand.insert(0, String.format("%04d,%01d,",Height,GraphicType));
                    }
                }

                //データ長を考慮したバッファの取得
                iCommandByteCount += iDataLength + 2;
                pTrans = pCom.GetTransBlock(iCommandByteCount);

                byte[] bsData;
                // Mode 0 is all text, so the header, the nibble characters and the terminators go
                // in as one string.
                if( 0 == GraphicType ){
                    strCommandData1 = strCommandData + stbCommand.toString() + String.format("%c%c",cLast1,cLast2);
                    bsData = GetBytes(strCommandData1, strCommandData1.length(), null);
                    try {
                        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        return;
                    }
                    pTrans.BlockSize += bsData.length;
                }
                else{
                    // The byte modes write the text header, then the raw or compressed bytes, then
                    // the terminators, each copy advancing BlockSize.
                    strCommandData1 = strCommandData + stbCommand.toString();


                    bsData = GetBytes(strCommandData1, strCommandData1.length(), null);
                    try {
                        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        return;
                    }
                    pTrans.BlockSize += bsData.length;

                    try {
                        bytearraycopy(list, 0, pTrans.pBlock, pTrans.BlockSize, list.size());
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        return;
                    }
                    pTrans.BlockSize += list.size();

                    String	work_stoper = String.format("%c%c",cLast1,cLast2);
                    bsData = GetBytes(work_stoper, work_stoper.length(), null);
                    try{
                        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        return;
                    }
                    pTrans.BlockSize += bsData.length;
                }


            }
        }

    }

    /*================================================================================================*/
    /**ビットマップを読み込み
     * @param lpFile
     * @return
     */
    protected Bitmap ReadBmpFile( String lpFile ){
        // Returns null when the file is missing, can't be decoded or raises an exception;
        // SetDataCommand treats null as failure.
        Bitmap lpBmi = null;

        try {
            if(Generate.FileExists(lpFile)){
                lpBmi = BitmapFactory.decodeFile(lpFile);
            }
        } catch (Exception e) {

        }

        return lpBmi;
    }

    /**
     * Draws the source into a white canvas whose height is lpRect's bottom and whose width is
     * lpRect's right rounded up to a multiple of 32: 100 becomes 128.
     */
    protected Bitmap GetDestBmp(Bitmap lpSBmi, CRectangle lpRect, CRectangle lpRealRect, boolean RotFlag, boolean iZoom )
    {
        int iX;

        Bitmap	lpDBmi;
        lpDBmi = Bitmap.createBitmap((lpRect.getRight() + 31) / 32 * 32, lpRect.getBottom(), lpSBmi.getConfig() );
        Canvas bitmapCanvas = new Canvas(lpDBmi);


        //白で初期化する
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        bitmapCanvas.drawRect(new Rect(0, 0,
                lpDBmi.getWidth(), lpRect.getHeight()), paint);

        //イメージコピー
        if(lpSBmi != null){
            iX = 0;
            // When rotated, the image is right-aligned in the field: field width 400 and image
            // width 250 give iX 150.
            if(RotFlag == true){
                if(lpRect.getRight() > lpRealRect.getRight())
                    iX = lpRect.getRight() - lpRealRect.getRight();
            }

            int dX = 0;
            int sY = 0;
            int sX = 0;

            // At actual size the image is cropped, not scaled: extra width is dropped from the
            // right, or from the left when rotated, and extra height is dropped from the top.
            if(iZoom == false){
                if(lpRealRect.getRight() < lpSBmi.getWidth()){
                    if(RotFlag == false){
                        dX = lpSBmi.getWidth() - lpRealRect.getRight();
                    }
                    else{
                        dX = sX = lpSBmi.getWidth() - lpRealRect.getRight();
                    }
                }

                if(lpRealRect.getBottom() < lpSBmi.getHeight())
                    sY = lpSBmi.getHeight() - lpRealRect.getBottom();
            }

            // When scaling, the whole source is drawn into the RealRect size, so the Canvas does
            // the resizing.
            Rect dstRect = new Rect( iX, 0,
                    lpRealRect.getRight() + iX, lpRealRect.getBottom() );
            Rect srcRect = new Rect( sX, sY, (lpSBmi.getWidth() - dX + sX), (lpSBmi.getHeight() - sY + sY));
            bitmapCanvas.drawBitmap(lpSBmi, srcRect, dstRect, null);
        }

        return lpDBmi;
    }

    /**
     * Works out the size the image takes inside the destination rectangle, always anchored at 0,0.
     */
    protected void GetRealRect(Bitmap lpBmi, CRectangle rect, CRectangle RealRect)
    {
        int		Width;
        int		Height;
        float	HorzRatio;
        float	VertRatio;
        float	Ratio;

        RealRect.setFromLTRB(0, 0, 0, 0);

        if( lpBmi == null ){
            RealRect.setFromLTRB(0, 0, rect.getLeft(), rect.getBottom());
            return;
        }
        // 拡大縮小
        if(Flag){
            HorzRatio = (float)rect.getRight() / lpBmi.getWidth();
            VertRatio = (float)rect.getBottom() / lpBmi.getHeight();
            Ratio = HorzRatio > VertRatio ? VertRatio : HorzRatio;
            RealRect.setFromLTRB(0, 0, (int)(lpBmi.getWidth() * Ratio), (int)(lpBmi.getHeight() * Ratio));

        }    // 実寸大表示
        else{
            // Actual size keeps each dimension of the image and clips it to the rectangle.
            Width  = lpBmi.getWidth();
            if( Width > rect.getRight() ){
                Width = rect.getRight();
            }
            Height = lpBmi.getHeight();
            if( Height > rect.getBottom() ){
                Height = rect.getBottom();
            }
            RealRect.setFromLTRB(0, 0, Width, Height);
        }

    }

    /**
     * Turns the field rectangle into a canvas size in dots.
     */
    protected void GetDestRect(CRectangle rect, BarSet Barset)
    {
        int iXPix;
        int iYPix;
        float iCom;

        final int GRAPHIC_MAX_SIZE = 9992;
        float XDotSiz;
        float YDotSiz;

        XDotSiz = Barset.print_dotx;
        YDotSiz = Barset.print_doty;

        iXPix = (mFieldRect.getRight() - mFieldRect.getLeft());
        iYPix = (mFieldRect.getBottom() - mFieldRect.getTop());
        // ドット数からイメージ領域イメージを求める添付率（1/100mm単位）
        iCom = (float)(1.0/(XDotSiz / 100.0));
        iXPix *=iCom;
        iCom = (float)(1.0/(YDotSiz / 100.0));
        iYPix *=iCom;

        // Both sides are capped at 9992.
        if(iXPix > GRAPHIC_MAX_SIZE)iXPix = GRAPHIC_MAX_SIZE;
        if(iYPix > GRAPHIC_MAX_SIZE)iYPix = GRAPHIC_MAX_SIZE;

        rect.setFromLTRB( 0, 0, iXPix, iYPix );
    }


    /*================================================================================================*/
    /** ビットマップを90度回転 <br>
     * @param lpBmi
     * @return
     */
    protected Bitmap BitmapRotation90(Bitmap lpBmi){
        int		src_pixels[] = new int[lpBmi.getWidth()*lpBmi.getHeight()] ;
        int dst_pixels[];
        lpBmi.getPixels(src_pixels, 0, lpBmi.getWidth(), 0, 0, lpBmi.getWidth(), lpBmi.getHeight());
        dst_pixels = new int[lpBmi.getWidth()*lpBmi.getHeight()] ;

        int SizeX = lpBmi.getWidth();
        int SizeY = lpBmi.getHeight();

        Bitmap	rotBmp = Bitmap.createBitmap(SizeY, SizeX, lpBmi.getConfig());
        int iPixel = lpBmi.getWidth();
        int	iPixel2 = rotBmp.getWidth();
        int pos, pos1;
        int	r, g, b;
        for(int	Y = 0 ; Y < SizeY ; Y++)
        {
            for(int X = 0; X < SizeX; X++)				//RGBの順番を合わせて入れる
            {
                pos = Y * iPixel + X;

                r = Color.red(src_pixels[pos]);
                g = Color.green(src_pixels[pos]);
                b = Color.blue(src_pixels[pos]);

                pos1 = X * iPixel2 + iPixel2 - (Y+1);
                dst_pixels[pos1] = Color.rgb(r, g, b);
            }
        }
        rotBmp.setPixels(dst_pixels, 0, rotBmp.getWidth(), 0, 0, rotBmp.getWidth(), rotBmp.getHeight());
        return rotBmp;
    }

    @Override
    public int CheckObjID()
    {
        return 4;
    }

    @Override
    public void SetGraphicType(int iType)
    {
        // The mode is read per pixel in SetGraphicCommand, so it must be set before SetDataCommand
        // runs.
        GraphicType = iType;
    }

    /**
     * Unboxes length elements from source into dest starting at the given positions; an index past
     * either end throws.
     */
    public static void bytearraycopy(ArrayList<Byte> source, int srcPos,
                                     byte[] dest, int destPos, int length) {
        for(int i=0; i<length; i++) {
            dest[destPos++] = source.get(srcPos++);
        }
    }

}
