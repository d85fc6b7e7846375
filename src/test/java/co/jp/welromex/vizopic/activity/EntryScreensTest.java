/*
 * Walks the first-run screens in one test, building each activity on its own with Robolectric
 * instead of launching it from the intent before it. Each hop is checked by taking the next
 * started intent from TestSupport.next and comparing its target class. Apart from those intents,
 * the screens are linked only by the "key_term_show" flag that the welcome screen stores in
 * References. The tutorial part also recreates the activity to check that the pager page survives.
 */
package co.jp.welromex.vizopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static co.jp.welromex.vizopic.TestSupport.next;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.tutorial.TutorialActivity;
import co.jp.welromex.vizopic.util.References;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * First run (jobs 1, 2 and 4): the splash opens the welcome screen, whose terms link opens the
 * web page and whose Start opens the tutorial; the tutorial's last page opens the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class EntryScreensTest {

    @Test
    public void firstRunGoesFromSplashThroughWelcomeAndTutorialToTheCamera() {
        VizoSplashActivity splash = Robolectric.buildActivity(VizoSplashActivity.class).setup().get();
        // Advances the paused main looper by 1.3 seconds, so any step the splash posted with a
        // delay runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.link_term).performClick();
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The terms link carries the URL as the intent data and the page title as EXTRA_TITLE,
        // both taken from string resources.
        assertEquals(welcome.getString(R.string.link_term), web.getDataString());
        assertEquals(welcome.getString(R.string.title_term_of_service_after), web.getStringExtra(Intent.EXTRA_TITLE));
        welcome.findViewById(R.id.button_start).performClick();
        assertEquals(TutorialActivity.class.getName(), next().getComponent().getClassName());
        // The false default makes this fail if Start wrote nothing under "key_term_show".
        assertTrue(new References(welcome).getBoolean("key_term_show", false));

        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        TutorialActivity tutorial = controller.get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Passing false jumps without smooth scrolling, so the page changes at once with no
        // animation to wait for.
        pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.txt_background).getVisibility());
        // The phone turns; the framework makes the pages again.
        controller.recreate();
        // After recreate the controller holds a new activity, so the old tutorial and pager
        // references are stale and are looked up again.
        tutorial = controller.get();
        pager = tutorial.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3, false);
        // Runs what the page change posted before the bottom layout's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tutorial.findViewById(R.id.bottom_layout).getVisibility());
        tutorial.findViewById(R.id.button_start_camera).performClick();
        assertEquals(CameraActivity.class.getName(), next().getComponent().getClassName());
    }
}
