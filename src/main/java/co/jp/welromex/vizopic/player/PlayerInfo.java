/*
 * Describes a captured image set for playback: where its frames live, how many there are, their
 * name pattern, capture angle, sweep direction, orientation, extraction type and location, plus a
 * platform and version stamp. It travels between components as a Parcelable and is exchanged as
 * JSON through Gson, with @SerializedName giving the short JSON keys. Both constructors stamp
 * platform and version, and the parcel constructor then overwrites them with the parceled values.
 */
package co.jp.welromex.vizopic.player;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

import co.jp.welromex.vizopic.extract.VideoExtractor.ExtractType;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlayerInfo implements Parcelable {

    private String imagePath;
    @Expose(serialize = false)
    @SerializedName("name")
    private String imageName;
    @Expose
    @SerializedName("count")
    private int imageCount;
    @Expose
    @SerializedName("angle")
    private float angle;
    @Expose
    @SerializedName("direction")
    private int fromLeftToRight;
    @Expose
    @SerializedName("format")
    private String nameFormat;
    @Expose
    @SerializedName("orientation")
    private int mOrientation;
    @Expose
    @SerializedName("type")
    private ExtractType mExtractype;
    @Expose
    @SerializedName("location")
    private LocationContent mLocationContent;

    @Expose
    @SerializedName("platform")
    private String platform;

    @Expose
    @SerializedName("version")
    private String version;

    public PlayerInfo() {
        this.platform = "Android";
        this.version = "2.5.3";
    }


    /**
     * Fields must be read in exactly the order writeToParcel writes them; a change on one side has
     * to be mirrored on the other.
     */
    protected PlayerInfo(Parcel in) {
        this.platform = "Android";
        this.version = "2.5.3";
        imagePath = in.readString();
        nameFormat = in.readString();
        imageName = in.readString();
        imageCount = in.readInt();
        angle = in.readFloat();
        fromLeftToRight = in.readInt();
        mOrientation = in.readInt();
        int tmpExtractype = in.readInt();
        // -1 stands for a null type and any other value is an enum ordinal, so reordering the
        // ExtractType constants changes what a parcel decodes to.
        mExtractype = tmpExtractype == -1 ? null : ExtractType.values()[tmpExtractype];
        mLocationContent = in.readParcelable(LocationContent.class.getClassLoader());
        platform = in.readString();
        version = in.readString();
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getFromLeftToRight() {
        return fromLeftToRight;
    }

    public void setFromLeftToRight(int fromLeftToRight) {
        this.fromLeftToRight = fromLeftToRight;
    }

    public String getNameFormat() {
        return nameFormat;
    }

    public void setNameFormat(String nameFormat) {
        this.nameFormat = nameFormat;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    /**
     * Only ROTATION_90 counts as landscape; ROTATION_270 and other values read as not landscape.
     */
    public boolean isLandscape() {
        return mOrientation == Surface.ROTATION_90;
    }

    public ExtractType getExtractype() {
        return mExtractype;
    }

    public boolean isPanorama() {
        return mExtractype == ExtractType.PANORAMA;
    }

    public void setExtractype(ExtractType extractype) {
        this.mExtractype = extractype;
    }

    public LocationContent getLocationContent() {
        return mLocationContent;
    }

    public void setLocationContent(LocationContent locationContent) {
        this.mLocationContent = locationContent;
    }

    /**
     * A stored 0 means left to right, and any other value means the opposite.
     */
    public boolean isFromLeftToRight() {
        return fromLeftToRight == 0;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Resets the field on every read, so this getter always returns the fixed string whatever
     * setVersion or a parcel stored. getJson serializes the field itself, which holds the stored
     * value until this getter runs.
     */
    public String getVersion() {
        this.version = "2.5.3";
        return version;
    }

    public String getJson() {
        return new Gson().toJson(this);
    }

    /**
     * Leaves this instance untouched and returns a new object. Gson calls the no-arg constructor,
     * so platform and version keep their stamped values when the JSON lacks those keys.
     */
    public PlayerInfo getObjectFromJSON(String json) {
        return new Gson().fromJson(json, PlayerInfo.class);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Produces the full JSON, so logging an instance prints every field.
        return getJson();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(nameFormat);
        dest.writeString(imageName);
        dest.writeInt(imageCount);
        dest.writeFloat(angle);
        dest.writeInt(fromLeftToRight);
        dest.writeInt(mOrientation);
        // A null type is written as -1 to match the reader in the parcel constructor.
        dest.writeInt(mExtractype == null ? -1 : mExtractype.ordinal());
        dest.writeParcelable(mLocationContent, flags);
        dest.writeString(this.platform);
        dest.writeString(this.version);
    }

    public static final Creator<PlayerInfo> CREATOR = new Creator<PlayerInfo>() {
        @Override
        public PlayerInfo createFromParcel(Parcel in) {
            return new PlayerInfo(in);
        }

        @Override
        public PlayerInfo[] newArray(int size) {
            return new PlayerInfo[size];
        }
    };
}
