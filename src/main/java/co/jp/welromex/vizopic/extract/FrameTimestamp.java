/*
 * Keeps an ordered list of TimeStampInformation entries that callers append to and read by
 * position. Out-of-range positions never throw: remove ignores them, and getTime returns a new
 * entry with angle 0 and timestamp -1.
 */
package co.jp.welromex.vizopic.extract;

import java.util.ArrayList;
import java.util.List;

public class FrameTimestamp {
    private final int MAX_LENGTH = 30 * 60;
    private List<TimeStampInformation> timeStamp ;

    public FrameTimestamp() {
        this.timeStamp = new ArrayList<>();
    }

    public void remove(int position) {
        if(position < 0 || position >= timeStamp.size()) {
            return;
        }
        timeStamp.remove(position);
    }

    public TimeStampInformation getTime(int position) {
        if(position < 0 || position >= timeStamp.size()) {
            return new TimeStampInformation(0,-1);
        }
        return timeStamp.get(position);
    }

    public void addTime(TimeStampInformation info) {
        timeStamp.add(info);
    }

    public int size() {
        return timeStamp.size();
    }

    /**
     * Returns the live list, so changes made through it affect this object.
     */
    public List<TimeStampInformation> getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(List<TimeStampInformation> timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "FrameTimestamp{" +
                "timeStamp=" + timeStamp +
                '}';
    }
}
