package co.jp.welromex.vizopic.util.database.entry;

/**
 * お気に入りを保有するコンテントIDのDBのクラス
 */
public class Favorites extends Generic {

  /**
   * The constant TABLE_NAME.
   */
  public static final String TABLE_NAME = "TABLE_NAME";
  /**
   * The constant ID.
   */
  public static final String ID = "ID";
  /**
   * The constant CONTENT_ID.
   */
  public static final String CONTENT_ID = "CONTENT_ID";

  /**
   * Gets content id.
   *
   * @return the content id
   */
  public int getContentId() {
    return contentId;
  }

  /**
   * Sets content id.
   *
   * @param contentId the content id
   */
  public void setContentId(int contentId) {
    this.contentId = contentId;
  }

  /**
   * Backs the CONTENT_ID column, which is NOT NULL. The primitive int defaults to 0 when it is
   * never set.
   */
  private int contentId;

  /**
   * The constant CREATE_TABLE.
   */
  public static final String CREATE_TABLE = String.format("CREATE TABLE %1$s (" +
          "%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
          "%3$s INTEGER NOT NULL)",
      TABLE_NAME, ID, CONTENT_ID);
}
