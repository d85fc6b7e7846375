/*
 * Holds CreateVideo's inputs: the folder of frame images, the frame count, the orientation and
 * where the MP4 goes. Each instance gets an output file name built from a disk hash of its
 * creation time in milliseconds plus ".mp4".
 */
package co.jp.welromex.vizopic.net.util;

import co.jp.welromex.vizopic.util.Utils;

import java.io.File;

public class VideoConfig {

    private File mImageSource;

    private int mCount;

    private int mOrientation;

    private String outVideoFileName;

    /**
     * A directory, not a file; getOutVideoFilePath appends the file name to it.
     */
    private String outVideoFilePath;

    public VideoConfig() {
        this.outVideoFileName = Utils.hashKeyForDisk(String.valueOf(System.currentTimeMillis())) + ".mp4";
    }

    public VideoConfig(File mImageSource, int mCount, int orientation) {
        this();
        this.mImageSource = mImageSource;
        this.mCount = mCount;
        this.mOrientation = orientation;
    }

    public File getImageSource() {
        return mImageSource;
    }

    public void setImageSource(File imageSource) {
        this.mImageSource = imageSource;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public String getOutVideoFileName() {
        return outVideoFileName;
    }

    public void setOutVideoFileName(String outVideoFileName) {
        this.outVideoFileName = outVideoFileName;
    }

    /**
     * Always returns a full file path. That is the set directory plus the file name, or, when no
     * directory was set, the image folder plus the file name, which then needs mImageSource to be
     * non-null.
     */
    public String getOutVideoFilePath() {

        if (outVideoFilePath == null) {
            return mImageSource.getAbsoluteFile() + File.separator + getOutVideoFileName();
        }
        return outVideoFilePath + File.separator + getOutVideoFileName();
    }

    public void setOutVideoFilePath(String outVideoFilePath) {
        this.outVideoFilePath = outVideoFilePath;
    }
}
