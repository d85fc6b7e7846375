/*
 * A gallery entry that carries a name, thumbnail string, resource id, file, folder record and
 * player info between Android components as a Parcelable. Constructors and setters fill the
 * fields, and any of them may stay null. CREATOR rebuilds an item through the protected Parcel
 * constructor, which must read the fields in exactly the order writeToParcel writes them.
 */
package co.jp.welromex.vizopic.entry;

import android.os.Parcel;
import android.os.Parcelable;

import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

import java.io.File;

public class GalleryItem implements Parcelable {
    private String name;
    private String thumbnail;
    private int resourceId;
    private File file;
    private ImageFolder imageFolder;
    private PlayerInfo playerInfo;

    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };

    public GalleryItem() {
    }

    public GalleryItem(String name, String thumbnail, int resourceId) {
        this.name = name;
        this.thumbnail = thumbnail;
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public ImageFolder getImageFolder() {
        return imageFolder;
    }

    public void setImageFolder(ImageFolder imageFolder) {
        this.imageFolder = imageFolder;
    }

    public PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    public void setPlayerInfo(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    /**
     * This runs only when name is non-empty, but it splits the file's name on underscores. Exactly
     * two parts sends the second to Utils.getTime, so clip_1234 passes 1234. Names such as a_b_c,
     * or a name with no underscore, give an empty string.
     */
    public String getTime(){
        if(name != null && name.length() > 0) {
            String[] arr = file.getName().split("_");
            if(arr.length == 2){
                return Utils.getTime(arr[1]);
            }
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as name, file, thumbnail, resourceId, imageFolder, playerInfo. If this
     * order changes without the same change in the Parcel constructor, reads land in the wrong
     * fields. The file travels through Java serialization.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeSerializable(file);
        dest.writeString(thumbnail);
        dest.writeInt(resourceId);
        dest.writeParcelable(imageFolder, flags);
        dest.writeParcelable(playerInfo, flags);
    }

    protected GalleryItem(Parcel in) {
        name = in.readString();
        file = (File) in.readSerializable();
        thumbnail = in.readString();
        resourceId = in.readInt();
        imageFolder = in.readParcelable(ImageFolder.class.getClassLoader());
        playerInfo = in.readParcelable(PlayerInfo.class.getClassLoader());
    }
}
