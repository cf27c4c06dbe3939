/*
 * Holds the optional where clause, its args and the ordering, and query() runs them on the dao's
 * table, turning each row into a bean with the dao's fromCursor. The settings stay, so query() can
 * be called again.
 */
package com.seltevik.framelibrary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * querySupport().selection("a=?").selectionArgs("1").orderBy("b DESC").query()
 */
public class QuerySupport<T> {

    private final SQLiteDatabase mDatabase;
    private final DaoSupport<T> mDao;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mOrderBy;

    QuerySupport(SQLiteDatabase database, DaoSupport<T> dao) {
        mDatabase = database;
        mDao = dao;
    }

    public QuerySupport<T> selection(String selection) {
        mSelection = selection;
        return this;
    }

    public QuerySupport<T> selectionArgs(String... selectionArgs) {
        mSelectionArgs = selectionArgs;
        return this;
    }

    public QuerySupport<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public List<T> query() {
        List<T> list = new ArrayList<>();
        // Null columns select all of them; a null selection matches every row, and a null orderBy
        // leaves the order to SQLite.
        Cursor cursor = mDatabase.query(mDao.getTableName(), null, mSelection, mSelectionArgs,
                null, null, mOrderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(mDao.fromCursor(cursor));
            }
        } finally {
            // Closed in finally so a failing fromCursor still releases the cursor.
            cursor.close();
        }
        return list;
    }
}
