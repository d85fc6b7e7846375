/*
 * Feeds a RecyclerView with one row per adjustment tool. Each row shows a name from the adjust
 * list that FilterManager supplies, plus an icon picked by the same position. The constructor
 * builds the list once, and onBindViewHolder reads the name and icon by row index. getEffectName
 * and getAdjustType let callers map a position back to its label or VizoFilterType. They fall back
 * to an empty string or NONE when the index is out of range.
 */
package co.jp.welromex.vizopic.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.filter.FilterManager;
import co.jp.welromex.vizopic.filter.entry.EffectAdjust;
import co.jp.welromex.vizopic.filter.helper.VizoFilterType;

public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.Holder> {

    private Context mContext;

    private EffectAdjust mEffectAdjust;

    /**
     * Icons are matched to rows by index alone, so entry n must be the icon for the nth adjust
     * name; position 0 shows the brightness icon.
     */
    private final int[] thumbs;

    public AdjustAdapter(Context context) {
        mContext = context;

        FilterManager filterManager = new FilterManager(mContext);
        mEffectAdjust = new EffectAdjust(filterManager.getAdjustList());

        thumbs = new int[] { R.drawable.icon_tool_adjust_brightness, R.drawable.icon_tool_adjust_contrast,
                R.drawable.icon_tool_adjust_white_exposure, R.drawable.icon_tool_adjust_sharpen};
    }

    @Override
    public AdjustAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_effect_adjust, parent, false);
        return new Holder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String name = mEffectAdjust.getFilterList().names.get(position);
        holder.title.setText(name);

        holder.thumb.setImageResource(thumbs[position]);
    }

    @Override
    public int getItemCount() {
        return (mEffectAdjust != null) ?  mEffectAdjust.getFilterList().names.size() : 0;
    }

    public String getEffectName(int index) {
        String effectName = "";

        if (index >= 0 && index < mEffectAdjust.getFilterList().names.size()) {
            effectName = mEffectAdjust.getFilterList().names.get(index);
        }
        return effectName;
    }

    /**
     * The range check uses the size of the filters list, not the names list. An index of -1 or any
     * index past the end gives NONE rather than an exception.
     */
    public VizoFilterType getAdjustType(int index) {
        if (index >= 0 && index < mEffectAdjust.getFilterList().filters.size()) {
            return mEffectAdjust.getFilterList().filters.get(index);
        }
        return VizoFilterType.NONE;
    }

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView title;

        public Holder(View itemView) {
            super(itemView);

            thumb = itemView.findViewById(R.id.img_adjust_icon);
            title = itemView.findViewById(R.id.text_adjust_name);
        }
    }
}
