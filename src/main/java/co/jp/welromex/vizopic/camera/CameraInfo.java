package co.jp.welromex.vizopic.camera;

import android.os.Parcel;
import android.os.Parcelable;

import co.jp.welromex.vizopic.common.Config;

/**
 * Class group of information Camera
 */
public class CameraInfo implements Parcelable {

    /**
     * ScreenOrientation Orientation of the screen (Portrait /Landscape)
     */
    private int screenOrientation;

    /**
     * Camera id
     * 0: Back
     * 1: Front
     */
    private int cameraId;

    /**
     * Get a value indicating the state.
     */
    private boolean isPortrait;

    /**
     * Get a value indicating the state.
     */
    private boolean isFacingBackCamera;

    /**
     * Empty class constructor.
     */
    public CameraInfo() {
        /** Empty class constructor. */
    }

    /**
     * Class Constructor
     *
     * @param screenOrientation Passes the screen orientation
     * @param cameraId          Returns the camera id of the camera information to be saved.
     */
    public CameraInfo(final int screenOrientation, final int cameraId) {
        this.screenOrientation = screenOrientation;
        this.cameraId = cameraId;
    }

    /**
     * Returns the camera id
     *
     * @return cameraID
     */
    public int getCameraId() {
        return cameraId;
    }

    /**
     * Sets the camera ID
     *
     * @param cameraId passes the camera ID.
     */
    public void setCameraId(final int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Get the screen orientation of the currently stored camera information
     *
     * @return Screen orientation of stored information
     */
    public int getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Set the screen orientation of the currently stored camera information
     *
     * @param screenOrientation Pass the screen orientation
     */
    public void setScreenOrientation(final int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * Returns true if the screen orientation is portrait
     *
     * @return true/false
     */
    public boolean isPortrait() {
        // Only the value 0 counts as portrait. Any other value is treated as not portrait.
        return screenOrientation == Config.ORIENTATION_PORTRAIT;
    }

    /**
     * Get whether camera ID is facing back or facing front or not.
     *
     * @return true/false
     */
    public boolean isFacingBackCamera() {
        // Only camera id 0 counts as the back camera.
        return cameraId == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order is int, int, byte, byte. The Parcel constructor must read in exactly this
        // order.
        dest.writeInt(this.screenOrientation);
        dest.writeInt(this.cameraId);
        // These two fields are assigned only by the Parcel constructor. isPortrait() and
        // isFacingBackCamera() derive their answers from screenOrientation and cameraId instead.
        dest.writeByte(this.isPortrait ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFacingBackCamera ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads mirror writeToParcel. Changing either one alone shifts every later field.
     */
    protected CameraInfo(final Parcel in) {
        this.screenOrientation = in.readInt();
        this.cameraId = in.readInt();
        this.isPortrait = in.readByte() != 0;
        this.isFacingBackCamera = in.readByte() != 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances.
     */
    public static final Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
        @Override
        public CameraInfo createFromParcel(final Parcel source) {
            return new CameraInfo(source);
        }

        @Override
        public CameraInfo[] newArray(final int size) {
            return new CameraInfo[size];
        }
    };
}
