/*
 * Binds a list of gallery items to channel rows in a RecyclerView. Each row shows a thumbnail
 * player view, a date/time label, an upload status icon and, for uploaded items, a view count
 * looked up by content id. Every holder is built with the adapter's current scroll observable,
 * sensor observable and click listener, and its player view registers with both observables in the
 * holder constructor. The setters for these objects therefore reach only holders created after the
 * call. View counts come from a replaceable map, and rows show new values when they are next
 * bound.
 */
package co.jp.welromex.vizopic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.camera.sensor.GyroscopeOrientation;
import co.jp.welromex.vizopic.entry.GalleryItem;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.player.PlayerViewLite;
import co.jp.welromex.vizopic.player.listener.ScrollChangeObservable;
import co.jp.welromex.vizopic.player.listener.SensorChangeObservable;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class VizoMyChanelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<GalleryItem> galleryItemList = new ArrayList<>();
    /**
     * Maps a content id to its view count. Values are Doubles and are cut to int for display, so
     * 12.9 shows as 12.
     */
    private LinkedTreeMap<String, Double> mItemCount = new LinkedTreeMap<>();
    private GyroscopeOrientation mGyroscopeOrientation;
    /**
     * One instance is shared by every holder created while it is set, so a single notification
     * reaches all registered thumbnails.
     */
    private ScrollChangeObservable mScrollChangeObservable = new ScrollChangeObservable();
    private SensorChangeObservable mOnSensor = new SensorChangeObservable();
    private OnItemChannelClickListener onItemChannelClickListener;

    /**
     * Leaves the count map empty, so uploaded rows show blank view-count text until setItemCount
     * supplies counts.
     */
    public VizoMyChanelListAdapter(Context context, List<GalleryItem> galleryItemList) {
        this.mContext = context;
        this.galleryItemList = galleryItemList;
    }

    public VizoMyChanelListAdapter(Context context, List<GalleryItem> galleryItemList, LinkedTreeMap<String, Double> mItemCount) {
        this.mContext = context;
        this.galleryItemList = galleryItemList;
        this.mItemCount = mItemCount;
    }

    @Override
    public int getItemCount() {
        return galleryItemList.size();
    }

    /**
     * Returns the same object as getOnSensor.
     */
    public SensorChangeObservable getOnSensorListener() {
        return mOnSensor;
    }

    /**
     * Each holder captures the listener when it is created, so a listener set after rows exist
     * does not reach those rows.
     */
    public void setOnItemChannelClickListener(VizoMyChanelListAdapter.OnItemChannelClickListener onItemChannelClickListener) {
        this.onItemChannelClickListener = onItemChannelClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_my_chanel, parent, false);
        return new ContentHolder(view, mScrollChangeObservable, mOnSensor, onItemChannelClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GalleryItem galleryItem = galleryItemList.get(position);
        // The cast holds because onCreateViewHolder creates only ContentHolder instances.
        ContentHolder contentHolder = (ContentHolder) holder;
        if (galleryItem != null) {
            ImageFolder data = galleryItem.getImageFolder();
            PlayerInfo playerInfo = galleryItem.getPlayerInfo();
            if (playerInfo != null) {
                // The thumbnail is resized to landscape or portrait dimensions from the player
                // info. The cast requires the thumbnail's parent to be a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentHolder.thum.getLayoutParams();
                if (playerInfo.isLandscape()) {
                    layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_width_landscape);
                    layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_height_landscape);
                } else {
                    layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_width_portrait);
                    layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_height_portrait);
                }
                contentHolder.thum.setLayoutParams(layoutParams);
                contentHolder.thum.setImageFolder(data);
            }

            String nameFolder = data.getName();
            // Only a name with exactly one underscore yields two parts. For "A_B", A goes through
            // Utils.getDate and B through Utils.getTime, one per line. Any other name leaves the
            // date text unchanged.
            String[] splitDateTime = nameFolder.split("_");
            if (splitDateTime.length == 2) {
                String date = splitDateTime[0];
                String time = splitDateTime[1];
                String dateTime = Utils.getDate(date) + "\n" + Utils.getTime(time);
                contentHolder.textDate.setText(dateTime);
            }

            if (data.isUploaded()) {
                Double numberView = mItemCount.get(data.getContentId());
                // With no entry the count is cleared, so a recycled row does not keep another
                // item's count.
                if (numberView != null) {
                    String numberOfViewFormart = mContext.getResources().getString(R.string.label_view_number);
                    // The count is formatted as an int through the label_view_number format
                    // string.
                    String numberOfViewStr = String.format(numberOfViewFormart, numberView.intValue());
                    contentHolder.textViewNumber.setText(numberOfViewStr);
                } else {
                    contentHolder.textViewNumber.setText("");
                }
                contentHolder.imgStatus.setImageResource(R.drawable.icon_uploaded);
            } else {
                contentHolder.imgStatus.setImageResource(R.drawable.icon_cloud_off);
                contentHolder.textViewNumber.setText("");
            }
        }
    }

    public SensorChangeObservable getOnSensor() {
        return mOnSensor;
    }

    /**
     * Holders that already exist stay registered on the previous observable. Only holders created
     * later use the new one.
     */
    public void setOnSensor(SensorChangeObservable mOnSensor) {
        this.mOnSensor = mOnSensor;
    }

    public GyroscopeOrientation getGyroscopeOrientation() {
        return mGyroscopeOrientation;
    }

    public void setGyroscopeOrientation(GyroscopeOrientation mGyroscopeOrientation) {
        this.mGyroscopeOrientation = mGyroscopeOrientation;
    }

    public ScrollChangeObservable getOnScrollIdle() {
        return mScrollChangeObservable;
    }

    public void setOnScrollIdle(ScrollChangeObservable mScrollChangeObservable) {
        this.mScrollChangeObservable = mScrollChangeObservable;
    }

    /**
     * Does not notify the adapter. Visible rows keep their old counts until they are rebound.
     */
    public void setItemCount(LinkedTreeMap<String, Double> itemCount) {
        this.mItemCount = itemCount;
    }

    /**
     * Holds the row's views plus references to the observables and listener that were current when
     * the holder was created.
     */
    private static class ContentHolder
            extends RecyclerView.ViewHolder {

        private PlayerViewLite thum;
        private ScrollChangeObservable mScrollChangeObservable;
        private SensorChangeObservable mOnSensor;
        private OnItemChannelClickListener onItemChannelClickListener;
        private TextView textDate;
        private TextView textViewNumber;
        private ImageView imgStatus;

        ContentHolder(View v, ScrollChangeObservable scrollChangeObservable, SensorChangeObservable onSensor, OnItemChannelClickListener listener) {
            super(v);
            onItemChannelClickListener = listener;
            mOnSensor = onSensor;
            mScrollChangeObservable = scrollChangeObservable;
            thum = v.findViewById(R.id.preview_image);
            thum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemChannelClickListener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the item
                        // has been removed but its layout is not yet updated. The listener
                        // receives that value unchanged.
                        onItemChannelClickListener.onPlayerClick(getAdapterPosition());
                    }
                }
            });

            textDate = v.findViewById(R.id.text_date);
            textViewNumber = v.findViewById(R.id.text_view_number);
            imgStatus = v.findViewById(R.id.img_status);

            // Each new row adds its thumbnail to both observables, so sensor and scroll changes
            // are passed on to every created row.
            mOnSensor.registerObserver(thum);
            mScrollChangeObservable.registerObserver(thum);
        }
    }

    /**
     * Receives the adapter position of the row whose thumbnail was tapped.
     */
    public interface OnItemChannelClickListener {
        void onPlayerClick(int position);
    }
}
