/*
 * Parcelable holder of player settings: a frame index range, a directory path, a view size and a
 * direction factor. Fields are written to and read from a Parcel in one fixed order, so adding a
 * field means changing writeToParcel and the Parcel constructor together.
 */
package co.jp.welromex.vizopic.player.view.base;

import android.os.Parcel;
import android.os.Parcelable;

import co.jp.welromex.vizopic.util.Size;

public class VizoPlayerConfig implements Parcelable {
    
    /**
     * Lowest frame index the player clamps to and will load.
     */
    private int minCount;
    /**
     * Upper clamp for the frame index; the player loads frames only below it and starts at half of
     * it.
     */
    private int maxCount;
    /**
     * Directory of the frame files; the player joins it to each frame file name with a slash.
     */
    private String fullPath;
    private Size viewSize;
    /**
     * Multiplied into every frame step by the player, so 1 keeps the step's sign and -1 reverses
     * it; the no-arg constructor defaults it to 1.
     */
    private int leftToRight;
    
    public VizoPlayerConfig() {
        leftToRight = 1;
    }
    
    public VizoPlayerConfig(int minCount, int maxCount, String fullPath, Size viewSize,
            int leftToRight) {
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.fullPath = fullPath;
        this.viewSize = viewSize;
        this.leftToRight = leftToRight;
    }
    
    protected VizoPlayerConfig(Parcel in) {
        minCount = in.readInt();
        maxCount = in.readInt();
        fullPath = in.readString();
        viewSize = in.readParcelable(Size.class.getClassLoader());
        leftToRight = in.readInt();
    }
    
    public int getMinCount() {
        return minCount;
    }
    
    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }
    
    public int getMaxCount() {
        return maxCount;
    }
    
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
    
    public String getFullPath() {
        return fullPath;
    }
    
    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }
    
    public Size getViewSize() {
        return viewSize;
    }
    
    public void setViewSize(Size viewSize) {
        this.viewSize = viewSize;
    }
    
    public int getLeftToRight() {
        return leftToRight;
    }
    
    public void setLeftToRight(int leftToRight) {
        this.leftToRight = leftToRight;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minCount);
        dest.writeInt(maxCount);
        dest.writeString(fullPath);
        dest.writeParcelable(viewSize, flags);
        dest.writeInt(leftToRight);
    }
    
    public static final Creator<VizoPlayerConfig> CREATOR = new Creator<VizoPlayerConfig>() {
        @Override
        public VizoPlayerConfig createFromParcel(Parcel in) {
            return new VizoPlayerConfig(in);
        }
        
        @Override
        public VizoPlayerConfig[] newArray(int size) {
            return new VizoPlayerConfig[size];
        }
    };
}
