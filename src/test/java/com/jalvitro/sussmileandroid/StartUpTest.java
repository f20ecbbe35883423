/*
 * Exercises start-up and the menu under Robolectric: UpdateActivity's version check leads to
 * LoginActivity, a good login leads to the Activity000 menu, and Activity900 and Activity910 keep
 * their values as a stored Setting. Every test starts against a StubServer that AppHost.loggedIn
 * provides, and the package manager is set to allow install requests. Stored settings are written
 * in the background, so tests poll TestHost.storedSetting until the value appears.
 */
package com.jalvitro.sussmileandroid;

import static com.jalvitro.sussmileandroid.AppHost.answer;
import static com.jalvitro.sussmileandroid.AppHost.click;
import static com.jalvitro.sussmileandroid.AppHost.dialog;
import static com.jalvitro.sussmileandroid.AppHost.key;
import static com.jalvitro.sussmileandroid.AppHost.open;
import static com.jalvitro.sussmileandroid.AppHost.startedScreen;
import static com.jalvitro.sussmileandroid.AppHost.type;
import static com.jalvitro.sussmileandroid.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.jalvitro.sussmileandroid.model.Setting;
import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.loggedIn();
        // Robolectric's package manager will report that this app may request package installs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void firstStartStoresTheDefaultAndGoesOnToLogin() throws Exception {
        UpdateActivity update = open(UpdateActivity.class);
        // The default URL names a host that isn't here: the version check fails, then login.
        waitUntil(() -> dialog(update) != null);
        // With no setting stored yet, the default base URL is written out even though the version
        // check against it failed.
        assertEquals("http://sus-pc/api/", TestHost.storedSetting().baseUrl);
        answer(update, true);
        // Accepting the failure dialog still moves on to login.
        assertEquals("LoginActivity", startedScreen(update));
    }

    @Test
    public void startWithTheServersVersionGoesStraightToLogin() throws Exception {
        // Storing the current setting, which points at the stub server, lets the version check
        // reach it and match, so login starts with no dialog.
        TestHost.storeSetting(UserSingleton.getSetting());
        UpdateActivity update = open(UpdateActivity.class);
        waitUntil(() -> "LoginActivity".equals(startedScreen(update)));
        assertNull(dialog(update));
    }

    @Test
    public void loginNeedsBothFieldsAndTheRightPassword() throws Exception {
        // The user is cleared so that login has to fill it in.
        UserSingleton.setUser(null);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.txtUserId, "U1");
        click(login, R.id.btnRegister);
        // With the password empty, nothing happens: no dialog and no screen.
        assertNull(dialog(login));
        assertNull(startedScreen(login));

        type(login, R.id.txtPassword, "bad");
        click(login, R.id.btnRegister);
        waitUntil(() -> dialog(login) != null);
        assertEquals("ログインエラー", dialog(login).title);
        answer(login, true);

        type(login, R.id.txtPassword, "pw1");
        click(login, R.id.btnRegister);
        // The wait covers both the location being loaded and the menu starting, because they
        // complete separately. The stub's user U1 comes back named TEST, with arrival location
        // ARR-000.
        waitUntil(() -> UserSingleton.getLocation() != null && "Activity000".equals(startedScreen(login)));
        assertEquals("TEST", UserSingleton.getAppUser().name);
        assertEquals("ARR-000", UserSingleton.getLocation().arrival);
    }

    @Test
    public void aLoginScreenRecreatedBehindTheMenuClosesWithIt() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        type(controller.get(), R.id.txtUserId, "U1");
        type(controller.get(), R.id.txtPassword, "pw1");
        click(controller.get(), R.id.btnRegister);
        waitUntil(() -> "Activity000".equals(startedScreen(controller.get())));
        // Recreating stands in for the system rebuilding the login screen behind the menu. A
        // RESULT_OK coming back must still finish that new instance.
        LoginActivity login = controller.recreate().get();
        login.onActivityResult(99, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void menuOpensEachScreenAndAsksBeforeClosing() throws Exception {
        Activity000 menu = open(Activity000.class);
        // Each button is paired with its screen number, and the expected screen name is "Activity"
        // followed by that number.
        int[][] buttons = {
                {R.id.btnArrival, 100}, {R.id.btnBulkArrival, 120}, {R.id.btnAllocation, 200},
                {R.id.btnSupplement, 300}, {R.id.btnMovement, 400}, {R.id.btnBulkMovement, 410},
                {R.id.btnDelivery, 420}, {R.id.btnPicking, 500}, {R.id.btnConfPicking, 600},
                {R.id.btnStocktaking, 700}, {R.id.btnLabelReprint, 800}, {R.id.btnSetting, 900}};
        for (int[] button : buttons) {
            click(menu, button[0]);
            assertEquals("Activity" + button[1], startedScreen(menu));
            // onResume runs between clicks, as it would on returning from the screen just started.
            menu.onResume();
            // The screen itself starts with all its resources.
            Class<? extends Activity> screen = Class.forName("com.jalvitro.sussmileandroid.Activity" + button[1]).asSubclass(Activity.class);
            // Each screen is also opened on its own, to check that its layout inflates with
            // mainLayout.
            assertNotNull(open(screen).findViewById(R.id.mainLayout));
        }
        // Keys also open screens: 7 opens Activity400 and F2 opens Activity420.
        key(menu, KeyEvent.KEYCODE_7);
        assertEquals("Activity400", startedScreen(menu));
        key(menu, KeyEvent.KEYCODE_F2);
        assertEquals("Activity420", startedScreen(menu));

        // F1 only asks. The menu finishes once the question is answered yes.
        key(menu, KeyEvent.KEYCODE_F1);
        assertFalse(menu.isFinishing());
        answer(menu, true);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void settingsScreenPointsTheAppAtAnotherServer() throws Exception {
        String url = UserSingleton.getSetting().baseUrl;
        // The setting is pointed at a port where nothing listens. The dialog shown on opening is
        // accepted first.
        UserSingleton.getSetting().baseUrl = "http://127.0.0.1:1/api/";
        Activity910 settings = open(Activity910.class);
        answer(settings, true);
        assertEquals("http://127.0.0.1:1/api/", AppHost.text(settings, R.id.txtBaseUrl));
        type(settings, R.id.txtBaseUrl, url);
        // Ending saves the typed URL. The wait below covers the background write.
        click(settings, R.id.btnEnd);
        assertTrue(settings.isFinishing());
        waitUntil(() -> {
            try { return url.equals(TestHost.storedSetting().baseUrl); } catch (Exception e) { return false; }
        });

        // Login now reaches the server through the rebuilt client.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.txtUserId, "U1");
        type(login, R.id.txtPassword, "pw1");
        click(login, R.id.btnRegister);
        waitUntil(() -> "Activity000".equals(startedScreen(login)));
    }

    @Test
    public void printerSettingsAreKeptAndABadValueKeepsTheScreenOpen() throws Exception {
        Activity900 printer = open(Activity900.class);
        // A position of 600 is refused on F1: a dialog appears and the screen stays open.
        type(printer, R.id.txtPosition, "600");
        key(printer, KeyEvent.KEYCODE_F1);
        assertFalse(printer.isFinishing());
        answer(printer, true);

        // A scanned address fills the printer address field.
        AppHost.scan("00112233AABB");
        type(printer, R.id.txtPosition, "-12");
        type(printer, R.id.txtDensity, "5");
        key(printer, KeyEvent.KEYCODE_F1);
        assertTrue(printer.isFinishing());
        // Polled because the setting is written in the background, and storedSetting may throw or
        // return null before it exists.
        waitUntil(() -> {
            try { return TestHost.storedSetting() != null && TestHost.storedSetting().ppPosition == -12; } catch (Exception e) { return false; }
        });
        Setting kept = TestHost.storedSetting();
        assertEquals("00112233AABB", kept.bdAddress);
        assertEquals(5, kept.ppDensity);
    }
}
