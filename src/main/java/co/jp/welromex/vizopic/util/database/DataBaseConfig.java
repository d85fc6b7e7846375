package co.jp.welromex.vizopic.util.database;

/**
 * The database config for the application.
 */
public class DataBaseConfig {

    /**
     * This is a compile-time constant, so its value is copied into every class that reads it.
     */
    public static final int VERSION = 10;
}
