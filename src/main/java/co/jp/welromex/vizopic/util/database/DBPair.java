package co.jp.welromex.vizopic.util.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Keep Pair of database (Reader & Writer)
 */

public class DBPair {
  // Fields
  private final SQLiteDatabase dbRead;
  private final SQLiteDatabase dbWrite;

  /**
   * Constructor
   *
   * @param dbRead : database reader
   * @param dbWrite : database writer
   */
  DBPair(SQLiteDatabase dbRead, SQLiteDatabase dbWrite) {
    // Both handles are kept as given and cannot be replaced afterwards.
    this.dbRead = dbRead;
    this.dbWrite = dbWrite;
  }

  /**
   * SQLiteDatabase getReader
   * @return SQLiteDatabase
   */
  SQLiteDatabase getReader(){
    return dbRead;
  }
  /**
   * SQLiteDatabase getWriter
   * @return SQLiteDatabase
   */
  SQLiteDatabase getWriter(){
    return dbWrite;
  }
}
