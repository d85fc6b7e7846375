package co.jp.welromex.vizopic.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.jp.welromex.vizopic.common.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Service to get, add, update and delete data from database.
 * Reading the data from another thread or use the AsyncTask to prevent blocking UI.
 */
public class DBService {
    /**
     * Does nothing; it is handed to every WriterTask and also run after each write, before the
     * listener is told.
     */
    private Runnable mCallback = new Runnable() {
        @Override
        public void run() {

        }
    };

    public enum Type {
        INSERT,
        UPDATE,
        DELETE
    }

    /**
     * Template to get all data from database and limit item
     *
     * @param tableName,    table name
     * @param limitItem     , number of item
     * @param zClass,    item's class
     * @param <T>,          Object
     * @return List object.
     */
    public <T> List<T> getAll(String tableName, Class<T> zClass, String limitItem) {
        List<T> list = new ArrayList<>();

        SQLiteDatabase db = AccessDB.getReadableDB(Config.DATABASE_NAME);

        Cursor cursor = db.query(tableName, null, null, null, null, null, null, limitItem);
        // Each row adds one element. An empty table or a null cursor gives an empty list, never
        // null. limitItem is the SQL LIMIT text, e.g. "10" or "5,10" (skip five, take ten); null
        // applies no limit.
        if (cursor != null) {
            //Get object from cursor
            while (cursor.moveToNext()) {
                list.add(ConvertCursor.getObject(cursor, zClass));
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Template to get all data from database
     *
     * @param tableName, table name
     * @param zClass, item's class
     * @param <T>,       Object
     * @return List object.
     */
    public <T> List<T> getAll(String tableName, Class<T> zClass) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = AccessDB.getReadableDB(Config.DATABASE_NAME);

        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        if (cursor != null) {
            //Get object from cursor
            while (cursor.moveToNext()) {
                list.add(ConvertCursor.getObject(cursor, zClass));
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Template to get data from database via selection
     *
     * @param tableName,      table name
     * @param zClass, item's class
     * @param selection,          selection condition
     * @return list objects
     */
    public <T> List<T> getObject(String tableName, Class<T> zClass, String selection) {
        // selection is a raw WHERE clause with no placeholders, so values must be inlined and
        // quoted by the caller. A null selection returns every row.
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = AccessDB.getReadableDB(Config.DATABASE_NAME);
        //Get the read abled database
        Cursor cursor = db.query(tableName, null, selection, null, null, null, null);

        if (cursor != null) {
            //Get object from cursor
            while (cursor.moveToNext()) {
                list.add(ConvertCursor.getObject(cursor, zClass));
            }
            cursor.close();
        }

        return list;
    }

    /**
     * selectionArgs fill the ? marks in selection in order. HAVING is always null, and limit
     * follows the same text rules as getAll.
     */
    public <T> List<T> getObject(String table, Class<T> zClass, String selection, String[] selectionArgs, String groupBy, String orderBy, String limit) {
        List<T> list = new ArrayList<>();

        SQLiteDatabase db = AccessDB.getReadableDB(Config.DATABASE_NAME);
        //Get the read abled database
        Cursor cursor = db.query(table, null, selection, selectionArgs, groupBy, null, orderBy, limit);
        if (cursor != null) {
            //Get object from cursor
            while (cursor.moveToNext()) {
                list.add(ConvertCursor.getObject(cursor, zClass));
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Template to insert new row in database.
     *
     * @param tableName,  table name
     * @param values,      table columns
     */
    public void insert(final String tableName, final ContentValues values) {
        // No result is returned here; the new row id reaches only the listener, or -1 if the
        // insert failed.
        accessDB(tableName, values, null, null, Type.INSERT);
    }

    /**
     * Template to update an existing row in database.
     *
     * @param tableName,   table name
     * @param values,       table columns.
     * @param selection,           selection condition
     * @param selectionArgs,       values for the ? marks in selection, in order
     */
    public void update(final String tableName, final ContentValues values, final String selection, final String... selectionArgs) {
        // A null selection updates every row. The listener gets the affected row count.
        accessDB(tableName, values, selection, selectionArgs, Type.UPDATE);
    }

    /**
     * Template to delete row
     *
     * @param tableName,   table name
     * @param selection,           selection condition
     * @param selectionArgs,       values for the ? marks in selection, in order
     */
    public void delete(final String tableName, final String selection, final String... selectionArgs) {
        // A null selection deletes every row. The listener gets the deleted row count.
        accessDB(tableName, null, selection, selectionArgs, Type.DELETE);
    }

    /**
     * Template to access the database
     *
     * @param tableName,   table name
     * @param values,       table columns.
     * @param selection,           selection condition
     * @param selectionArgs,       values for the ? marks in selection
     * @param type,                process type
     */
    private void accessDB(final String tableName, final ContentValues values, final String selection, final String[] selectionArgs, final Type type) {
        // WriterTask fetches the writer database when it is constructed here, on the calling
        // thread. The body runs whenever AccessDB executes the task.
        AccessDB.addWriteTask(new WriterTask(Config.DATABASE_NAME, mCallback) {
            @Override
            public void run() {
                // If write throws, setTransactionSuccessful is skipped, endTransaction rolls back
                // and id stays -1. The exception is not passed on.
                db.beginTransaction();
                long id = -1;
                try {
                    id = write(db, tableName, values, selection, selectionArgs, type);
                    db.setTransactionSuccessful();
                } catch (Exception ignored) {

                } finally {
                    db.endTransaction();
                }
                mCallback.run();
                // The field is read when the task runs, so the listener set last at that moment is
                // the one notified.
                if (onDatabaseOperationListener != null) {
                    onDatabaseOperationListener.operator(type, id);
                }
            }
        });
    }

    /**
     * Template process the write task to database
     *
     * @param db,           database object
     * @param tableName,   table name
     * @param values,       table columns.
     * @param selection,           selection condition
     * @param selectionArgs,       values for the ? marks in selection
     * @param type,                process type
     */
    private long write(SQLiteDatabase db, String tableName, ContentValues values, String selection, String[] selectionArgs, Type type) {
        // Any other type, or null, returns -1 without touching the table.
        if (Type.INSERT == type) {
            return db.insert(tableName, null, values);
        } else if (Type.UPDATE == type) {
            return db.update(tableName, values, selection, selectionArgs);
        } else if (Type.DELETE == type) {
            return db.delete(tableName, selection, selectionArgs);
        }
        return -1;
    }

    /**
     * id is the new row id (or -1) for INSERT and the affected row count for UPDATE and DELETE. It
     * is -1 when the write threw.
     */
    public interface OnDatabaseOperationListener {
        void operator(Type type, long id);
    }

    private OnDatabaseOperationListener onDatabaseOperationListener;

    /**
     * Set listener when insert, update or delete database.
     * @param onDatabaseOperationListener listener notified after each write
     */
    public void setOnDatabaseOperationListener(OnDatabaseOperationListener onDatabaseOperationListener) {
        this.onDatabaseOperationListener = onDatabaseOperationListener;
    }
}
