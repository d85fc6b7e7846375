/*
 * Screen for writing a caption and choosing or clearing a location for content shown in a preview
 * player, which then returns both to the screen that launched it. onCreate reads the "CONTENT" and
 * "PLAY_INFO" extras, fills the location labels from any stored location and passes both extras to
 * the preview. The text watcher measures the caption with the Twitter text parser to drive either
 * a progress wheel or an overflow count. Picking or clearing a place edits the same PlayerInfo
 * that the share item later returns with the caption.
 */
package co.jp.welromex.vizopic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.player.LocationContent;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.player.view.VizoPlayerViewPreview;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import com.twitter.twittertext.TwitterTextParseResults;
import com.twitter.twittertext.TwitterTextParser;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Locale;

public class VizoAddCaptionActivity
    extends BaseActivity
    implements View.OnClickListener, TextWatcher {
    /**
     * Request code that onActivityResult matches to recognise the place picker's answer.
     */
    private static final int PLACE_PICKER_REQUEST = 2;
    /**
     * Extra key under which the caption text is returned to the caller.
     */
    public static final String CAPTION = "CAPTION";

    /**
     * Menu saved in onCreateOptionsMenu; it stays null until then, so afterTextChanged checks it
     * before toggling the share item.
     */
    private Menu menu;
    private RelativeLayout mLayoutLocation;
    private ImageView mBtClear;
    private TextView mLocationName, mLocationAddress, mTextCount;
    private EditText mEditCaption;
    private ProgressWheel mProgressCount;
    private ImageFolder mImageFolder;
    private VizoPlayerViewPreview mPlayerView;
    private PlayerInfo mPlayerInfo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vizo_add_caption);
        mPlayerView = findViewById(R.id.player_view);
        setLightStatusBar();
        setupActionBar();
        mLayoutLocation = findViewById(R.id.location_layout);
        mLayoutLocation.setOnClickListener(this);
        mBtClear = findViewById(R.id.btn_clear);
        mBtClear.setOnClickListener(this);
        mLocationName = findViewById(R.id.location_name);
        mLocationAddress = findViewById(R.id.location_address);
        mEditCaption = findViewById(R.id.text_caption);
        mEditCaption.addTextChangedListener(this);
        mTextCount = findViewById(R.id.text_count);
        mProgressCount = findViewById(R.id.progressbar_count);
        mImageFolder = getIntent().getParcelableExtra("CONTENT");
        mPlayerInfo = getIntent().getParcelableExtra("PLAY_INFO");
        if (mPlayerInfo != null) {
            LocationContent locationContent = mPlayerInfo.getLocationContent();
            if (locationContent != null) {
                // A location without a name shows its country instead, and the address label is
                // set in both cases.
                if (locationContent.getName() != null) {
                    mLocationName.setText(locationContent.getName());
                } else {
                    mLocationName.setText(locationContent.getCountry());
                }
                mLocationAddress.setText(locationContent.getAddress());
            }
        }

        // Runs even when either extra is missing, so the preview receives whatever the intent
        // held, null included.
        mPlayerView.setData(mImageFolder, mPlayerInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview's sensor is started here and stopped in onStop, so the two calls always come
        // in pairs.
        mPlayerView.startSensor();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerView.stopSensor();
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        TwitterTextParseResults parseResults = TwitterTextParser.parseTweet(s.toString());
        int weightedLength = parseResults.weightedLength;
        // The multiplication by 1.0 makes this a float division; with plain int division every
        // caption under the limit would give 0. A caption whose weighted length is half the
        // maximum gives 0.5, and one over the limit gives a value above 1.0.
        float progress = (float) 1.0 * weightedLength /
            TwitterTextParser.TWITTER_TEXT_WEIGHTED_CHAR_COUNT_CONFIG.getMaxWeightedTweetLength();
        mProgressCount.setProgress(progress);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void afterTextChanged(Editable s) {
        TwitterTextParseResults parseResults = TwitterTextParser.parseTweet(s.toString());
        int weightedLength = parseResults.weightedLength;
        // Remaining space in weighted characters; a caption five units over the maximum gives -5,
        // which is shown as "-5" while the wheel is hidden.
        int remaining = TwitterTextParser.TWITTER_TEXT_WEIGHTED_CHAR_COUNT_CONFIG.getMaxWeightedTweetLength() -
            weightedLength;
        if (remaining < 0) {
            mTextCount.setVisibility(View.VISIBLE);
            mProgressCount.setVisibility(View.GONE);
            mTextCount.setText(remaining + "");
            // The first item of the menu stored in onCreateOptionsMenu is disabled while over the
            // limit, so an over-long caption cannot be sent back. Text restored before the menu
            // exists is checked again by onCreateOptionsMenu.
            if (menu != null) {
                menu.getItem(0).setEnabled(false);
            }
        } else {
            // Covers an empty caption too, where remaining equals the full maximum.
            if (menu != null) {
                menu.getItem(0).setEnabled(true);
            }
            mTextCount.setText("");
            mTextCount.setVisibility(View.GONE);
            mProgressCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clear puts back the placeholder label and drops the stored location, so sharing returns no
     * location; without PlayerInfo only the labels change.
     */
    @Override public void onClick(View v) {
        if (v == mLayoutLocation) {
            showPlacePicker();
        } else if (v == mBtClear) {
            mLocationName.setText(R.string.add_location);
            mLocationAddress.setText("");
            if (mPlayerInfo != null) {
                mPlayerInfo.setLocationContent(null);
            }
        }
    }

    /**
     * When Play services are missing or need repair, the error is only logged and tapping the
     * location row shows nothing.
     */
    public void showPlacePicker() {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Intent intent = builder.build(VizoAddCaptionActivity.this);
            startActivityForResult(intent, PLACE_PICKER_REQUEST);

        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_PICKER_REQUEST) {
            // A cancelled picker leaves the earlier location and labels unchanged.
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(this, data);
                // The stored location is rebuilt from the place's coordinates in English, while
                // the labels show the picker's own name and address.
                mPlayerInfo.setLocationContent(Utils.getLocationContent(this, Locale.ENGLISH,
                        place.getLatLng()));
                mLocationName.setText(place.getName());
                mLocationAddress.setText(place.getAddress());
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_caption, menu);
        this.menu = menu;
        // Re-running the text check right after the menu exists sets the share item's enabled
        // state for text entered or restored before inflation.
        afterTextChanged(mEditCaption.getText());
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishing here sets no result, so the caller gets the default cancelled result and
            // no caption.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_share:
                // The launching intent is reused as the result data, so its original extras go
                // back together with the caption and the updated PlayerInfo, under a result code
                // defined by EditorViewActivity.
                Intent intent = getIntent();
                intent.putExtra(CAPTION, mEditCaption.getText().toString());
                intent.putExtra("PLAY_INFO", mPlayerInfo);
                setResult(EditorViewActivity.ADD_CAPTION_FOR_SHARE_VIZO_CHANNEL, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
