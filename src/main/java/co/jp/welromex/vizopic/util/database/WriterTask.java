/*
 * Abstract Runnable that takes a named database's writer handle from AccessDB when built and keeps
 * a callback.
 */
package co.jp.welromex.vizopic.util.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class WriterTask implements Runnable {
    public SQLiteDatabase db;
    public Runnable callback;

    public WriterTask(String dbName, Runnable callback){
        this.db = AccessDB.databases.get(dbName).getWriter();
        this.callback = callback;
    }
}
