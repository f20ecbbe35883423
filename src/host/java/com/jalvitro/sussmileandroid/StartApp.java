package com.jalvitro.sussmileandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The Android host's part of the start command: the backend's stand-in on 127.0.0.1, the URL
 * setting pointed at it, then the app from its launcher. Prints the screen it reaches and saves
 * it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestHost.startServer();
        // Reports that package installs may be requested, so a check for that permission passes
        // under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        TestHost.storeSetting(UserSingleton.getSetting());

        Activity launcher = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // A one-element array lets the lambda hand the matching intent out; intents for other
        // packages are skipped and polling goes on.
        Intent[] next = new Intent[1];
        TestHost.waitUntil(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null
                && next[0].getComponent().getPackageName().equals(launcher.getPackageName()));
        Activity screen = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();

        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getTitle());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen.png");
        server.stop();
    }

    /**
     * Depth-first walk: an invisible view ends the walk for its whole subtree, a TextView prints
     * its text and any hint in parentheses, and a group recurses into its children in order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("[" + text.getText() + "]" + (text.getHint() == null ? "" : " (" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
