/*
 * Holds four density adjustment values; Clear resets all of them to zero so the object can be
 * reused.
 */
package jp.co.talvito.bcp.library;

/**
 * Print density adjustments: direct thermal, transfer, multi and the head value.
 */
class BXDensAdjust {
    public int Direct = 0;
    public int Trans = 0;
    public int mulit = 0;
    public int Head = 0;

    public void Clear() {
        Direct = 0;
        Trans = 0;
        mulit = 0;
        Head = 0;
    }
}
