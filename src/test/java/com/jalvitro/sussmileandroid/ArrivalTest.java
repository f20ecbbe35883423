package com.jalvitro.sussmileandroid;

import static com.jalvitro.sussmileandroid.model.TestHost.held;
import static com.jalvitro.sussmileandroid.model.TestHost.call;
import static com.jalvitro.sussmileandroid.AppHost.answer;
import static com.jalvitro.sussmileandroid.AppHost.click;
import static com.jalvitro.sussmileandroid.AppHost.dialog;
import static com.jalvitro.sussmileandroid.AppHost.key;
import static com.jalvitro.sussmileandroid.AppHost.scan;
import static com.jalvitro.sussmileandroid.AppHost.settle;
import static com.jalvitro.sussmileandroid.AppHost.text;
import static com.jalvitro.sussmileandroid.AppHost.type;
import static com.jalvitro.sussmileandroid.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.ArrivalStatus;
import com.jalvitro.sussmileandroid.model.entities.BulkArrivalRegister;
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
public class ArrivalTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Each test gets a fresh server and user. The property is set before any screen is built,
        // so spinners report a choice the way a device does.
        server = AppHost.loggedIn();
        // A device tells of a spinner's choice only when it changes, after the next layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void stop() {
        // Cleared so that the real spinner behavior does not reach tests in other classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    /**
     * Returns once the screen has either shown a dialog, for example when nothing is open or the
     * server fails, or filled the list spinner beyond its one placeholder entry.
     */
    private static <T extends Activity> ActivityController<T> loaded(Class<T> type) throws Exception {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        waitUntil(() -> dialog(screen.get()) != null
                || ((Spinner) screen.get().findViewById(R.id.spListNo)).getCount() > 1);
        return screen;
    }

    /** The detail screen the list started, opened as the system would. */
    private static Activity110 opened(Activity100 search) throws Exception {
        // Takes the newest started intent, checks that it targets the detail screen and builds
        // that screen from it, then waits until the item number has arrived from the server.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(Activity110.class.getName(), intent.getComponent().getClassName());
        Activity110 detail = Robolectric.buildActivity(Activity110.class, intent).setup().get();
        waitUntil(() -> !text(detail, R.id.tvItemNoValue).isEmpty());
        return detail;
    }

    /** Focuses the field, types, presses Enter and touches the screen, which leaves the field. */
    private static void enter(Activity screen, int id, String value) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        type(screen, id, value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The touch at (1,1) takes focus away from the field, so handlers that act on leaving the
        // field run as well as the Enter handler.
        screen.onTouchEvent(touch());
        settle();
    }

    private static MotionEvent touch() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
    }

    private static void choose(Activity screen, String listNo) {
        Spinner spinner = screen.findViewById(R.id.spListNo);
        // Touched first, as a user would before choosing; if several entries match, the last one
        // stays selected.
        spinner.dispatchTouchEvent(touch());
        for (int i = 0; i < spinner.getCount(); i++) {
            if (listNo.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        settle();
    }


    @SuppressWarnings("unchecked")
    private static List<ArrivalStatus> openRows() throws Exception {
        // Open arrivals that the server lists for the current user, returned by call.
        return (List<ArrivalStatus>) call(f -> ApiRepository.getInstance()
                .getArrivalStatus(UserSingleton.getAppUser(), TestHost.into(f)));
    }

    /** Receives a whole list into A-01, as another terminal would. */
    private static void received(String tableNo) throws Exception {
        // Registers the whole list into A-01 directly on the server, so the screens start with
        // fewer open rows, or none.
        BulkArrivalRegister br = new BulkArrivalRegister();
        br.tableNo = tableNo;
        br.location = "A-01";
        br.user = UserSingleton.getAppUser();
        call(f -> ApiRepository.getInstance().registerBulkArrival(br, TestHost.into(f)));
    }

    private static void register(Activity110 detail, String qty) {
        ((Switch) detail.findViewById(R.id.swDoPrint)).setChecked(false);
        type(detail, R.id.txtArrQty, qty);
        click(detail, R.id.btnPrint);
    }

    @Test
    public void scannedItemBarcodeOpensItsRowWithTheLot() throws Exception {
        // The scanned item barcode is split at the slash: ITM-A finds order 1001, the lot shows
        // upper-cased as LOT1, and the row's quantities 25 and 3 are filled in.
        Activity100 search = loaded(Activity100.class).get();
        scan("itm-a/lot1");
        Activity110 detail = opened(search);
        assertEquals("1001", text(detail, R.id.tvOrderNoValue));
        assertEquals("LOT1", text(detail, R.id.tvLotValue));
        assertEquals("25", text(detail, R.id.txtArrQty));
        assertEquals("3", text(detail, R.id.txtPrintQty));
    }

    @Test
    public void registrationReceivesTheQuantityAndTheListFollows() throws Exception {
        ActivityController<Activity100> controller = loaded(Activity100.class);
        Activity100 search = controller.get();
        enter(search, R.id.txtOrderNo, "1001");
        Activity110 detail = opened(search);
        // The list is stopped as it would be behind the detail screen, so it is resumed later as a
        // screen returned to.
        controller.pause().stop();
        register(detail, "10");
        waitUntil(detail::isFinishing);
        // Registering 10 raises stock at the arrival location from 50 to 60 and lowers the order's
        // open quantity from 25 to 15.
        assertEquals(60, held("ITM-A", "ARR-000"));
        assertEquals(15, openRows().get(0).qty);

        // Once resumed, the search screen shows one row, now with 15.
        controller.restart().start().resume();
        waitUntil(() -> text(search, R.id.tvRvRowsCount).equals("1件"));
        RecyclerView rows = search.findViewById(R.id.rvItem);
        assertEquals("15", ((TextView) rows.getChildAt(0).findViewById(R.id.tvQty)).getText().toString());
    }

    @Test
    public void bulkArrivalReceivesEveryOpenRowOfTheListIntoTheLocation() throws Exception {
        Activity120 bulk = loaded(Activity120.class).get();
        // List T2 has two open rows. Scanning c-01 fills the location as C-01, and registering
        // asks for confirmation first.
        choose(bulk, "T2");
        assertEquals("2件", text(bulk, R.id.tvRvRowsCount));
        scan("c-01");
        click(bulk, R.id.btnRegister);
        answer(bulk, true);
        // Once T2 is received, the spinner holds only the placeholder and T1, and each item of T2
        // is held in C-01 in its row's quantity.
        waitUntil(() -> ((Spinner) bulk.findViewById(R.id.spListNo)).getCount() == 2);
        assertEquals(5, held("ITM-B", "C-01"));
        assertEquals(24, held("ITM-C", "C-01"));
        assertEquals("T1", openRows().get(0).tableNo);
    }

    @Test
    public void aLocationScannedBeforeAListIsChosenIsKept() throws Exception {
        ActivityController<Activity120> controller = loaded(Activity120.class);
        scan("c-01");
        assertEquals("C-01", text(controller.get(), R.id.txtLocation));
        controller.pause();

        // With no lists read (the server is out of reach), a scan is kept too.
        UserSingleton.getSetting().baseUrl = "http://127.0.0.1:1/api/";
        ApiRepository.rebuild();
        Activity120 offline = loaded(Activity120.class).get();
        answer(offline, true);
        scan("c-01");
        assertEquals("C-01", text(offline, R.id.txtLocation));
    }

    @Test
    public void criteriaNarrowTogetherAndARowOpensOnClick() throws Exception {
        ActivityController<Activity100> controller = loaded(Activity100.class);
        Activity100 search = controller.get();
        // The placeholder plus T1 and T2; with no list chosen, no rows are shown.
        assertEquals(3, ((Spinner) search.findViewById(R.id.spListNo)).getCount());
        assertEquals("0件", text(search, R.id.tvRvRowsCount));
        choose(search, "T2");
        assertEquals("2件", text(search, R.id.tvRvRowsCount));
        RecyclerView rows = search.findViewById(R.id.rvItem);
        // The second row of T2 has row ID 3, which reaches the detail screen as the rowId extra.
        rows.getChildAt(1).performClick();
        assertEquals(3L, opened(search).getIntent().getLongExtra("rowId", 0));

        // A typed item barcode is split too; with the list number it leaves one row, which opens.
        controller.pause().stop().restart().start().resume();
        settle();
        enter(search, R.id.txtItemNo, "ITM-B/L9");
        // The field keeps only the item part, and the lot L9 is carried to the detail screen for
        // order 1002.
        assertEquals("ITM-B", text(search, R.id.txtItemNo));
        Activity110 detail = opened(search);
        assertEquals("1002", text(detail, R.id.tvOrderNoValue));
        assertEquals("L9", text(detail, R.id.tvLotValue));
    }

    @Test
    public void aSearchWithNoMatchSaysSoAndClearsTheCriteria() throws Exception {
        Activity100 search = loaded(Activity100.class).get();
        choose(search, "T2");
        // Order 1001 is not in list T2, so the search finds nothing. After OK, the order field is
        // empty, the spinner is back on its placeholder and no screen has been started.
        scan("1001");
        assertEquals("該当する入荷がありません", dialog(search).message);
        answer(search, true);
        assertEquals("", text(search, R.id.txtOrderNo));
        assertEquals("未選択", ((Spinner) search.findViewById(R.id.spListNo)).getSelectedItem());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void withNothingOpenBothScreensSaySoAndClose() throws Exception {
        // Receiving both lists leaves nothing open, so each screen says so on loading, and OK
        // closes it.
        received("T1");
        received("T2");
        for (Class<? extends Activity> type : List.of(Activity100.class, Activity120.class)) {
            Activity screen = loaded(type).get();
            assertEquals("入荷予定がありません", dialog(screen).message);
            answer(screen, true);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void registeringTheLastRowSaysAllAreRegisteredAndCloses() throws Exception {
        // With T2 received, only order 1001's row is open. Registering its full 25 leaves nothing,
        // so the resumed list says all are registered, and stock rises from 50 to 75.
        received("T2");
        ActivityController<Activity100> controller = loaded(Activity100.class);
        Activity100 search = controller.get();
        scan("1001");
        Activity110 detail = opened(search);
        controller.pause().stop();
        register(detail, "25");
        waitUntil(detail::isFinishing);
        controller.restart().start().resume();
        waitUntil(() -> dialog(search) != null);
        assertEquals("すべての入荷が登録されました", dialog(search).message);
        answer(search, true);
        assertTrue(search.isFinishing());
        assertEquals(75, held("ITM-A", "ARR-000"));
    }

    @Test
    public void bulkArrivalOfTheLastListSaysAllAreRegisteredAndCloses() throws Exception {
        received("T2");
        Activity120 bulk = loaded(Activity120.class).get();
        choose(bulk, "T1");
        type(bulk, R.id.txtLocation, "B-01");
        // F4 acts like the register button. After confirmation, the last list, T1, is received
        // into B-01 with its 25.
        key(bulk, KeyEvent.KEYCODE_F4);
        answer(bulk, true);
        waitUntil(() -> dialog(bulk) != null);
        assertEquals("すべての入荷が登録されました", dialog(bulk).message);
        answer(bulk, true);
        assertTrue(bulk.isFinishing());
        assertEquals(25, held("ITM-A", "B-01"));
    }

    @Test
    public void registrationIsRefusedForAnotherItemOrNoQuantityAndAnExcessIsAsked() throws Exception {
        // Opened directly on row 1, the ITM-A row, with the same extra the list passes.
        Activity110 detail = Robolectric.buildActivity(Activity110.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity110.class).putExtra("rowId", 1L)).setup().get();
        waitUntil(() -> !text(detail, R.id.tvItemNoValue).isEmpty());
        // A different item is refused with a message naming both items, and the lot is left as it
        // was; the right item replaces the lot without a dialog.
        scan("ITM-B/L2");
        assertEquals("品番が違います\n対象: ITM-A\n読取: ITM-B", dialog(detail).message);
        answer(detail, true);
        assertEquals("1001", text(detail, R.id.tvLotValue));
        scan("ITM-A/L3");
        assertNull(dialog(detail));
        assertEquals("L3", text(detail, R.id.tvLotValue));

        // A quantity of zero is refused with a request to enter one.
        register(detail, "0");
        assertEquals("入荷数を入力してください", dialog(detail).message);
        answer(detail, true);

        // 30 exceeds the open 25, so the screen asks first. No leaves the screen open and the
        // server unchanged, with 25 open and 50 in stock.
        register(detail, "30");
        assertEquals("入荷数が発注残を超えています。登録しますか？", dialog(detail).message);
        answer(detail, false);
        assertFalse(detail.isFinishing());
        assertEquals(25, openRows().get(0).qty);
        assertEquals(50, held("ITM-A", "ARR-000"));

        // 20, sent by F4, registers without a question: the open quantity drops to 5 and stock
        // rises to 70.
        type(detail, R.id.txtArrQty, "20");
        key(detail, KeyEvent.KEYCODE_F4);
        waitUntil(detail::isFinishing);
        assertEquals(5, openRows().get(0).qty);
        assertEquals(70, held("ITM-A", "ARR-000"));
    }

    @Test
    public void bulkArrivalNeedsAListAndAKnownLocation() throws Exception {
        Activity120 bulk = loaded(Activity120.class).get();
        // Each register press first asks for confirmation. Without a list it then asks for one;
        // with a list but no location it asks for the location.
        click(bulk, R.id.btnRegister);
        answer(bulk, true);
        assertEquals("リストNoを選択してください", dialog(bulk).message);
        answer(bulk, true);

        choose(bulk, "T1");
        click(bulk, R.id.btnRegister);
        answer(bulk, true);
        assertEquals("ロケーションを入力してください", dialog(bulk).message);
        answer(bulk, true);

        // An unknown location passes the screen's own checks, and the error that arrives names it;
        // the screen stays open and all three rows remain open.
        scan("Z-99");
        click(bulk, R.id.btnRegister);
        answer(bulk, true);
        waitUntil(() -> dialog(bulk) != null);
        assertTrue(dialog(bulk).message.contains("Z-99"));
        answer(bulk, true);
        assertFalse(bulk.isFinishing());
        assertEquals(3, openRows().size());
    }
}
