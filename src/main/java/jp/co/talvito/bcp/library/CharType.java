/*
 * Collects settings for one character type: a kind value, a list of mode strings and two lists of
 * bytes parsed from text. The Add methods append in call order and the Get methods read by
 * zero-based index. An out-of-range index gives null for modes and 0 for the byte lists, so a
 * stored 0 looks the same as a missing entry.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

class CharType {

    public int kind = 0;
    public ArrayList<String> mode = new ArrayList<String>();
    public ArrayList<Byte> BkMode = new ArrayList<Byte>();
    public ArrayList<Byte> XYMode = new ArrayList<Byte>();

    public CharType() {
        DeleteMode();
    }

    @Override
    protected void finalize() {
        DeleteMode();
    }

    protected void DeleteMode() {
        // クリア
        mode.clear();
    }

    public void AddMode(String lpStr) {
        mode.add(lpStr);
    }

    public String GetMode(int Index) {
        if (Index < 0 || Index > mode.size() - 1) {
            return null;
        }

        return mode.get(Index);
    }

    public void AddBkMode(String lpStr) {
        byte byteData = 0;
        try{
            // parseByte accepts decimal -128 to 127; out-of-range, empty, null or non-numeric text
            // throws, and 0 is stored instead.
            byteData = Byte.parseByte(lpStr);
        }
        catch(NumberFormatException nfe){
            byteData = 0;
        }
        BkMode.add(byteData);
    }


    public int GetBkMode(int Index) {
        int nData = 0;
        if (Index < 0 || Index > BkMode.size() - 1) {
            return nData;
        }

        // Unboxing widens the byte to int with its sign kept, so a stored -5 comes back as -5.
        nData = BkMode.get(Index);
        return nData;
    }

    public void AddXYMode(String lpStr) {
        byte byteData = 0;
        try{
            byteData = Byte.parseByte(lpStr);
        }
        catch(NumberFormatException nfe){
            byteData = 0;
        }

        XYMode.add(byteData);
    }

    public int GetXYMode(int Index) {
        int nData = 0;
        if (Index < 0 || Index > XYMode.size() - 1) {
            return nData;
        }

        nData = XYMode.get(Index);
        return nData;
    }
}
