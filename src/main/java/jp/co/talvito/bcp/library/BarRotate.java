/*
 * Holds four CSize offsets, Rotate0 to Rotate270, which BarSet.LoadBarset fills in place from the
 * TURNOFF0 to TURNOFF3 keys as height and width.
 */
package jp.co.talvito.bcp.library;

class BarRotate {

    public CSize Rotate0 = new CSize(0, 0);

    public CSize Rotate90 = new CSize(0, 0);

    public CSize Rotate180 = new CSize(0, 0);

    public CSize Rotate270  = new CSize(0, 0);

    public BarRotate() {
    }

    void Finalize() {

    }

    /**
     * Copies references, so both objects then share the same four CSize instances.
     */
    public void SetRotate(BarRotate Data) {
        Rotate0 = Data.Rotate0;
        Rotate90 = Data.Rotate90;
        Rotate180 = Data.Rotate180;
        Rotate270 = Data.Rotate270;
    }

}
