/*
 * Shows a RecyclerView strip of thumbnails that Picasso loads from each item's file. The adapter
 * keeps the caller's list by reference. setVizoItems appends to that same list and rebinds every
 * row, and ignores a null item. Tapping a row marks its view selected.
 */
package co.jp.welromex.vizopic.view.thumbnail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {

    private Context mContext;
    private List<VizoThumbnailItem> vizoItems;

    /**
     * The list is used as given, not copied, so the caller's later changes appear at the next
     * rebind.
     */
    public ThumbnailAdapter(Context mContext, List<VizoThumbnailItem> vizoItems) {
        this.mContext = mContext;
        this.vizoItems = vizoItems;
    }

    public void setVizoItems(VizoThumbnailItem item) {
        if (item != null) {
            vizoItems.add(item);
            this.notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_thumbnail, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Picasso loads the file off the main thread and sets the image on the row's ImageView
        // when it is ready.
        Picasso.get().load(vizoItems.get(position).getFile()).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return vizoItems.size();
    }


    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;

        Holder(@NonNull View itemView) {
            super(itemView);
            // The holder handles its own row's clicks.
            itemView.setOnClickListener(this);
            icon = itemView.findViewById(R.id.img_thumbnail);

        }

        @Override
        public void onClick(View v) {
            v.setSelected(true);
        }
    }

    public interface OnItemClickListener {
        void itemClicked(View v, int pos);
    }


}
