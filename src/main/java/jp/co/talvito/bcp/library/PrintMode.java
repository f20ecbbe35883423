/*
 * Plain holder of three strings, all empty until filled.
 */
package jp.co.talvito.bcp.library;

/**
 * One entry of PrintModeStatus (印字モード): a display name, its one-character code and its
 * one-character cut code.
 */
class PrintMode {
    public String PrintName = "";
    public String m_PrintMode = "";
    public String CutMode = "";
}
