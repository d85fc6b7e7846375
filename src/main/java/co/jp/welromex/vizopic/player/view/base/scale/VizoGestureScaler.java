package co.jp.welromex.vizopic.player.view.base.scale;

import android.graphics.RectF;

/**
 * Accumulates pinch span deltas into a scale factor clamped to the limits of setZooms, by default
 * {@link #MIN_DISTANCE_ZOOM} and {@link #MAX_DISTANCE_ZOOM}.
 */
public class VizoGestureScaler implements VizoGestureScaleListener.OnScaleListener {

    public static final float MIN_DISTANCE_ZOOM = 1;
    public static final float MAX_DISTANCE_ZOOM = 3.0f;
    private final VizoScalerListener delegate;
    private float scaleFactor = 1.f;
    private float minZoom = MIN_DISTANCE_ZOOM;
    private float maxZoom = MAX_DISTANCE_ZOOM;


    public VizoGestureScaler(VizoScalerListener listener) {
        this.delegate = listener;
    }

    public void setZooms(float min, float max){
        minZoom = min;
        maxZoom = max;
    }

    @Override
    public boolean onScale(float span, RectF rect) {
        // Every 400 px of span change moves the factor by 1.0. Example: span +100 adds 0.25.
        scaleFactor += span / 400;
        // Keeps the factor within minZoom and maxZoom (1 and 3 unless setZooms changed them).
        if (scaleFactor < minZoom) scaleFactor = minZoom;
        else if (scaleFactor > maxZoom) scaleFactor = maxZoom;
        delegate.onScaleChange(scaleFactor,rect);
        return true;
    }

}
