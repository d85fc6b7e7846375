/*
 * Callback contract for item taps and long presses, given the view and its position.
 */
package co.jp.welromex.vizopic.filter.listener;

import android.view.View;

public interface RecyclerViewOnClicklistener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
