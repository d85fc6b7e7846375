package co.jp.welromex.vizopic.util.database.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * サムネイルのDBオブジェクトのクラス
 */
public class Thumbnail extends Generic implements Parcelable {

  /**
   * The constant TABLE_NAME.
   */
  public static final String TABLE_NAME = "THUMBNAIL";
  /**
   * The constant ID.
   */
  public static final String ID = "ID";
  /**
   * The constant CODE.
   */
  public static final String CODE = "CODE";
  /**
   * The constant FILE_ID.
   */
  public static final String FILE_ID = "FILE_ID";
  /**
   * The constant EFFECT_ID.
   */
  public static final String EFFECT_ID = "EFFECT_ID";
  /**
   * The constant SNS_ID.
   */
  public static final String SNS_ID = "SNS_ID";
  /**
   * The constant URL.
   */
  public static final String URL = "URL";
  /**
   * The constant URL_THUMBNAIL.
   */
  public static final String URL_THUMBNAIL = "URL_THUMBNAIL";
  /**
   * The constant CREATE_TABLE.
   */
  public static final String CREATE_TABLE = String.format("CREATE TABLE %1$s (" +
          "%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
          "%3$s VARCHAR NULL, " +
          "%4$s INTEGER DEFAULT -1, " +
          "%5$s INTEGER DEFAULT -1, " +
          "%6$s INTEGER DEFAULT -1, " +
          "%7$s VARCHAR NULL, " +
          "%8$s VARCHAR NULL)",
      TABLE_NAME, ID, CODE, FILE_ID, EFFECT_ID, SNS_ID, URL, URL_THUMBNAIL);
  /**
   * folderId, effectId and snsId map to the FILE_ID, EFFECT_ID and SNS_ID columns, which default
   * to -1 in the table. As fields they start at 0.
   */
  private String code;
  private long folderId;
  private long effectId;
  private int snsId;
  private String url;
  private String urlThumbnail;

  /**
   * Instantiates a new Thumbnail.
   */
  public Thumbnail() {
  }

  /**
   * Gets code.
   *
   * @return the code
   */
  public String getCode() {
    return code;
  }

  /**
   * Sets code.
   *
   * @param code the code
   */
  public void setCode(String code) {
    this.code = code;
  }

  /**
   * Gets folder id.
   *
   * @return the folder id
   */
  public long getFolderId() {
    return folderId;
  }

  /**
   * Sets folder id.
   *
   * @param folderId the folder id
   */
  public void setFolderId(long folderId) {
    this.folderId = folderId;
  }

  /**
   * Gets effect id.
   *
   * @return the effect id
   */
  public long getEffectId() {
    return effectId;
  }

  /**
   * Sets effect id.
   *
   * @param effectId the effect id
   */
  public void setEffectId(long effectId) {
    this.effectId = effectId;
  }

  /**
   * Gets sns id.
   *
   * @return the sns id
   */
  public long getSnsId() {
    // The int field is widened to long here, while the setter takes int.
    return snsId;
  }

  /**
   * Sets sns id.
   *
   * @param snsId the sns id
   */
  public void setSnsId(int snsId) {
    this.snsId = snsId;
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

  /**
   * Gets url thumbnail.
   *
   * @return the url thumbnail
   */
  public String getUrlThumbnail() {
    return urlThumbnail;
  }

  /**
   * Sets url thumbnail.
   *
   * @param urlThumbnail the url thumbnail
   */
  public void setUrlThumbnail(String urlThumbnail) {
    this.urlThumbnail = urlThumbnail;
  }

  /**
   * Replaces Generic's JSON form with a fixed text form. The inherited id is not included.
   */
  @Override
  public String toString() {
    return "Thumbnail{" +
        "code='" + code + '\'' +
        ", folderId=" + folderId +
        ", effectId=" + effectId +
        ", snsId=" + snsId +
        ", url='" + url + '\'' +
        ", urlThumbnail='" + urlThumbnail + '\'' +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match Thumbnail(Parcel): code, folderId, effectId, snsId, url,
    // urlThumbnail. The inherited id is not written.
    dest.writeString(this.code);
    dest.writeLong(this.folderId);
    dest.writeLong(this.effectId);
    dest.writeInt(this.snsId);
    dest.writeString(this.url);
    dest.writeString(this.urlThumbnail);
  }

  /**
   * Reads in the same order writeToParcel wrote. The strings may come back null, because
   * writeString accepts null.
   */
  protected Thumbnail(Parcel in) {
    this.code = in.readString();
    this.folderId = in.readLong();
    this.effectId = in.readLong();
    this.snsId = in.readInt();
    this.url = in.readString();
    this.urlThumbnail = in.readString();
  }

  public static final Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
    @Override
    public Thumbnail createFromParcel(Parcel source) {
      return new Thumbnail(source);
    }

    @Override
    public Thumbnail[] newArray(int size) {
      return new Thumbnail[size];
    }
  };
}
