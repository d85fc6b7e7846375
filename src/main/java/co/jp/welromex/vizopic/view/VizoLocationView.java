package co.jp.welromex.vizopic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.player.LocationContent;

import com.google.android.gms.location.places.Place;

/**
 * Panel showing the place of an item: its name (or country) and address. "Change" asks the
 * listener for another place; close hides the panel.
 */
public class VizoLocationView extends VizoBaseView implements View.OnClickListener {

    private TextView mLocationName;
    private TextView mLocationAddress;
    private View mBtnChange;
    private View mBtnClose;
    private boolean isShowing = false;
    private OnEventLocationListener onEventLocationListener;

    public VizoLocationView(Context context) {
        super(context);
    }

    public VizoLocationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoLocationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the child views, so it must run after inflation and before setInfo.
     */
    public void init() {
        mLocationName = findViewById(R.id.location_name);
        mLocationAddress = findViewById(R.id.location_address);
        mBtnChange = findViewById(R.id.btn_change_location);
        mBtnClose = findViewById(R.id.btn_close_location);
        mBtnChange.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnChange) {
            if (onEventLocationListener != null) {
                onEventLocationListener.onChangeLocation();
            }
        } else if (v == mBtnClose) {
            show(View.VISIBLE);
        }
    }

    /**
     * Passing VISIBLE toggles the panel, as the share sheet does; any other value keeps it as it is.
     */
    public void show(int visible) {
        isShowing = (visible == View.VISIBLE) ^ isShowing;
        animationUpDown(this, isShowing ? View.VISIBLE : View.GONE);
        bringToFront();
    }

    /**
     * Without a place name, the country is shown, as on the caption screen.
     */
    public void setInfo(LocationContent locationContent) {
        if (locationContent == null) {
            return;
        }
        if (locationContent.getName() != null) {
            mLocationName.setText(locationContent.getName());
        } else {
            mLocationName.setText(locationContent.getCountry());
        }
        mLocationAddress.setText(locationContent.getAddress());
    }

    public void setInfo(Place place) {
        if (place == null) {
            return;
        }
        mLocationName.setText(place.getName());
        mLocationAddress.setText(place.getAddress());
    }

    public void setOnEventLocationListener(OnEventLocationListener onEventLocationListener) {
        this.onEventLocationListener = onEventLocationListener;
    }

    public interface OnEventLocationListener {
        void onChangeLocation();
    }
}
