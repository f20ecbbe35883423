/*
 * Stores and reads Version rows in the m_version table through Room, handing back Guava
 * ListenableFutures instead of blocking the caller. The constructor builds one insertion adapter
 * that maps a Version's four fields onto a prepared INSERT, and insertVersion runs that adapter
 * inside a transaction. getCurrentVersion runs a one-row SELECT and maps the cursor back into a
 * Version. Both methods work on the RoomDatabase passed to the constructor.
 */
package com.jalvitro.sussmileandroid.model;

import android.database.Cursor;
import android.os.CancellationSignal;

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
public final class VersionDao_Impl implements VersionDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<Version> __insertionAdapterOfVersion;

  public VersionDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // INSERT OR ABORT makes a conflicting row throw instead of replacing it. nullif turns an id of
    // 0 into NULL, so a Version whose id is still 0 is not stored with a literal 0 key.
    this.__insertionAdapterOfVersion = new EntityInsertionAdapter<Version>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `m_version` (`id`,`ver_cd`,`ver_name`,`ver_description`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Version value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.verCd);
        // Null strings go through bindNull so the column stores SQL NULL; positions 3 and 4 follow
        // the column order in the query text.
        if (value.verName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.verName);
        }
        if (value.description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.description);
        }
      }
    };
  }

  @Override
  public ListenableFuture<Void> insertVersion(final Version ver) {
    return GuavaRoom.createListenableFuture(db, true, new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back; the exception then fails the returned future.
        db.beginTransaction();
        try {
          __insertionAdapterOfVersion.insert(ver);
          db.setTransactionSuccessful();
          return null;
        } finally {
          db.endTransaction();
        }
      }
    });
  }

  @Override
  public ListenableFuture<Version> getCurrentVersion() {
    // The row with the largest id is treated as the current version.
    final String _sql = "SELECT * FROM m_version ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing the statement with true releases the query object once the future finishes, and the
    // shared cancellation signal lets a cancelled future abort the running query.
    return GuavaRoom.createListenableFuture(db, false, new Callable<Version>() {
      @Override
      public Version call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVerCd = CursorUtil.getColumnIndexOrThrow(_cursor, "ver_cd");
          final int _cursorIndexOfVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ver_name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "ver_description");
          final Version _result;
          // An empty table leaves no first row, so the future completes with null rather than
          // failing.
          if(_cursor.moveToFirst()) {
            final int _tmpVerCd;
            _tmpVerCd = _cursor.getInt(_cursorIndexOfVerCd);
            final String _tmpVerName;
            if (_cursor.isNull(_cursorIndexOfVerName)) {
              _tmpVerName = null;
            } else {
              _tmpVerName = _cursor.getString(_cursorIndexOfVerName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            // id is not a constructor argument, so it is set afterwards from the cursor.
            _result = new Version(_tmpVerCd,_tmpVerName,_tmpDescription);
            _result.id =_cursor.getInt(_cursorIndexOfId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws because a column
          // is missing.
          _cursor.close();
        }
      }
    }, _statement, true, _cancellationSignal);
  }
}
