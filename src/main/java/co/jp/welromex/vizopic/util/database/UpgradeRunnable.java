/*
 * Abstract Runnable whose run code reads the public db handle that setDB stores.
 */
package co.jp.welromex.vizopic.util.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class UpgradeRunnable implements Runnable{
    public SQLiteDatabase db;

    public void setDB(SQLiteDatabase db){
        this.db = db;
    }
}
