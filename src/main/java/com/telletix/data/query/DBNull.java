package com.telletix.data.query;

/**
 * Marker value for a database null.
 */
public final class DBNull {
    public static final DBNull Value = new DBNull();

    @Override
    public String toString() {
        return "DBNull";
    }
}
