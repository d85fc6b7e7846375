package co.jp.welromex.vizopic.util.database.entry;

/**
 * The type Upload.
 */
public class Upload extends Generic {

  /**
   * The constant TABLE_NAME.
   */
  public static final String TABLE_NAME = "UPLOAD";
  /**
   * The constant ID.
   */
  public static final String ID = "ID";
  /**
   * The constant FOLDER_ID.
   */
  public static final String FOLDER_ID = "FOLDER_ID";
  /**
   * The constant EFFECT_ID.
   */
  public static final String EFFECT_ID = "EFFECT_ID";
  /**
   * The constant URL.
   */
  public static final String URL = "URL";
  /**
   * The constant THUMBNAIL.
   */
  public static final String THUMBNAIL = "URL_THUMBNAIL";
  /**
   * The constant POST_TO.
   */
  public static final String POST_TO = "POST_TO";

  /**
   * The constant CREATE_TABLE.
   */
  public static final String CREATE_TABLE = String.format("CREATE TABLE %1$s (" +
          "%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
          "%3$s INTEGER NOT NULL, " +
          "%4$s INTEGER NOT NULL, " +
          "%5$s TEXT NOT NULL, " +
          "%6$s TEXT, " +
          "%7$s TEXT)", TABLE_NAME, ID, FOLDER_ID, EFFECT_ID, URL, THUMBNAIL, POST_TO);
  /**
   * folderID and effectID back the NOT NULL INTEGER columns FOLDER_ID and EFFECT_ID. As primitives
   * they default to 0 when never set.
   */
  private long folderID;
  /**
   * Stored in the URL_THUMBNAIL column, which is the value of the THUMBNAIL constant. The column
   * accepts null.
   */
  private String thumbnail;

  /**
   * Gets thumbnail.
   *
   * @return the thumbnail
   */
  public String getThumbnail() {
    return thumbnail;
  }

  /**
   * Sets thumbnail.
   *
   * @param thumbnail the thumbnail
   */
  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  private String postTo;
  private long effectID;
  /**
   * Backs URL, a TEXT NOT NULL column, so it needs a value before a row is inserted. postTo and
   * thumbnail may stay null.
   */
  private String url;

  /**
   * Gets post to.
   *
   * @return the post to
   */
  public String getPostTo() {
    return postTo;
  }

  /**
   * Sets post to.
   *
   * @param postTo the post to
   */
  public void setPostTo(String postTo) {
    this.postTo = postTo;
  }

  /**
   * Gets folder iD.
   *
   * @return the folder iD
   */
  public long getFolderID() {
    return folderID;
  }

  /**
   * Sets folder iD.
   *
   * @param folderID the folder iD
   */
  public void setFolderID(long folderID) {
    this.folderID = folderID;
  }

  /**
   * Gets effect iD.
   *
   * @return the effect iD
   */
  public long getEffectID() {
    return effectID;
  }

  /**
   * Sets effect iD.
   *
   * @param effectID the effect iD
   */
  public void setEffectID(long effectID) {
    this.effectID = effectID;
  }

  /**
   * Gets url.
   *
   * @return the url
   */
  public String getUrl() {
    return url;
  }

  /**
   * Sets url.
   *
   * @param url the url
   */
  public void setUrl(String url) {
    this.url = url;
  }


}
