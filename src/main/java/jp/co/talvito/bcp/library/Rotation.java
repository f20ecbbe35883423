/*
 * Plain holder of two strings, both empty until filled.
 */
package jp.co.talvito.bcp.library;

/**
 * One entry of PrintModeStatus (回転): a display name and its one-character code.
 */
class Rotation {
    public String RotateName = "";
    public String RotateCode = "";
}
