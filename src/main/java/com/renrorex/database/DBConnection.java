/*
 * Holds one process-wide database handle: getInstance opens it lazily, openDB always reopens it,
 * and closeDB closes and clears it.
 */
package com.renrorex.database;

import android.database.sqlite.SQLiteDatabase;

import com.renrorex.application.Application;

public class DBConnection {
    private static SQLiteDatabase db;

    public static SQLiteDatabase getInstance() {
        if (db == null) {
            DBHelper dbHelper = new DBHelper(Application.getInstance().getApplicationContext());
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }


    public static void openDB() {
        DBHelper dbHelper = new DBHelper(Application.getInstance().getApplicationContext());
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Needs an open handle, because db is dereferenced without a null check.
     */
    public static void closeDB() {
        db.close();
        db = null;
    }
}
