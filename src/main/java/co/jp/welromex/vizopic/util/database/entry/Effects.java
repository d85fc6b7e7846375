package co.jp.welromex.vizopic.util.database.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * DB効果オブジェクトのクラス
 */
public class Effects extends Generic implements Parcelable {

  public static final String TABLE_NAME = "EFFECT";
  public static final String ID = "ID";
  public static final String FILE_ID = "FILE_ID";
  public static final String EFFECT_ID = "EFFECT_ID";
  public static final String EFFECT_CODE = "EFFECT_CODE";
  public static final String TRIM_MIN = "TRIM_MIN";
  public static final String TRIM_MAX = "TRIM_MAX";
  public static final String CURRENT = "CURRENT";
  /**
   * Columns appear in the order of the format arguments. EFFECT_CODE, TRIM_MIN and TRIM_MAX
   * default to -1, and CURRENT defaults to 0, when an insert leaves them out.
   */
  public static final String CREATE_TABLE = String.format("CREATE TABLE %1$s (" +
          "%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
          "%3$s VARCHAR NOT NULL, " +
          "%4$s VARCHAR NOT NULL, " +
          "%5$s INTEGER DEFAULT -1, " +
          "%6$s INTEGER DEFAULT -1, " +
          "%7$s INTEGER DEFAULT -1, " +
          "%8$s BOOLEAN DEFAULT 0)", TABLE_NAME, ID, FILE_ID, EFFECT_ID, EFFECT_CODE, TRIM_MIN, TRIM_MAX, CURRENT);
  private int effectId;
  private String folderId;
  private String effectCode;
  private boolean isCompleted;
  private boolean isCurrent;
  private int trimMin;
  private int trimMax;
  /**
   * Starts as an empty list. It is replaced by setAppliedList or by the list read back from a
   * Parcel.
   */
  private List<String> appliedList = new ArrayList<>();
  private Adjust adjust;

  /**
   * Instantiates a new Effects.
   */
  public Effects() {
  }

  /**
   * Instantiates a new Effects.
   *
   * @param folderId   the folder id
   * @param effectCode the effect code
   */
  public Effects(String folderId, String effectCode) {
    this.folderId = folderId;
    this.effectCode = effectCode;
  }

  /**
   * Gets trim min.
   *
   * @return the trim min
   */
  public int getTrimMin() {
    return trimMin;
  }

  /**
   * Sets trim min.
   *
   * @param trimMin the trim min
   */
  public void setTrimMin(int trimMin) {
    this.trimMin = trimMin;
  }

  /**
   * Gets trim max.
   *
   * @return the trim max
   */
  public int getTrimMax() {
    return trimMax;
  }

  /**
   * Sets trim max.
   *
   * @param trimMax the trim max
   */
  public void setTrimMax(int trimMax) {
    this.trimMax = trimMax;
  }

  /**
   * Is current boolean.
   *
   * @return the boolean
   */
  public boolean isCurrent() {
    return isCurrent;
  }

  /**
   * Sets current.
   *
   * @param current the current
   */
  public void setCurrent(boolean current) {
    isCurrent = current;
  }

  /**
   * Is completed boolean.
   *
   * @return the boolean
   */
  public boolean isCompleted() {
    return isCompleted;
  }

  /**
   * Sets completed.
   *
   * @param completed the completed
   */
  public void setCompleted(boolean completed) {
    isCompleted = completed;
  }

  /**
   * Remove all applied image.
   */
  public void removeAllAppliedImage() {
    appliedList.clear();
  }

  /**
   * Add applied image.
   *
   * @param key the image's cache key
   */
  public void addAppliedImage(String key) {
    appliedList.add(key);
  }

  /**
   * Remove applied image.
   *
   * @param key the image's cache key
   */
  public void removeAppliedImage(String key) {
    // List.remove(Object) drops only the first equal entry, so any duplicates stay in the list.
    appliedList.remove(key);
  }

  /**
   * Gets applied list.
   *
   * @return the applied list
   */
  public List<String> getAppliedList() {
    return appliedList;
  }

  /**
   * Sets applied list.
   *
   * @param appliedList the applied list
   */
  public void setAppliedList(List<String> appliedList) {
    this.appliedList = appliedList;
  }

  /**
   * Gets effect id.
   *
   * @return the effect id
   */
  public int getEffectId() {
    return effectId;
  }

  /**
   * Sets effect id.
   *
   * @param effectId the effect id
   */
  public void setEffectId(int effectId) {
    this.effectId = effectId;
  }

  /**
   * Gets folder id.
   *
   * @return the folder id
   */
  public String getFolderId() {
    return folderId;
  }

  /**
   * Sets folder id.
   *
   * @param folderId the folder id
   */
  public void setFolderId(String folderId) {
    this.folderId = folderId;
  }

  /**
   * Gets effect code.
   *
   * @return the effect code
   */
  public String getEffectCode() {
    return effectCode;
  }

  /**
   * Sets effect code.
   *
   * @param effectCode the effect code
   */
  public void setEffectCode(String effectCode) {
    this.effectCode = effectCode;
  }

  public Adjust getAdjust() {
    return adjust;
  }

  public void setAdjust(Adjust adjust) {
    this.adjust = adjust;
  }

  public boolean hasAdjust() {
    return (adjust != null);
  }

  /**
   * effectCode must be non-null here. An instance built with the no-argument constructor throws
   * NullPointerException until setEffectCode is called.
   */
  public boolean isOriginal() {
    return getEffectCode().equals("original");
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof Effects))
      return false;

    Effects eff = (Effects) obj;

    // Equality uses only effectId and effectCode. Folder, trim values, flags, the applied list and
    // adjust are ignored, and effectCode must be non-null.
    return getEffectId() == eff.getEffectId() && getEffectCode().equals(eff.getEffectCode());
  }

  @Override
  public int hashCode() {
    // Mixes only what equals compares. effectCode must be non-null, or hashing throws
    // NullPointerException.
    int result = getEffectId();
    result = 31 * result + getEffectCode().hashCode();
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in Effects(Parcel) exactly. Booleans go out as a
    // single byte, 1 or 0.
    dest.writeInt(this.effectId);
    dest.writeString(this.folderId);
    dest.writeString(this.effectCode);
    dest.writeByte(this.isCompleted ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isCurrent ? (byte) 1 : (byte) 0);
    dest.writeInt(this.trimMin);
    dest.writeInt(this.trimMax);
    // writeParcelable accepts a null adjust, so an Effects without an Adjust survives the round
    // trip.
    dest.writeParcelable(this.adjust, flags);
    dest.writeStringList(this.appliedList);
  }

  /**
   * Reads fields in the same order writeToParcel wrote them. The inherited id is not in the
   * Parcel, so it comes back as 0.
   */
  protected Effects(Parcel in) {
    this.effectId = in.readInt();
    this.folderId = in.readString();
    this.effectCode = in.readString();
    this.isCompleted = in.readByte() != 0;
    this.isCurrent = in.readByte() != 0;
    this.trimMin = in.readInt();
    this.trimMax = in.readInt();
    // Adjust's own class loader is passed so its CREATOR can be found when unparcelling.
    this.adjust = in.readParcelable(Adjust.class.getClassLoader());
    this.appliedList = in.createStringArrayList();
  }

  public static final Creator<Effects> CREATOR = new Creator<Effects>() {
    @Override
    public Effects createFromParcel(Parcel source) {
      return new Effects(source);
    }

    @Override
    public Effects[] newArray(int size) {
      return new Effects[size];
    }
  };
}
