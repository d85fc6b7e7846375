package co.jp.welromex.vizopic.activity;

import android.app.Application;

import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.util.database.AccessDB;
import co.jp.welromex.vizopic.util.database.DataBaseConfig;
import co.jp.welromex.vizopic.util.database.UpgradeRunnable;

/**
 * The application. Opens the database when the app starts and gives the application context to
 * the classes that have none.
 */
public class VizoPicApplication extends Application {

    private static VizoPicApplication sInstance;

    /**
     * An older database gets the tables it does not hold yet; its rows stay.
     */
    private final UpgradeRunnable mUpgradeRunnable = new UpgradeRunnable() {
        @Override
        public void run() {
            AccessDB.createTables(db);
        }
    };

    public static VizoPicApplication getInstance() {
        return sInstance;
    }

    /**
     * Asks the VM to give back the memory of the bitmaps and caches no one holds any more.
     */
    public static void clearMemory() {
        System.gc();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AccessDB.open(this, Config.DATABASE_NAME, DataBaseConfig.VERSION, mUpgradeRunnable);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        clearMemory();
    }
}
