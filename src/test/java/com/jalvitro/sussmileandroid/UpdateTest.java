/*
 * Runs the app's update check, UpdateActivity, under Robolectric. The version and APK the stub
 * server offers are set through system properties before each test and cleared after it. The
 * package manager shadow reports SIGNER for the installed app, reports whichever signer a test
 * picks for the download path, and has the install grant on unless a test turns it off. The tests
 * follow the dialogs the screen shows and answer them. They then check where it goes next:
 * LoginActivity, the settings screen Activity910, or an ACTION_VIEW intent that installs the
 * downloaded file.
 */
package com.jalvitro.sussmileandroid;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.jalvitro.sussmileandroid.AppHost.answer;
import static com.jalvitro.sussmileandroid.AppHost.dialog;
import static com.jalvitro.sussmileandroid.AppHost.open;
import static com.jalvitro.sussmileandroid.AppHost.settle;
import static com.jalvitro.sussmileandroid.AppHost.startedScreen;
import static com.jalvitro.sussmileandroid.AppHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;

import com.jalvitro.sussmileandroid.model.Setting;
import com.jalvitro.sussmileandroid.model.TestHost;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** The stand-in APK the build makes: this app's manifest and resources. */
    private static final Path APK = Path.of("target/resources.ap_");
    /**
     * The installed app is signed by SIGNER; an archive signed by OTHER differs from it, which the
     * signer test relies on.
     */
    private static final Signature SIGNER = new Signature("0a0b0c"), OTHER = new Signature("0d0e0f");

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    @Before
    public void start() throws Exception {
        server = AppHost.loggedIn();
        System.setProperty("stub.version", "1.03");
        System.setProperty("stub.apk", APK.toString());
        // The install grant is on, so the grant dialog appears only in the test that turns it off.
        shadowOf(pm).setCanRequestPackageInstalls(true);
        // The host reports the installed app's signer.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {SIGNER};
        TestHost.storeSetting(UserSingleton.getSetting());
    }

    @After
    public void stop() {
        // Clearing the properties keeps one test's offered version or APK from reaching the next.
        System.clearProperty("stub.version");
        System.clearProperty("stub.apk");
        server.stop();
    }

    /** The host reads the downloaded file as this package signed by the signer given. */
    private File downloadSignedBy(Signature signer) {
        File file = new File(app.getExternalFilesDir(""), "susSmileAndroid.apk");
        // The archive info is read from the built APK, so its package is this app's; only its
        // signer is swapped, and it is registered for the path the download is written to.
        PackageInfo archive = pm.getPackageArchiveInfo(APK.toString(), 0);
        archive.signatures = new Signature[] {signer};
        shadowOf(pm).setPackageArchiveInfo(file.getPath(), archive);
        return file;
    }

    private static Intent installer(Activity activity) throws Exception {
        Intent[] view = new Intent[1];
        waitUntil(() -> {
            // Drains every activity started since the last call and keeps the last VIEW intent, so
            // other screens started along the way do not hide it.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) view[0] = i;
            }
            return view[0] != null;
        });
        return view[0];
    }

    @Test
    public void anEmptyVersionGoesOnAndAnotherAsksFirst() throws Exception {
        // With an empty version, the screen goes to login without asking.
        System.setProperty("stub.version", "");
        UpdateActivity update = open(UpdateActivity.class);
        waitUntil(() -> "LoginActivity".equals(startedScreen(update)));
        assertNull(dialog(update));

        System.setProperty("stub.version", "1.03");
        UpdateActivity no = open(UpdateActivity.class);
        waitUntil(() -> dialog(no) != null);
        assertEquals("アップデート確認", dialog(no).title);
        // The screen already started is read and dropped, so the check after the answer sees what
        // the answer starts.
        startedScreen(no);
        answer(no, false);
        assertEquals("LoginActivity", startedScreen(no));

        UpdateActivity closed = open(UpdateActivity.class);
        waitUntil(() -> dialog(closed) != null);
        startedScreen(closed);
        // Cancelling the dialog, as back does, also leads to login.
        dialog(closed).getDialog().cancel();
        settle();
        assertEquals("LoginActivity", startedScreen(closed));
    }

    @Test
    public void okAsksForStorageDownloadsChecksAndStartsTheInstaller() throws Exception {
        File dir = app.getExternalFilesDir("");
        File old = new File(dir, "old.apk"), other = new File(dir, "notes.txt");
        // Both files exist before the update; afterwards only the .apk is removed, and notes.txt
        // must survive.
        Files.write(old.toPath(), new byte[] {1});
        Files.write(other.toPath(), new byte[] {1});
        downloadSignedBy(SIGNER);
        UpdateActivity update = open(UpdateActivity.class);
        waitUntil(() -> dialog(update) != null);
        answer(update, true);

        // Robolectric records the permission request without answering it, so the test grants the
        // permission and delivers the result itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(update).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        update.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        Intent intent = installer(update);
        assertFalse(old.exists());
        assertTrue(other.exists());
        // The file is offered through the app's provider as an APK, with read permission granted
        // so the installer can open it.
        assertEquals("content://com.jalvitro.sussmileandroid.provider/external_files/susSmileAndroid.apk",
                intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // What the installer reads through the provider is the server's APK.
        assertArrayEquals(Files.readAllBytes(APK), app.getContentResolver().openInputStream(intent.getData()).readAllBytes());
    }

    @Test
    public void anApkOfAnotherSignerIsDeletedAndLeadsToLogin() throws Exception {
        // The permission is granted beforehand, so the screen does not ask for it, as the null
        // request below checks.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        File file = downloadSignedBy(OTHER);
        UpdateActivity update = open(UpdateActivity.class);
        waitUntil(() -> dialog(update) != null);
        answer(update, true);
        assertNull(shadowOf(update).getLastRequestedPermission());

        // The mismatched signer ends in the dialog titled with the communication-error title, and
        // the downloaded file is deleted.
        waitUntil(() -> dialog(update) != null && "通信エラー".equals(dialog(update).title));
        assertFalse(file.exists());
        startedScreen(update);
        answer(update, true);
        assertEquals("LoginActivity", startedScreen(update));
    }

    @Test
    public void anUnusableBaseUrlOpensTheSettings() throws Exception {
        Setting setting = UserSingleton.getSetting();
        // A base URL without a scheme is refused with the settings message, and answering opens
        // Activity910.
        setting.baseUrl = "sus-pc";
        TestHost.storeSetting(setting);
        UpdateActivity update = open(UpdateActivity.class);
        waitUntil(() -> dialog(update) != null);
        assertEquals("URL設定に不備があります。設定を見直してください。", dialog(update).message);
        answer(update, true);
        assertEquals("Activity910", startedScreen(update));
    }

    @Test
    public void aMissingInstallGrantIsAskedForBeforeTheVersionCheck() throws Exception {
        System.setProperty("stub.version", "1.02");
        shadowOf(pm).setCanRequestPackageInstalls(false);
        UpdateActivity update = open(UpdateActivity.class);
        // The grant dialog is there at once, without any wait, because it comes before the version
        // check.
        assertEquals("アプリの自動更新のために許可する必要があります。", dialog(update).message);
        answer(update, true);
        // Answering starts the system screen for unknown sources, aimed at this package, and waits
        // for its result instead of going to login.
        Intent asked = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.getAction());
        assertEquals("package:com.jalvitro.sussmileandroid", asked.getDataString());
        assertFalse("LoginActivity".equals(startedScreen(update)));

        shadowOf(pm).setCanRequestPackageInstalls(true);
        // The result arrives with the grant now given, so the check goes on to login.
        shadowOf(update).receiveResult(asked, Activity.RESULT_OK, null);
        waitUntil(() -> "LoginActivity".equals(startedScreen(update)));

        // Back from the system screen reports a cancelled result; the grant given there counts.
        shadowOf(pm).setCanRequestPackageInstalls(false);
        UpdateActivity back = open(UpdateActivity.class);
        answer(back, true);
        asked = shadowOf(back).getNextStartedActivityForResult().intent;
        shadowOf(pm).setCanRequestPackageInstalls(true);
        // RESULT_CANCELED comes back, but because the grant exists the screen does not finish and
        // still reaches login.
        shadowOf(back).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertFalse(back.isFinishing());
        waitUntil(() -> "LoginActivity".equals(startedScreen(back)));
    }

    @Test
    public void aDownloadThatCannotBeStoredOrIsMissingShowsTheError() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // A folder where the APK goes makes writing it fail.
        File blocked = new File(app.getExternalFilesDir(""), "susSmileAndroid.apk");
        // The directory made at the APK's path makes writing the download fail.
        assertTrue(new File(blocked, "x").mkdirs());
        UpdateActivity update = open(UpdateActivity.class);
        waitUntil(() -> dialog(update) != null);
        answer(update, true);
        waitUntil(() -> dialog(update) != null && "通信エラー".equals(dialog(update).title));

        // Without stub.apk, the download is missing, which shows the same error dialog.
        System.clearProperty("stub.apk");
        UpdateActivity missing = open(UpdateActivity.class);
        waitUntil(() -> dialog(missing) != null);
        answer(missing, true);
        waitUntil(() -> dialog(missing) != null && "通信エラー".equals(dialog(missing).title));
    }
}
