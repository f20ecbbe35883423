/*
 * Exercises the picking screens under Robolectric: Activity500 reads a pick number and lists its
 * locations, Activity510 picks one location's rows, and Activity600 confirms the pick. Every test
 * starts with a StubServer that AppHost.loggedIn has already logged in to, and stops it
 * afterwards, so no server state carries over between tests. Outcomes are read back from that
 * server: remaining gives the quantity left per location, and TestHost.held gives the stock held
 * at a location. The helper picked changes the server directly, so a test can start from a partly
 * picked order.
 */
package com.jalvitro.sussmileandroid;

import static com.jalvitro.sussmileandroid.model.TestHost.held;
import static com.jalvitro.sussmileandroid.model.TestHost.call;
import static com.jalvitro.sussmileandroid.AppHost.answer;
import static com.jalvitro.sussmileandroid.AppHost.click;
import static com.jalvitro.sussmileandroid.AppHost.dialog;
import static com.jalvitro.sussmileandroid.AppHost.scan;
import static com.jalvitro.sussmileandroid.AppHost.settle;
import static com.jalvitro.sussmileandroid.AppHost.startedScreen;
import static com.jalvitro.sussmileandroid.AppHost.text;
import static com.jalvitro.sussmileandroid.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.PickOrder;
import com.jalvitro.sussmileandroid.model.entities.PickingRegister;
import com.jalvitro.sussmileandroid.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickingTest {

    /**
     * Replaced in each start, so every test talks to a fresh server.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Types into a field and leaves it, as the user does before the next field. */
    private static void enter(Activity screen, int id, String value) {
        // Focus is taken first, so the screen sees the field gain focus before its text changes.
        TextView field = screen.findViewById(id);
        field.requestFocus();
        field.setText(value);
        // Moving focus to mainLayout makes the field lose focus, which is when the screen reacts
        // to the value; settle then lets the work that starts run.
        screen.findViewById(R.id.mainLayout).requestFocus();
        settle();
    }


    /** Remaining quantity per location of pick 5001, as the server reports it. */
    @SuppressWarnings("unchecked")
    private static String remaining() throws Exception {
        // Fetched through ApiRepository as the app does, so the result matches what the screens
        // see, for example "A-01=20 R-01=6" while both locations still have quantity left.
        List<PickOrder> orders = (List<PickOrder>) call(f -> ApiRepository.getInstance().getPickOrder(5001, TestHost.into(f)));
        return String.join(" ", orders.stream().map(o -> o.location + "=" + o.remainQty).toList());
    }

    /** Picks a row on the server directly, as another handheld would. */
    private static void picked(long rowId, int qty, String location) throws Exception {
        PickingRegister pr = new PickingRegister();
        pr.rowId = rowId;
        pr.qty = qty;
        pr.pickLocation = location;
        pr.user = UserSingleton.getAppUser();
        // The server answers "1" when the registration is accepted; any other reply fails the test
        // here rather than later.
        assertEquals("1", call(f -> ApiRepository.getInstance().registerPicking(pr, TestHost.into(f))));
    }

    private static Activity510 byLocation(String location) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity510.class)
                .putExtra("pickNo", 5001L).putExtra("location", location);
        Activity510 screen = AppHost.open(Activity510.class, intent);
        // Also stops waiting when a dialog appears, so a location with no rows (Z-99) returns with
        // its dialog instead of waiting forever.
        waitUntil(() -> !"0件".equals(text(screen, R.id.tvRvRowsCount)) || dialog(screen) != null);
        return screen;
    }

    @Test
    public void scannedPickNumberListsLocationsAndAScannedLocationOpensIt() throws Exception {
        Activity500 picking = AppHost.open(Activity500.class);
        // A scanned pick number carries a PIC prefix and a tab. Pick 5001 has two locations, so
        // the list shows and no screen starts yet.
        scan("PIC\t5001");
        waitUntil(() -> "2件".equals(text(picking, R.id.tvRvRowsCount)));
        assertNull(startedScreen(picking));

        // An unknown location raises a dialog and opens nothing, even after the dialog is
        // answered.
        scan("Z-99");
        assertEquals("ロケーション Z-99 が見つかりません", dialog(picking).message);
        answer(picking, true);
        assertNull(startedScreen(picking));

        scan("R-01");
        // The location is passed on to Activity510 as the pickNo and location extras that
        // byLocation also builds.
        Intent next = shadowOf(picking).getNextStartedActivity();
        assertEquals(Activity510.class, shadowOf(next).getIntentClass());
        assertEquals(5001L, next.getLongExtra("pickNo", 0));
        assertEquals("R-01", next.getStringExtra("location"));
    }

    @Test
    public void oneLocationOpensAtOnceAndAPickWithNothingLeftSaysSo() throws Exception {
        // Row 11 (20 at A-01) is fully picked first, which leaves R-01 as the only location. With
        // a single location, Activity510 starts as soon as the number is entered.
        picked(11, 20, "A-01");
        ActivityController<Activity500> controller = Robolectric.buildActivity(Activity500.class).setup();
        Activity500 picking = controller.get();
        enter(picking, R.id.txtPicNo, "5001");
        waitUntil(() -> "1件".equals(text(picking, R.id.tvRvRowsCount)));
        Intent next = shadowOf(picking).getNextStartedActivity();
        assertEquals("R-01", next.getStringExtra("location"));

        // The last location is picked elsewhere; back on this screen the pick is done.
        picked(12, 10, "R-01");
        // Pausing and resuming makes the screen read the pick again. With row 12 now done, it
        // reports completion and clears the pick number.
        controller.pause().resume();
        waitUntil(() -> dialog(picking) != null);
        assertEquals("すべてのピッキングが完了しました", dialog(picking).message);
        answer(picking, true);
        assertEquals("", text(picking, R.id.txtPicNo));

        // Read afresh, a pick with nothing open is not found.
        scan("PIC\t5001");
        waitUntil(() -> dialog(picking) != null);
        assertEquals("ピッキングNoが見つかりません", dialog(picking).message);
        assertNull(startedScreen(picking));
    }

    @Test
    public void backFromALocationChosenByRowTheFirstScannedLocationOpens() throws Exception {
        ActivityController<Activity500> controller = Robolectric.buildActivity(Activity500.class).setup();
        Activity500 picking = controller.get();
        scan("PIC\t5001");
        waitUntil(() -> "2件".equals(text(picking, R.id.tvRvRowsCount)));
        ((RecyclerView) picking.findViewById(R.id.rvItem)).getChildAt(0).performClick();
        assertEquals("Activity510", startedScreen(picking));
        // After returning from the tapped location, a scanned location must still start
        // Activity510.
        controller.pause().resume();
        settle();
        scan("R-01");
        assertEquals("Activity510", startedScreen(picking));
    }

    @Test
    public void eachScanCountsABoxAndRegistrationTakesItFromTheLocation() throws Exception {
        Activity510 screen = byLocation("A-01");
        // A-01 has one row (20 ordered). Each scan of ITM-A adds a box of 10 and one label: 10/1,
        // then 20/2.
        assertEquals("1件", text(screen, R.id.tvRvRowsCount));
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        assertEquals("20", text(screen, R.id.tvOrderQtyValue));
        assertEquals("1", text(screen, R.id.txtPrintQty));
        scan("ITM-A/L2");
        assertEquals("20", text(screen, R.id.txtPicQty));
        assertEquals("2", text(screen, R.id.txtPrintQty));

        click(screen, R.id.btnRegister);
        waitUntil(screen::isFinishing);
        // A-01 starts with 30. Registering 20 finishes A-01's row and leaves 30 - 20 = 10 held
        // there, and only R-01's 10 remains on the pick.
        assertEquals("R-01=10", remaining());
        assertEquals(10, held("ITM-A", "A-01"));
    }

    @Test
    public void aBoxStopsAtTheRemainderOnce() throws Exception {
        // With 5 of row 11's 20 already picked, 15 remain. The first scan gives 10, and the second
        // adds only 5 to reach 15. The third adds a full 10 again (25), so only one box is cut
        // down to the remainder. Labels still count one per scan: 3.
        picked(11, 5, "A-01");
        Activity510 screen = byLocation("A-01");
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        scan("ITM-A/L1");
        assertEquals("15", text(screen, R.id.txtPicQty));
        scan("ITM-A/L1");
        assertEquals("25", text(screen, R.id.txtPicQty));
        assertEquals("3", text(screen, R.id.txtPrintQty));
    }

    @Test
    public void aRackIsNotCheckedForStockButAnotherLocationIs() throws Exception {
        Activity510 screen = byLocation("R-01");
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        // The destination comes from the scanned item's row.
        assertEquals("納入先: LINE-1", text(screen, R.id.tvDestination));
        ((Switch) screen.findViewById(R.id.swDoPrint)).setChecked(false);
        AppHost.type(screen, R.id.txtPicQty, "4");
        // F4 again before the reply registers nothing more.
        screen.findViewById(R.id.btnRegister).performClick();
        // Click and F4 are sent back to back. Only one registration of 4 reaches the server, so
        // R-01 falls from 10 to 6 and A-01's stock stays at 30, since the rack's quantity is not
        // taken from A-01.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F4));
        waitUntil(() -> "".equals(text(screen, R.id.txtItemNo)));
        assertEquals("A-01=20 R-01=6", remaining());
        assertEquals(30, held("ITM-A", "A-01"));

        scan("ITM-A/L2");
        // After the registration the field shows the rest of R-01, 10 - 4 = 6.
        waitUntil(() -> "6".equals(text(screen, R.id.txtPicQty)));
        // A stock location without the item is refused; one holding it is taken from.
        scan("B-01");
        // B-01 holds no ITM-A, so it is refused and the location stays R-01.
        assertEquals("ロケーションに在庫がありません", dialog(screen).message);
        answer(screen, true);
        assertEquals("R-01", text(screen, R.id.txtLocation));
        scan("A-01");
        waitUntil(() -> "A-01".equals(text(screen, R.id.txtLocation)));
        // Switching to A-01 keeps the quantity of 6.
        assertEquals("6", text(screen, R.id.txtPicQty));
        ((Switch) screen.findViewById(R.id.swDoPrint)).setChecked(false);
        click(screen, R.id.btnRegister);
        waitUntil(screen::isFinishing);
        assertEquals("A-01=20", remaining());
        // R-01's row is now done, and the 6 came out of A-01: 30 - 6 = 24.
        assertEquals(24, held("ITM-A", "A-01"));
    }

    @Test
    public void aRackIsNotHeldToTheStockOfTheLastPick() throws Exception {
        Activity510 screen = byLocation("R-01");
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        // The first 4 are taken from A-01 instead of the rack.
        scan("A-01");
        waitUntil(() -> "A-01".equals(text(screen, R.id.txtLocation)));
        AppHost.type(screen, R.id.txtPicQty, "4");
        ((Switch) screen.findViewById(R.id.swDoPrint)).setChecked(false);
        click(screen, R.id.btnRegister);
        waitUntil(() -> "".equals(text(screen, R.id.txtItemNo)));
        // Back at the rack, the rest is not checked against the 30 that A-01 held.
        scan("ITM-A/L2");
        waitUntil(() -> "6".equals(text(screen, R.id.txtPicQty)));
        // 31 is more than the 30 that A-01 held. Back at R-01 it must not be checked against that
        // stock.
        AppHost.type(screen, R.id.txtPicQty, "31");
        ((Switch) screen.findViewById(R.id.swDoPrint)).setChecked(false);
        click(screen, R.id.btnRegister);
        // The dialog raised on register is accepted before the screen finishes.
        answer(screen, true);
        waitUntil(screen::isFinishing);
        // Only A-01's 20 remains, so the 31 was registered against R-01's row.
        assertEquals("A-01=20", remaining());
    }

    @Test
    public void aRackReadAfterAStockLocationIsNotHeldToItsStock() throws Exception {
        Activity510 screen = byLocation("A-01");
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        // The location read after A-01 is the rack R-01.
        scan("R-01");
        waitUntil(() -> "R-01".equals(text(screen, R.id.txtLocation)));
        AppHost.type(screen, R.id.txtPicQty, "31");
        ((Switch) screen.findViewById(R.id.swDoPrint)).setChecked(false);
        click(screen, R.id.btnRegister);
        answer(screen, true);
        waitUntil(screen::isFinishing);
        // 31 is taken from R-01, so A-01 still holds all 30.
        assertEquals(30, held("ITM-A", "A-01"));
    }

    @Test
    public void aLocationWithNothingToPickIsNamedAndTheScreenCloses() throws Exception {
        Activity510 screen = byLocation("Z-99");
        waitUntil(() -> dialog(screen) != null);
        assertEquals("ロケーション Z-99 が見つかりません", dialog(screen).message);
        answer(screen, true);
        // Answering the dialog closes the screen, because there is nothing to pick at Z-99.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void confirmationListsWhatWasPickedAndCompletesThePick() throws Exception {
        // With row 12 picked, the confirmation lists one row, since row 11 at A-01 is still open.
        picked(12, 10, "R-01");
        Activity600 screen = AppHost.open(Activity600.class);
        enter(screen, R.id.txtPicNo, "5001");
        waitUntil(() -> "1件".equals(text(screen, R.id.tvRvRowsCount)));
        assertEquals("納入先: LINE-1", text(screen, R.id.tvDestination));

        click(screen, R.id.btnRegister);
        assertEquals("ピッキングを確定しますか？", dialog(screen).message);
        answer(screen, true);
        // An emptied pick number shows that confirmation finished on the screen.
        waitUntil(() -> "".equals(text(screen, R.id.txtPicNo)));
        // The server now holds the pick as completed and refuses a second confirmation.
        assertEquals("error:ピッキングNo 5001 は確定済みです", call(f -> ApiRepository.getInstance()
                .confirmPicking(5001, UserSingleton.getAppUser(), TestHost.into(f))));
    }
}
