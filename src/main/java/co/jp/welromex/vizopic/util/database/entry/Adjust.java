/*
 * Row model for the ADJUST table, holding four float image adjustments tied to one effect id. It
 * also carries the table's creation SQL and Parcelable support. setAdjustValue lets a caller pick
 * which adjustment to change by filter type instead of calling a setter directly.
 */
package co.jp.welromex.vizopic.util.database.entry;

import android.os.Parcel;
import android.os.Parcelable;

import co.jp.welromex.vizopic.filter.helper.VizoFilterType;

public class Adjust extends Generic implements Parcelable {
    public static final String TABLE_NAME = "ADJUST";

    public static final String ID = "ID";
    public static final String EFFECT_ID = "EFFECT_ID";
    public static final String BRIGHTNESS = "BRIGHTNESS";
    public static final String CONTRAST = "CONTRAST";
    public static final String EXPOSURE = "EXPOSURE";
    public static final String SHARPEN = "SHARPEN";


    /**
     * Positional placeholders %1$s to %7$s take TABLE_NAME and the six column names in argument
     * order. EFFECT_ID must be given on insert, while the four adjustment columns fall back to
     * 0.0.
     */
    public static final String CREATE_TABLE = String.format(
            "CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                    "%3$s INTEGER NOT NULL, " +
                    "%4$s FLOAT DEFAULT 0.0, " +
                    "%5$s FLOAT DEFAULT 0.0, " +
                    "%6$s FLOAT DEFAULT 0.0, " +
                    "%7$s FLOAT DEFAULT 0.0)",
            TABLE_NAME,
            ID,
            EFFECT_ID,
            BRIGHTNESS,
            CONTRAST,
            EXPOSURE,
            SHARPEN
    );

    public Adjust(){}

    /**
     * Hands the row id to Generic; the adjustment fields stay at 0.0 until set.
     */
    public Adjust(long id){
        super(id);
    }


    private long effectId;

    private float brightness;
    private float contrast;
    private float exposure;
    private float sharpen;

    /**
     * Get the effect id
     * @return
     * The id of current effect
     */
    public long getEffectId() {
        return effectId;
    }

    /**
     * Set the id of current effect
     * @param effectId
     */
    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getSharpen() {
        return sharpen;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    /**
     * Routes value to the field matching the filter type. Any other VizoFilterType, or null,
     * matches no branch and leaves all four fields unchanged.
     */
    public void setAdjustValue(VizoFilterType type,float value){
        if(type == VizoFilterType.BRIGHTNESS){
            setBrightness(value);
        }else if(type == VizoFilterType.CONTRAST){
            setContrast(value);
        }else if(type == VizoFilterType.EXPOSURE){
            setExposure(value);
        }else if(type == VizoFilterType.SHARPEN){
            setSharpen(value);
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these five fields are written, and the Parcel constructor must read them back in
        // this same order. Reordering either side shifts every later value into the wrong field.
        dest.writeLong(this.effectId);
        dest.writeFloat(this.brightness);
        dest.writeFloat(this.contrast);
        dest.writeFloat(this.exposure);
        dest.writeFloat(this.sharpen);
    }

    /**
     * Reads in the order writeToParcel wrote: effectId first, then the four floats.
     */
    protected Adjust(Parcel in) {
        this.effectId = in.readLong();
        this.brightness = in.readFloat();
        this.contrast = in.readFloat();
        this.exposure = in.readFloat();
        this.sharpen = in.readFloat();
    }

    /**
     * Android calls this to rebuild an Adjust from a Parcel through the protected constructor.
     */
    public static final Creator<Adjust> CREATOR = new Creator<Adjust>() {
        @Override
        public Adjust createFromParcel(Parcel source) {
            return new Adjust(source);
        }

        @Override
        public Adjust[] newArray(int size) {
            return new Adjust[size];
        }
    };
}
