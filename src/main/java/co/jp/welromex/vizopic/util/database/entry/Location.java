package co.jp.welromex.vizopic.util.database.entry;

import com.google.gson.annotations.SerializedName;

/**
 * Coordinates of a country (Country "location"), stored in the LAT and LON columns.
 */
public class Location {

    @SerializedName("lat")
    private double lat;

    @SerializedName("lon")
    private double lon;

    public Location() {
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
