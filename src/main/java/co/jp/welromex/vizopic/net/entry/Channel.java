/*
 * Gson fills one page of a get_channel reply into this object, and Parcelable lets the page travel
 * in an Intent or Bundle. writeToParcel and the Parcel constructor handle the same four values in
 * the same order: success, message, items, lastSortValue.
 */
package co.jp.welromex.vizopic.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import co.jp.welromex.vizopic.util.database.entry.ChannelItem;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the channel (api/v2/get_channel): its items, newest or most viewed first, and the
 * sort value to send back for the next page.
 */
public class Channel extends Message implements Parcelable {

    /**
     * Null when the reply has no "data" member.
     */
    @SerializedName("data")
    private List<ChannelItem> items;

    /**
     * 0 when the reply omits it.
     */
    @SerializedName("last_sort_value")
    private int lastSortValue;

    public Channel() {
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    public int getLastSortValue() {
        return lastSortValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited Message fields are written first, with the boolean stored as a byte; the
        // constructor must read them back in this exact order.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeTypedList(this.items);
        dest.writeInt(this.lastSortValue);
    }

    protected Channel(Parcel in) {
        this.success = in.readByte() != 0;
        this.message = in.readString();
        // A list written as null comes back as null, so a missing items list survives the round
        // trip.
        this.items = in.createTypedArrayList(ChannelItem.CREATOR);
        this.lastSortValue = in.readInt();
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
