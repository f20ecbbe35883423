/*
 * Holds four printer command blocks for label size, position adjustment, density adjustment and
 * execution, each paired with a flag for its send state. Clear resets every block and flag, and
 * both the constructor and finalize run it. Each flag has a setter taking a value, a no-argument
 * setter that sets it to false, and a getter.
 */
package jp.co.talvito.bcp.library;

class PrinterInfoConfig {
    /**
     * The four flags start false and Clear sets them back to false. Only the Set...SendState
     * methods change them otherwise.
     */
    public boolean	m_exeCmdSend= false;
    public boolean m_DensAdjSend = false;
    public boolean m_PosAdjSend = false;
    public boolean m_LabelSizeSend = false;
    public BXLabelSize    LabelSize = new BXLabelSize();
    public BXPosAdjust    PosAdjust = new  BXPosAdjust();
    public BXDensAdjust   DensAdjust = new BXDensAdjust();
    public BXExecute      executeCmd = new BXExecute();
    //-------------------------------------------------------------------------
    //	Constractor
    //
    //-------------------------------------------------------------------------
    public PrinterInfoConfig(){
        // init variable
        Clear();
    }
    //-------------------------------------------------------------------------
    //	Destractor
    //
    //-------------------------------------------------------------------------
    @Override
    protected void  finalize(){
        Clear();
    }
    //-------------------------------------------------------------------------
    //	Init Variable
    //
    //-------------------------------------------------------------------------
    public void  Clear(){
        // init variable
        DensAdjust.Clear();
        // Each block resets its own contents through its Clear method.
        executeCmd.Clear();
        LabelSize.Clear();
        PosAdjust.Clear();

        // init status
        m_LabelSizeSend = false;
        // Flags are reset after the blocks, so a freshly cleared config reports false for every
        // send state.
        m_DensAdjSend = false;
        m_PosAdjSend = false;
        m_exeCmdSend = false;
    }
    //-------------------------------------------------------------------------
    //	SetLabelSizeSendState
    //
    //-------------------------------------------------------------------------
    public void SetLabelSizeSendState()
    {
        // The no-argument form resets the flag to false. Pass true through the other overload to
        // set it.
        SetLabelSizeSendState(false);
    }
    public void SetLabelSizeSendState(boolean iSet)
    {
        m_LabelSizeSend = iSet;
    }
    public boolean  GetLabelSizeSendState()
    {
        return (m_LabelSizeSend);
    }
    //-------------------------------------------------------------------------
    //	SetDensAdjSendState
    //
    //-------------------------------------------------------------------------
    public void SetDensAdjSendState()
    {
        // Same reset-to-false shortcut as for the label size flag, here for the density flag.
        SetDensAdjSendState(false);
    }
    public void SetDensAdjSendState(boolean iSet)
    {
        m_DensAdjSend = iSet;
    }
    public boolean  GetDensAdjSendState()
    {
        return (m_DensAdjSend);
    }
    //-------------------------------------------------------------------------
    //	SetPosAdjSendState
    //
    //-------------------------------------------------------------------------
    public void SetPosAdjSendState()
    {
        SetPosAdjSendState(false);
    }
    public void SetPosAdjSendState(boolean iSet)
    {
        m_PosAdjSend = iSet;
    }
    public boolean  GetPosAdjSendState()
    {
        return (m_PosAdjSend);
    }
    //-------------------------------------------------------------------------
    //	SetExeCmdSendState
    //
    //-------------------------------------------------------------------------
    public void SetExeCmdSendState()
    {
        SetExeCmdSendState(false);
    }
    public void SetExeCmdSendState(boolean iSet)
    {
        m_exeCmdSend = iSet;
    }
    public boolean  GetExeCmdSendState()
    {
        return (m_exeCmdSend);
    }

}
