/*
 * Plays the images of a local image folder as a preview, with zoom locked. setData must be called
 * before playback: it builds a config from the screen size, the folder's image count, and a path
 * chosen from the folder together with its current effect in the database, then calls lockZoom and
 * the base initPlayer. A null folder gives a count of zero and an empty path.
 */
package co.jp.welromex.vizopic.player.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.player.view.base.VizoPlayerConfig;
import co.jp.welromex.vizopic.player.view.base.VizoPlayerViewBase;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

public class VizoPlayerViewPreview extends VizoPlayerViewBase {

    public ImageFolder mImageFolder;
    public PlayerInfo mPlayerInfo;
    private VizoPlayerConfig mPlayerConfig;
    public VizoPlayerViewPreview(Context context) {
        super(context);
    }

    public VizoPlayerViewPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ImageFolder imageFolder, PlayerInfo playerInfo) {

        mImageFolder = imageFolder;
        mPlayerInfo = playerInfo;
        mPlayerConfig = new VizoPlayerConfig();
        mPlayerConfig.setViewSize(Utils.getScreenSize(getContext()));
        // The range starts at zero, so with a folder of 20 images it runs from 0 to the count 20.
        mPlayerConfig.setMinCount(0);
        if (mImageFolder != null) {
            mPlayerConfig.setMaxCount(mImageFolder.getCount());
            // The effect is looked up by folder name, and the path comes from that effect together
            // with the folder.
            Effects effects = mDbManager.getCurrentEffect(mImageFolder.getName());
            mPlayerConfig.setFullPath(Utils.getFullPathEffect(effects, mImageFolder));
        }else {
            // With no folder the player is still set up, with no images and an empty path.
            mPlayerConfig.setMaxCount(0);
            mPlayerConfig.setFullPath("");
        }
        lockZoom();
        initPlayer();
    }

    @Override
    protected VizoPlayerConfig getPlayerConfig() {
        return mPlayerConfig;
    }
}
