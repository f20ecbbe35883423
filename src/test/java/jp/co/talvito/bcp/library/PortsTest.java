package jp.co.talvito.bcp.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvitro.sussmileandroid.PrinterHost;
import com.jalvitro.sussmileandroid.stub.PrinterStandIn;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class PortsTest extends PrinterTest {

    @Test
    public void bluetoothPortOpensAnswersAndCloses() throws Exception {
        PrinterStandIn bt = PrinterHost.attach();
        control.setPortSetting("Bluetooth:" + PrinterHost.MAC);
        assertTrue(control.OpenPort(2, result));
        assertFalse(control.OpenPort(2, result));
        assertEquals(0x800A03EAL, result.getLongValue());

        assertTrue(control.GetStatus(status, result));
        assertEquals("0010000", status.getStringValue());
        assertEquals(0x800A044EL, result.getLongValue());
        assertEquals(Arrays.asList("WS"), bt.frames());

        assertTrue(control.ClosePort(result));
        assertFalse(control.GetStatus(status, result));
        assertEquals(0x800A03E9L, result.getLongValue());
    }

    @Test
    public void tcpPortWorksInBothIssueModes() throws Exception {
        openTcp(1);
        assertTrue(control.WritePort("\u001bC\n\u0000", result));
        assertTrue(control.GetStatus(status, result));
        assertEquals("", status.getStringValue());
        idleUntil(() -> events.size() > 0);
        assertEquals(Arrays.asList("0010000"), events);
        IntRef count = new IntRef(-1);
        assertTrue(control.GetSendBuffCount(count, result));
        assertEquals(0, count.getIntValue());
        assertEquals(Arrays.asList("C", "WS"), printer.frames());
        assertTrue(control.ClosePort(result));

        assertTrue(control.OpenPort(2, result));
        assertTrue(control.GetStatus(status, result));
        assertEquals("0010000", status.getStringValue());
        assertFalse(control.GetSendBuffCount(count, result));
        assertEquals(0x800A07D0L, result.getLongValue());
    }

    @Test
    public void filePortWritesWhatIsSent() throws Exception {
        File file = File.createTempFile("label", ".prn");
        control.setPortSetting("FILE:" + file);
        assertFalse(control.OpenPort(2, result));
        assertEquals(0x800A07D0L, result.getLongValue());
        assertTrue(control.OpenPort(1, result));
        byte[] data = {0x1b, 'C', '\n', 0, 0x1b};
        assertTrue(control.WritePort(data, 4, result));
        assertTrue(control.SendCommand("RC000;品番", result));
        assertFalse(control.GetStatus(status, result));
        assertEquals(0x800A07D0L, result.getLongValue());
        assertTrue(control.ClosePort(result));
        assertEquals("\u001bC\n\u0000\u001bRC000;品番\n\u0000", new String(Files.readAllBytes(file.toPath()), "Windows-31J"));
    }

    @Test
    public void portErrorsHaveTheirCodes() throws Exception {
        String[][] cases = {
                {"", "1", "800a0bbc"},                          // no port set
                {"COM1:", "1", "800a0bbc"},                     // no such kind of port
                {"TCP://127.0.0.1:1", "3", "800a0834"},         // no such issue mode
                {"TCP:1", "1", "800a0bbc"},                     // too short a TCP setting
                {"Bluetooth:00:11", "2", "800a0bbc"},           // too short a Bluetooth address
                {"Bluetooth:" + PrinterHost.MAC, "2", "800a03e8"}, // Bluetooth is off
        };
        for (String[] c : cases) {
            control.setPortSetting(c[0]);
            assertFalse(c[0], control.OpenPort(Integer.parseInt(c[1]), result));
            assertEquals(c[0], c[2], Long.toHexString(result.getLongValue()));
        }
        ComStruct com = new ComStruct();
        com.DeviceNumber = ComStruct.BLUETOOTH_DEVNO;
        for (int i = 0; i < 2; i++) assertFalse(com.InitializeDevice("Bluetooth:" + PrinterHost.MAC, result, 0)); // tried again while still off
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        control.setPortSetting("TCP://127.0.0.1:" + closed);
        assertFalse(control.OpenPort(2, result));
        assertEquals(0x800A03E8L, result.getLongValue());

        assertFalse(control.WritePort("x", result));
        assertEquals(0x800A03E9L, result.getLongValue());
    }
}
