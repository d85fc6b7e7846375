/*
 * Holds camera capture settings (a smoothing level, an image quality, a preset resolution and a
 * stabilization flag) and serializes them to JSON with Gson under the snake_case keys given by the
 * annotations. Fields start from the class defaults, so a fresh instance keeps smoothing 3,
 * quality 60, QHD and no stabilization. Gson fills objects through the implicit no-argument
 * constructor, so JSON that lacks a key keeps the same defaults. Setters store any value without
 * range checks.
 */
package co.jp.welromex.vizopic.camera;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class VizoImageQuality {
    /**
     * スムージングレベルの初期値
     */
    public static final int SMOOTH_DEFAULT = 3;
    /**
     * 画像品質の初期値
     */
    public static final int QUALITY_DEFAULT = 60;
    /**
     * カメラ解像度の初期値
     */
    public static final int RESOLUTION_DEFAULT = 2;

    @SerializedName("smooth_level")
    private int smoothLevel = SMOOTH_DEFAULT;

    @SerializedName("quality")
    private int quality = QUALITY_DEFAULT;

    /**
     * Defaults to QHD, whose index 2 equals RESOLUTION_DEFAULT. Gson writes this field as the
     * constant's serialized name, such as "qhd", not as an object.
     */
    @SerializedName("resolution")
    private CameraResolution cameraResolution = CameraResolution.QHD;

    @SerializedName("stabilization")
    private boolean stabilization = false;

    public int getSmoothLevel() {
        return smoothLevel;
    }

    public void setSmoothLevel(int smoothLevel) {
        this.smoothLevel = smoothLevel;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public CameraResolution getCameraResolution() {
        return cameraResolution;
    }

    public void setCameraResolution(CameraResolution cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    public boolean isStabilization() {
        return this.stabilization;
    }

    public void setStabilization(boolean stabilization) {
        this.stabilization = stabilization;
    }

    @Override
    public String toString() {
        // Produces the whole settings object as JSON in declaration order, e.g.
        // {"smooth_level":3,"quality":60,"resolution":"qhd","stabilization":false} for a fresh
        // instance.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Preset 16:9 capture sizes, each carrying a width, a height, a display name and an index that
     * counts from 0 in declaration order.
     */
    public enum CameraResolution {
        @SerializedName("fhd")
        FHD(1920, 1080, 0, "FHD 1080p(1920×1080 16:9)"),

        @SerializedName("hd")
        HD(1280, 720, 1, "HD 720p(1280x720 16:9)"),

        @SerializedName("qhd")
        QHD(960, 540, 2, "QHD 328p(960×540 16:9)");

        @SerializedName("video_frame_width")
        public int videoFrameWidth;
        @SerializedName("video_frame_height")
        public int videoFrameHeight;
        @SerializedName("index")
        private int index;

        @SerializedName("name")
        private String name;

        CameraResolution(int videoFrameWidth, int videoFrameHeight, int index, String name) {
            this.index = index;
            this.videoFrameWidth = videoFrameWidth;
            this.videoFrameHeight = videoFrameHeight;
            this.name = name;

        }
        public int getIndex() {
            return index;
        }

        /**
         * Enum constants are single shared instances, so these setters change the preset for every
         * holder of that constant in the process.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public int getVideoFrameWidth() {
            return videoFrameWidth;
        }

        public void setVideoFrameWidth(int videoFrameWidth) {
            this.videoFrameWidth = videoFrameWidth;
        }

        public int getVideoFrameHeight() {
            return videoFrameHeight;
        }

        public void setVideoFrameHeight(int videoFrameHeight) {
            this.videoFrameHeight = videoFrameHeight;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Gson writes an enum constant as its serialized name, so this returns a quoted string
            // such as "hd" rather than the width, height, index and name fields.
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
}
