package com.jalvitro.sussmileandroid;

import static com.jalvitro.sussmileandroid.AppHost.answer;
import static com.jalvitro.sussmileandroid.AppHost.click;
import static com.jalvitro.sussmileandroid.AppHost.dialog;
import static com.jalvitro.sussmileandroid.AppHost.key;
import static com.jalvitro.sussmileandroid.AppHost.open;
import static com.jalvitro.sussmileandroid.AppHost.scan;
import static com.jalvitro.sussmileandroid.AppHost.settle;
import static com.jalvitro.sussmileandroid.AppHost.text;
import static com.jalvitro.sussmileandroid.AppHost.type;
import static com.jalvitro.sussmileandroid.AppHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.Switch;

import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.PokePri;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.BoxInfo;
import com.jalvitro.sussmileandroid.model.entities.ItemLabel;
import com.jalvitro.sussmileandroid.model.entities.LabelPattern;
import com.jalvitro.sussmileandroid.stub.PrinterStandIn;
import com.jalvitro.sussmileandroid.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {

    private static final String NAME = "ステンレス六角穴付きボルト　Ｍ８×２５　全ねじ";
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.loggedIn();
        UserSingleton.getSetting().bdAddress = "001122334455";
    }

    @After
    public void stop() {
        server.stop();
    }

    /** What each label's command of this kind was filled in with (the whole command if it has no '='). */
    private static List<String> sent(PrinterStandIn printer, String command) {
        return printer.frames().stream().filter(f -> f.startsWith(command)).map(f -> f.substring(f.indexOf('=') + 1)).toList();
    }

    private static Activity800 reprintOf(String scanned, String printQty) throws Exception {
        Activity800 reprint = open(Activity800.class);
        scan(scanned);
        Spinner destination = reprint.findViewById(R.id.spDestination);
        waitUntil(() -> destination.getCount() > 1);
        destination.setSelection(1);
        type(reprint, R.id.txtPrintQty, printQty);
        click(reprint, R.id.btnLabelReprint);
        return reprint;
    }

    // ---- the jobs ---------------------------------------------------------------------------

    @Test
    public void reprintSendsTheLabelWithThePrinterSettings() throws Exception {
        PrinterStandIn printer = PrinterHost.attach();
        UserSingleton.getSetting().bdAddress = "";
        // The printer's address and adjustments, as a user sets them.
        Activity900 settings = open(Activity900.class);
        scan("001122334455");
        type(settings, R.id.txtPosition, "-12");
        type(settings, R.id.txtDetach, "5");
        type(settings, R.id.txtDensity, "3");
        key(settings, KeyEvent.KEYCODE_F1);

        Activity800 reprint = reprintOf("ITM-A/LOT7", "2");
        waitUntil(() -> printer.printed() == 2 && reprint.findViewById(R.id.btnLabelReprint).isEnabled());
        assertNull(dialog(reprint));
        List<String> frames = printer.frames();
        assertEquals(List.of("WR", "WS", "AX;-012,+005,+00", "AY;+03,0"), frames.subList(0, 4));
        List<String> values = frames.subList(4, 12).stream().map(f -> f.substring(f.indexOf('=') + 1)).toList();
        // The name is split over two lines, at most 30 Shift_JIS bytes on the first.
        assertEquals(NAME, values.get(0) + values.get(1));
        assertEquals(30, values.get(0).getBytes("Shift_JIS").length);
        String today = new SimpleDateFormat("yy/MM/dd").format(new Date());
        assertEquals(List.of("LINE-1", today, "R-01", "ITM-A", "10", "ITM-A/LOT7"), values.subList(2, 8));
        assertEquals(List.of("XS;I,0002,0002C3101"), frames.subList(12, frames.size()));
    }

    @Test
    public void arrivalPrintsTheFullBoxesAndTheRemainderAfterRegistering() throws Exception {
        PrinterStandIn printer = PrinterHost.attach();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity110.class).putExtra("rowId", 1L);
        Activity110 detail = open(Activity110.class, intent);
        waitUntil(() -> "3".equals(text(detail, R.id.txtPrintQty)));
        click(detail, R.id.btnPrint);
        waitUntil(detail::isFinishing);
        assertNull(dialog(detail));
        assertEquals(3, printer.printed());
        assertEquals(List.of("XS;I,0002,0002C3101", "XS;I,0001,0002C3101"), sent(printer, "XS"));
        assertEquals(List.of("10", "5"), sent(printer, "PC006"));
        assertEquals(List.of("ITM-A/1001", "ITM-A/1001"), sent(printer, "XB02"));
        assertEquals(List.of("LINE-1", "LINE-1"), sent(printer, "PC003"));
    }

    @Test
    public void pickingPrintsALabelForTheDestinationAfterRegistering() throws Exception {
        PrinterStandIn printer = PrinterHost.attach();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity510.class)
                .putExtra("pickNo", 5001L).putExtra("location", "R-01");
        Activity510 screen = open(Activity510.class, intent);
        waitUntil(() -> !"0件".equals(text(screen, R.id.tvRvRowsCount)));
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        click(screen, R.id.btnRegister);
        waitUntil(() -> printer.printed() == 1 && "".equals(text(screen, R.id.txtItemNo)));
        assertNull(dialog(screen));
        assertEquals(List.of("XS;I,0001,0002C3101"), sent(printer, "XS"));
        assertEquals(List.of("LINE-1"), sent(printer, "PC003"));
        assertEquals(List.of("R-01"), sent(printer, "PC005"));
        assertEquals(List.of("ITM-A/L1"), sent(printer, "XB02"));
    }

    @Test
    public void anItemTypedAfterAScannedOneIsLabelledWithItsOrderNo() throws Exception {
        PrinterStandIn printer = PrinterHost.attach();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity510.class)
                .putExtra("pickNo", 5001L).putExtra("location", "R-01");
        Activity510 screen = open(Activity510.class, intent);
        waitUntil(() -> !"0件".equals(text(screen, R.id.tvRvRowsCount)));
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        ((Switch) screen.findViewById(R.id.swDoPrint)).setChecked(false);
        type(screen, R.id.txtPicQty, "4");
        click(screen, R.id.btnRegister);
        waitUntil(() -> "".equals(text(screen, R.id.txtItemNo)));

        screen.findViewById(R.id.txtItemNo).requestFocus();
        type(screen, R.id.txtItemNo, "ITM-A");
        screen.findViewById(R.id.mainLayout).requestFocus();
        waitUntil(() -> "6".equals(text(screen, R.id.txtPicQty)));
        click(screen, R.id.btnRegister);
        waitUntil(() -> printer.printed() == 1 && "".equals(text(screen, R.id.txtItemNo)));
        assertEquals(List.of("ITM-A/3002"), sent(printer, "XB02"));
    }

    @Test
    public void anUnreachableOrNotReadyPrinterStopsWithItsMessage() throws Exception {
        // Bluetooth is off: the port doesn't open.
        Activity800 reprint = reprintOf("ITM-A", "1");
        waitUntil(() -> dialog(reprint) != null);
        assertEquals("Bluetooth接続に失敗しました", dialog(reprint).message);
        answer(reprint, true);

        PrinterStandIn printer = PrinterHost.attach();
        printer.setStatus("01");
        click(reprint, R.id.btnLabelReprint);
        waitUntil(() -> dialog(reprint) != null);
        assertEquals("カバーが開いています", dialog(reprint).message);
        assertEquals(List.of("WR", "WS"), printer.frames());
        // The printer is let go, so the next print can connect to it.
        assertFalse(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PrinterHost.MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")).isConnected());
    }

    @Test
    public void cancelClosesTheProgressWhileThePrinterIsBusy() throws Exception {
        PrinterStandIn printer = PrinterHost.attach();
        printer.setStatus("02");
        Activity800 reprint = reprintOf("ITM-A", "1");
        waitUntil(() -> printer.frames().contains("WS"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.findViewById(R.id.btnCancel).performClick();
        settle();
        assertFalse(progress.isShowing());
        assertTrue(reprint.findViewById(R.id.btnLabelReprint).isEnabled());
        assertNull(dialog(reprint));

        // The print already under way isn't interrupted: it goes on once the printer is ready.
        printer.setStatus("00");
        waitUntil(() -> printer.printed() == 1);
        assertNull(dialog(reprint));
    }

    @Test
    public void aLabelPatternThatCannotBeReadIsReportedWithTheRegistrationDone() throws Exception {
        // The server fails on the label pattern; registrations still go through.
        Field db = StubServer.class.getDeclaredField("db");
        db.setAccessible(true);
        Field patterns = db.getType().getDeclaredField("labelPatterns");
        patterns.setAccessible(true);
        patterns.set(db.get(server), null);

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), Activity510.class)
                .putExtra("pickNo", 5001L).putExtra("location", "R-01");
        Activity510 picking = open(Activity510.class, pick);
        waitUntil(() -> !"0件".equals(text(picking, R.id.tvRvRowsCount)));
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(picking, R.id.txtPicQty)));
        click(picking, R.id.btnRegister);
        waitUntil(() -> dialog(picking) != null);
        assertEquals("接続中にエラーが発生しました\nピッキング登録は完了しています。", dialog(picking).message);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity110.class).putExtra("rowId", 1L);
        Activity110 arrival = open(Activity110.class, intent);
        waitUntil(() -> "3".equals(text(arrival, R.id.txtPrintQty)));
        click(arrival, R.id.btnPrint);
        waitUntil(() -> dialog(arrival) != null);
        assertEquals("接続中にエラーが発生しました\n入荷登録は完了しています。", dialog(arrival).message);
    }

    // ---- the rules they rest on -------------------------------------------------------------

    @Test
    public void statusCodesGiveTheirMessagesAndCommandsGoOutFramed() throws Exception {
        PrinterStandIn printer = PrinterHost.attach();
        PokePri pp = new PokePri();
        assertTrue(pp.connect());
        String[][] codes = {{"01", "カバーが開いています"}, {"13", "用紙がありません"}, {"40", "発行が完了しました"}, {"03", "内部エラー"}, {"00", ""}};
        for (String[] code : codes) {
            printer.setStatus(code[0]);
            assertEquals(code[1], pp.checkPrinterStatus());
        }
        // Busy: it asks again after a while.
        printer.setStatus("02");
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            printer.setStatus("00");
        }).start();
        assertEquals("", pp.checkPrinterStatus());

        int before = printer.received().length;
        assertEquals("", pp.sendCommand("PC001;B=六角"));
        // ESC, the command in Windows-31J, LF NUL.
        byte[] frame = "\u001bPC001;B=六角\n\u0000".getBytes(Charset.forName("Windows-31J"));
        waitUntil(() -> printer.received().length == before + frame.length);
        assertArrayEquals(frame, Arrays.copyOfRange(printer.received(), before, before + frame.length));
        pp.close();
    }

    @Test
    public void commandsAreFilledPerLabelAndLabelsWithoutCopiesAreSkipped() throws Exception {
        PrinterStandIn printer = PrinterHost.attach();
        UserSingleton.getSetting().ppPosition = 7;
        UserSingleton.getSetting().ppDetach = -3;
        UserSingleton.getSetting().ppDensity = -10;
        String[] commands = {"1:XS;I,{0:0000},0002C3101", "2:AX;{0},{1},+00", "3:AY;{0},0", "103:D={0}",
                "105:R={0}", "107:Q={0}", "108:L={0}", "0:FIXED"};
        List<LabelPattern> pattern = Arrays.stream(commands).map(c -> {
            LabelPattern p = new LabelPattern();
            p.ctrlNo = Integer.parseInt(c.substring(0, c.indexOf(':')));
            p.command = c.substring(c.indexOf(':') + 1);
            return p;
        }).toList();
        ItemLabel none = new ItemLabel();
        none.itemNo = "ITM-B";
        ItemLabel label = new ItemLabel();
        label.itemNo = "ITM-C";
        label.itemName = "六角ナット";
        label.lot = "L1";
        label.printQty = 12;
        assertEquals("", CommonUtils.printLabelInARow(pattern, List.of(none, label), 3));
        assertEquals(List.of("WR", "WS", "XS;I,0012,0002C3101", "AX;+007,-003,+00", "AY;-10,0", "D=", "R=",
                "Q=", "L=ITM-C/L1", "FIXED"), printer.frames());
    }

    @Test
    public void boxCountsSplitTheQuantityIntoFullBoxesAndARemainder() {
        BoxInfo all = CommonUtils.getBoxInfo(25, 10, -1, false);
        assertEquals(3, all.qty);
        assertEquals("10個入 × 2箱 + 端数5個 × 1箱", all.description);
        assertEquals("10個入 × 2箱\n端数5個 × 1箱", CommonUtils.getBoxInfo(25, 10, 3, true).description);
        BoxInfo some = CommonUtils.getBoxInfo(25, 10, 2, false);
        assertEquals(3, some.qty);
        assertEquals("10個入 × 2箱", some.description);
        assertEquals("10個入 × 2箱", CommonUtils.getBoxInfo(20, 10, -1, false).description);
        BoxInfo underOne = CommonUtils.getBoxInfo(5, 10, -1, false);
        assertEquals(1, underOne.qty);
        assertEquals("5個入 × 1箱", underOne.description);
        assertTrue(CommonUtils.isPrintQtyRegular(25, 10, -1));
        assertTrue(CommonUtils.isPrintQtyRegular(25, 10, 3));
        assertFalse(CommonUtils.isPrintQtyRegular(25, 10, 2));
    }
}
