package com.jalvitro.sussmileandroid;

import static com.jalvitro.sussmileandroid.AppHost.answer;
import static com.jalvitro.sussmileandroid.AppHost.click;
import static com.jalvitro.sussmileandroid.AppHost.dialog;
import static com.jalvitro.sussmileandroid.AppHost.scan;
import static com.jalvitro.sussmileandroid.AppHost.settle;
import static com.jalvitro.sussmileandroid.AppHost.startedScreen;
import static com.jalvitro.sussmileandroid.AppHost.text;
import static com.jalvitro.sussmileandroid.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.PickOrder;
import com.jalvitro.sussmileandroid.model.entities.PickingRegister;
import com.jalvitro.sussmileandroid.model.entities.Stock;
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
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PickingTest {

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
        TextView field = screen.findViewById(id);
        field.requestFocus();
        field.setText(value);
        screen.findViewById(R.id.mainLayout).requestFocus();
        settle();
    }

    private static Object call(Consumer<CompletableFuture<Object>> request) throws Exception {
        CompletableFuture<Object> got = new CompletableFuture<>();
        request.accept(got);
        return TestHost.await(got);
    }

    /** Remaining quantity per location of pick 5001, as the server reports it. */
    @SuppressWarnings("unchecked")
    private static String remaining() throws Exception {
        StringBuilder s = new StringBuilder();
        for (PickOrder o : (List<PickOrder>) call(f -> ApiRepository.getInstance().getPickOrder(5001, TestHost.into(f)))) {
            s.append(o.location).append('=').append(o.remainQty).append(' ');
        }
        return s.toString().trim();
    }

    @SuppressWarnings("unchecked")
    private static int stock(String itemNo, String location) throws Exception {
        List<Stock> rows = (List<Stock>) call(f -> ApiRepository.getInstance().getStock(itemNo, location, TestHost.into(f)));
        return rows.isEmpty() ? 0 : rows.get(0).nowQty;
    }

    /** Picks a row on the server directly, as another handheld would. */
    private static void picked(long rowId, int qty, String location) throws Exception {
        PickingRegister pr = new PickingRegister();
        pr.rowId = rowId;
        pr.qty = qty;
        pr.pickLocation = location;
        pr.user = UserSingleton.getUser_2();
        assertEquals("1", call(f -> ApiRepository.getInstance().registerPicking(pr, TestHost.into(f))));
    }

    private static Activity510 byLocation(String location) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity510.class)
                .putExtra("pickNo", 5001L).putExtra("location", location);
        return AppHost.open(Activity510.class, intent);
    }

    @Test
    public void scannedPickNumberListsLocationsAndAScannedLocationOpensIt() throws Exception {
        Activity500 picking = AppHost.open(Activity500.class);
        scan("PIC\t5001");
        waitUntil(() -> "2件".equals(text(picking, R.id.tvRvRowsCount)));
        assertEquals("5001", text(picking, R.id.txtPicNo));
        assertFalse(picking.findViewById(R.id.txtPicNo).isEnabled());
        assertNull(startedScreen(picking));

        scan("Z-99");
        assertEquals("ロケーション Z-99 が見つかりません", dialog(picking).message);
        answer(picking, true);
        assertNull(startedScreen(picking));

        scan("R-01");
        Intent next = shadowOf(picking).getNextStartedActivity();
        assertEquals(Activity510.class.getName(), next.getComponent().getClassName());
        assertEquals(5001L, next.getLongExtra("pickNo", 0));
        assertEquals("R-01", next.getStringExtra("location"));
    }

    @Test
    public void oneLocationOpensAtOnceAndAPickWithNothingLeftSaysSo() throws Exception {
        picked(11, 20, "A-01");
        ActivityController<Activity500> controller = Robolectric.buildActivity(Activity500.class).setup();
        Activity500 picking = controller.get();
        enter(picking, R.id.txtPicNo, "5001");
        waitUntil(() -> "1件".equals(text(picking, R.id.tvRvRowsCount)));
        Intent next = shadowOf(picking).getNextStartedActivity();
        assertEquals("R-01", next.getStringExtra("location"));

        // The last location is picked elsewhere; back on this screen the pick is done.
        picked(12, 10, "R-01");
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
    public void eachScanCountsABoxAndRegistrationTakesItFromTheLocation() throws Exception {
        Activity510 screen = byLocation("A-01");
        waitUntil(() -> "1件".equals(text(screen, R.id.tvRvRowsCount)));
        assertEquals("A-01", text(screen, R.id.txtLocation));
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        assertEquals("ITM-A", text(screen, R.id.txtItemNo));
        assertEquals("20", text(screen, R.id.tvOrderQtyValue));
        assertEquals("1", text(screen, R.id.txtPrintQty));
        scan("ITM-A/L2");
        assertEquals("20", text(screen, R.id.txtPicQty));
        assertEquals("2", text(screen, R.id.txtPrintQty));

        click(screen, R.id.btnRegister);
        waitUntil(screen::isFinishing);
        assertNull(dialog(screen));
        assertEquals("R-01=10", remaining());
        assertEquals(10, stock("ITM-A", "A-01"));
    }

    @Test
    public void aBoxStopsAtTheRemainderOnceAndAnotherItemIsRefused() throws Exception {
        picked(11, 5, "A-01");
        Activity510 screen = byLocation("A-01");
        waitUntil(() -> "1件".equals(text(screen, R.id.tvRvRowsCount)));
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        scan("ITM-A/L1");
        assertEquals("15", text(screen, R.id.txtPicQty));
        scan("ITM-A/L1");
        assertEquals("25", text(screen, R.id.txtPicQty));

        scan("ITM-C/L9");
        assertEquals("品番が違います\n対象: ITM-A\n読取: ITM-C", dialog(screen).message);
        answer(screen, true);
        assertEquals("25", text(screen, R.id.txtPicQty));
    }

    @Test
    public void aRackIsPickedWithoutStockButAStockLocationMustHoldTheItem() throws Exception {
        Activity510 screen = byLocation("R-01");
        waitUntil(() -> "1件".equals(text(screen, R.id.tvRvRowsCount)));
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        assertEquals("納入先: LINE-1", text(screen, R.id.tvDestination));

        // A stock location without the item is refused and the rack stays.
        scan("B-01");
        waitUntil(() -> dialog(screen) != null);
        assertEquals("ロケーションに在庫がありません", dialog(screen).message);
        answer(screen, true);
        assertEquals("R-01", text(screen, R.id.txtLocation));

        ((Switch) screen.findViewById(R.id.swDoPrint)).setChecked(false);
        click(screen, R.id.btnRegister);
        waitUntil(screen::isFinishing);
        assertEquals("A-01=20", remaining());
        assertEquals(30, stock("ITM-A", "A-01"));
    }

    @Test
    public void anotherStockLocationScannedGivesTheStockAndMayNotBeOverdrawn() throws Exception {
        Activity510 screen = byLocation("R-01");
        waitUntil(() -> "1件".equals(text(screen, R.id.tvRvRowsCount)));
        scan("ITM-A/L1");
        waitUntil(() -> "10".equals(text(screen, R.id.txtPicQty)));
        scan("A-01");
        waitUntil(() -> "A-01".equals(text(screen, R.id.txtLocation)));
        ((Switch) screen.findViewById(R.id.swDoPrint)).setChecked(false);

        AppHost.type(screen, R.id.txtPicQty, "31");
        click(screen, R.id.btnRegister);
        assertEquals("ピッキング数が指示残を超えています。登録しますか？", dialog(screen).message);
        answer(screen, true);
        waitUntil(() -> dialog(screen) != null);
        assertEquals("ピッキング数が在庫数を超えています", dialog(screen).message);
        answer(screen, true);

        AppHost.type(screen, R.id.txtPicQty, "10");
        click(screen, R.id.btnRegister);
        waitUntil(screen::isFinishing);
        assertEquals("A-01=20", remaining());
        assertEquals(20, stock("ITM-A", "A-01"));
    }

    @Test
    public void aLocationWithNothingToPickIsNamedAndTheScreenCloses() throws Exception {
        Activity510 screen = byLocation("Z-99");
        waitUntil(() -> dialog(screen) != null);
        assertEquals("ロケーション Z-99 が見つかりません", dialog(screen).message);
        answer(screen, true);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void confirmationListsWhatWasPickedAndCompletesThePick() throws Exception {
        picked(12, 10, "R-01");
        Activity600 screen = AppHost.open(Activity600.class);
        enter(screen, R.id.txtPicNo, "5001");
        waitUntil(() -> "1件".equals(text(screen, R.id.tvRvRowsCount)));
        assertEquals("納入先: LINE-1", text(screen, R.id.tvDestination));

        click(screen, R.id.btnRegister);
        assertEquals("ピッキングを確定しますか？", dialog(screen).message);
        answer(screen, true);
        waitUntil(() -> "".equals(text(screen, R.id.txtPicNo)));
        // The server now holds the pick as completed and refuses a second confirmation.
        assertEquals("error:ピッキングNo 5001 は確定済みです", call(f -> ApiRepository.getInstance()
                .confirmPicking(5001, UserSingleton.getUser_2(), TestHost.into(f))));
    }
}
