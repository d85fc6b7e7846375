/*
 * Gives every item equal left, right and bottom spacing, and adds top spacing only to the item at
 * adapter position 0, so the list's upper edge gets a gap without doubling gaps between rows.
 */
package co.jp.welromex.vizopic.view.chanel;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView间距分割线设置类
 */
public class VizoSpacesItemDecoration extends RecyclerView.ItemDecoration{

    private final int mSpace;

    public VizoSpacesItemDecoration(int mSpace) {
        this.mSpace = mSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;

        if (parent.getChildAdapterPosition(view) == 0)
            outRect.top = mSpace;

    }
}
