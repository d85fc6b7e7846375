/*
 * Holds a place's name, address, country and coordinates. Gson reads and writes it in info.json,
 * and Parcelable lets it pass between components. The text fields have setters, while the
 * coordinates are fixed when the object is constructed. The parcel form writes the five fields in
 * declaration order, and the Parcel constructor reads them back in that order.
 */
package co.jp.welromex.vizopic.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The place of a content: its name, address and country, and the coordinates it was taken at.
 * Saved inside info.json (under "location"), so every field is @Expose'd.
 */
public class LocationContent implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("country")
    private String country;

    /**
     * 0.0 when absent, which looks the same as a real latitude of zero.
     */
    @Expose
    @SerializedName("lat")
    private double latitude;

    @Expose
    @SerializedName("lon")
    private double longitude;

    public LocationContent() {
    }

    /**
     * Name, address and country stay null until their setters fill them.
     */
    public LocationContent(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a location with unset text fields still parcels.
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.country);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * The reads must follow writeToParcel's order; swapping two reads of the same type, such as
     * latitude and longitude, would mix the values without any error.
     */
    protected LocationContent(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.country = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Creator<LocationContent> CREATOR = new Creator<LocationContent>() {
        @Override
        public LocationContent createFromParcel(Parcel source) {
            return new LocationContent(source);
        }

        @Override
        public LocationContent[] newArray(int size) {
            return new LocationContent[size];
        }
    };
}
