/*
 * RecyclerView adapter that shows LabeledIntent share targets as rows made of an icon and a label.
 * onBindViewHolder takes the icon from an int resource stored under the ICON extra when there is
 * one, and otherwise from the installed app icon of the intent's source package. It then turns the
 * non-localized label into sentence case. The list is held by reference, so the caller's later
 * changes show once the adapter is notified.
 */
package co.jp.welromex.vizopic.adapter;

import android.content.Context;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.jp.welromex.vizopic.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.Holder> {

    private Context mContext;
    private List<LabeledIntent> mIntents;

    public ShareAdapter(Context pContext, List<LabeledIntent> pIntents) {
        mContext = pContext;
        mIntents = pIntents;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        try {
            Bundle extras = mIntents.get(position).getExtras();
            // An ICON extra lets an entry supply its own drawable resource id and skip the package
            // manager lookup.
            if(extras != null && extras.containsKey("ICON")) {
                holder.icon.setImageResource(extras.getInt("ICON"));
            } else {
                // getApplicationIcon throws NameNotFoundException for a package that is not
                // installed; the catch below logs it, and the label step for that row is skipped.
                Drawable icon = mContext.getPackageManager().getApplicationIcon(mIntents.get(position).getSourcePackage());
                holder.icon.setImageDrawable(icon);
            }
            // Capitalize the first letter of the label
            CharSequence text = mIntents.get(position).getNonLocalizedLabel();
            if(text != null) {
                // Everything is lowercased, then the first character is uppercased: "SHARE VIA
                // MAIL" becomes "Share via mail".
                text = text.toString().toLowerCase();
               text = (text.toString().substring(0, 1).toUpperCase() + text.toString().substring(1));
            }
            holder.title.setText(text);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mIntents.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private LinearLayout layoutCenter;

        public Holder(View itemView) {
            super(itemView);
            layoutCenter = itemView.findViewById(R.id.layout_center);
            icon = itemView.findViewById(R.id.icon_share);
            title = itemView.findViewById(R.id.text_share);
        }
    }
}
