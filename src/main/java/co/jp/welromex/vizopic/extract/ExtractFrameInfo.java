/*
 * Holds extraction limits and two lists of TimeRange, which Gson fills from JSON whose keys match
 * the SerializedName annotations; the no-argument constructor lets Gson build it. Lookups choose a
 * range by a length value. Panorama extraction searches the angle list, and every other type
 * searches the length list.
 */
package co.jp.welromex.vizopic.extract;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtractFrameInfo {
    @SerializedName("maxFrame")
    private int maxFrame;
    @SerializedName("maxLength")
    private int maxLength;
    @SerializedName("angle")
    private List<TimeRange> mTimeRangeAngles;
    @SerializedName("length")
    private List<TimeRange> mTimeRangeLengths;

    public ExtractFrameInfo() {}

    public ExtractFrameInfo(int maxFrame, int maxLength, List<TimeRange> mTimeRangeAngles, List<TimeRange> mTimeRangeLengths) {
        this.maxFrame = maxFrame;
        this.maxLength = maxLength;
        this.mTimeRangeAngles = mTimeRangeAngles;
        this.mTimeRangeLengths = mTimeRangeLengths;
    }

    /**
     * Returns the first range, in list order, that isInRange accepts, or null when none does. If
     * isInRange tests start to end, then with Config.EXTRACT_INFO a panorama at 200 gets the 121
     * to 360 entry with rate 0.6.
     */
    public TimeRange getTimeRange(VideoExtractor.ExtractType type, int length) {
        if (type == VideoExtractor.ExtractType.PANORAMA) {
            for (TimeRange timeRange : mTimeRangeAngles) {
                if (timeRange.isInRange(length)) {
                    return timeRange;
                }
            }
        } else {
            for (TimeRange timeRange : mTimeRangeLengths) {
                if (timeRange.isInRange(length)) {
                    return timeRange;
                }
            }
        }
        return null;
    }

    /**
     * True when any angle range accepts length. Unlike getTimeRange, it checks every entry instead
     * of stopping at the first match, which gives the same result.
     */
    public boolean isPanorama(int length) {
        boolean isPanorama = false;
        for (TimeRange timeRange : mTimeRangeAngles) {
            isPanorama |= timeRange.isInRange(length);
        }
        return isPanorama;
    }

    public int getMaxFrame() {
        return maxFrame;
    }

    public void setMaxFrame(int maxFrame) {
        this.maxFrame = maxFrame;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public List<TimeRange> getmTimeRangeAngles() {
        return mTimeRangeAngles;
    }

    public void setmTimeRangeAngles(List<TimeRange> mTimeRangeAngles) {
        this.mTimeRangeAngles = mTimeRangeAngles;
    }

    public List<TimeRange> getmTimeRangeLengths() {
        return mTimeRangeLengths;
    }

    public void setmTimeRangeLengths(List<TimeRange> mTimeRangeLengths) {
        this.mTimeRangeLengths = mTimeRangeLengths;
    }
}
