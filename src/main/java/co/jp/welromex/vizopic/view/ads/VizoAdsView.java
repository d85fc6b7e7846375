package co.jp.welromex.vizopic.view.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * Ad slot. No ad service is linked into this build: loadAds builds the request through
 * VizoAdsHelper and keeps it, and the slot stays empty.
 */
public class VizoAdsView extends FrameLayout {

    private AdRequest.Builder mRequest;
    private AdSize mAdSize;

    public VizoAdsView(Context context) {
        super(context);
    }

    public VizoAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAds(AdsType type, AdSize adSize) {
        mAdSize = adSize;
        mRequest = VizoAdsHelper.createRequest(getContext());
    }

    public enum AdsType {
        PUBLISHER
    }
}
