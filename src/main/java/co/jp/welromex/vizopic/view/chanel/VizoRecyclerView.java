/*
 * A RecyclerView that sets a two-column vertical staggered grid in every constructor and reports
 * scroll direction, idle state and load-more requests to one listener. A loading flag blocks
 * repeated load-more calls until setLoaded clears it, so callers must call setLoaded after adding
 * items.
 */
package co.jp.welromex.vizopic.view.chanel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class VizoRecyclerView extends RecyclerView {

    private OnLoadMoreListener onLoadMoreListener;

    private boolean loading;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private StaggeredGridLayoutManager layoutManager;

    public VizoRecyclerView(Context context) {
        super(context);
        setStaggeredLayoutManager();
    }

    public VizoRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setStaggeredLayoutManager();
    }

    public VizoRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStaggeredLayoutManager();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        // A dy of zero or less is reported as up, so a scroll with no vertical movement counts as
        // upward.
        if (onLoadMoreListener != null) onLoadMoreListener.onLoadDirection(dy <= 0, dy);

        totalItemCount = layoutManager.getItemCount();
        int[] lastVisibleItemPositions = new int[2];
        layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);
        // The array size of 2 matches the span count set in setStaggeredLayoutManager; the larger
        // column position is taken as the list's last visible item.
        lastVisibleItem = Math.max(lastVisibleItemPositions[0],lastVisibleItemPositions[1]);

        // With 30 items and last visible position 25, nextLastItem is 30 and load-more fires; at
        // position 24 it is 29 and it does not.
        int nextLastItem = (lastVisibleItem + visibleThreshold);
        //最后显示的ITEM加上阈值不小于总数（且总数至少为10）时，加载更多
        if (!loading && totalItemCount <= (nextLastItem) && totalItemCount >= 10) {
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
            // Set even when no listener is attached, so later requests stay blocked until
            // setLoaded runs.
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (onLoadMoreListener != null) onLoadMoreListener.onScrollIdle(state == SCROLL_STATE_IDLE);
    }

    public void setLoaded() {
        loading = false;
    }

    public void setStaggeredLayoutManager() {
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {

        void onLoadMore();

        void onLoadDirection(boolean up, float y);

        void onScrollIdle(boolean idle);
    }
}
