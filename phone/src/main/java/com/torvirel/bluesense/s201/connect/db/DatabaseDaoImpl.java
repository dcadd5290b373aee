/*
 * Implements DatabaseDao over Room for four tables: geofences, per-fence notification times,
 * alerts and slaves. Each entity has an insertion adapter that holds its INSERT text and maps
 * model getters to the statement's numbered parameters. Each delete has a shared statement that is
 * acquired, bound, run and released on every call. Every write runs in its own transaction, which
 * is marked successful only after the statement returns, so a thrown error rolls the write back.
 * Reads bind a pooled query, copy the first cursor row onto a new model by column name, and return
 * null when no row matches.
 */
package com.torvirel.bluesense.s201.connect.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torvirel.bluesense.s201.connect.model.AlertModel;
import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.model.NotifyModel;
import com.torvirel.bluesense.s201.connect.model.SlaveModel;

public final class DatabaseDaoImpl implements DatabaseDao {
  public final RoomDatabase __db;

  /**
   * The insertion adapters are built once in the constructor and reuse their compiled statement
   * across calls; each binds parameters in exactly the order of the columns named in its query.
   */
  private final EntityInsertionAdapter<GeofenceModel> __insertionAdapterOfGeofenceModel;

  private final EntityInsertionAdapter<NotifyModel> __insertionAdapterOfNotifyModel;

  private final EntityInsertionAdapter<AlertModel> __insertionAdapterOfAlertModel;

  private final EntityInsertionAdapter<SlaveModel> __insertionAdapterOfSlaveModel;

  /**
   * Shared statements compile their SQL once: acquire hands out the cached statement and release
   * returns it, so every acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByGeoId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DatabaseDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeofenceModel = new EntityInsertionAdapter<GeofenceModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw from insert, which leaves the caller's
        // transaction unmarked and therefore rolled back. The id is wrapped in nullif, so an id of
        // 0 (the default of an unsaved model) is written as NULL rather than 0, and the database
        // assigns the key.
        return "INSERT OR ABORT INTO `tbgeofence` (`name`,`lat`,`lng`,`radius`,`transition`,`type`,`geo_id`,`createDate`,`isEnabled`,`id`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeofenceModel value) {
        // Parameter numbers follow the column list, so name is 1 and id, bound last, is 10; adding
        // a column means changing the query and these indexes together.
        bindString(stmt, 1, value.getName());
        stmt.bindDouble(2, value.getLat());
        stmt.bindDouble(3, value.getLng());
        stmt.bindLong(4, value.getRadius());
        stmt.bindLong(5, value.getTransition());
        stmt.bindLong(6, value.getType());
        bindString(stmt, 7, value.getGeo_id());
        bindString(stmt, 8, value.createDate);
        // isEnabled is a String and is stored as text, so it goes through the null-aware helper
        // like the other string fields.
        bindString(stmt, 9, value.isEnabled);
        stmt.bindLong(10, value.id);
      }
    };
    this.__insertionAdapterOfNotifyModel = new EntityInsertionAdapter<NotifyModel>(__db) {
      @Override
      public String createQuery() {
        // Here id is the first column, so index 1 is the nullif-wrapped key and the three text
        // fields take indexes 2 to 4; the alert and slave adapters below follow the same layout.
        return "INSERT OR ABORT INTO `notifygeofence` (`id`,`gid`,`name`,`time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotifyModel value) {
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getGid());
        bindString(stmt, 3, value.getName());
        bindString(stmt, 4, value.getTime());
      }
    };
    this.__insertionAdapterOfAlertModel = new EntityInsertionAdapter<AlertModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `alert` (`id`,`type`,`message`,`time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlertModel value) {
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getType());
        bindString(stmt, 3, value.getMessage());
        bindString(stmt, 4, value.getTime());
      }
    };
    this.__insertionAdapterOfSlaveModel = new EntityInsertionAdapter<SlaveModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `slave` (`id`,`name`,`mobile`,`sid`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SlaveModel value) {
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getName());
        bindString(stmt, 3, value.getMobile());
        bindString(stmt, 4, value.getSid());
      }
    };
    this.__preparedStmtOfDeleteByGeoId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only geo_id is a parameter; a null geoId binds NULL, which geo_id = ? never matches, so
        // nothing is deleted.
        return "DELETE FROM tbgeofence WHERE geo_id = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM slave";
      }
    };
  }

  /**
   * Android's bindString rejects null, so null values are routed to bindNull and stored as SQL
   * NULL.
   */
  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * The whole array is inserted in one transaction, so one conflicting fence rolls back every
   * fence of the call, not only itself.
   */
  @Override
  public void insertAll(final GeofenceModel... geofences) {
    // This is Room's guard against running a blocking call inside a suspending transaction; it
    // throws before anything is written.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGeofenceModel.insert(geofences);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran; an exception from insert
      // skips that line, and this finally then rolls the write back.
      __db.endTransaction();
    }
  }

  @Override
  public void insertNotify(final NotifyModel notify) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotifyModel.insert(notify);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAlert(final AlertModel alert) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlertModel.insert(alert);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final SlaveModel slave) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSlaveModel.insert(slave);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByGeoId(final String geoId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGeoId.acquire();
    // The value is bound before the transaction starts, and the statement is released in finally
    // even if the delete throws, so the next caller can acquire it.
    bindString(_stmt, 1, geoId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByGeoId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public GeofenceModel getGeofence(final String geoId) {
    // With LIMIT 1, only the first matching row is mapped if several fences share a geo_id.
    final String _sql = "SELECT * FROM tbgeofence WHERE geo_id = ? LIMIT 1";
    // The 1 is the number of bind arguments; the query object comes from Room's pool and must be
    // released, which the finally below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindString(_statement, 1, geoId);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor into memory, and null passes no cancellation signal,
    // so the cursor stays open on the database until it is closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final GeofenceModel _result;
      // On an empty result moveToFirst is false and the method returns null, so callers must
      // handle a missing fence.
      if (_cursor.moveToFirst()) {
        _result = new GeofenceModel();
        // Columns are found by name, not position; getColumnIndexOrThrow throws if the result
        // lacks a named column.
        _result.setName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")));
        _result.setLat(_cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "lat")));
        _result.setLng(_cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "lng")));
        _result.setRadius(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "radius")));
        _result.setTransition(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "transition")));
        _result.setType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "type")));
        _result.setGeo_id(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "geo_id")));
        // createDate, isEnabled and id are public fields and are assigned directly, while the
        // other fields go through setters.
        _result.createDate = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "createDate"));
        _result.isEnabled = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled"));
        _result.id = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is handed back, on both the found and the
      // not-found path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NotifyModel getNotifyModel(final String gid) {
    // Ordering by id descending returns the row with the highest id for the fence, or null if the
    // fence has no rows.
    final String _sql = "SELECT * FROM notifygeofence WHERE gid = ? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindString(_statement, 1, gid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final NotifyModel _result;
      if (_cursor.moveToFirst()) {
        _result = new NotifyModel();
        // id is read with getInt because NotifyModel keeps it as an int.
        _result.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _result.setGid(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "gid")));
        _result.setName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")));
        _result.setTime(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "time")));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AlertModel getAlert(final String type) {
    // This follows the same pattern as getNotifyModel: it returns the alert with the highest id
    // for the given type, or null when that type has no rows.
    final String _sql = "SELECT * FROM alert WHERE type = ? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindString(_statement, 1, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final AlertModel _result;
      if (_cursor.moveToFirst()) {
        _result = new AlertModel();
        _result.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _result.setType(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "type")));
        _result.setMessage(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "message")));
        _result.setTime(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "time")));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
