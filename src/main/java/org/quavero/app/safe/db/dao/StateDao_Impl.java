/*
 * Implements StateDao on top of Room's SQLite wrapper. Inserts bind each State field to a
 * positional INSERT OR REPLACE inside a transaction, so a row that clashes on a key replaces the
 * old one instead of failing. Queries look up each column index once by name and then map every
 * cursor row back to a State. Both reads close the cursor and release the pooled statement in
 * finally blocks.
 */
package org.quavero.app.safe.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.quavero.app.safe.db.entity.State;

public final class StateDao_Impl implements StateDao {
  private final RoomDatabase __db;

  /**
   * Reuses one prepared insert statement for every entity in a batch.
   */
  private final EntityInsertionAdapter<State> __insertionAdapterOfState;

  public StateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfState = new EntityInsertionAdapter<State>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match bind indices 1 to 7 below, with id bound first and
        // countryName last.
        return "INSERT OR REPLACE INTO `State` (`id`,`state_two_letter_code`,`state_name`,`latitude`,`longitude`,`country_two_letter_code`,`countryName`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, State value) {
        // id, latitude and longitude are bound directly as numbers. The text fields bind SQL NULL
        // when they are missing, because bindString rejects null.
        stmt.bindLong(1, value.getId());
        if (value.getTwoLetterCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTwoLetterCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindDouble(4, value.getLatitude());
        stmt.bindDouble(5, value.getLongitude());
        if (value.getCountryTwoLetterCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCountryTwoLetterCode());
        }
        if (value.getCountryName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountryName());
        }
      }
    };
  }

  @Override
  public void insertAll(final State... states) {
    // Room throws if this blocking call runs inside a coroutine-suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole batch. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfState.insert(states);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<State> states) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Works the same as the varargs form, and an empty list commits an empty transaction.
      __insertionAdapterOfState.insert(states);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<State> getAll() {
    // SQLite table names are case-insensitive, so state matches the State table that the insert
    // writes to.
    final String _sql = "SELECT * FROM state";
    // Acquires a pooled statement with zero bind arguments. It must be released after use, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false keeps the live cursor instead of a copy, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails fast with an exception if the result lacks any of these
      // columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTwoLetterCode = CursorUtil.getColumnIndexOrThrow(_cursor, "state_two_letter_code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "state_name");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCountryTwoLetterCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_two_letter_code");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      // Sized to the row count up front, so an empty table yields an empty list, never null.
      final List<State> _result = new ArrayList<State>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final State _item;
        _item = new State();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTwoLetterCode;
        // getString returns null for SQL NULL, so nullable text columns come back as null.
        _tmpTwoLetterCode = _cursor.getString(_cursorIndexOfTwoLetterCode);
        _item.setTwoLetterCode(_tmpTwoLetterCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpCountryTwoLetterCode;
        _tmpCountryTwoLetterCode = _cursor.getString(_cursorIndexOfCountryTwoLetterCode);
        _item.setCountryTwoLetterCode(_tmpCountryTwoLetterCode);
        final String _tmpCountryName;
        _tmpCountryName = _cursor.getString(_cursorIndexOfCountryName);
        _item.setCountryName(_tmpCountryName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public State findByName(final String state_name) {
    // LIKE matches ASCII letters case-insensitively and treats % and _ in the argument as
    // wildcards; for example, 'ohio' finds a row named Ohio.
    final String _sql = "SELECT * from state where state_name like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds SQL NULL, and LIKE NULL matches nothing, so the method then returns null.
    if (state_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTwoLetterCode = CursorUtil.getColumnIndexOrThrow(_cursor, "state_two_letter_code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "state_name");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCountryTwoLetterCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_two_letter_code");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      final State _result;
      // Only the first matching row is used. If a wildcard pattern matches several names, which
      // one comes first is unspecified without ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new State();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTwoLetterCode;
        _tmpTwoLetterCode = _cursor.getString(_cursorIndexOfTwoLetterCode);
        _result.setTwoLetterCode(_tmpTwoLetterCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final String _tmpCountryTwoLetterCode;
        _tmpCountryTwoLetterCode = _cursor.getString(_cursorIndexOfCountryTwoLetterCode);
        _result.setCountryTwoLetterCode(_tmpCountryTwoLetterCode);
        final String _tmpCountryName;
        _tmpCountryName = _cursor.getString(_cursorIndexOfCountryName);
        _result.setCountryName(_tmpCountryName);
      } else {
        // No match returns null rather than throwing, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether the mapping returns or throws, closing the cursor and returning the statement
      // to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
