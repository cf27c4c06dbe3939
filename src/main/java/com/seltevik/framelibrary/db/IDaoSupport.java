package com.seltevik.framelibrary.db;

/**
 * One table, named after the bean class, with a column per field. Where clauses take "?"
 * placeholders filled from the args.
 */
public interface IDaoSupport<T> {

    long insert(T obj);

    int delete(String whereClause, String... whereArgs);

    int update(T obj, String whereClause, String... whereArgs);

    int deleteAll();

    /**
     * A new query on this table; with nothing set it returns every row.
     */
    QuerySupport<T> querySupport();
}
