/*
 * Holds the label dimensions and column layout as public int fields; Clear zeroes every one so a
 * new layout starts from nothing.
 */
package jp.co.talvito.bcp.library;

/**
 * Label size read from the layout file. Pitch includes the gap.
 */
class BXLabelSize {
    public int Width = 0;
    public int Pitch = 0;
    public int FormWide = 0;
    public int FormPitch = 0;
    public int Gap = 0;
    public int Colums = 0;
    public int ColumnGap = 0;

    public void Clear() {
        Width = 0;
        Pitch = 0;
        FormWide = 0;
        FormPitch = 0;
        Gap = 0;
        Colums = 0;
        ColumnGap = 0;
    }
}
