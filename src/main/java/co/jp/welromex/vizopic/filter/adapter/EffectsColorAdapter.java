/*
 * Lists the color effects as selectable thumbnails, each one the first frame of an image folder
 * rendered through that effect's GPU filter. The constructor resolves the frame path and filter
 * list, sizes the preview, opens a shared image cache and starts CreateThumbnailTask. That task
 * decodes the frame once, caches one bitmap per filter under a numbered key, seeds the selection
 * map and refreshes the list. Binding only fills rows whose key already exists, reading the bitmap
 * back from the disk cache. deleteThumbnail later removes those cached entries on its own thread.
 */
package co.jp.welromex.vizopic.filter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.filter.FilterManager;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import co.jp.welromex.vizopic.filter.entry.EffectColor;
import co.jp.welromex.vizopic.filter.helper.VizoFilterType;
import co.jp.welromex.vizopic.filter.helper.VizoImageFilterTools;
import co.jp.welromex.vizopic.player.cache.BitmapProcessor;
import co.jp.welromex.vizopic.player.cache.util.AsyncTask;
import co.jp.welromex.vizopic.player.cache.util.ImageCache;
import co.jp.welromex.vizopic.player.cache.util.ImageResizer;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EffectsColorAdapter extends RecyclerView.Adapter<EffectsColorAdapter.Holder> {

    private Context mContext;

    private ImageFolder mImageFolder;

    private ImageCache mImageCache;

    private EffectColor mEffectColor;
    private List<VizoFilterType> mGFilterTypes;

    /**
     * Keys are appended on the background task while the main thread reads them during binding,
     * hence the synchronized wrapper; index i holds the key for filter i.
     */
    private List<String> mKeys = Collections.synchronizedList(new ArrayList<>());

    private GPUImage gpuImage;

    /**
     * Maps row position to selected state; it stays empty until CreateThumbnailTask finishes, and
     * after that holds an entry, true or false, for every position from 0 up.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    private int iconPreviewWidth;
    private int iconPreviewHeight;

    public EffectsColorAdapter(Context context, ImageFolder imageFolder) {
        mContext = context;
        mImageFolder = imageFolder;

        FilterManager filterManager = new FilterManager(mContext);

        // With no folder every field below stays null, and getItemCount returns 0 so no row is
        // ever bound.
        if (mImageFolder != null) {
            // Always the first frame: 0 with this pattern yields frame_0000.jpg, read from the
            // folder's original subdirectory.
            String frameName = String.format(Locale.US, "frame_%04d.jpg", 0);
            mEffectColor = new EffectColor(Uri.parse(mImageFolder.getPath() + File.separator + "original"
                    + File.separator + frameName), filterManager.getEffectColor());

            mGFilterTypes = mEffectColor.getFilterList().filters;

            gpuImage = new GPUImage(mContext);

            double previewScale = 1.5;  // expand icon 1.5 times
            // Each size is the dimension scaled by 1.5 and truncated, e.g. a 57 px dimension gives
            // 85.5, stored as 85.
            iconPreviewWidth = (int) (context.getResources().getDimension(R.dimen.icon_preview_width)*previewScale);
            iconPreviewHeight = (int) (context.getResources().getDimension(R.dimen.icon_preview_height)*previewScale);

            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "edit_thumbnail");
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
            // The cache is obtained through the activity's fragment manager, so the context passed
            // in must be an AppCompatActivity.
            mImageCache = ImageCache.getInstance(((AppCompatActivity) mContext).getSupportFragmentManager(), cacheParams);
            mImageCache.initDiskCache();

            // Thumbnails are rendered off the main thread. Rows bound before their key exists are
            // left unchanged until the task ends.
            new CreateThumbnailTask().execute();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_effect_color, parent, false);
        return new Holder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int end = mKeys.size() - 1;

        // end is -1 while mKeys is empty, so the check fails for every row; the name is read only
        // once a key exists at this position.
        if (end >= 0 && position <= end) {
            String name = mEffectColor.getFilterList().names.get(position);

            holder.title.setText(name);

            holder.thumb.setImageBitmap(mImageCache.getBitmapFromDiskCache(mKeys.get(position)));

            if  (holder.getItemSelected(position)) {
                holder.layoutSelected.setVisibility(View.VISIBLE);
            } else {
                holder.layoutSelected.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mEffectColor != null) ?  mEffectColor.getFilterList().names.size() : 0;
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        private ImageView thumb;
        private TextView title;
        private LinearLayout layoutSelected;

        public Holder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            thumb = itemView.findViewById(R.id.img_effect_thumb);
            title = itemView.findViewById(R.id.txt_effect_name);
            layoutSelected = itemView.findViewById(R.id.layout_selected);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1); setSelection then
            // matches no index and sets every entry to false.
            setSelection(getAdapterPosition());
        }

        public boolean getItemSelected(int position) {
            return selectedItems.get(position);
        }
    }

    /**
     * Position 0 keeps the unfiltered frame, and every other position runs the shared GPUImage
     * with the filter for mGFilterTypes.get(pos). A null frame caches nothing, though the key was
     * still added.
     */
    private void createThumbnail(Bitmap bitmap, int pos, String key) {
        if (bitmap == null) return;

        BitmapDrawable bitmapDrawable;

        if (pos == 0) {
            bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
        } else {
            gpuImage.setFilter(VizoImageFilterTools.createFilterForType(mGFilterTypes.get(pos)));

            Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
            bitmapDrawable = new BitmapDrawable(mContext.getResources(), filteredBitmap);
        }
        mImageCache.addBitmapToCache(key, bitmapDrawable);
    }

    private Bitmap getBitmapFromFile() {
        // Decodes the frame sampled toward the scaled preview size, then rounds its corners with
        // radius 10; a failed decode returns null.
        Bitmap frame = ImageResizer.decodeSampledBitmapFromFile(mEffectColor.getUriImage().getPath(),
                iconPreviewWidth, iconPreviewHeight, mImageCache);
        if (frame != null) {
            int cornerRadius = 10;
            return BitmapProcessor.getRoundedCornerBitmap(frame, cornerRadius);
        }
        return frame;
    }

    class CreateThumbnailTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            Bitmap bitmap = getBitmapFromFile();

            int filterSize = mGFilterTypes.size();
            for(int i = 0; i < filterSize; i++) {
                String key = "vizo360_effect_item" + i;
                mKeys.add(key);
                // create thumbnail
                createThumbnail(bitmap, i, key);
            }
            return mKeys;
        }

        @Override
        protected void onPostExecute(List<String> keys) {
            if (keys != null && keys.size() > 0) {
                for (int i = 0; i < keys.size(); i++) {
                    selectedItems.put(i, false);
                }
            }
            // Rows bound before the keys existed are filled now.
            notifyDataSetChanged();
        }
    }

    public void setSelection(int pos) {
        // Treats each loop index as a key, which works because onPostExecute filled keys
        // contiguously from 0; before that, size is 0 and nothing changes. E.g. pos 2 of 5 sets
        // key 2 true and the other four false.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (i == pos) {
                selectedItems.put(i, true);
            } else {
                selectedItems.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection(int pos) {
        // The > 0 check excludes position 0, so only positions 1 to size-1 are cleared, refreshing
        // just that row.
        if (pos > 0 && pos < selectedItems.size()) {
            selectedItems.put(pos, false);
            notifyItemChanged(pos);
        }
    }

    public void clearSelections() {
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedItems.put(i, false);
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        // Counts every tracked entry, selected or not, so after the task it equals the number of
        // keys.
        return selectedItems.size();
    }

    /**
     * Returns the positions whose value is true, in ascending order; since only setSelection
     * stores true, and it stores it once, this holds at most one.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                items.add(selectedItems.keyAt(i));
            }
        }
        return items;
    }

    public void deleteThumbnail() {
        // Each key passes through Utils.hashKeyForDisk before removeCache, and the key count is
        // read once when the thread starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int sizeKeys = mKeys.size();
                for (int i = 0; i < sizeKeys; i++) {
                    String key = Utils.hashKeyForDisk(mKeys.get(i));
                    mImageCache.removeCache(key);
                }
            }
        }).start();
    }

    public String getEffectName(int index) {
        String effectName = "";

        if (index >= 0 && index < mEffectColor.getFilterList().names.size()) {
            effectName = mEffectColor.getFilterList().names.get(index);
        }
        return effectName;
    }
}
