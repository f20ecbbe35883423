package jp.co.talvito.bcp.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StatusTest extends PrinterTest {

    @Test
    public void statusAndWatchFollowThePrinter() throws Exception {
        openTcp(2);
        printer.setStatus("13");
        assertTrue(control.GetStatus(status, result));
        assertEquals("1310000", status.getStringValue());
        assertEquals(0x800A044EL, result.getLongValue());
        assertFalse(control.Watch(2, 1, status, result));
        assertEquals(0x800A0452L, result.getLongValue());
        assertEquals("1310000", status.getStringValue());

        printer.setStatus("02");
        CompletableFuture.runAsync(() -> printer.setStatus("00"), CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS));
        assertTrue(control.Watch(3, 1, status, result));
        assertEquals(0, result.getLongValue());
    }

    @Test
    public void rawDataGoesOutAndRepliesComeBack() throws Exception {
        openTcp(2);
        byte[] issue = "\u001bXS;I,0001,0001C3001\n\u0000\u001bXS".getBytes();
        assertTrue(control.WritePort(issue, issue.length - 3, result));
        idleUntil(() -> control.ReadStatus(status, result));
        assertEquals("4020000", status.getStringValue());
        assertEquals(0x800A044EL, result.getLongValue());
        assertFalse(control.ReadStatus(status, result));
        assertEquals(0x800A0450L, result.getLongValue());

        assertTrue(control.WritePort("\u001bWX\n\u0000", result));
        StringBuilder reply = new StringBuilder();
        idleUntil(() -> {
            if (control.ReadPort(status, 4, result) > 0) reply.append(status.getStringValue());
            return reply.length() == 22;
        });
        assertEquals("\u0001\u0002TPCL            \u0003\u0004\r\n", reply.toString());
        assertEquals(0, control.ReadPort(status, result));
        assertEquals(0x800A0450L, result.getLongValue());

        assertTrue(control.SendCommand("RC000;品番", result));
        assertEquals(Arrays.asList("XS;I,0001,0001C3001", "WX", "RC000;品番"), printer.frames());
        assertEquals(1, printer.printed());
    }

    @Test
    public void messagesComeFromTheDataFiles() {
        StringRef message = new StringRef("");
        assertTrue(control.GetMessage("1320001", message));
        assertEquals("用紙がありません。", message.getStringValue());
        assertTrue(control.GetMessage(0x800A03E9L, message));
        assertEquals("ポートが開いていません。", message.getStringValue());
        assertTrue(control.GetMessage(-2146827287L, message));
        assertEquals("ポートが開いていません。", message.getStringValue());
        assertFalse(control.GetMessage("99", message));
        assertEquals("", message.getStringValue());
        assertEquals("RecvTimeout の値が範囲外です。",
                assertThrows(IllegalArgumentException.class, () -> control.setRecvTimeout(10000)).getMessage());

        control.setLanguage(0);
        assertTrue(control.GetMessage("ERR_TITLE", message));
        assertEquals("Printer error", message.getStringValue());
        assertEquals("ControlCode is out of range.",
                assertThrows(IllegalArgumentException.class, () -> control.setControlCode(2)).getMessage());
    }

    /** Status frames the printer sends: whole, in the short form, and after a frame cut short. */
    @Test(timeout = 30000)
    public void statusFramesAreReadInEveryForm() throws Exception {
        byte[][] replies = {
                {1, 2, '0', '6', '1', '0', '0', '0', '0', 3, 4, '\r', '\n'},
                {2, 0, 0, 0x0C, 1},
                {1, 2, '0', '0', 1, 2, '0', '1', '1', '0', '0', '0', '0', 3, 4, '\r', '\n'},
        };
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    for (byte[] reply : replies) {
                        in.readNBytes(5);
                        out.write(reply);
                    }
                    in.read();
                } catch (Exception ignored) {
                }
            }).start();
            control.setPortSetting("TCP://127.0.0.1:" + server.getLocalPort());
            assertTrue(control.OpenPort(2, result));
            for (String expected : new String[] {"0610000", "0700000", "0110000"}) {
                assertTrue(control.GetStatus(status, result));
                assertEquals(expected, status.getStringValue());
            }
        }
    }
}
