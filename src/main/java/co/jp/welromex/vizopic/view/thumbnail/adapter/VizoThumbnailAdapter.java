/*
 * Feeds a list or grid with one thumbnail per VizoItem. Each thumbnail is decoded from the item's
 * image path, scaled to a fixed item size and given rounded corners. Files are decoded only when
 * isGetFromFile is set. Otherwise, or when a path does not decode, the row shows the thum_vizo
 * placeholder. Row views are recycled through a ViewHolder kept in the view tag.
 */
package co.jp.welromex.vizopic.view.thumbnail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.view.thumbnail.VizoItem;

import java.util.ArrayList;

/**
 * VizoThumbnailAdapter adapter implement for display all vizo items thumbnail on the application.
 *
 */

public class VizoThumbnailAdapter extends BaseAdapter {

    private int itemHeight;
    private int itemWith;
    private Context mContext;
    private ArrayList<VizoItem> vizoItems;

    private boolean isGetFromFile;

    /**
     * The size is read once here, and every thumbnail is scaled to exactly this width and height.
     */
    public VizoThumbnailAdapter(Context mContext, ArrayList<VizoItem> vizoItems, Size size) {
        this.mContext = mContext;
        this.vizoItems = vizoItems;
        itemWith = size.getWidth();
        itemHeight = size.getHeight();
    }

    public boolean isGetFromFile() {
        return isGetFromFile;
    }

    /**
     * Applies to rows drawn from now on. Rows already on screen keep their image until getView
     * runs again.
     */
    public void setGetFromFile(boolean getFromFile) {
        isGetFromFile = getFromFile;
    }

    /**
     * Replaces the list reference without notifying, so the caller must call notifyDataSetChanged
     * for the view to show the new items.
     */
    public void setVizoItems(ArrayList<VizoItem> vizoItems) {
        this.vizoItems = vizoItems;
    }

    @Override
    public int getCount() {
        return vizoItems.size();
    }

    @Override
    public VizoItem getItem(int position) {
        return vizoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout root's layout parameters are not applied.
            // The image view gets explicit parameters below.
            view = inflater.inflate(R.layout.item_thumb_view, null, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Decodes, scales and rounds the file on every getView call, on the calling thread. A
        // missing or undecodable file shows the placeholder.
        Bitmap decoded = isGetFromFile ? BitmapFactory.decodeFile(this.vizoItems.get(position).getImagePath()) : null;
        if (decoded != null) {
            // Scales to the exact item size without filtering and ignores the source aspect ratio.
            Bitmap bitmap = Bitmap.createScaledBitmap(
                    decoded,
                    this.itemWith,
                    this.itemHeight,
                    false
            );
            Bitmap roundedBitmap = getRoundedCornerBitmap(bitmap, 15);
            holder.thumbImage.setLayoutParams(new FrameLayout.LayoutParams(this.itemWith, this.itemHeight));
            holder.thumbImage.setImageBitmap(roundedBitmap);
            // The rounded copy is a separate bitmap, so the scaled one can be released here.
            bitmap.recycle();
        } else
            holder.thumbImage.setImageResource(R.drawable.thum_vizo);
        return view;
    }

    private static class ViewHolder {
        private ImageView thumbImage;

        public ViewHolder(View v) {
            thumbImage = v.findViewById(R.id.image);
        }
    }

    /**
     * Returns a new bitmap with the same size and config, in which the source is painted through a
     * BitmapShader into a rectangle whose corner radius is the given number of pixels. A null
     * input gives null.
     */
    private Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output;
        if (bitmap != null) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    bitmap.getConfig());
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP));
            final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final float roundPx = pixels;
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        } else
            output = null;
        return output;

    }
}
