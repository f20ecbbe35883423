/*
 * Holds position and feed adjustments as public fields, the position code as a string and the
 * offsets as ints; Clear empties the string and zeroes the rest.
 */
package jp.co.talvito.bcp.library;

/**
 * Print position and feed adjustments read from the layout file.
 */
class BXPosAdjust {
    public String pos = "";
    public int xPosOffset = 0;
    public int leftOffset = 0;
    public int topOffset = 0;
    public int CutAdjust = 0;
    public int StopPos = 0;
    public int FeedAdjust = 0;

    public void Clear() {
        pos = "";
        xPosOffset = 0;
        leftOffset = 0;
        topOffset = 0;
        CutAdjust = 0;
        StopPos = 0;
        FeedAdjust = 0;
    }
}
