/*
 * Feeds tutorial pages to a view pager. The adapter turns each Tutorial into a fragment: an
 * image-only page for every position except the last, which gets a start page whose button opens
 * the camera screen and closes the current activity. The image page keeps its Tutorial in a field
 * set by newInstance. It saves only the background id and rebuilds a Tutorial from it when
 * recreated. getCount returns zero for a null list.
 */
package co.jp.welromex.vizopic.view.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.CameraActivity;

import java.util.List;

public class TutorialPageAdapter extends FragmentPagerAdapter {

    private List<Tutorial> mTutorials;

    private View.OnClickListener onClickListener;

    public TutorialPageAdapter(FragmentManager fm, List<Tutorial> tutorials) {
        super(fm);
        mTutorials = tutorials;
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        // Only the last index gets the start page. For example, with four tutorials, positions 0
        // to 2 show images and 3 shows the start page. With one tutorial, position 0 is the start
        // page.
        if (i == mTutorials.size() - 1) {
            return TutorialStartFragment.newInstance(mTutorials.get(i));
        }
        return TutorialFragment.newInstance(mTutorials.get(i));
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of failing on size().
        return mTutorials != null ? mTutorials.size() : 0;
    }

    public static final class TutorialFragment extends Fragment {

        private static final String KEY_CONTENT = "Content";

        private Tutorial mTutorial;

        public TutorialFragment() {
        }

        public static TutorialFragment newInstance(Tutorial tutorial) {
            TutorialFragment fragment = new TutorialFragment();
            // The Tutorial lives in this field; its background goes into the saved state, from
            // which onCreate rebuilds it when the framework recreates the fragment.
            fragment.mTutorial = tutorial;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Only the background comes back from the bundle, and the rebuilt Tutorial has null
            // strings. That is enough because onCreateView reads only the background.
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
                mTutorial = new Tutorial(savedInstanceState.getInt(KEY_CONTENT), null, null, null);
            }
        }

        @Nullable
        @Override
        public View onCreateView(
                @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState) {
            // The page is built in code as a centered image, whose background is the tutorial's
            // resource id, inside a full-size LinearLayout. The inflater and container are not
            // used.
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(mTutorial.getBackGround());
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setGravity(Gravity.CENTER);
            layout.addView(imageView);
            return layout;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saves the background id under the same key that onCreate reads back.
            outState.putInt(KEY_CONTENT, mTutorial.getBackGround());
        }
    }

    public static final class TutorialStartFragment extends Fragment {

        private static final String KEY_CONTENT = "Content";

        private Tutorial mTutorial;

        public static TutorialStartFragment newInstance(Tutorial tutorial) {
            TutorialStartFragment fragment = new TutorialStartFragment();
            // The Tutorial is stored, but onCreateView never reads it. A start page recreated
            // through the implicit no-argument constructor therefore still works with this field
            // null.
            fragment.mTutorial = tutorial;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (savedInstanceState != null) {
                savedInstanceState.containsKey(KEY_CONTENT);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflated against the container for its layout params but not attached, because the
            // fragment returns the view for the framework to add.
            View view = inflater.inflate(R.layout.tutorial_item_end, container, false);
            ImageView imageView = view.findViewById(R.id.button_start_camera);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the camera screen, then finishes the hosting activity so back
                    // navigation does not return to the tutorial.
                    Intent intent = new Intent(getActivity(), CameraActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
            return view;
        }
    }
}
