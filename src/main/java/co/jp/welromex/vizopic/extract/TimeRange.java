package co.jp.welromex.vizopic.extract;

import com.google.gson.annotations.SerializedName;

/**
 * One range of the extract information (Config.EXTRACT_INFO): from start to end, both included,
 * and the rate used inside it.
 */
public class TimeRange {

    @SerializedName("start")
    private int start;

    @SerializedName("end")
    private int end;

    @SerializedName("rate")
    private float rate;

    public TimeRange() {
    }

    /**
     * Frames per unit of the range: per degree for angle ranges, per second for length ranges.
     */
    public float getRate() {
        return rate;
    }

    /**
     * @param length angle or length to check
     * @return true when start <= length <= end
     */
    public boolean isInRange(int length) {
        return length >= start && length <= end;
    }
}
