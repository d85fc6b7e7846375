package co.jp.welromex.vizopic.util.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.jp.welromex.vizopic.util.database.entry.Adjust;
import co.jp.welromex.vizopic.util.database.entry.Caches;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.database.entry.Country;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.Favorites;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.database.entry.SocialNetwork;
import co.jp.welromex.vizopic.util.database.entry.Thumbnail;
import co.jp.welromex.vizopic.util.database.entry.Upload;
import co.jp.welromex.vizopic.util.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps the opened databases by name. Reads go straight to the reader; every write is queued as a
 * WriterTask and run on one background thread, in the order it was added.
 */
public class AccessDB {

    /**
     * Reader and writer of each opened database, by file name.
     */
    public static final Map<String, DBPair> databases = new ConcurrentHashMap<>();

    private static final String[][] TABLES = {
            {ImageFolder.TABLE_NAME, ImageFolder.CREATE_TABLE},
            {Effects.TABLE_NAME, Effects.CREATE_TABLE},
            {Adjust.TABLE_NAME, Adjust.CREATE_TABLE},
            {Upload.TABLE_NAME, Upload.CREATE_TABLE},
            {Thumbnail.TABLE_NAME, Thumbnail.CREATE_TABLE},
            {ChannelItem.TABLE_NAME, ChannelItem.CREATE_TABLE},
            {Caches.TABLE_NAME, Caches.CREATE_TABLE},
            {Country.TABLE_NAME, Country.CREATE_TABLE},
            {Favorites.TABLE_NAME, Favorites.CREATE_TABLE},
            {SocialNetwork.TABLE_NAME, SocialNetwork.CREATE_TABLE}
    };

    private static final ExecutorService sWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AccessDB-writer");
            thread.setDaemon(true);
            return thread;
        }
    });

    private AccessDB() {
    }

    /**
     * Opens (or creates) the database and registers it under its name. A database of an older
     * version is handed to upgrade (when given) before use.
     *
     * @param context application context
     * @param dbName  database file name
     * @param version database version (DataBaseConfig.VERSION)
     * @param upgrade run on upgrade with the database set, may be null
     */
    public static synchronized void open(Context context, String dbName, int version, UpgradeRunnable upgrade) {
        DBPair old = databases.remove(dbName);
        if (old != null && old.getWriter().isOpen()) {
            old.getWriter().close();
        }
        DBHelper helper = new DBHelper(context, dbName, version, upgrade);
        SQLiteDatabase writer = helper.getWritableDatabase();
        SQLiteDatabase reader = helper.getReadableDatabase();
        databases.put(dbName, new DBPair(reader, writer));
    }

    /**
     * Creates every table of the application that the database does not hold yet.
     *
     * @param db database
     */
    public static void createTables(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            if (!hasTable(db, table[0])) {
                db.execSQL(table[1]);
            }
        }
    }

    private static boolean hasTable(SQLiteDatabase db, String name) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{name});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public static SQLiteDatabase getReadableDB(String dbName) {
        DBPair pair = databases.get(dbName);
        if (pair == null) {
            throw new IllegalStateException("Database " + dbName + " is not opened");
        }
        return pair.getReader();
    }

    /**
     * Queues a write; tasks run one after another on the writer thread.
     *
     * @param task write to run
     */
    public static void addWriteTask(final WriterTask task) {
        sWriter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    Log.e(AccessDB.class.getSimpleName(), "Write failed", e);
                }
            }
        });
    }

    private static class DBHelper extends SQLiteOpenHelper {
        private final UpgradeRunnable mUpgrade;

        DBHelper(Context context, String name, int version, UpgradeRunnable upgrade) {
            super(context, name, null, version);
            mUpgrade = upgrade;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (mUpgrade != null) {
                mUpgrade.setDB(db);
                mUpgrade.run();
            }
        }
    }
}
