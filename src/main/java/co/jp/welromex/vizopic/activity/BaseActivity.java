/*
 * Shared base for the app's activities: onCreate builds the database, preferences, storage,
 * location and API helpers that subclasses reach through protected fields, and each lifecycle step
 * is passed on to an optional listener. The activity registers itself as the API callback, and
 * when a VERSION_APP result reports a newer Android version it asks the user to update and opens
 * the store page. It also offers helpers for system bar flags, dialogs, a progress dialog, runtime
 * permission requests and network-change registration. Preference counters throttle the rate
 * prompt and the banner. Subclasses must let onCreate run before using the window, dialog or
 * preference helpers, because those read fields it sets.
 */
package co.jp.welromex.vizopic.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.tutorial.BannerFragment;
import co.jp.welromex.vizopic.net.api.APIService;
import co.jp.welromex.vizopic.net.api.APIServiceBuilder;
import co.jp.welromex.vizopic.net.entry.MessageServer;
import co.jp.welromex.vizopic.net.service.VizoNetworkReceiver;
import co.jp.welromex.vizopic.util.References;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.log.Log;
import co.jp.welromex.vizopic.view.VizoCheckBox;
import co.jp.welromex.vizopic.view.VizoProgressDialog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements APIService.UploaderCallback,
        VizoNetworkReceiver.OnNetworkCallback {

    private final String TAG = BaseActivity.class.getSimpleName();
    /**
     * One request code serves the camera, storage and location requests alike, so a result handler
     * cannot tell them apart by code; isLocationPermission tells them apart by permission name
     * instead.
     */
    protected static final int REQUEST_PERMISSION_CODE = 100;

    protected Animation mAnimFadeIn;
    protected Animation mAnimFadeOut;
    /**
     * Set only on the pre-Lollipop path by registerBroadCastReceiverNetworkStatus and never reset
     * to null afterwards.
     */
    private VizoNetworkReceiver mReceiver;

    /**
     * Optional hook told of each lifecycle step; it must be set before onCreate for its onCreate
     * to be called.
     */
    protected OnActivityListener onActivityListener;

    /**
     * Set by showProgressBar and reset to null by the hideProgressBar overloads once the dialog is
     * dismissed.
     */
    public VizoProgressDialog mProgressDialog;

    /**
     * Cached decor view, set in onCreate; every system bar helper below reads it, so calling them
     * before onCreate throws a NullPointerException.
     */
    private View mViewDeco;

    public interface OnActivityListener {
        void onCreate();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }

    static {
        // Runs once when the class loads, so AppCompat can inflate vector drawables from resources
        // in every subclass.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected StorageManager mStorageManager;
    protected References mPReferences;
    protected APIService mAPIService;
    protected FusedLocationProviderClient mFusedLocationClient;
    protected DBManager mDbManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener's onCreate runs before the helpers below exist, so it cannot use them yet.
        if (onActivityListener != null) {
            onActivityListener.onCreate();
        }

        mDbManager = new DBManager();
        mViewDeco = getWindow().getDecorView();
        mPReferences = new References(this);
        mStorageManager = StorageManager.create(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // This activity is the upload callback, so API results come back to onUploadSuccess and
        // onUploadFailure here or in a subclass override.
        mAPIService = new APIServiceBuilder()
                .createBuilder()
                .setCallbackListener(this)
                .build(this);

        mAnimFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mAnimFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    }

    @Override
    public void onUploadProcess(float progress) {
        // nothing
    }

    @Override
    public void onUploadSuccess(MessageServer res, APIService.TypeAPI result) {
        // Only the VERSION_APP result is handled; any other API type is ignored here.
        if (res != null && result == APIService.TypeAPI.VERSION_APP) {
            if (res.isSuccess()) {
                // The data is a Gson-parsed JSON object, so the "android" key holds the version
                // string reported by the server.
                LinkedTreeMap data = (LinkedTreeMap) res.getData();
                // ask the user to update when the server reports a newer version
                if (data != null && data.get("android") != null &&
                        isNewerVersion((String) data.get("android"), "2.5.3")) {
                    // Example: a server value of "2.10.0" against "2.5.3" compares 2 with 2, then
                    // 10 with 5, so the popup appears; choosing Yes opens the store and finishes
                    // this activity.
                    showSimpleMessagePopup(getString(R.string.message_update_app), (dialog, which) -> openPlayStore());
                }
            }
        }
    }

    /**
     * Whether version (such as "2.10.0") is newer than current, compared number by number; a
     * missing number counts as 0.
     */
    private static boolean isNewerVersion(String version, String current) {
        String[] v = version.split("\\.");
        String[] c = current.split("\\.");
        for (int i = 0; i < Math.max(v.length, c.length); i++) {
            // A part that is not a plain integer, such as "3-beta", makes parseInt throw
            // NumberFormatException, and this method does not catch it.
            int a = i < v.length ? Integer.parseInt(v[i]) : 0;
            int b = i < c.length ? Integer.parseInt(c[i]) : 0;
            if (a != b) {
                // The first unequal part decides the result: "2.5" against "2.5.3" pads to 0
                // against 3 and returns false.
                return a > b;
            }
        }
        return false;
    }

    @Override
    public void onUploadFailure(APIService.Error throwable) {
        // A failure is only logged; the user is shown nothing.
        Log.e(">>>", "Connect to server is failed.");
    }

    @Override
    public void onUploadCanceled() {

    }


    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (onActivityListener != null) {
            onActivityListener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (onActivityListener != null) {
            onActivityListener.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (onActivityListener != null) {
            onActivityListener.onStop();
        }
        // This unregisters only the receiver from the pre-Lollipop path; the Lollipop registration
        // is made through VizoNetworkReceiver and is left alone here.
        unregisterReceiverNetworkStatus();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (onActivityListener != null) {
            onActivityListener.onDestroy();
        }
    }

    protected void registerNetworkReceiver() {
        // The API level picks the mechanism: Lollipop and later go through VizoNetworkReceiver's
        // static registration with this activity as the callback, and older levels use a broadcast
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VizoNetworkReceiver.registerLollipopNetworkReceiver(this, this);
        } else {
            registerBroadCastReceiverNetworkStatus();
        }
    }

    protected void registerBroadCastReceiverNetworkStatus() {
        // The level check is repeated so that a direct call on Lollipop or later does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mReceiver = new VizoNetworkReceiver();
            // The receiver is driven by this custom action only, not by a system connectivity
            // broadcast.
            IntentFilter intentFilter = new IntentFilter("com.vizo.action.ACTION_NETWORK_CHANGED");
            registerReceiver(this.mReceiver, intentFilter);
        }
    }

    protected void unregisterReceiverNetworkStatus() {
        try {
            if (this.mReceiver != null) {
                unregisterReceiver(this.mReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    //region manage lifecycle entry point
    public OnActivityListener getOnActivityListener() {
        return onActivityListener;
    }

    public void setOnActivityListener(OnActivityListener onActivityListener) {
        this.onActivityListener = onActivityListener;
    }
    //endregion

    public void setLightStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // OR keeps the bits already set and adds dark status bar icons, which needs API 23.
            int flags = mViewDeco.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            mViewDeco.setSystemUiVisibility(flags);
            // The transparent colour lets the light window background show through behind the dark
            // icons.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void setwindowTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Both bars become transparent, so content drawn behind them shows through.
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

    }

    public void setwindowTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    void openActivity(Class<?> clazz, Map<String, String> extra) {
        // Each map entry becomes a String extra under its own key; a null map starts the activity
        // with no extras.
        Intent intent = new Intent(this, clazz);
        if (extra != null) {
            for (Map.Entry<String, String> item : extra.entrySet()) {
                intent.putExtra(item.getKey(), item.getValue());
            }
        }
        startActivity(intent);
    }

    void toggleHideyBar() {
        // sticky immersive full screen, hiding status and navigation bars
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        mViewDeco.setSystemUiVisibility(uiOptions);
    }


    void forceFullScreen() {
        getWindow().clearFlags(mViewDeco.getSystemUiVisibility());
        getWindow().getDecorView().requestLayout();
    }

    void showStatusbar() {
        // Zero clears every visibility flag, bringing the status and navigation bars back.
        mViewDeco.setSystemUiVisibility(0);
    }

    public void toggleTranslucentStatus() {
        // Only the layout flags are set, so content lays out behind the bars while no hide flag is
        // set here; any bits set earlier are replaced.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        mViewDeco.setSystemUiVisibility(uiOptions);
    }

    void showSimpleMessagePopupWithCheckbox(String title, String message, DialogInterface.OnClickListener onClickListenerOk, DialogInterface.OnClickListener onClickListenerCancel, VizoCheckBox.OnCheckedChangeListener onClickListenerCheckbox) {
        // The checkbox starts from the stored "key_show_again" value, but this method never writes
        // it; saving the new state is left to the caller's checkbox listener.
        boolean isApplied = mPReferences.getBoolean("key_show_again", false);
        View confirm = View.inflate(this, R.layout.item_checkbox_confirm, null);
        VizoCheckBox checkBox = confirm.findViewById(R.id.checkbox_confirm);
        TextView textView = confirm.findViewById(R.id.text_checkbox);
        // Tapping the label clicks the checkbox, so the label toggles it too and fires the same
        // listener.
        textView.setOnClickListener(v -> checkBox.performClick());
        checkBox.setChecked(isApplied);
        checkBox.setOnCheckedChangeListener(onClickListenerCheckbox);
        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so these gaps vary with screen density.
        params.setMargins(16, 25, 16, 0);
        container.addView(confirm, params);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.VizoAlertDialogStyle);
        alertDialog.setTitle(title);
        alertDialog.setView(container);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.popup_button_yes), onClickListenerOk);
        alertDialog.setNegativeButton(getString(R.string.popup_button_no), onClickListenerCancel);
        // Not cancelable: back and outside taps do nothing, so only a button closes it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    void showSimpleMessagePopup(String title, String message, DialogInterface.OnClickListener onClickListenerOk,
                                DialogInterface.OnClickListener onClickListenerCancel) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.VizoAlertDialogStyle);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.popup_button_yes), onClickListenerOk);
        alertDialog.setNegativeButton(getString(R.string.popup_button_no), onClickListenerCancel);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * A single Yes button with no title; the update prompt from onUploadSuccess uses this form.
     */
    void showSimpleMessagePopup(String message, DialogInterface.OnClickListener onClickListenerOk) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.VizoAlertDialogStyle);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.popup_button_yes), onClickListenerOk);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    protected List<String> grantPermissionCamera() {
        // Only reports what is missing and requests nothing; an empty list means the camera is
        // already granted.
        List<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        return permissions;
    }

    protected boolean grantPermissionStorage() {
        List<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Storage permission is not granted!
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // False means a request is now pending and the answer arrives in
        // onRequestPermissionsResult with REQUEST_PERMISSION_CODE; true means the permission was
        // already held.
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[0]),
                    REQUEST_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    protected boolean grantPermissions() {
        List<String> permissions = new ArrayList<>();
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            // Camera permission is not granted!
            permissions.add(Manifest.permission.CAMERA);
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            // Storage permission is not granted!
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Both missing permissions go into one request, so the user sees at most one system prompt
        // sequence for the pair.
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[0]),
                    REQUEST_PERMISSION_CODE);
            return false;
        }
        return true;
    }


    protected boolean isLocationPermission(String permission, int requestCode) {
        // Only the permission name decides this; a coarse location permission returns true
        // whatever request code is given.
        return Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission);
    }

    protected boolean grantPermissionLocation() {
        List<String> permission = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Location permission is not granted!
            permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permission.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    permission.toArray(new String[0]),
                    REQUEST_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    protected void exitOnPermissionDenied() {
        // OK finishes the activity, and since the dialog is not cancelable that is the only way
        // out.
        new AlertDialog.Builder(this, R.style.VizoAlertDialogStyle)
                .setTitle(R.string.permission_required_title)
                .setMessage(R.string.permission_required_message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_required_ok, (dialog, which) -> finish())
                .show();
    }


    public void showProgressBar(String message, int style) {
        // A new dialog object is made on each call and assigned even when the activity is
        // finishing, in which case it is kept but never shown.
        mProgressDialog = new VizoProgressDialog(this);
        mProgressDialog.setProgressStyle(style);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        if (!isFinishing())
            mProgressDialog.show();
    }

    public void hideProgressBar(DialogInterface.OnDismissListener onDismissListener) {
        // If the activity is finishing, nothing is dismissed and the field keeps its dialog, so
        // the dismiss listener is not attached either.
        if (mProgressDialog != null && !isFinishing()) {
            // The listener is attached just before dismissal so it fires for this dismiss call.
            mProgressDialog.setOnDismissListener(onDismissListener);
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void hideProgressBar() {
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.vizo360"));
        startActivity(intent);
        // Finishing afterwards means that, after the update prompt, going back from the store does
        // not return to this activity.
        finish();
    }

    void openSettingsActivity() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    void openTermPolicy(String url, String type) {
        // Both null and empty strings are rejected, since TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url can't be null.");
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.setData(Uri.parse(url));
        // The type string reaches WebViewActivity as the standard title extra and the URL as the
        // intent data.
        intent.putExtra(Intent.EXTRA_TITLE, type);
        startActivity(intent);
    }

    void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme has none, and then no Up arrow is shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void showRateDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_button, (dialog, which) -> {
                    dialog.dismiss();
                    if (context != null) {
                        // fall back to the web store when the Play Store app is missing
                        String storeUrl = "market://details?id=";
                        try {
                            // Looking up the store app's package tells whether the market scheme
                            // can be handled; if it is missing, the lookup throws and the web URL
                            // is used instead.
                            context.getPackageManager().getPackageInfo("com.android.vending", 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            storeUrl = "https://play.google.com/store/apps/details?id=";
                        }
                        // The package name is appended to the chosen prefix, so the page opened is
                        // the one for this app.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl + context.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rate_cancel, null)
                .show();
    }

    /**
     * Same store opening as showRateDialog, plus a "do not show again" checkbox and a persistent
     * rated flag.
     */
    private void showRateDialogWithCheckBox(Context context) {
        DialogInterface.OnClickListener rateNowListener = (dialog, which) -> {
            dialog.dismiss();
            // Setting the rated flag here makes showRatePopup skip the dialog from then on.
            mPReferences.setBoolean("key_has_rate", true);
            if (context != null) {
                String storeUrl = "market://details?id=";
                try {
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    storeUrl = "https://play.google.com/store/apps/details?id=";
                }
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl + context.getPackageName())));
            }
        };
        View notRateView = View.inflate(this, R.layout.item_checkbox_confirm, null);
        VizoCheckBox checkBox = notRateView.findViewById(R.id.checkbox_confirm);
        TextView textView = notRateView.findViewById(R.id.text_checkbox);
        textView.setOnClickListener(v -> checkBox.performClick());
        VizoCheckBox.OnCheckedChangeListener onCheckedChangeListener = (checkbox, isChecked) ->
                mPReferences.setBoolean("key_not_show_rate_next_time", isChecked);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(16, 25, 16, 0);
        container.addView(notRateView, params);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.VizoAlertDialogStyle);
        alertDialog.setView(container);
        alertDialog.setTitle(R.string.rate_title);
        alertDialog.setMessage(R.string.rate_message);
        // Rate sits on the neutral button; the positive button is the "not now" choice and, like
        // Cancel, only closes the dialog.
        alertDialog.setNeutralButton(R.string.rate_button, rateNowListener);
        alertDialog.setPositiveButton(R.string.rate_not_rate_now, (dialog, which) -> {
        });
        alertDialog.setNegativeButton(R.string.rate_cancel, null);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void showRatePopup() {
        // A stored value of 0 is the epoch, whose year is earlier than any current year, so the
        // very first call always counts as a new day.
        long millisecond = mPReferences.getLong("key_show_rate", 0L);
        boolean isNotShowNextTime = mPReferences.getBoolean("key_not_show_rate_next_time", false);
        boolean isRated = mPReferences.getBoolean("key_has_rate", false);
        Calendar rateTime = Calendar.getInstance();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(millisecond));
        // show at most once per calendar day
        boolean isNewDay = rateTime.get(Calendar.YEAR) > calendar.get(Calendar.YEAR)
                || (rateTime.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && rateTime.get(Calendar.DAY_OF_YEAR) > calendar.get(Calendar.DAY_OF_YEAR));
        // When the stored time lies ahead of the device clock, as after the clock is set back,
        // isNewDay stays false until that day has passed.
        if (isNewDay && !isNotShowNextTime && !isRated) {
            // The time is stored before the dialog is shown, so the dialog appears at most once
            // per calendar day whatever the user picks.
            mPReferences.setLong("key_show_rate", new Date().getTime());
            showRateDialogWithCheckBox(this);
        }
    }

    protected boolean isActivityRunning(Class clazz) {
        try {
            ActivityManager activityManager = (ActivityManager) getBaseContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // Each task's base activity is compared with the class's canonical name, ignoring
            // case.
            List<ActivityManager.RunningTaskInfo> tasks =
                    activityManager.getRunningTasks(Integer.MAX_VALUE);

            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (clazz.getCanonicalName().equalsIgnoreCase(task
                        .baseActivity.getClassName()))
                    return true;
            }

            return false;
        } catch (Exception e) {
            // Any exception, such as a null name or a failed system service lookup, is treated as
            // not running.
            return false;
        }
    }

    protected void showBanner() {
        int countValue = mPReferences.getInt("show_banner_value", 0);
        // The count lives in preferences, so it carries across launches and activities.
        countValue += 1;
        mPReferences.setInt("show_banner_value", countValue);
        // show the banner every 5th call and reset the counter
        if (countValue % 5 == 0) {
            // countValue is a multiple of 5 here, so this always stores 0: stored 4 becomes 5, the
            // banner opens, and the count restarts from 0.
            mPReferences.setInt("show_banner_value", countValue % 5);
            startActivity(new Intent(this, BannerFragment.class));
            // The "show_banner" flag is only set here and never cleared in this class.
            mPReferences.setBoolean("show_banner", true);
        }
    }
}
