import com.jalvitro.sussmileandroid.stub.PrinterStandIn;

import java.io.File;

import jp.co.talvito.bcp.library.BCPControl;
import jp.co.talvito.bcp.library.LongRef;
import jp.co.talvito.bcp.library.StringRef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: prints two copies of the layout in label.lfm with the label-printer library, filling in
 * its two fields, then lists the commands the printer received. The printer here is the stand-in
 * on 127.0.0.1; on a device the same calls print on a paired printer with
 * setPortSetting("Bluetooth:00:11:22:33:44:55"). The library needs Android, so this runs under
 * Robolectric. From the repository root: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class PrintLabel {

    @Test
    public void print() throws Exception {
        PrinterStandIn printer = new PrinterStandIn();
        // The status callback is left empty; results are read from the result and status holders
        // instead.
        BCPControl bcp = new BCPControl((status, result) -> { });
        // the printer list, the printer's settings and the messages
        bcp.setSystemPath(new File("src/main/assets/BCP_Print_for_Android").getAbsolutePath());
        bcp.setPortSetting("TCP://127.0.0.1:" + printer.listen(0));
        LongRef result = new LongRef(0);
        StringRef status = new StringRef("");

        // issue mode 2: each call waits for the printer's answer
        boolean printed = bcp.OpenPort(2, result)
                && bcp.LoadLfmFile(new File("examples/label.lfm").getAbsolutePath(), result)
                && bcp.SetObjectDataEx("ITEM", "ボルト M6", result)
                && bcp.SetObjectData(2, "A-1001", result)
                && bcp.Issue(2, 0, status, result);

        StringRef message = new StringRef("");
        // The && chain stops at the first call that fails, so result holds that call's code. With
        // no status text, the code is looked up as lowercase hex, for example 0x800A044E as
        // "800a044e".
        bcp.GetMessage(status.getStringValue().isEmpty() ? Long.toHexString(result.getLongValue()) : status.getStringValue(), message);
        System.out.println((printed ? "Printed: " : "Not printed: ") + message.getStringValue());
        bcp.ClosePort(result);
        printer.close();
        for (String command : printer.frames()) System.out.println(command);
    }
}
