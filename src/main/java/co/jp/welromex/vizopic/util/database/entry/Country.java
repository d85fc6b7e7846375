/*
 * Country model for the COUNTRY table and for JSON read by Gson, displayed through its local name.
 * equals and hashCode both look only at name, ignoring case. Two countries with different codes or
 * locations but the same name therefore count as one in sets and maps.
 */
package co.jp.welromex.vizopic.util.database.entry;

import com.google.gson.annotations.SerializedName;

/**
 * The database to get the country from list.
 */
public class Country extends Generic {

    public static final String TABLE_NAME = "COUNTRY";

    public static final String ID = "ID";
    public static final String CODE = "CODE";
    public static final String NAME = "NAME";
    public static final String LOCAL_NAME = "LOCAL_NAME";
    public static final String LAT = "LAT";
    public static final String LON = "LON";

    /**
     * NAME is required, while CODE and LOCAL_NAME may be null. Latitude and longitude are two
     * DOUBLE columns defaulting to 0.0, whereas the object holds them in one Location.
     */
    public static final String CREATE_TABLE = String.format(
            "CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                    "%3$s VARCHAR NULL, %4$s VARCHAR NOT NULL, %5$s VARCHAR NULL, " +
                    "%6$s DOUBLE DEFAULT 0.0, " +
                    "%7$s DOUBLE DEFAULT 0.0)",
            TABLE_NAME,
            ID,
            CODE,
            NAME,
            LOCAL_NAME,
            LAT,
            LON
    );

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    @SerializedName("location")
    private Location location;

    public Country() {
    }

    public Country(String name, String localName) {
        this.name = name;
        this.localName = localName;
    }

    private String localName;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // Returns localName, which is null unless it was set.
        return this.localName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            Country country = (Country) o;
            // This object's name must be non-null or a NullPointerException is thrown. If the
            // other country's name is null, equalsIgnoreCase returns false.
            return name.equalsIgnoreCase(country.name);
        }
    }

    @Override
    public int hashCode() {
        // Mixes the characters of name alone, each folded as equalsIgnoreCase compares it, so
        // countries that equals finds equal hash alike.
        int result = 0;
        // For example, Ab gives 97 * 31 + 98 = 3105, the same as aB. A null name throws a
        // NullPointerException here.
        for (int i = 0; i < name.length(); i++) {
            result = result * 31 + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return result;
    }
}
