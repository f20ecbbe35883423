/*
 * Plain holder of two strings, both empty until filled.
 */
package jp.co.talvito.bcp.library;

/**
 * One entry of PrintModeStatus (印字速度): a display name and its one-character code.
 */
class PrintSpeed {
    public String SpeedName = "";
    public String SpeedCode = "";
}
