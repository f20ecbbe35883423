package com.jalvitro.sussmileandroid;

import static com.jalvitro.sussmileandroid.AppHost.answer;
import static com.jalvitro.sussmileandroid.AppHost.click;
import static com.jalvitro.sussmileandroid.AppHost.dialog;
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

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.entities.ArrivalStatus;
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class ArrivalTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.loggedIn();
        // A device tells of a spinner's choice only when it changes, after the next layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void stop() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    /** Focuses the field, types, then presses Enter (or leaves the field by touching the screen). */
    private static void enter(android.app.Activity screen, int id, String value) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        type(screen, id, value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        long now = SystemClock.uptimeMillis();
        screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
    }

    private static ActivityController<Activity100> search() throws Exception {
        ActivityController<Activity100> search = Robolectric.buildActivity(Activity100.class).setup();
        waitUntil(() -> ((Spinner) search.get().findViewById(R.id.spListNo)).getCount() > 1);
        return search;
    }

    /** The detail screen the list opened, started as the system would. */
    private static Activity110 opened(Activity100 search) throws Exception {
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(Activity110.class.getName(), intent.getComponent().getClassName());
        Activity110 detail = Robolectric.buildActivity(Activity110.class, intent).setup().get();
        waitUntil(() -> !text(detail, R.id.tvItemNoValue).isEmpty());
        return detail;
    }

    private static void choose(android.app.Activity screen, String listNo) {
        Spinner spinner = screen.findViewById(R.id.spListNo);
        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            if (listNo.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        settle();
    }

    private static Object call(java.util.function.Consumer<CompletableFuture<Object>> request) throws Exception {
        CompletableFuture<Object> got = new CompletableFuture<>();
        request.accept(got);
        return TestHost.await(got);
    }

    @SuppressWarnings("unchecked")
    private static List<ArrivalStatus> open() throws Exception {
        return (List<ArrivalStatus>) call(f -> ApiRepository.getInstance().getArrivalStatus(
                com.jalvitro.sussmileandroid.model.UserSingleton.getUser_2(), TestHost.into(f)));
    }

    @SuppressWarnings("unchecked")
    private static int stock(String itemNo, String location) throws Exception {
        List<Stock> rows = (List<Stock>) call(f -> ApiRepository.getInstance().getStock(itemNo, location, TestHost.into(f)));
        return rows.isEmpty() ? 0 : rows.get(0).nowQty;
    }

    @Test
    public void scannedItemBarcodeOpensItsRowWithTheLot() throws Exception {
        Activity100 search = search().get();
        scan("ITM-A/LOT1");
        Activity110 detail = opened(search);
        assertEquals("1001", text(detail, R.id.tvOrderNoValue));
        assertEquals("LOT1", text(detail, R.id.tvLotValue));
        assertEquals("25", text(detail, R.id.txtArrQty));
    }

    @Test
    public void registrationReceivesTheQuantityAndTheListFollows() throws Exception {
        ActivityController<Activity100> controller = search();
        Activity100 search = controller.get();
        enter(search, R.id.txtOrderNo, "1001");
        Activity110 detail = opened(search);
        controller.pause().stop();
        ((Switch) detail.findViewById(R.id.swDoPrint)).setChecked(false);
        type(detail, R.id.txtArrQty, "10");
        click(detail, R.id.btnPrint);
        waitUntil(detail::isFinishing);
        assertNull(dialog(detail));
        assertEquals(60, stock("ITM-A", "ARR-000"));
        assertEquals(15, open().get(0).qty);

        controller.restart().start().resume();
        waitUntil(() -> text(search, R.id.tvRvRowsCount).equals("1件"));
    }

    @Test
    public void bulkArrivalReceivesEveryOpenRowOfTheListIntoTheLocation() throws Exception {
        Activity120 bulk = Robolectric.buildActivity(Activity120.class).setup().get();
        waitUntil(() -> ((Spinner) bulk.findViewById(R.id.spListNo)).getCount() > 1);
        choose(bulk, "T2");
        assertEquals("2件", text(bulk, R.id.tvRvRowsCount));
        scan("c-01");
        assertEquals("C-01", text(bulk, R.id.txtLocation));
        click(bulk, R.id.btnRegister);
        answer(bulk, true);
        waitUntil(() -> ((Spinner) bulk.findViewById(R.id.spListNo)).getCount() == 2);
        assertEquals(5, stock("ITM-B", "C-01"));
        assertEquals(24, stock("ITM-C", "C-01"));
        assertEquals("T1", open().get(0).tableNo);
    }
}
