/*
 * Holds the issue settings as public fields; Clear returns the numbers to zero and the strings to
 * empty so the object can be reused.
 */
package jp.co.talvito.bcp.library;

/**
 * Issue settings sent with the issue and feed commands.
 */
class BXExecute {
    public int sensor = 0;
    public String cut = "";
    public int cutPitch = 0;
    public String printMode = "";
    public int speed = 0;
    public int ribon = 0;
    public int rotation = 0;

    public void Clear() {
        sensor = 0;
        cut = "";
        cutPitch = 0;
        printMode = "";
        speed = 0;
        ribon = 0;
        rotation = 0;
    }
}
