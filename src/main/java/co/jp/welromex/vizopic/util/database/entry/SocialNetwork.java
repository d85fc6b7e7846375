/*
 * Models a row of the SOCIAL_NETWORK table: an auto-increment ID, with the id field left to
 * Generic, plus a code and a name that the columns allow to be null.
 */
package co.jp.welromex.vizopic.util.database.entry;

/**
 * ソーシャルネットワークのDBオブジェクトのクラス
 */
public class SocialNetwork extends Generic {

  public static final String TABLE_NAME = "SOCIAL_NETWORK";
  public static final String ID = "ID";
  public static final String CODE = "CODE";
  public static final String NAME = "NAME";
  /**
   * Positional indexes bind the constants: %1$s is the table name, %2$s ID, %3$s CODE and %4$s
   * NAME.
   */
  public static final String CREATE_TABLE = String.format("CREATE TABLE %1$s (" +
          "%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
          "%3$s VARCHAR NULL, " +
          "%4$s VARCHAR NULL)", TABLE_NAME, ID, CODE, NAME);

  private String code;
  private String name;

  public SocialNetwork() {
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
