/*
 * Splash screen that picks the next screen from two preference flags. Until "key_term_show" is
 * set, it opens WelcomeActivity after SPLASH_DISPLAY_LENGTH milliseconds. Once it is set,
 * LoadCacheChannelItem reads channel items from the database. If "key_updated" is still false,
 * UpdateData rewrites the orientation stored for every image folder and its player info while
 * showing progress, sets the flag, and opens the channel screen with no items; otherwise the
 * loaded items are passed straight to the channel screen.
 */
package co.jp.welromex.vizopic.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

import java.util.ArrayList;
import java.util.List;

public class VizoSplashActivity extends BaseActivity {
    private final int SPLASH_DISPLAY_LENGTH = 1200;
    private LinearLayout mLayoutLoading;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar();
        setContentView(R.layout.activity_vizo_splash);
        mLayoutLoading = findViewById(R.id.layout_loading);
        mProgressBar = findViewById(R.id.progress_update_data);
        // The maximum of 100 matches the percentage that UpdateData computes.
        mProgressBar.setMax(100);
        if (mPReferences.getBoolean("key_term_show", false)) {
            new LoadCacheChannelItem().execute();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(VizoSplashActivity.this, WelcomeActivity.class);
                    startActivity(mainIntent);
                    VizoSplashActivity.this.finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

    private class LoadCacheChannelItem extends AsyncTask<Void, Void, ArrayList<ChannelItem>> {

        @Override
        protected ArrayList<ChannelItem> doInBackground(Void... params) {
            // Copied into an ArrayList because putParcelableArrayListExtra accepts only that type.
            return new ArrayList<>(mDbManager.getChannelItems(10));
        }

        @Override
        protected void onPostExecute(ArrayList<ChannelItem> items) {
            // The loaded items are discarded when the update has to run, and the channel screen is
            // then opened with null.
            if (!mPReferences.getBoolean("key_updated", false)) {
                new UpdateData().execute();
            } else {
                openChannelActivity(items);
            }
        }
    }

    /**
     * Finishing the splash keeps it out of the back stack.
     */
    private void openChannelActivity(ArrayList<ChannelItem> items) {
        Intent intent = new Intent(this, VizoChanelActivity.class);
        intent.putParcelableArrayListExtra("channel_items", items);
        startActivity(intent);
        finish();
    }

    private class UpdateData extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLayoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressBar.setProgress(progress[0]);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<ImageFolder> imageFolderList = mDbManager.getImageFoldertLists();
            if (imageFolderList != null) {
                int count = imageFolderList.size();
                for (int i = 0; i < count; i++) {
                    ImageFolder imageFolder = imageFolderList.get(i);
                    // Shift stored orientation values down by one (1 -> 0, 2 -> 1)
                    if (imageFolder.getCameraInfo().getScreenOrientation() == 1) {
                        imageFolder.getCameraInfo().setScreenOrientation(0);
                    } else if (imageFolder.getCameraInfo().getScreenOrientation() == 2) {
                        imageFolder.getCameraInfo().setScreenOrientation(1);
                    }
                    // The record is saved for every folder, including those whose orientation was
                    // left unchanged.
                    mDbManager.updateImageFolder(imageFolder);
                    PlayerInfo playerInfo = StorageManager.getPlayInfo(imageFolder.getPath());
                    if (playerInfo != null) {
                        if (playerInfo.getOrientation() == 1) {
                            playerInfo.setOrientation(0);
                        } else if (playerInfo.getOrientation() == 2) {
                            playerInfo.setOrientation(1);
                        }
                        // The player info is read from the folder path but saved to the path built
                        // from the folder's current effect.
                        StorageManager.savePlayerInfo(Utils.getFullPathEffect(mDbManager.getCurrentEffect(imageFolder.getName()), imageFolder), playerInfo);
                    }
                    // Percentage of folders done before this one: with 4 folders it reports 0, 25,
                    // 50 and 75.
                    onProgressUpdate(i * 100 / count);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            // Set only after every folder has been processed, so later launches go straight to the
            // channel screen.
            mPReferences.setBoolean("key_updated", true);
            mLayoutLoading.setVisibility(View.GONE);
            openChannelActivity(null);
        }
    }
}
