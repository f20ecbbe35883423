package com.jalvitro.sussmileandroid;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.model.entities.SupplyOrder;
import com.jalvitro.sussmileandroid.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CompletableFuture;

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

    /** Types into a field, then touches the screen outside it, which ends the input there. */
    private static void enter(Activity activity, int id, String value) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        field.setText(value);
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settle();
    }

    private static void waitFor(Activity activity, int id, String value) throws InterruptedException {
        waitUntil(() -> value.equals(text(activity, id)));
    }

    private static void waitForDialog(Activity activity, String message) throws InterruptedException {
        waitUntil(() -> dialog(activity) != null);
        assertEquals(message, dialog(activity).message);
        answer(activity, true);
    }

    /** What the server holds of an item at a location (0 when it holds none). */
    @SuppressWarnings("unchecked")
    private static int held(String itemNo, String location) throws Exception {
        CompletableFuture<Object> got = new CompletableFuture<>();
        ApiRepository.getInstance().getStock(itemNo, location, TestHost.into(got));
        return ((List<Stock>) TestHost.await(got)).stream().mapToInt(s -> s.nowQty).sum();
    }

    // ---- one run of each job -------------------------------------------------------------------

    @Test
    public void allocationPutsAnArrivedItemAwayToALocation() throws Exception {
        Activity200 screen = open(Activity200.class);
        enter(screen, R.id.txtItemNo, "ITM-A");
        waitFor(screen, R.id.tvArrLeftQtyValue, "50");
        assertEquals("10", text(screen, R.id.tvInCaseQtyValue));
        scan("A-02");
        enter(screen, R.id.txtAllocQty, "20");
        key(screen, KeyEvent.KEYCODE_F4);
        waitFor(screen, R.id.txtItemNo, "");
        assertNull(dialog(screen));
        assertEquals(30, held("ITM-A", "ARR-000"));
        assertEquals(20, held("ITM-A", "A-02"));
    }

    @Test
    public void supplyShowsTheRegisteredBoxesAndRegistersANewQuantity() throws Exception {
        Activity300 screen = open(Activity300.class);
        waitFor(screen, R.id.tvRvRowsCount, "1件");
        scan("ITM-A/LOT1");
        // 20 pieces registered at R-01, 10 a box.
        waitFor(screen, R.id.tvRegisteredQtyValue, "2");
        enter(screen, R.id.txtMoveQty, "3");
        click(screen, R.id.btnRegister);
        waitFor(screen, R.id.tvItemName, "");
        waitFor(screen, R.id.tvRvRowsCount, "1件");

        CompletableFuture<Object> got = new CompletableFuture<>();
        ApiRepository.getInstance().getSupplyOrder(TestHost.into(got));
        assertEquals(30, ((List<SupplyOrder>) TestHost.await(got)).get(0).qty);
        scan("ITM-A/LOT1");
        waitFor(screen, R.id.tvRegisteredQtyValue, "3");
    }

    @Test
    public void movementTakesStockBackToTheArrivalLocation() throws Exception {
        Activity400 screen = open(Activity400.class);
        scan("ITM-A/LOT1");
        waitFor(screen, R.id.tvItemName, "ステンレス六角穴付きボルト　Ｍ８×２５　全ねじ");
        enter(screen, R.id.txtLocation, "A-01");
        waitFor(screen, R.id.tvLocLeftQtyValue, "30");
        enter(screen, R.id.txtMoveQty, "10");
        click(screen, R.id.btnRegister);
        waitFor(screen, R.id.txtLocation, "");
        assertEquals(20, held("ITM-A", "A-01"));
        assertEquals(60, held("ITM-A", "ARR-000"));
    }

    @Test
    public void deliveryTakesStockOutOfTheLocation() throws Exception {
        Activity420 screen = open(Activity420.class);
        enter(screen, R.id.txtItemNo, "ITM-C");
        waitFor(screen, R.id.tvRackAddr, "R-02\nR-03");
        scan("B-01");
        waitFor(screen, R.id.tvLocLeftQtyValue, "24");
        enter(screen, R.id.txtMoveQty, "12");
        key(screen, KeyEvent.KEYCODE_F4);
        waitFor(screen, R.id.txtLocation, "");
        assertEquals(12, held("ITM-C", ""));
    }

    @Test
    public void bulkMovementMovesAllStockOfTheOrigin() throws Exception {
        Activity410 screen = open(Activity410.class);
        enter(screen, R.id.txtOriginLocation, "A-01");
        waitFor(screen, R.id.tvRvRowsCount, "1件");
        assertFalse(screen.findViewById(R.id.txtOriginLocation).isEnabled());
        scan("C-01");
        assertNull(dialog(screen));
        click(screen, R.id.btnRegister);
        assertEquals("移動元の在庫をすべて移動先へ移動しますか？", dialog(screen).message);
        answer(screen, true);
        waitFor(screen, R.id.txtDestLocation, "");
        assertEquals(0, held("", "A-01"));
        assertEquals(30, held("ITM-A", "C-01"));
    }

    @Test
    public void screen430RegistersItsQuantityAsAMovement() throws Exception {
        Activity430 screen = open(Activity430.class);
        scan("ITM-B/LOT9");
        enter(screen, R.id.txtLocation, "A-02");
        waitFor(screen, R.id.tvLocLeftQtyValue, "20");
        enter(screen, R.id.txtMoveQty, "5");
        click(screen, R.id.btnRegister);
        waitFor(screen, R.id.txtLocation, "");
        assertEquals(15, held("ITM-B", "A-02"));
        assertEquals(5, held("ITM-B", "ARR-000"));
    }

    // ---- the rules the jobs rest on ------------------------------------------------------------

    @Test
    public void aQuantityMayNotExceedWhatTheOriginHolds() throws Exception {
        Activity200 allocation = open(Activity200.class);
        enter(allocation, R.id.txtItemNo, "ITM-A");
        waitFor(allocation, R.id.tvArrLeftQtyValue, "50");
        enter(allocation, R.id.txtLocation, "A-02");
        enter(allocation, R.id.txtAllocQty, "51");
        click(allocation, R.id.btnRegister);
        waitForDialog(allocation, "在庫数が不足しています");
        enter(allocation, R.id.txtAllocQty, "50");
        click(allocation, R.id.btnRegister);
        waitFor(allocation, R.id.txtItemNo, "");
        assertEquals(0, held("ITM-A", "ARR-000"));

        // Movement is bound by the scanned location's stock, not by the arrival location's.
        Activity400 movement = open(Activity400.class);
        scan("ITM-A/LOT1");
        scan("A-01");
        waitFor(movement, R.id.tvLocLeftQtyValue, "30");
        enter(movement, R.id.txtMoveQty, "31");
        click(movement, R.id.btnRegister);
        waitForDialog(movement, "在庫数が不足しています");
        assertEquals(30, held("ITM-A", "A-01"));
    }

    @Test
    public void aRackAddressTakesTheGoodsOutOfStock() throws Exception {
        Activity200 screen = open(Activity200.class);
        scan("ITM-A/LOT1");
        waitFor(screen, R.id.tvArrLeftQtyValue, "50");
        scan("R-01");
        enter(screen, R.id.txtAllocQty, "10");
        click(screen, R.id.btnRegister);
        waitFor(screen, R.id.txtItemNo, "");
        assertEquals(40, held("ITM-A", "ARR-000"));
        assertEquals(0, held("ITM-A", "R-01"));
    }

    @Test
    public void aMissingItemOrStockIsRefused() throws Exception {
        Activity200 allocation = open(Activity200.class);
        enter(allocation, R.id.txtItemNo, "ZZZ");
        waitUntil(() -> dialog(allocation) != null);
        answer(allocation, true);
        // ITM-B has not arrived.
        scan("ITM-B/LOT1");
        waitForDialog(allocation, "入荷場に在庫がありません");

        Activity420 delivery = open(Activity420.class);
        scan("ITM-A/LOT1");
        scan("A-02");
        waitForDialog(delivery, "ロケーションに在庫がありません");
        enter(delivery, R.id.txtMoveQty, "1");
        click(delivery, R.id.btnRegister);
        waitForDialog(delivery, "ロケーションを入力してください");
        assertEquals(80, held("ITM-A", ""));
    }

    @Test
    public void aLocationBeforeTheItemListsItsStockAndEndsTheProgress() throws Exception {
        Activity400 screen = open(Activity400.class);
        enter(screen, R.id.txtLocation, "A-01");
        waitFor(screen, R.id.tvRvRowsCount, "1件");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStockedDestinationIsTakenOnlyOnConfirmation() throws Exception {
        Activity410 screen = open(Activity410.class);
        scan("C-01");
        waitForDialog(screen, "ロケーションに在庫がありません");
        scan("A-02");
        waitFor(screen, R.id.tvRvRowsCount, "1件");
        scan("B-01");
        waitUntil(() -> dialog(screen) != null);
        assertEquals("移動先に在庫があります。まとめて移動しますか？", dialog(screen).message);
        answer(screen, false);
        assertEquals("", text(screen, R.id.txtDestLocation));
        click(screen, R.id.btnRegister);
        waitForDialog(screen, "移動先を入力してください");

        scan("B-01");
        waitUntil(() -> dialog(screen) != null);
        answer(screen, true);
        click(screen, R.id.btnRegister);
        answer(screen, true);
        waitFor(screen, R.id.txtDestLocation, "");
        assertEquals(20, held("ITM-B", "B-01"));
        assertEquals(24, held("ITM-C", "B-01"));
    }
}
