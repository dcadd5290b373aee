/*
 * Keeps a list of SlaveModel rows, read by the given Room query, available to observers of this
 * LiveData. The first compute registers an InvalidationTracker observer on the "slave" table, and
 * its invalidate call schedules the next compute. Each compute opens a cursor, maps every row by
 * column name into a new SlaveModel, and closes the cursor before returning. The query statement
 * is held for the loader's whole life and released only in finalize.
 */
package com.vehicle.connect.app.feature.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.torvirel.bluesense.s201.connect.db.DatabaseDaoImpl;
import com.torvirel.bluesense.s201.connect.model.SlaveModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Live rows of the slave table for the given query: computed on the executor, and computed again
 * whenever the table changes.
 */
public class SlaveLiveDataLoader extends ComputableLiveData<List<SlaveModel>> {
    private final DatabaseDaoImpl dao;
    private final RoomSQLiteQuery statement;
    /**
     * Created on the first compute and then kept. addWeakObserver holds it only weakly, so this
     * field is what keeps it registered while the loader lives.
     */
    private InvalidationTracker.Observer observer;

    public SlaveLiveDataLoader(DatabaseDaoImpl dao, Executor executor, RoomSQLiteQuery statement) {
        super(executor);
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    protected List<SlaveModel> compute() {
        // Registering only once stops later computes from adding a second observer for the same
        // table.
        if (observer == null) {
            observer = new InvalidationTracker.Observer("slave") {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    invalidate();
                }
            };
            dao.__db.getInvalidationTracker().addWeakObserver(observer);
        }
        // maybeCopy is false and there is no cancellation signal, so the cursor is read directly
        // and always closed in the finally block.
        final Cursor _cursor = DBUtil.query(dao.__db, statement, false, null);
        try {
            // Columns are looked up by name. A query lacking id, name, mobile or sid throws
            // IllegalArgumentException instead of returning rows.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            // Sized by the row count. An empty result gives an empty list, never null.
            final List<SlaveModel> _result = new ArrayList<SlaveModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SlaveModel _item = new SlaveModel();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setMobile(_cursor.getString(_cursorIndexOfMobile));
                _item.setSid(_cursor.getString(_cursorIndexOfSid));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // The statement is released here, when the loader itself is collected, not after each
        // compute.
        statement.release();
    }
}
