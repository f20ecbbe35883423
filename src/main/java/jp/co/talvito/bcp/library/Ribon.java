/*
 * Plain holder of two strings, both empty until filled.
 */
package jp.co.talvito.bcp.library;

/**
 * One entry of PrintModeStatus (リボン切れ検出): a display name and its one-character code.
 */
class Ribon {
    public String RibonName = "";
    public String RibonCode = "";
}
