/*
 * Models one row of the FILE table and also travels between components as a Parcelable.
 * CREATE_TABLE builds the table's SQL from the column-name constants by positional format indexes,
 * so each constant's place in the argument list picks its column definition. The id field is not
 * declared here, so it comes from Generic. writeToParcel and the Parcel constructor must walk the
 * fields in the same order, and CREATOR joins the two for the framework.
 */
package co.jp.welromex.vizopic.util.database.entry;

import android.os.Parcel;
import android.os.Parcelable;

import co.jp.welromex.vizopic.camera.CameraInfo;
import co.jp.welromex.vizopic.extract.VideoExtractor;

/**
 * DB画像フォルダオブジェクトのクラス
 * One recorded content: the folder <root>/<name> that holds its effect folders.
 */
public class ImageFolder extends Generic implements Parcelable {

  /**
   * Column names double as the format arguments of CREATE_TABLE: %1$s is this table name, %2$s is
   * ID, and so on through %14$s for SCREEN_ORIENTATION.
   */
  public static final String TABLE_NAME = "FILE";
  public static final String ID = "ID";
  public static final String NAME = "NAME";
  public static final String FORMAT = "FORMAT";
  public static final String ANGLE = "ANGLE";
  public static final String ROTATE = "ROTATE";
  public static final String DIRECTION = "DIRECTION";
  public static final String PATH = "PATH";
  public static final String TYPE = "TYPE";
  public static final String UPLOADED = "UPLOADED";
  public static final String COUNT = "COUNT";
  public static final String CONTENT_ID = "CONTENT_ID";
  public static final String CAMERA_ID = "CAMERA_ID";
  public static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";
  /**
   * The columns ConvertCursor and DBManager read and write. UPLOADED is read back as true only
   * when it is 1.
   */
  public static final String CREATE_TABLE = String.format("CREATE TABLE %1$s (" +
          "%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
          "%3$s VARCHAR NOT NULL, " +
          "%4$s VARCHAR, " +
          "%5$s INTEGER DEFAULT 0, " +
          "%6$s INTEGER DEFAULT 0, " +
          "%7$s INTEGER DEFAULT 0, " +
          "%8$s VARCHAR, " +
          "%9$s INTEGER DEFAULT 0, " +
          "%10$s BOOLEAN DEFAULT 0, " +
          "%11$s INTEGER DEFAULT 0, " +
          "%12$s VARCHAR, " +
          "%13$s INTEGER DEFAULT 0, " +
          "%14$s INTEGER DEFAULT 0)",
      TABLE_NAME, ID, NAME, FORMAT, ANGLE, ROTATE, DIRECTION, PATH, TYPE, UPLOADED, COUNT,
      CONTENT_ID, CAMERA_ID, SCREEN_ORIENTATION);

  private String name;
  private String format;
  private int angle;
  private int rotate;
  private int direction;
  private String path;
  /**
   * Null means no type; in a parcel it travels as the enum ordinal rather than as a name.
   */
  private VideoExtractor.ExtractType type;
  private boolean uploaded;
  private int count;
  private String contentId;
  /**
   * Carried as a nested Parcelable, so CameraInfo must itself implement Parcelable.
   */
  private CameraInfo cameraInfo;

  public ImageFolder() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public int getAngle() {
    return angle;
  }

  public void setAngle(int angle) {
    this.angle = angle;
  }

  public int getRotate() {
    return rotate;
  }

  public void setRotate(int rotate) {
    this.rotate = rotate;
  }

  public int getDirection() {
    return direction;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public VideoExtractor.ExtractType getType() {
    return type;
  }

  public void setType(VideoExtractor.ExtractType type) {
    this.type = type;
  }

  public boolean isUploaded() {
    return uploaded;
  }

  public void setUploaded(boolean uploaded) {
    this.uploaded = uploaded;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getContentId() {
    return contentId;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public CameraInfo getCameraInfo() {
    return cameraInfo;
  }

  public void setCameraInfo(CameraInfo cameraInfo) {
    this.cameraInfo = cameraInfo;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order must match ImageFolder(Parcel). The type goes as its ordinal, -1 for none.
    dest.writeLong(this.id);
    dest.writeString(this.name);
    dest.writeString(this.format);
    dest.writeInt(this.angle);
    dest.writeInt(this.rotate);
    dest.writeInt(this.direction);
    dest.writeString(this.path);
    dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    // A boolean is written as one byte, 1 or 0, and read back as true for any nonzero byte.
    dest.writeByte(this.uploaded ? (byte) 1 : (byte) 0);
    dest.writeInt(this.count);
    dest.writeString(this.contentId);
    // The same flags go on to the nested object, so its own writeToParcel sees the caller's flags.
    dest.writeParcelable(this.cameraInfo, flags);
  }

  protected ImageFolder(Parcel in) {
    // Reads in exactly the order writeToParcel wrote, starting with the inherited id as a long;
    // one read out of step shifts every field after it.
    this.id = in.readLong();
    this.name = in.readString();
    this.format = in.readString();
    this.angle = in.readInt();
    this.rotate = in.readInt();
    this.direction = in.readInt();
    this.path = in.readString();
    int tmpType = in.readInt();
    // -1 gives back null; any other value indexes ExtractType.values(), so 0 gives the first
    // declared constant and both sides must share the same constant order.
    this.type = tmpType == -1 ? null : VideoExtractor.ExtractType.values()[tmpType];
    this.uploaded = in.readByte() != 0;
    this.count = in.readInt();
    this.contentId = in.readString();
    // CameraInfo's class loader is passed so the framework can find that class's CREATOR when
    // rebuilding the nested object.
    this.cameraInfo = in.readParcelable(CameraInfo.class.getClassLoader());
  }

  /**
   * The framework calls createFromParcel for each ImageFolder it unparcels, and newArray for typed
   * arrays.
   */
  public static final Creator<ImageFolder> CREATOR = new Creator<ImageFolder>() {
    @Override
    public ImageFolder createFromParcel(Parcel source) {
      return new ImageFolder(source);
    }

    @Override
    public ImageFolder[] newArray(int size) {
      return new ImageFolder[size];
    }
  };
}
