/*
 * Gives each printer library test a fresh BCPControl that reads the shipped data files with a
 * receive timeout of 2, a printer object it can reach over TCP, and the holders its calls fill.
 * Status events the control reports go into events, which tests poll through idleUntil. After each
 * test the port and the printer are closed, so no socket outlives the test.
 */
package jp.co.talvito.bcp.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvitro.sussmileandroid.PrinterHost;
import com.jalvitro.sussmileandroid.stub.PrinterStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A BCPControl reading the shipped data files, a printer stand-in, and the holders the calls fill. */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinterTest {
    /**
     * Events are added from the looper while the test thread reads them, and a
     * CopyOnWriteArrayList allows both without locking.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The callback keeps only the status string; the second argument is dropped.
     */
    final BCPControl control = new BCPControl((status, result) -> events.add(status));
    final PrinterStandIn printer = new PrinterStandIn();
    final LongRef result = new LongRef(0);
    final StringRef status = new StringRef("");

    @Before
    public void setUpControl() {
        // This runs before every test, so a test that switches the system path changes only its
        // own control.
        control.setSystemPath(PrinterHost.SYSTEM_PATH);
        control.setRecvTimeout(2);
    }

    @After
    public void closePort() throws Exception {
        // ClosePort also runs when no port was opened, and its return value isn't checked.
        control.ClosePort(result);
        printer.close();
    }

    /** Runs the main looper, where status events are delivered, until the condition holds (5 s at most). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one that already holds returns without idling; the
        // deadline fails through assertTrue.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens "TCP://127.0.0.1:port" to the stand-in in the given issue mode. */
    void openTcp(int issueMode) throws Exception {
        // listen(0) returns the port the printer took, so no fixed port is needed.
        control.setPortSetting("TCP://127.0.0.1:" + printer.listen(0));
        assertTrue(control.OpenPort(issueMode, result));
    }
}
