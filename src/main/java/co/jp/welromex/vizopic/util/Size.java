/*
 * Holds a width and height that have no setters, so they stay fixed after construction, and
 * carries them across a Parcel. writeToParcel writes the width and then the height. The protected
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package co.jp.welromex.vizopic.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Width and height in pixels. Unlike android.util.Size it can be put in a Parcel.
 */
public class Size implements Parcelable {

    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The width goes before the height; Size(Parcel) reads in this order, and any change on
        // one side alone would swap the two values.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected Size(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * The Parcel framework looks up this static field to rebuild a Size; it hands the parcel to
     * the protected constructor.
     */
    public static final Creator<Size> CREATOR = new Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel source) {
            return new Size(source);
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
