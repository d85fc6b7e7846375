/*
 * Content item that serves as the CHANNEL table row, a Gson-mapped JSON object and a Parcelable at
 * once. The column constants and CREATE_TABLE describe storage, the @SerializedName annotations
 * map JSON keys to fields, and writeToParcel and the Parcel constructor copy every field in one
 * fixed order. Image URLs are built from the content base URL, the original or thumbnail path and
 * a file name made by putting a four-digit zero-padded index into imageFormat. getCode can replace
 * code with the last segment of imagePath.
 */
package co.jp.welromex.vizopic.util.database.entry;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import co.jp.welromex.vizopic.net.Config;
import co.jp.welromex.vizopic.player.LocationContent;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.Size;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * The database for channel item.
 * It is contain all information for content
 */
public class ChannelItem extends Generic implements Parcelable {

    public static final String THUMBNAIL_FOLDER = "thumbnail";
    public static final String ORG_FOLDER = "org";

    /**
     * The table name
     */
    public static final String TABLE_NAME = "CHANNEL";

    public static final String ID = "ID";

    /**
     * The content id
     */
    public static final String CONTENT_ID = "CONTENT_ID";
    /**
     * The image format for all image inside the data
     */
    public static final String IMG_NAME_FORMAT = "IMG_NAME_FORMAT";
    /**
     * Number the original images inside the data
     */
    public static final String ORG_NUMS = "ORG_NUMS";
    /**
     * Number the thumbnail inside the data
     */
    public static final String THUMB_NUMS = "THUMB_NUMS";
    /**
     * The main path for images folder
     */
    public static final String ORG_PATH = "ORG_PATH";
    /**
     * The main path for thumbnails folder
     */
    public static final String THUMB_PATH = "THUMB_PATH";

    /**
     * Number views the content
     */
    public static final String NUMBER_VIEWS = "NUMBER_VIEWS";
    /**
     * The orientation of the content
     */
    public static final String ORIENTATION = "ORIENTATION";

    /**
     * More information for the content.
     */
    public static final String INFO = "INFO";

    /**
     * Eleven placeholders, %1$s to %11$s, take the table name and the ten column names in argument
     * order. Count and view columns default to 0, the content id, paths and format may be null,
     * and INFO is free TEXT.
     */
    public static final String CREATE_TABLE = String.format(
            "CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                    "%3$s INTEGER , " +
                    "%4$s VARCHAR , " +
                    "%5$s INTEGER DEFAULT 0, " +
                    "%6$s INTEGER DEFAULT 0, " +
                    "%7$s VARCHAR , " +
                    "%8$s VARCHAR, " +
                    "%9$s INTEGER DEFAULT 0, "+
                    "%10$s INTEGER DEFAULT 0, "+
                    "%11$s TEXT)",
            TABLE_NAME,
            ID,
            CONTENT_ID,
            IMG_NAME_FORMAT,
            ORG_NUMS,
            THUMB_NUMS,
            ORG_PATH,
            THUMB_PATH,
            NUMBER_VIEWS,
            ORIENTATION,
            INFO
    );


    /**
     * The content id
     */
    @SerializedName("content_id")
    private long contentId;
    /**
     * The image format for all image inside the data
     */
    @SerializedName("img_name_format")
    private String imageFormat;
    /**
     * Number the images inside the data
     */
    @SerializedName("org_nums")
    private int imagesNumber;
    /**
     * Number the thumbnail inside the data
     */
    @SerializedName("thumb_nums")
    private int imageThumbnailNumber;
    /**
     * The main path for images folder
     */
    @SerializedName("org_path")
    private String imagePath;
    /**
     * The main path for thumbnails folder
     */
    @SerializedName("thumb_path")
    private String thumbnailPath;
    /**
     * The more description for content
     */
    @SerializedName("description")
    private String description;
    /**
     * The number of views number
     */
    @SerializedName("access_nums")
    private int numberViews;

    /**
     * Kept as a plain int; this class gives no meaning to its values.
     */
    @SerializedName("orientation")
    private int orientation;

    private String code;

    /**
     * The original index
     */
    private int index;

    /**
     * The background color
     */
    private int backGroundColor = Color.LTGRAY;

    /**
     * Nested object under the JSON key info, parceled with PlayerInfo's own class loader.
     */
    @SerializedName("info")
    private PlayerInfo info;

    @SerializedName("country")
    private String country;

    @SerializedName("sortId")
    private int sortId;


    /**
     * getSize replaces this with a new 540 by 960 Size on every call. A value from setSize, Gson
     * or a Parcel therefore lasts only until the next getSize.
     */
    private Size mSize;

    private LocationContent locationContent;

    /**
     * Gson uses this constructor, so backGroundColor stays Color.LTGRAY unless the JSON holds a
     * backGroundColor key.
     */
    public ChannelItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with the inherited id.
     * Adding a field means adding it at the same position in both methods, or every later value is
     * read from the wrong slot.
     */
    protected ChannelItem(Parcel in) {
        this.id = in.readLong();
        this.contentId = in.readLong();
        this.imageFormat = in.readString();
        this.imagesNumber = in.readInt();
        this.imageThumbnailNumber = in.readInt();
        this.imagePath = in.readString();
        this.thumbnailPath = in.readString();
        this.numberViews = in.readInt();
        this.orientation = in.readInt();
        this.info = in.readParcelable(PlayerInfo.class.getClassLoader());
        this.country = in.readString();
        this.sortId = in.readInt();
        this.code = in.readString();
        this.mSize = in.readParcelable(Size.class.getClassLoader());
        this.index = in.readInt();
        this.backGroundColor = in.readInt();
        this.locationContent = in.readParcelable(LocationContent.class.getClassLoader());
        this.description = in.readString();
    }

