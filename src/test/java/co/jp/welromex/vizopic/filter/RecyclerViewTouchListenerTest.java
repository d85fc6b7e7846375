/*
 * Checks that RecyclerViewTouchListener turns raw touches on a RecyclerView into click and
 * long-click callbacks with the right row position. The adapter lays out three rows 50 px high in
 * a 100x150 view. Touches at y = 75 and y = 125 therefore land in rows 1 and 2. The callbacks
 * append to events in the order they fire.
 */
package co.jp.welromex.vizopic.filter;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import co.jp.welromex.vizopic.filter.listener.RecyclerViewOnClicklistener;
import co.jp.welromex.vizopic.filter.listener.RecyclerViewTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerViewTouchListenerTest {

    @Test
    public void tapAndLongPressReportTheTouchedRow() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Each row is 50 px high, so rows 0, 1 and 2 cover y 0–50, 50–100 and 100–150.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        final List<String> events = new ArrayList<>();
        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(context, recyclerView,
                new RecyclerViewOnClicklistener() {
                    @Override
                    public void onClick(View view, int i) {
                        events.add("click " + i);
                    }

                    @Override
                    public void onLongClick(View view, int i) {
                        events.add("long " + i);
                    }
                }));
        // Measures and lays out by hand because the view has no window. Without this there are no
        // child views for a touch to find.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 100, 150);

        long t = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 75, 0));
        // A press and release 50 ms apart, at y = 75, count as a tap on row 1.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 75, 0));

        t = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 125, 0));
        // The press at y = 125 is never released. Running the main looper past the long-press
        // timeout fires the long press on row 2.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);

        // Exactly one event for each gesture, in order: the tap did not also count as a long
        // press.
        assertEquals("[click 1, long 2]", events.toString());
    }
}
