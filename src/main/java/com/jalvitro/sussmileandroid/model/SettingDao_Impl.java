/*
 * Persists Setting rows in the m_setting table through Room. Three statement adapters are built
 * once in the constructor and reused: an insert-or-replace, a delete keyed on id, and a full-row
 * update keyed on id. Inserting and reading return Guava futures that run on Room's background
 * executor. Delete and update run on the calling thread, each inside its own transaction. Reading
 * yields at most one Setting: the first row the query returns, or null when the table is empty.
 */
package com.jalvitro.sussmileandroid.model;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.guava.GuavaRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingDao_Impl implements SettingDao {
  // Database that every adapter and query runs against; each write opens and closes a transaction
  // on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Setting> __insertionAdapterOfSetting;

  private final EntityDeletionOrUpdateAdapter<Setting> __deletionAdapterOfSetting;

  private final EntityDeletionOrUpdateAdapter<Setting> __updateAdapterOfSetting;

  public SettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets an insert whose id already exists overwrite that row. nullif(?, 0) means
        // a Setting still holding id 0 is stored with a NULL id rather than 0.
        return "INSERT OR REPLACE INTO `m_setting` (`id`,`ht_id`,`place_cd`,`bd_address`,`pp_position`,`pp_detach`,`pp_density`,`base_url`,`use_scanner`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        // Placeholder indexes follow the column list above: 1 is id, 2 is ht_id filled from
        // termName, and so on up to 9 for use_scanner. Reordering either side would write values
        // into the wrong columns.
        stmt.bindLong(1, value.id);
        // bindString rejects null, so each nullable text field is checked first and bound with
        // bindNull instead.
        if (value.termName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.termName);
        }
        if (value.placeCd == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.placeCd);
        }
        if (value.bdAddress == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bdAddress);
        }
        stmt.bindLong(5, value.ppPosition);
        stmt.bindLong(6, value.ppDetach);
        stmt.bindLong(7, value.ppDensity);
        if (value.baseUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.baseUrl);
        }
        final int _tmp;
        // useScanner is stored as 1 for true and 0 for false. getSetting reverses this with a
        // non-zero test.
        _tmp = value.useScanner ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    this.__deletionAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // Only the id picks the row to delete, and the other fields of the passed Setting are
        // ignored. A Setting whose id matches no row deletes nothing and raises no error.
        return "DELETE FROM `m_setting` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // Every column, including id, is rewritten from the Setting, and the row is chosen by id.
        // OR ABORT makes a constraint violation stop this statement and undo its changes.
        return "UPDATE OR ABORT `m_setting` SET `id` = ?,`ht_id` = ?,`place_cd` = ?,`bd_address` = ?,`pp_position` = ?,`pp_detach` = ?,`pp_density` = ?,`base_url` = ?,`use_scanner` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        stmt.bindLong(1, value.id);
        if (value.termName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.termName);
        }
        if (value.placeCd == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.placeCd);
        }
        if (value.bdAddress == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bdAddress);
        }
        stmt.bindLong(5, value.ppPosition);
        stmt.bindLong(6, value.ppDetach);
        stmt.bindLong(7, value.ppDensity);
        if (value.baseUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.baseUrl);
        }
        final int _tmp;
        _tmp = value.useScanner ? 1 : 0;
        stmt.bindLong(9, _tmp);
        // The tenth placeholder is the WHERE id, so the same id is bound twice: once as the new
        // value and once to find the row.
        stmt.bindLong(10, value.id);
      }
    };
  }

  @Override
  public ListenableFuture<Void> insertSetting(final Setting setting) {
    // The true flag asks Room to run the callable in a transaction context. The future completes
    // with null once the insert has committed.
    return GuavaRoom.createListenableFuture(__db, true, new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSetting.insert(setting);
          // Marking success before endTransaction commits the insert. If insert throws, this step
          // is skipped and endTransaction in finally rolls the insert back.
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteSetting(final Setting setting) {
    // Room rejects this blocking call when it is made from inside one of its suspending
    // transactions.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSetting.handle(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSetting(final Setting setting) {
    __db.assertNotSuspendingTransaction();
    // Same transaction pattern as deleteSetting. A Setting whose id matches no row updates nothing
    // and raises no error.
    __db.beginTransaction();
    try {
      __updateAdapterOfSetting.handle(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ListenableFuture<Setting> getSetting() {
    // There is no WHERE or ORDER BY, so the whole table is read and only the first row returned is
    // used.
    final String _sql = "SELECT * FROM m_setting ";
    // The query has zero bind arguments. The pooled statement is handed back to Room after the
    // query because the future is created with release set to true.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the returned future fires this signal, which aborts a query that is still
    // running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return GuavaRoom.createListenableFuture(__db, false, new Callable<Setting>() {
      @Override
      public Setting call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // Column positions are looked up by name once, before reading; a missing column throws
          // instead of returning -1.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTermName = CursorUtil.getColumnIndexOrThrow(_cursor, "ht_id");
          final int _cursorIndexOfPlaceCd = CursorUtil.getColumnIndexOrThrow(_cursor, "place_cd");
          final int _cursorIndexOfBdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "bd_address");
          final int _cursorIndexOfPpPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "pp_position");
          final int _cursorIndexOfPpDetach = CursorUtil.getColumnIndexOrThrow(_cursor, "pp_detach");
          final int _cursorIndexOfPpDensity = CursorUtil.getColumnIndexOrThrow(_cursor, "pp_density");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
          final int _cursorIndexOfUseScanner = CursorUtil.getColumnIndexOrThrow(_cursor, "use_scanner");
          final Setting _result;
          // On an empty table moveToFirst is false and the result is null, so callers must handle
          // a null Setting.
          if(_cursor.moveToFirst()) {
            _result = new Setting();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.termName = _cursor.getString(_cursorIndexOfTermName);
            _result.placeCd = _cursor.getString(_cursorIndexOfPlaceCd);
            _result.bdAddress = _cursor.getString(_cursorIndexOfBdAddress);
            _result.ppPosition = _cursor.getInt(_cursorIndexOfPpPosition);
            _result.ppDetach = _cursor.getInt(_cursorIndexOfPpDetach);
            _result.ppDensity = _cursor.getInt(_cursorIndexOfPpDensity);
            _result.baseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUseScanner);
            _result.useScanner = _tmp != 0;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor even when a column lookup or a read throws.
          _cursor.close();
        }
      }
    }, _statement, true, _cancellationSignal);
  }
}
