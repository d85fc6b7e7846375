package co.jp.welromex.vizopic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import co.jp.welromex.vizopic.filter.ShadowGPUImage;

/**
 * The start: runs the app in its host, Robolectric, from the launcher that the manifest names, on a phone set up
 * as a user's (storage mounted, the permissions it asks for granted when asked, GL ES 2 reported, GPUImage's
 * renderer replaced by {@link ShadowGPUImage}). It follows the app from screen to screen as each one starts the
 * next, for a bounded time each (the channel and gallery screens post sensor loops forever), saves a PNG of every
 * screen under target/screens/ and prints which screens came up. A first run taps the welcome screen's Start, as
 * its user would; then the launcher is opened again: a later run.
 * Run: {@code mvn -B test -Dtest=AppStart -Dvizopic.server=http://127.0.0.1:8089/} (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGPUImage.class)
public class AppStart {
    private static final int MAX_SCREENS = 6;
    private final File screens = new File(System.getProperty("start.screens", "target/screens"));
    private int shot;
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setUpPhone(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("First run:");
        follow(app, launcher, "button_start");
        System.out.println("Later run:");
        follow(app, launcher, null);
        System.out.println("Screens saved in " + screens.getAbsolutePath());
    }

    /** What a user's phone has and Robolectric does not until it is set (its content providers created too). */
    public static void setUpPhone(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
    }

    /**
     * Opens the screen of the intent, then each screen that it starts, and taps the view {@code tap} where a
     * screen has it.
     */
    private void follow(Application app, Intent intent, String tap) throws Exception {
        for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = waitForNext(app, activity, Duration.ofSeconds(8));
            save(activity);
            if (intent == null && tap != null) {
                int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
                View view = id == 0 ? null : activity.findViewById(id);
                if (view != null) {
                    System.out.println("  tap " + tap);
                    view.performClick();
                    intent = waitForNext(app, activity, Duration.ofSeconds(2));
                }
            }
        }
    }

    /** Runs the main looper in steps, granting permissions when asked, until the screen starts another. */
    private Intent waitForNext(Application app, Activity activity, Duration limit) throws Exception {
        long end = System.nanoTime() + limit.toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            grantRequested(app, activity);
            runStartedServices(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                System.out.println("  hands on: " + next);
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Robolectric only records a started service: run it as the phone would. */
    private void runStartedServices(Application app) throws ClassNotFoundException {
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
            } else {
                Robolectric.buildService(type.asSubclass(Service.class), service).create().startCommand(0, 1);
            }
        }
    }

    private void grantRequested(Application app, Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File png = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  " + activity.getClass().getSimpleName() + " came up -> " + png.getName());
    }
}
