package co.jp.welromex.vizopic.view.thumbnail.interfaces;

import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;

/**
 * Called by VizoThumbnailBaseView once the thumbnail image has been written to the item's file.
 */
public interface OnThumbnailListener {
    void onThumb(VizoThumbnailItem item);
}
