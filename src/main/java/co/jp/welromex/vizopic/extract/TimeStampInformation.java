/*
 * Pairs an angle, kept in radians, with a timestamp; getDegress converts on each call, so an angle
 * of pi/2 reads back as 90.
 */
package co.jp.welromex.vizopic.extract;

public class TimeStampInformation {
    private double angle ;
    private long timestamp ;

    public TimeStampInformation() {
        this.angle = 0;
        this.timestamp = 0;
    }

    public TimeStampInformation(double angle, long timestamp) {
        this.angle = angle;
        this.timestamp = timestamp;
    }

    public double getAngle() {
        return angle;
    }
    public double getDegress() {
        return Math.toDegrees(angle);
    }

    /**
     * The float widens to double, so the stored value keeps only float precision.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "{" +
                "angle:" + angle +
                ", timestamp:" + timestamp +
                '}';
    }
}
