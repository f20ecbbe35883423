/*
 * Drives the stocktaking screen Activity700 under Robolectric against a stub server. Each test
 * logs in, opens the screen and waits for the month the server serves before scanning locations
 * and items. The tests check the case count and quantity the screen derives from scans, the
 * refusals it shows, and the count stored back through the repository.
 */
package com.jalvitro.sussmileandroid;

import static com.jalvitro.sussmileandroid.AppHost.answer;
import static com.jalvitro.sussmileandroid.AppHost.dialog;
import static com.jalvitro.sussmileandroid.AppHost.scan;
import static com.jalvitro.sussmileandroid.AppHost.text;
import static com.jalvitro.sussmileandroid.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.entities.InvQty;
import com.jalvitro.sussmileandroid.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class StocktakingTest {

    private StubServer server;
    private Activity700 screen;

    @Before
    public void start() throws Exception {
        server = AppHost.loggedIn();
        screen = AppHost.open(Activity700.class);
        // The month comes from the server; waiting for it makes sure the first load is done before
        // any test scans.
        waitUntil(() -> "2024/06".equals(text(screen, R.id.tvMonthValue)));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Types into a field and leaves it, as the user does before the next field. */
    private void enter(int id, String value) {
        TextView field = screen.findViewById(id);
        field.requestFocus();
        field.setText(value);
        // On this screen, moving focus to the main layout is what ends input in the field; settle
        // then lets the lookup it starts run.
        screen.findViewById(R.id.mainLayout).requestFocus();
        AppHost.settle();
    }

    @Test
    public void countedQuantityIsRegisteredAndReadAgain() throws Exception {
        enter(R.id.txtLocation, "A-01");
        // Once a location is accepted, its field is locked while items are counted.
        assertFalse(screen.findViewById(R.id.txtLocation).isEnabled());
        scan("ITM-A/L1");
        // Boxes of 10: one scan gives 1 case and 10 pieces, and a second scan of the same item
        // with another lot adds a case, giving 2 and 20.
        waitUntil(() -> "10".equals(text(screen, R.id.tvInCaseQtyValue)));
        assertEquals("1", text(screen, R.id.txtCaseQty));
        assertEquals("10", text(screen, R.id.txtQty));
        scan("ITM-A/L2");
        assertEquals("2", text(screen, R.id.txtCaseQty));
        assertEquals("20", text(screen, R.id.txtQty));

        // The typed 25 replaces the 20 derived from scans.
        AppHost.type(screen, R.id.txtQty, "25");
        AppHost.click(screen, R.id.btnRegister);
        waitUntil(() -> "".equals(text(screen, R.id.txtItemNo)));
        // Registering clears the item but keeps the location for the next item.
        assertEquals("A-01", text(screen, R.id.txtLocation));

        enter(R.id.txtItemNo, "ITM-A");
        // Reading the item again gives back the stored 25, shown as 3 cases of 10, so a part case
        // counts as one.
        waitUntil(() -> "25".equals(text(screen, R.id.txtQty)));
        assertEquals("3", text(screen, R.id.txtCaseQty));
        // The stored count carries TEST as its entry user.
        assertEquals("TEST", ((InvQty) TestHost.call(f -> ApiRepository.getInstance().getInvQty("2024/06", "ITM-A", "A-01", TestHost.into(f)))).entryUser);
    }

    @Test
    public void aLocationOutsideTheMonthIsRefused() throws Exception {
        scan("C-01");
        // A location not on the month's list is refused, and the field is unlocked and emptied.
        assertEquals("棚卸対象のロケーションではありません", dialog(screen).message);
        answer(screen, true);
        assertTrue(screen.findViewById(R.id.txtLocation).isEnabled());
        assertEquals("", text(screen, R.id.txtLocation));
        // No item is looked up without a location.
        scan("ITM-A/L1");
        // An item scan with no location looks nothing up, so the box size stays empty.
        assertEquals("", text(screen, R.id.tvInCaseQtyValue));
    }

    @Test
    public void anItemWithoutABoxSizeIsCountedByHandAndZeroIsKept() throws Exception {
        scan("A-02");
        scan("ITM-B/L1");
        // ITM-B has no box size, shown as "-"; scanning it still counts a case but leaves the
        // quantity empty for the user to type.
        waitUntil(() -> "-".equals(text(screen, R.id.tvInCaseQtyValue)));
        scan("ITM-B/L1");
        assertEquals("1", text(screen, R.id.txtCaseQty));
        assertEquals("", text(screen, R.id.txtQty));
        AppHost.click(screen, R.id.btnRegister);
        // An empty quantity is refused.
        assertEquals("数量を入力してください", dialog(screen).message);
        answer(screen, true);

        // 0 is accepted and kept: reading the item again shows 0 rather than an empty field, and a
        // case count of 0.
        AppHost.type(screen, R.id.txtQty, "0");
        AppHost.click(screen, R.id.btnRegister);
        waitUntil(() -> "".equals(text(screen, R.id.txtItemNo)));
        scan("ITM-B/L1");
        waitUntil(() -> "0".equals(text(screen, R.id.txtQty)));
        assertEquals("0", text(screen, R.id.txtCaseQty));
    }
}
