/*
 * Groups the header, the config and the copy count in nested objects created once with the holder.
 * Clear empties the header, zeroes the copies and calls the config's own Clear, all in place, so
 * references taken to the nested objects stay valid.
 */
package jp.co.talvito.bcp.library;

/**
 * Printer settings of one layout file: the header (printer type and file version), the command
 * settings and the copy count.
 */
class PrinterInfo {

    static class Head {
        public String piType = "";
        public String piVer = "";
    }

    static class Comm {
        public int numCopies = 0;
    }

    public Head piHead = new Head();
    public PrinterInfoConfig piConfig = new PrinterInfoConfig();
    public Comm piComm = new Comm();

    public void Clear() {
        piHead.piType = "";
        piHead.piVer = "";
        piConfig.Clear();
        piComm.numCopies = 0;
    }
}
