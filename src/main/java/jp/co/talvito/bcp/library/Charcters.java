/*
 * The public fields hold one entry's settings; the strings start null and the numbers zero.
 * AddTurn appends to the turn list in call order and keeps duplicates.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

/**
 * One character entry of the profile (CHARACTERS section, or the GAIJITOOL character), with its
 * turn settings.
 */
class Charcters {

    public int chara = 0;
    public String name = null;
    public String contr = null;
    public String font = null;
    public int mode = 0;
    public int point = 0;
    public int space = 0;
    public String sizex = null;
    public String sizey = null;
    public int style = 0;
    public int offsetx = 0;
    public int offsety = 0;
    public ArrayList<String> turn = new ArrayList<String>();

    public void AddTurn(String lpStr) {
        turn.add(lpStr);
    }
}
