/*
 * The constructor reads the bean's fields once, issues the create statement and keeps the field
 * list. That list then drives toContentValues for insert and update, and fromCursor for
 * QuerySupport, so all three see the same columns. Because the statement is create-if-not-exists,
 * a table that already exists is left unchanged, and fields added to the bean later get no column.
 */
package com.seltevik.framelibrary.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the bean's own instance fields to columns: whole numbers and booleans as INTEGER, float
 * and double as REAL, anything else as TEXT. The bean needs a no-argument constructor.
 */
class DaoSupport<T> implements IDaoSupport<T> {

    private final SQLiteDatabase mDatabase;
    private final Class<T> mClazz;
    private final String mTableName;
    private final List<Field> mFields = new ArrayList<>();

    DaoSupport(SQLiteDatabase database, Class<T> clazz) {
        mDatabase = database;
        mClazz = clazz;
        // The simple name is used, so two bean classes with the same simple name in different
        // packages share one table.
        mTableName = clazz.getSimpleName();
        // For class User { int id; String name; } this builds create table if not exists User (id
        // INTEGER, name TEXT); no primary key is declared.
        StringBuilder sql = new StringBuilder("create table if not exists ").append(mTableName).append(" (");
        for (Field field : clazz.getDeclaredFields()) {
            // Static fields hold no per-row data, and synthetic ones, such as an inner class's
            // reference to its outer instance, get no column.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            // Set once here so toContentValues and fromCursor can read and write private fields.
            field.setAccessible(true);
            sql.append(mFields.isEmpty() ? "" : ", ").append(field.getName()).append(' ')
                    .append(columnType(field.getType()));
            mFields.add(field);
        }
        mDatabase.execSQL(sql.append(')').toString());
    }

    /**
     * Primitive and boxed types map alike; char, enums, String and every other type become TEXT.
     */
    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    String getTableName() {
        return mTableName;
    }

    @Override
    public long insert(T obj) {
        return mDatabase.insert(mTableName, null, toContentValues(obj));
    }

    @Override
    public int delete(String whereClause, String... whereArgs) {
        return mDatabase.delete(mTableName, whereClause, whereArgs);
    }

    @Override
    public int update(T obj, String whereClause, String... whereArgs) {
        // Every mapped field is written, a null one as NULL, not only the fields that changed.
        return mDatabase.update(mTableName, toContentValues(obj), whereClause, whereArgs);
    }

    @Override
    public int deleteAll() {
        return mDatabase.delete(mTableName, null, null);
    }

    @Override
    public QuerySupport<T> querySupport() {
        return new QuerySupport<>(mDatabase, this);
    }

    private ContentValues toContentValues(T obj) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mFields) {
                String name = field.getName();
                // Booleans go in as 1 or 0, short and byte widen to int, and float widens to
                // double; anything else is stored as its String.valueOf text, such as an enum's
                // toString.
                Object value = field.get(obj);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    values.put(name, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    T fromCursor(Cursor cursor) {
        try {
            // Uses the no-argument constructor without setAccessible, so that constructor must be
            // accessible from this package; failures become IllegalStateException.
            T obj = mClazz.getDeclaredConstructor().newInstance();
            for (Field field : mFields) {
                int index = cursor.getColumnIndex(field.getName());
                // A column missing from the cursor or holding NULL leaves the field at the value
                // the constructor gave it.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(obj, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(obj, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(obj, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(obj, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    // Any nonzero integer reads back as true.
                    field.set(obj, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(obj, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(obj, cursor.getDouble(index));
                } else if (type == String.class) {
                    // Fields of other types, though written as TEXT, are not read back and keep
                    // their constructor value.
                    field.set(obj, cursor.getString(index));
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read a " + mClazz.getName(), e);
        }
    }
}
