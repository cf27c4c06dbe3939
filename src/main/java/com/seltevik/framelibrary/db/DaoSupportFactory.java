package com.seltevik.framelibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out a dao per bean class over one database file of the app. The context comes from
 * ZlpSpUtil.init, the app's start-up call into this library.
 */
public class DaoSupportFactory {

    private static final String DB_NAME = "framelibrary.db";

    private static Context sContext;
    private static DaoSupportFactory sFactory;

    private final SQLiteDatabase mDatabase;

    private DaoSupportFactory(Context context) {
        mDatabase = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized void init(Context context) {
        if (sContext != context) {
            sContext = context;
            sFactory = null;
        }
    }

    public static synchronized DaoSupportFactory getFactory() {
        if (sContext == null) {
            throw new IllegalStateException("DaoSupportFactory used before ZlpSpUtil.init(context)");
        }
        if (sFactory == null || !sFactory.mDatabase.isOpen()) {
            sFactory = new DaoSupportFactory(sContext);
        }
        return sFactory;
    }

    public <T> IDaoSupport<T> getDao(Class<T> clazz) {
        return new DaoSupport<>(mDatabase, clazz);
    }
}
