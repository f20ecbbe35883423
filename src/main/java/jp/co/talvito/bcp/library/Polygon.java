/*
 * Figure subtype whose load always reports failure and whose data step only records the control
 * code, then returns success without building any command.
 */
package jp.co.talvito.bcp.library;

class Polygon extends Figure
{
    // constructor
	public Polygon(Generate.ProfileInterface profileIn)
    {
    	super(profileIn);
    }
    // destructor
	@Override
	protected void finalize() {}
    @Override
	public boolean LoadFigure(int iCnt, String lpszPathName)
    {    	   
        return false;
    }

	@Override
    public boolean SetDataCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom)
    {
        super.SetCtlCode(iCode);
        return true;
    }
}
