/*
 * Four-page tutorial shown in a ViewPager with an ink page indicator. onCreate builds the Tutorial
 * list, hands it to TutorialPageAdapter, binds the indicator to the pager and fills the center and
 * bottom text views for page 0 itself. After that, onPageSelected keeps those views in step with
 * the pager. It copies the selected page's texts, hides the bottom block and center title on the
 * last page, and shows the background text only on the second page.
 */
package co.jp.welromex.vizopic.activity.tutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.BaseActivity;
import co.jp.welromex.vizopic.view.tutorial.InkPageIndicator;
import co.jp.welromex.vizopic.view.tutorial.Tutorial;
import co.jp.welromex.vizopic.view.tutorial.TutorialPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private TutorialPageAdapter mAdapter;
    private ViewPager mPager;
    private InkPageIndicator mIndicator;
    /**
     * Page list in pager order; onPageSelected indexes it with the pager position, and the same
     * list is given to the adapter, so positions and entries line up.
     */
    private List<Tutorial> mTutorials;

    // UI
    private LinearLayout mBottomLayout;
    private TextView mTextCenterTitle;
    private TextView mTextBottomTitle;
    private TextView mTextBottomDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);
        setwindowTranslucentStatus();
        toggleTranslucentStatus();
        mBottomLayout = findViewById(R.id.bottom_layout);
        mTextCenterTitle = findViewById(R.id.txt_center_description);
        mTextBottomTitle = findViewById(R.id.txt_title_bottom);
        mTextBottomDescription = findViewById(R.id.txt_bottom_description);
        mTutorials = new ArrayList<>();
        mTutorials.add(new Tutorial(R.drawable.how_to_1, getString(R.string.how_to_1_center_title), getString(R.string.how_to_1_bottom_title), getString(R.string.how_to_1_bottom_description)));
        mTutorials.add(new Tutorial(R.drawable.how_to_2, getString(R.string.how_to_2_center_title), getString(R.string.how_to_2_bottom_title), getString(R.string.how_to_2_bottom_description)));
        mTutorials.add(new Tutorial(R.drawable.how_to_3, getString(R.string.how_to_3_center_title), getString(R.string.how_to_3_bottom_title), getString(R.string.how_to_3_bottom_description)));
        // The last page has no image resource (0) and an empty center title; because
        // onPageSelected hides the text views on the final page, this activity never copies its
        // bottom title and description into them.
        mTutorials.add(new Tutorial(0, "", getString(R.string.how_to_4_bottom_title), getString(R.string.how_to_4_bottom_description)));

        mAdapter = new TutorialPageAdapter(getSupportFragmentManager(), mTutorials);

        mPager = findViewById(R.id.pager);
        mPager.addOnPageChangeListener(this);
        mPager.setAdapter(mAdapter);

        mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        setLayoutVisibility(View.VISIBLE);

        // The first page's texts are set here directly; onPageSelected updates them only when the
        // selection changes.
        Tutorial tutorial = mTutorials.get(0);
        mTextCenterTitle.setText(tutorial.getCenterTitle());
        mTextBottomTitle.setText(tutorial.getBottomTitle());
        mTextBottomDescription.setText(tutorial.getBottomDescription());
    }

    @Override
    public void onPageSelected(int position) {
        Tutorial tutorial = mTutorials.get(position);
        // With four pages the last index is 3, so position 3 hides the bottom block and center
        // title, while positions 0 to 2 show them and refresh their texts.
        if (position == (mTutorials.size() - 1)) {
            setLayoutVisibility(View.GONE);
        } else {
            setLayoutVisibility(View.VISIBLE);
            mTextCenterTitle.setText(tutorial.getCenterTitle());
            mTextBottomTitle.setText(tutorial.getBottomTitle());
            mTextBottomDescription.setText(tutorial.getBottomDescription());
        }
        // Only position 1 shows txt_background; every other selection hides it, so leaving the
        // second page turns it off again.
        if (position == 1) {
            findViewById(R.id.txt_background).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txt_background).setVisibility(View.GONE);
        }
    }

    /**
     * Scroll progress is not used; only the selected position matters.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Applies the given visibility, VISIBLE or GONE, to both the bottom block and the center
     * title.
     */
    private void setLayoutVisibility(int visibility) {
        mBottomLayout.setVisibility(visibility);
        mTextCenterTitle.setVisibility(visibility);
    }
}
