/*
 * Turns gravity readings from VizoAccelerometerGravityUpdate into a scrolling tilt line on a
 * VizoPanoView and passes direction and progress events to a listener. The first reading fixes a
 * baseline, and each later reading is plotted as its deviation from it. Readings more than 5 from
 * the baseline are not plotted. A background thread sets the shared plotData flag every 10 ms, and
 * each plotted point clears it, which caps the plotting rate. Direction and progress messages go
 * through mHandler, so listener callbacks and setDirection run on that handler's looper thread.
 */
package co.jp.welromex.vizopic.view.pano;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.camera.sensor.VizoAccelerometerGravityUpdate;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class VizoPanoViewHandle implements VizoAccelerometerGravityUpdate.OnSensorDataChanged {
    private int mDirection = VizoPanoView.DIRECTION_NONE;
    private Thread thread;
    private static final int SHOW_MESSAGE = 5;
    private static final int PANO_PROGRESS = 4;
    private static final int DIRECTION_CHANGE = 3;

    private boolean plotData = true;

    private Context mContext;
    private SensorManager mSensorManager;

    /**
     * Band limits around the baseline. The first reading in onSensorDataChanged replaces both.
     */
    private float gyTop = 9.81f;
    private float gyBottom = -9.81f;
    private float vibrateThreshold = 5;
    /**
     * Baseline y value. Zero also means "not captured yet", so a first reading of exactly 0 leaves
     * the capture to the next reading.
     */
    private float gYThreshold = 0;

    private VizoPanoView mTiltChart;

    private VizoAccelerometerGravityUpdate mAccelerometer;

    private VizoPanoViewHandleListener vizoPanoViewHandleListener;

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates this object.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DIRECTION_CHANGE: {
                    // obj is an Integer holding one of the VizoPanoView DIRECTION constants.
                    mDirection = (int) msg.obj;
                    if (vizoPanoViewHandleListener != null) {
                        vizoPanoViewHandleListener.onPanoDirectChanged(mDirection);
                    }
                    mTiltChart.setDirection(mDirection);
                    // Drops any direction changes still queued, so only this latest one takes
                    // effect.
                    mHandler.removeMessages(DIRECTION_CHANGE);
                }
                break;
                case PANO_PROGRESS: {
                    double progress = (double) msg.obj;
                    if (mDirection == VizoPanoView.DIRECTION_LEFT) {
                        // Left sweeps mirror the progress, so 90 becomes 270.
                        progress = 360 - progress;
                    }
                    if (vizoPanoViewHandleListener != null)
                        vizoPanoViewHandleListener.onPanoProgress(progress);
                }
                break;
                default:
                    break;
            }
        }
    };

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
        }
    };

    /**
     * Registers for sensor updates and, through initChart, starts the feed thread, so plotting
     * begins as soon as the handle is built.
     */
    public VizoPanoViewHandle(Context context, VizoPanoView vizoPanoView) {
        mContext = context;

        mTiltChart = vizoPanoView;

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        mAccelerometer = new VizoAccelerometerGravityUpdate(mSensorManager, this);
        mAccelerometer.registerListener();
        initChart();
    }

    public void start() {
        mAccelerometer.registerListener();
        feedMultiple();
    }

    public void stop() {
        mAccelerometer.unregisterListener();
        thread.interrupt();
    }

    private void initChart() {
        mTiltChart.setExtraRightOffset(mContext.getResources().getDimension(R.dimen.extra_right_line_chart));
        mTiltChart.setDrawGridBackground(false);
        mTiltChart.setDescription(null);
        mTiltChart.setDragEnabled(false);
        mTiltChart.setScaleEnabled(false);
        mTiltChart.setBackgroundColor(Color.TRANSPARENT);

        // RIGHT
        YAxis rightAxis = mTiltChart.getAxisRight();
        rightAxis.setTextColor(Color.TRANSPARENT);
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        // LEFT
        YAxis leftAxis = mTiltChart.getAxisLeft();
        leftAxis.setTextColor(Color.TRANSPARENT);
        // Fixed ±10 range. VizoPanoView.onDraw divides by 10 on the same assumption.
        leftAxis.setAxisMaximum(10f);
        leftAxis.setAxisMinimum(-10f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);

        // LineData
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);
        mTiltChart.setData(data);

        // Legend
        Legend l = mTiltChart.getLegend();
        l.setEnabled(false);

        // X
        XAxis xAxis = mTiltChart.getXAxis();
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(false);
        feedMultiple();
    }

    /**
     * Background loop that sets plotData every 10 ms. At most one chart entry is added per tick.
     * An interrupt, from stop() or the next feedMultiple, ends the loop.
     */
    private void feedMultiple() {

        // Interrupting the old thread ends its loop, so repeated calls do not pile up feed loops.
        if (thread != null)
            thread.interrupt();

        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    plotData = true;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });

        thread.start();
    }

    private void addEntry(float value) {

        LineData data = mTiltChart.getData();
        if (data != null) {

            ILineDataSet set = data.getDataSetByIndex(0);
            if (set == null) {
                set = createSet();
                data.addDataSet(set);
            }
            // The x value is the current entry count, so points get x = 0, 1, 2, ... in arrival
            // order.
            data.addEntry(new Entry(set.getEntryCount(), value), 0);
            // Both notify calls let the data and the chart recompute their bounds before the next
            // draw.
            data.notifyDataChanged();

            mTiltChart.notifyDataSetChanged();
            // Keeps at most 150 points visible, and moveViewToX scrolls to the newest one.
            mTiltChart.setVisibleXRangeMaximum(150);
            mTiltChart.moveViewToX(data.getEntryCount());
        }
    }

    private LineDataSet createSet() {
        LineDataSet set = new LineDataSet(null, null);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setLineWidth(1f);
        set.setColor(Color.RED);
        set.setHighlightEnabled(false);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);
        return set;
    }

    @Override
    public void onSensorDataChanged(VizoAccelerometerGravityUpdate.Vector3 v3) {
        // The first reading sets the baseline and a band of vibrateThreshold around it. A baseline
        // of 2 gives gyTop -3 and gyBottom 7.
        if (gYThreshold == 0) {
            gYThreshold = v3.y;
            gyBottom = gYThreshold + vibrateThreshold;
            gyTop = gYThreshold - vibrateThreshold;
        }

        if (plotData) {
            // If the baseline and the reading differ in sign, neither branch below applies and the
            // raw y is plotted.
            float value = v3.y;
            float baselineSign = Math.signum(this.gYThreshold);
            float readingSign = Math.signum(v3.y);
            // If both are zero or positive, the value is their absolute difference. With baseline
            // 3, y = 1 and y = 5 both give 2.
            if (baselineSign >= 0 && readingSign >= 0) {
                if (v3.y < gYThreshold) {
                    value = gYThreshold - v3.y;
                } else {
                    value = v3.y - gYThreshold;
                }
            }

            // If both are negative, a reading further from zero than the baseline becomes
            // negative. With baseline -3, y = -5 gives -2 and y = -1 gives 2.
            if (baselineSign < 0 && readingSign < 0) {
                if (v3.y < gYThreshold) {
                    value = -(Math.abs(v3.y) - Math.abs(gYThreshold));
                } else {
                    value = Math.abs(gYThreshold) - Math.abs(v3.y);
                }
            }

            // Outside the band nothing is plotted and plotData stays set, so the next reading is
            // checked at once. With baseline 2, y = 8 sends SHOW_MESSAGE.
            if (v3.y > gyBottom || v3.y < gyTop) {
                mHandler.obtainMessage(SHOW_MESSAGE).sendToTarget();
                mHandler.postDelayed(mFadeOut,3000);
            } else {
                addEntry(value);
                // Stays cleared until the feed thread's next 10 ms tick sets it again.
                plotData = false;
            }
        }
    }

    public void setVizoPanoViewHandleListener(VizoPanoViewHandleListener vizoPanoViewHandleListener) {
        this.vizoPanoViewHandleListener = vizoPanoViewHandleListener;
    }

    public interface VizoPanoViewHandleListener {
        void onPanoDirectChanged(int direction);

        void onPanoProgress(double progress);
    }
}
