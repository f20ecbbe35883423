/*
 * Checks under Robolectric that a Setting saved through DBRepository is read back after the app's
 * singletons are dropped, and that a database file that can't be opened comes back as an error
 * string. Each test starts and ends with TestHost.restartApp, so no singleton or open database
 * carries over from one test to the next.
 */
package com.jalvitro.sussmileandroid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Before
    public void freshStart() throws Exception {
        TestHost.restartApp();
    }

    @After
    public void close() throws Exception {
        TestHost.restartApp();
    }

    @Test
    public void firstStartStoresDefaultAndLaterChangeSurvivesRestart() throws Exception {
        // First start, as UpdateActivity: no row yet, so the default is saved and used.
        assertNull(TestHost.storedSetting());
        Setting current = Setting.getDefaultSetting();
        TestHost.storeSetting(current);
        assertEquals("http://sus-pc/api/", TestHost.storedSetting().baseUrl);

        // The settings screens change the Setting in use and save it again.
        current.baseUrl = "http://127.0.0.1:8080/api/";
        current.ppDensity = 5;
        TestHost.storeSetting(current);

        // Dropping the singletons makes the next read go through a newly built DBRepository, so
        // the values must come from storage and not from the object saved above.
        TestHost.restartApp();
        Setting reread = TestHost.storedSetting();
        assertEquals("http://127.0.0.1:8080/api/", reread.baseUrl);
        assertEquals(5, reread.ppDensity);
        // placeCd was never edited, so this shows the default's other fields were stored alongside
        // the changed ones.
        assertEquals("B", reread.placeCd);
    }

    @Test
    public void aStoreThatCannotBeOpenedReportsAnError() throws Exception {
        // A store left by a later version of the app cannot be opened by this one.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(UserSingleton.getContext().getDatabasePath("updateTest.db"), null);
        // Version 4 is set on the file that getSetting then opens, so the read fails and
        // TestHost.into turns onError into the "error:"-prefixed string compared here.
        db.setVersion(4);
        db.close();
        assertEquals("error:エラーが発生しました", TestHost.call(
                f -> DBRepository.getInstance(UserSingleton.getContext()).getSetting(TestHost.into(f))));
    }
}
