package co.jp.welromex.vizopic.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewMargin extends RecyclerView.ItemDecoration {
    private int margin;
    private final int columns;

    /**
     * @param margin  desired margin size in px between views. Include this
     *                {@link RecyclerViewMargin} via {@link RecyclerView#addItemDecoration} to apply the margins.
     * @param columns number of columns your {@link RecyclerView} uses. Assumes all columns
     *                will be the same size.
     */
    public RecyclerViewMargin(@IntRange(from = 0) int margin, @IntRange(from = 0) int columns) {
        this.margin = margin;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        // columns must be at least 1, since a value of 0 makes the modulo below throw
        // ArithmeticException.
        int itemPosition = parent.getChildLayoutPosition(view);

        // set right and bottom margin to all
        outRect.right = margin;
        outRect.bottom = margin;

        // set top margin if item is in the first row
        if (itemPosition < columns) {
            outRect.top = margin;
        }

        // set left margin for leftmost items
        if (itemPosition % columns == 0) {
            outRect.left = margin;
        }
    }

}
