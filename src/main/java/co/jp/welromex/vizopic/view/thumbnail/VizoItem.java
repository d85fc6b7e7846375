package co.jp.welromex.vizopic.view.thumbnail;

/**
 * One image shown in a thumbnail layout: a frame file on disk, or a drawable resource used as a
 * placeholder (VizoThumbnail3D fills an empty cover flow with these).
 */
public class VizoItem {

    private String imagePath;

    private long resourceId;

    public VizoItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public VizoItem(long resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Null for an item made from a resource id.
     */
    public String getImagePath() {
        return imagePath;
    }
}