    /**
     * Android calls this to rebuild a ChannelItem from a Parcel through the protected constructor.
     */
    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel in) {
            return new ChannelItem(in);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };

    public LocationContent getLocationContent() {
        return locationContent;
    }

    public void setLocationContent(LocationContent locationContent) {
        this.locationContent = locationContent;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public int getImagesNumber() {
        return imagesNumber;
    }

    public void setImagesNumber(int imagesNumber) {
        this.imagesNumber = imagesNumber;
    }

    public int getImageThumbnailNumber() {
        return imageThumbnailNumber;
    }

    public void setImageThumbnailNumber(int imageThumbnailNumber) {
        this.imageThumbnailNumber = imageThumbnailNumber;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Size getSize() {
        // 1080/2 and 1920/2 are integer divisions giving 540 by 960. The result is also stored in
        // mSize.
        mSize = new Size(1080/2,1920/2);
        return mSize;
    }

    public Size getThumbnailSize() {
        // A quarter of 1080 by 1920, giving 270 by 480; it is made fresh on each call and never
        // stored.
        return new Size(1080/4,1920/4);
    }

    public void setSize(Size mSize) {
        this.mSize = mSize;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(int backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public PlayerInfo getInfo() {
        return info;
    }

    public void setInfo(PlayerInfo info) {
        this.info = info;
    }

    public int getNumberViews() {
        return numberViews;
    }

    public void setNumberViews(int numberViews) {
        this.numberViews = numberViews;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }


    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The index parameter hides the index field. The result is the base URL, then thumbnailPath or
     * imagePath, a slash and the built name. For example, index 7, format img_%s.jpg and path a/b
     * gives the base URL followed by a/b/img_0007.jpg. A null path is concatenated as the text
     * null.
     */
    public String getFullPath(int index, boolean isThumbnail) {
        String name = getImageName(index);
        if(isThumbnail){
            return Config.getContentBaseUrl() + this.thumbnailPath + "/" + name;
        }else{
            return Config.getContentBaseUrl() + this.imagePath + "/" + name;
        }
    }

    /**
     * Get the image name following to the index and all format from this content.
     * @param index
     * @return
     * The image name format following to the index
     */
    public String getImageName(int index) {
        // imageFormat needs a conversion that takes the padded index string, such as %s. If
        // imageFormat is null, String.format throws a NullPointerException.
        return String.format(this.imageFormat, getIndexString(index));
    }

    @Override
    public String toString() {
        // Delegates to getJson, so the text lists every serialized field, including nested info,
        // size and location.
        return getJson();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor, beginning with the
        // inherited id. Nested Parcelables are written with the same flags.
        dest.writeLong(this.id);
        dest.writeLong(this.contentId);
        dest.writeString(this.imageFormat);
        dest.writeInt(this.imagesNumber);
        dest.writeInt(this.imageThumbnailNumber);
        dest.writeString(this.imagePath);
        dest.writeString(this.thumbnailPath);
        dest.writeInt(this.numberViews);
        dest.writeInt(this.orientation);
        dest.writeParcelable(this.info, flags);
        dest.writeString(this.country);
        dest.writeInt(this.sortId);
        dest.writeString(this.code);
        dest.writeParcelable(this.mSize, flags);
        dest.writeInt(this.index);
        dest.writeInt(this.backGroundColor);
        dest.writeParcelable(this.locationContent, flags);
        dest.writeString(this.description);
    }

    public String getCode() {
        // Splits imagePath on slashes and takes the third part only when there are exactly three
        // parts. For example, org/abc/XYZ gives XYZ, and /abc/XYZ gives XYZ too, because its first
        // part is empty. Trailing empty parts are dropped, so org/abc/ yields two parts. In every
        // other case, code keeps whatever setCode, Gson or a Parcel last put there.
        if (this.imagePath != null && this.imagePath.length() > 0) {
            String[] parts = this.imagePath.split("/");
            if (parts.length == 3)
                code = parts[2];
        }
        return code;
    }

    public String getIndexString() {
        // Uses the stored index field, not a caller-supplied one.
        return getIndexString(this.index);
    }

    public String getIndexString(int index) {
        // Pads to at least four digits; Locale.US keeps the digits ASCII. For example, 7 gives
        // 0007, 12345 stays 12345 and -5 gives -005.
        return String.format(Locale.US, "%04d", index);
    }

    @Override
    public String getJson() {
        // Builds a new Gson on each call. Fields without @SerializedName, such as code, index,
        // backGroundColor, mSize and locationContent, are written under their Java names.
        return new Gson().toJson(this);
    }

    @Override
    public ChannelItem getObjectFromJSON(String str) {
        Gson gson = new Gson();
        return gson.fromJson(str, ChannelItem.class);
    }
}
