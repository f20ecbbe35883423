/*
 * Holds one received record, made of a text payload and a receive status. SetRecDataEx fills it
 * from a framed string, GetRecData returns both values, and clone copies them into a new instance.
 */
package jp.co.talvito.bcp.library;

class RecObject implements Cloneable
{
    String lpData = null;
    protected long mReceiveStatus;

    public RecObject() {
        mReceiveStatus = 0;
        lpData = null;
        lpData = new String("");
        mReceiveStatus = 0;
    }

    void Finalize() {
        lpData = null;
    }

    @SuppressWarnings("unchecked")
    public RecObject clone() {
        RecObject myObj = null;
        myObj = new RecObject();
        myObj.lpData = this.lpData;
        myObj.mReceiveStatus = this.mReceiveStatus;
        return myObj;
    }
    public long GetRecData(StringRef szData) {
        if (lpData != null)
        {
            szData.stringValue = lpData;
        }
        else
        {
            szData.stringValue = "";
        }
        return mReceiveStatus;
    }

    public void SetRecDataEx(int lStatus, String lpcData, int iLen) {
        if ((lpcData != null) && (iLen != 0)) {
            // Keeps the characters from index 2 up to iLen-4, exclusive. With iLen 10 that is
            // indices 2 to 5.
            lpData = lpcData.substring(2, iLen - 4);
        }
        // The mask stores the status as an unsigned 32-bit value, so -1 becomes 4294967295.
        mReceiveStatus = lStatus & 0xFFFFFFFFL;
    }
}
