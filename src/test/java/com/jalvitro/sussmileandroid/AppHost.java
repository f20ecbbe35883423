package com.jalvitro.sussmileandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.DefaultLocation;
import com.jalvitro.sussmileandroid.model.entities.User;
import com.jalvitro.sussmileandroid.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's side of a screen test: the server, the logged-in user, the scanner and the keys. */
public class AppHost {

    /** The stand-in server with fresh data, and the user and locations a login would have set. */
    public static StubServer loggedIn() throws Exception {
        TestHost.restartApp();
        StubServer server = TestHost.startServer();
        User user = new User();
        user.id = "U1";
        user.name = "TEST";
        user.termName = "01";
        user.placeCd = "B";
        UserSingleton.setUser(user);
        DefaultLocation location = new DefaultLocation();
        location.arrival = "ARR-000";
        location.shipment = "SHP-999";
        UserSingleton.setLocation(location);
        return server;
    }

    /**
     * Runs the full setup lifecycle and then settles, so data the screen requested at start has
     * been applied before the activity is returned.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Lets the main looper run what the server's replies posted. */
    public static void settle() {
        try {
            // Twenty rounds of running queued main-looper work and sleeping 15 ms give background
            // replies at least 300 ms to arrive and be handled; an interrupt fails the test.
            for (int i = 0; i < 20; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(15);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        TestHost.waitUntil(condition);
        settle();
    }

    /** What the device's scanner broadcasts for one read. */
    public static void scan(String value) {
        // The action and extras mimic the device scanner's broadcast: symbology ID 0x15 with the
        // name QR, and the value as bytes in the platform's default charset.
        Intent intent = new Intent("casio.intent.action.BROADCAST");
        intent.putExtra("symbologyID", 0x15);
        intent.putExtra("symbologyName", "QR");
        intent.putExtra("value", value.getBytes());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        view.setText(text);
        settle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    public static void key(Activity activity, int keyCode) {
        // Down and then up, as in a real press, so handlers that act on either event see it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog on top, or null. */
    public static CustomAlertDialog dialog(Activity activity) {
        // Fragments are listed in the order they were added, so the last CustomAlertDialog still
        // added is the one on top; fragments already removed are skipped.
        CustomAlertDialog top = null;
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomAlertDialog && f.isAdded()) top = (CustomAlertDialog) f;
        }
        return top;
    }

    /** Presses the dialog's button: OK with true, No with false. */
    public static void answer(Activity activity, boolean ok) {
        // A dialog must be showing. Its AppCompat button is clicked as a user would click it, so
        // the press goes through the dialog's click-recording handler.
        CustomAlertDialog dialog = dialog(activity);
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog())
                .getButton(ok ? android.content.DialogInterface.BUTTON_POSITIVE
                        : android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }

    /** The screen that was started last (the shadow gives the newest first), by class name; null if none. Takes all started ones. */
    public static String startedScreen(Activity activity) {
        String last = null;
        // Drains every pending started intent, so a later call sees none of them. The first intent
        // with a component is kept and reduced to its simple class name by stripping everything up
        // to the last dot.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            ComponentName component = i.getComponent();
            if (component != null && last == null) last = component.getClassName().replaceAll(".*\\.", "");
        }
        return last;
    }
}
