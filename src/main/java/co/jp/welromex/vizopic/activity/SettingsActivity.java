/*
 * Settings screen that ties three views to actions. The back button finishes the screen, the rate
 * item shows the rating dialog, and the terms item opens the terms page. That page's link and
 * title both come from string resources.
 */
package co.jp.welromex.vizopic.activity;

import android.os.Bundle;
import android.view.View;

import co.jp.welromex.vizopic.R;

/**
 * Settings screen, opened from the gallery's settings button: rate the app, read the terms of
 * service, and go back.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private View mBtnBack;
    private View mItemRate;
    private View mItemTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar();
        setContentView(R.layout.activity_settings);
        mBtnBack = findViewById(R.id.back_button);
        mBtnBack.setOnClickListener(this);
        mItemRate = findViewById(R.id.setting_rate);
        mItemRate.setOnClickListener(this);
        mItemTerm = findViewById(R.id.setting_term);
        mItemTerm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by comparing the view with the fields stored in onCreate, so a
        // click from any other view does nothing.
        if (view == mBtnBack) {
            finish();
        } else if (view == mItemRate) {
            showRateDialog(this);
        } else if (view == mItemTerm) {
            openTermPolicy(getString(R.string.link_term), getString(R.string.title_term_of_service_after));
        }
    }
}
