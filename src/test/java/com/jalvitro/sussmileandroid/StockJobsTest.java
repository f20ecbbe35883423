/*
 * Drives the stock screens (Activity200, 300, 400, 410, 420 and 430) under Robolectric against a
 * stub server. AppHost.loggedIn starts the server before each test, and stop ends it afterwards.
 * Each test types or scans values and waits for the screen to finish its request. It then asserts
 * on the screen's text fields, on its message dialogs, and on the stock the server holds, read
 * through TestHost.held and the repository. The stub's stock appears in the numbers used: 50 of
 * ITM-A at ARR-000, 30 at A-01, 20 of ITM-B at A-02 and 24 of ITM-C at B-01.
 */
package com.jalvitro.sussmileandroid;

import static com.jalvitro.sussmileandroid.model.TestHost.held;
import static com.jalvitro.sussmileandroid.AppHost.answer;
import static com.jalvitro.sussmileandroid.AppHost.click;
import static com.jalvitro.sussmileandroid.AppHost.dialog;
import static com.jalvitro.sussmileandroid.AppHost.key;
import static com.jalvitro.sussmileandroid.AppHost.open;
import static com.jalvitro.sussmileandroid.AppHost.scan;
import static com.jalvitro.sussmileandroid.AppHost.settle;
import static com.jalvitro.sussmileandroid.AppHost.text;
import static com.jalvitro.sussmileandroid.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.entities.SupplyOrder;
import com.jalvitro.sussmileandroid.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Until the screen's progress dialog (a plain Dialog) is gone. */
    private static void done() throws InterruptedException {
        // Only an object whose class is exactly Dialog counts, so message dialogs of Dialog
        // subclasses do not hold up the wait; only the plain progress dialog does.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
    }

    /** Types into a field, then touches the screen outside it, which ends the input there. */
    private static void enter(Activity activity, int id, String value) throws InterruptedException {
        TextView field = activity.findViewById(id);
        // Focus comes first so that the touch below ends input in this field, not some other one.
        field.requestFocus();
        field.setText(value);
        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN at (0,0) uses the same down and event time and goes straight to the
        // activity's onTouchEvent, not through the view tree.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Waiting out the progress dialog lets the lookup that leaving the field started finish,
        // so the next step sees its result.
        done();
    }

    private static void read(String value) throws InterruptedException {
        // The scan is not aimed at an activity, so it reaches whichever screen listens to the
        // scanner; that is why later tests type into a second screen rather than scan.
        scan(value);
        done();
    }

    private static void waitFor(Activity activity, int id, String value) throws InterruptedException {
        // Polls, because the screen fills or clears these fields only after the server replies.
        waitUntil(() -> value.equals(text(activity, id)));
    }

    private static void closeDialog(Activity activity, String message) throws InterruptedException {
        waitUntil(() -> dialog(activity) != null);
        // The exact message is checked before the dialog is answered with true, which lets the
        // screen go on.
        assertEquals(message, dialog(activity).message);
        answer(activity, true);
    }

    /** Registers, and presses F4 again before the reply. */
    private static void registerAndF4Again(Activity activity) {
        activity.findViewById(R.id.btnRegister).performClick();
        // The F4 key-up arrives after the click but before settle lets the reply through, so tests
        // using this check that the quantity is booked once (10 moved from 30 leaves 20 at A-01,
        // not 10).
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F4));
        settle();
    }

    @SuppressWarnings("unchecked")
    private static List<SupplyOrder> supplyOrders() throws Exception {
        // TestHost.call returns the repository reply as an Object, hence the unchecked cast.
        return (List<SupplyOrder>) TestHost.call(f -> ApiRepository.getInstance().getSupplyOrder(TestHost.into(f)));
    }

    private static Activity300 openSupply() throws InterruptedException {
        Activity300 screen = open(Activity300.class);
        // A device reports the focused field; Robolectric's activity reports none unless told.
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.txtMoveQty));
        // The supply list starts with one order, so seeing its count of 1 shows the first load is
        // over before a test scans.
        waitFor(screen, R.id.tvRvRowsCount, "1件");
        return screen;
    }

    // ---- one run of each job -------------------------------------------------------------------

    @Test
    public void allocationPutsAnArrivedItemAwayToALocation() throws Exception {
        // Allocation moves 20 of the 50 waiting at ARR-000 to A-02: 50 − 20 leaves 30 there, and
        // the item field clearing marks the end of the F4 registration.
        Activity200 screen = open(Activity200.class);
        enter(screen, R.id.txtItemNo, "ITM-A");
        // The remaining quantity shown is the arrival location's, 50, before any location is read.
        assertEquals("50", text(screen, R.id.tvArrLeftQtyValue));
        read("A-02");
        enter(screen, R.id.txtAllocQty, "20");
        key(screen, KeyEvent.KEYCODE_F4);
        waitFor(screen, R.id.txtItemNo, "");
        assertNull(dialog(screen));
        assertEquals(30, held("ITM-A", "ARR-000"));
        assertEquals(20, held("ITM-A", "A-02"));
    }

    @Test
    public void supplyShowsTheRegisteredBoxesAndRegistersANewQuantity() throws Exception {
        Activity300 screen = openSupply();
        read("ITM-A/LOT1");
        // 20 pieces registered at R-01, 10 a box.
        waitFor(screen, R.id.tvRegisteredQtyValue, "2");
        // The 3 entered is a box count: 3 × 10 gives the 30 stored in the order.
        enter(screen, R.id.txtMoveQty, "3");
        click(screen, R.id.btnRegister);
        waitFor(screen, R.id.tvItemName, "");
        done();
        // Still one row, so registering changed the existing order rather than adding a second
        // one.
        assertEquals("1件", text(screen, R.id.tvRvRowsCount));
        assertEquals(30, supplyOrders().get(0).qty);
        read("ITM-A/LOT1");
        waitFor(screen, R.id.tvRegisteredQtyValue, "3");
    }

    @Test
    public void movementTakesStockBackToTheArrivalLocation() throws Exception {
        // Movement from A-01 back to the arrival location: 30 − 10 leaves 20 at A-01, and ARR-000
        // goes from 50 to 60.
        Activity400 screen = open(Activity400.class);
        read("ITM-A/LOT1");
        enter(screen, R.id.txtLocation, "A-01");
        assertEquals("30", text(screen, R.id.tvLocLeftQtyValue));
        enter(screen, R.id.txtMoveQty, "10");
        registerAndF4Again(screen);
        waitFor(screen, R.id.txtLocation, "");
        assertEquals(20, held("ITM-A", "A-01"));
        assertEquals(60, held("ITM-A", "ARR-000"));
    }

    @Test
    public void deliveryTakesStockOutOfTheLocation() throws Exception {
        // ITM-C lists two racks; delivering 12 of the 24 at B-01 leaves 24 − 12 = 12, which held
        // reads with an empty location.
        Activity420 screen = open(Activity420.class);
        enter(screen, R.id.txtItemNo, "ITM-C");
        assertEquals("R-02\nR-03", text(screen, R.id.tvRackAddr));
        read("B-01");
        assertEquals("24", text(screen, R.id.tvLocLeftQtyValue));
        enter(screen, R.id.txtMoveQty, "12");
        key(screen, KeyEvent.KEYCODE_F4);
        waitFor(screen, R.id.txtLocation, "");
        assertEquals(12, held("ITM-C", ""));
    }

    @Test
    public void bulkMovementMovesAllStockOfTheOrigin() throws Exception {
        // A-01 lists one row, its 30 of ITM-A; C-01 is empty, so reading it as destination asks
        // nothing, and only the register button asks for confirmation.
        Activity410 screen = open(Activity410.class);
        enter(screen, R.id.txtOriginLocation, "A-01");
        assertEquals("1件", text(screen, R.id.tvRvRowsCount));
        read("C-01");
        assertNull(dialog(screen));
        click(screen, R.id.btnRegister);
        assertEquals("移動元の在庫をすべて移動先へ移動しますか？", dialog(screen).message);
        answer(screen, true);
        waitFor(screen, R.id.txtDestLocation, "");
        // An empty item makes held read A-01 as a whole, which must be 0 after the bulk move,
        // while C-01 holds all 30.
        assertEquals(0, held("", "A-01"));
        assertEquals(30, held("ITM-A", "C-01"));
    }

    @Test
    public void screen430RegistersItsQuantityAsAMovement() throws Exception {
        // ITM-B at A-02: 20 − 5 leaves 15 and the 5 returns to ARR-000, with the same double-key
        // check as movement.
        Activity430 screen = open(Activity430.class);
        read("ITM-B/LOT9");
        enter(screen, R.id.txtLocation, "A-02");
        assertEquals("20", text(screen, R.id.tvLocLeftQtyValue));
        enter(screen, R.id.txtMoveQty, "5");
        registerAndF4Again(screen);
        waitFor(screen, R.id.txtLocation, "");
        assertEquals(15, held("ITM-B", "A-02"));
        assertEquals(5, held("ITM-B", "ARR-000"));
    }

    // ---- the rules the jobs rest on ------------------------------------------------------------

    @Test
    public void anItemNotHeldAtTheLocationShowsNoQuantityOfTheOneBefore() throws Exception {
        // A-02 first shows 20 for ITM-B; reading ITM-A, which A-02 does not hold, is refused and
        // must blank that 20 rather than leave it.
        Activity430 screen = open(Activity430.class);
        read("ITM-B/LOT9");
        enter(screen, R.id.txtLocation, "A-02");
        assertEquals("20", text(screen, R.id.tvLocLeftQtyValue));
        read("ITM-A/LOT1");
        closeDialog(screen, "ロケーションに在庫がありません");
        assertEquals("", text(screen, R.id.tvLocLeftQtyValue));
    }

    @Test
    public void aQuantityMayNotExceedWhatTheOriginHolds() throws Exception {
        // 51 is one above the 50 at ARR-000 and is refused; 50 exactly is accepted and empties
        // ARR-000.
        Activity200 allocation = open(Activity200.class);
        enter(allocation, R.id.txtItemNo, "ITM-A");
        enter(allocation, R.id.txtLocation, "A-02");
        enter(allocation, R.id.txtAllocQty, "51");
        click(allocation, R.id.btnRegister);
        closeDialog(allocation, "在庫数が不足しています");
        enter(allocation, R.id.txtAllocQty, "50");
        click(allocation, R.id.btnRegister);
        waitFor(allocation, R.id.txtItemNo, "");
        assertEquals(0, held("ITM-A", "ARR-000"));

        // Movement is bound by the entered location's stock, not by the arrival location's
        // (typed: the allocation screen still listens to the scanner).
        Activity400 movement = open(Activity400.class);
        enter(movement, R.id.txtItemNo, "ITM-A");
        enter(movement, R.id.txtLocation, "A-01");
        // 31 is one above A-01's 30, and ARR-000 now holds 0, so the refusal can only come from
        // A-01's stock.
        enter(movement, R.id.txtMoveQty, "31");
        click(movement, R.id.btnRegister);
        closeDialog(movement, "在庫数が不足しています");
        // The refused movement leaves A-01 at its 30.
        assertEquals(30, held("ITM-A", "A-01"));
    }

    @Test
    public void aRackAddressTakesTheGoodsOutOfStock() throws Exception {
        // R-01 is a rack address: allocating 10 there lowers ARR-000 from 50 to 40 while R-01
        // still holds 0, so the goods leave stock rather than being stored.
        Activity200 screen = open(Activity200.class);
        read("ITM-A/LOT1");
        read("R-01");
        enter(screen, R.id.txtAllocQty, "10");
        click(screen, R.id.btnRegister);
        waitFor(screen, R.id.txtItemNo, "");
        assertEquals(40, held("ITM-A", "ARR-000"));
        assertEquals(0, held("ITM-A", "R-01"));
    }

    @Test
    public void aMissingItemOrStockIsRefused() throws Exception {
        Activity200 allocation = open(Activity200.class);
        enter(allocation, R.id.txtItemNo, "ITM-A");
        // ZZZ replaces ITM-A in the item field, and the dialog it raises is answered without
        // checking its text.
        enter(allocation, R.id.txtItemNo, "ZZZ");
        answer(allocation, true);
        // ITM-B has not arrived; ITM-A, read before it, is not booked in its place.
        read("ITM-B/LOT1");
        closeDialog(allocation, "入荷場に在庫がありません");
        enter(allocation, R.id.txtLocation, "A-01");
        enter(allocation, R.id.txtAllocQty, "5");
        click(allocation, R.id.btnRegister);
        done();
        // ARR-000 still holds 50, so the register click booked nothing, neither for the refused
        // ITM-B nor for the earlier ITM-A.
        assertEquals(50, held("ITM-A", "ARR-000"));

        // Typed: the allocation screen still listens to the scanner.
        Activity420 delivery = open(Activity420.class);
        enter(delivery, R.id.txtItemNo, "ITM-A");
        enter(delivery, R.id.txtLocation, "A-01");
        // A-02 holds no ITM-A, so this second location is refused.
        enter(delivery, R.id.txtLocation, "A-02");
        closeDialog(delivery, "ロケーションに在庫がありません");
        // A-01, read before the refused A-02, is not taken from either.
        enter(delivery, R.id.txtItemNo, "ITM-A");
        enter(delivery, R.id.txtMoveQty, "1");
        click(delivery, R.id.btnRegister);
        // The refusal cleared the location, so registering asks for one instead of using A-01.
        closeDialog(delivery, "ロケーションを入力してください");
        // 80 is the 50 at ARR-000 plus the 30 at A-01: no stock was taken anywhere.
        assertEquals(80, held("ITM-A", ""));
    }

    @Test
    public void supplyToAnItemWithSeveralRacksNeedsOneChosen() throws Exception {
        // ITM-C has two racks, so registering before one is chosen is refused.
        Activity300 screen = openSupply();
        enter(screen, R.id.txtItemNo, "ITM-C");
        enter(screen, R.id.txtMoveQty, "2");
        click(screen, R.id.btnRegister);
        closeDialog(screen, "棚番を選択してください");
        ((Spinner) screen.findViewById(R.id.spRackNo)).setSelection(2);
        // Spinner position 2 ends up as R-03 in the stored order; that rack has no boxes yet,
        // shown as 0.
        waitFor(screen, R.id.tvRegisteredQtyValue, "0");
        click(screen, R.id.btnRegister);
        // A new order is added as a second row; the 2 entered is stored as 24 pieces.
        waitFor(screen, R.id.tvRvRowsCount, "2件");
        SupplyOrder added = supplyOrders().get(1);
        assertEquals("R-03", added.rackAddr);
        assertEquals(24, added.qty);
    }

    @Test
    public void aLocationBeforeTheItemListsItsStockAndEndsTheProgress() throws Exception {
        Activity400 screen = open(Activity400.class);
        // enter returns only once done() sees the progress dialog gone, so reaching the assertion
        // shows that a location typed before any item still ends the progress, and lists A-01's
        // one row.
        enter(screen, R.id.txtLocation, "A-01");
        assertEquals("1件", text(screen, R.id.tvRvRowsCount));
    }

    @Test
    public void aStockedDestinationIsTakenOnlyOnConfirmation() throws Exception {
        Activity410 screen = open(Activity410.class);
        // C-01 holds nothing and is refused as origin.
        read("C-01");
        closeDialog(screen, "ロケーションに在庫がありません");
        read("A-02");
        // A-02 is now the origin; B-01 already holds stock, so the screen asks before taking it as
        // destination.
        read("B-01");
        assertEquals("移動先に在庫があります。まとめて移動しますか？", dialog(screen).message);
        // Declining clears the destination, and registering then asks for one.
        answer(screen, false);
        assertEquals("", text(screen, R.id.txtDestLocation));
        click(screen, R.id.btnRegister);
        closeDialog(screen, "移動先を入力してください");

        read("B-01");
        // Accepting the stocked destination and then the move puts A-02's 20 of ITM-B at B-01,
        // beside its own 24 of ITM-C.
        answer(screen, true);
        click(screen, R.id.btnRegister);
        answer(screen, true);
        waitFor(screen, R.id.txtDestLocation, "");
        assertEquals(20, held("ITM-B", "B-01"));
        assertEquals(24, held("ITM-C", "B-01"));
    }
}
