/*
 * Builds a share panel that lists social apps in a three-column grid and sends a chosen link or
 * video file to the matching app. init must run first. It wires the grid, the close button and a
 * Facebook share dialog, then fills the list from getShareApps. getShareApps queries every
 * ACTION_SEND handler, keeps the recognised ones, adds placeholder entries for services it did not
 * find, and sorts by a SORT extra. A tap stores the entry in mCurrentIntent, derives a ShareType
 * from its package and reports it through OnShareListener, or offers a store page when the app is
 * missing. The per-service senders then read the state that the tap left behind.
 */
package co.jp.welromex.vizopic.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.BaseActivity;
import co.jp.welromex.vizopic.activity.VizoPicApplication;
import co.jp.welromex.vizopic.adapter.ShareAdapter;
import co.jp.welromex.vizopic.filter.listener.RecyclerViewOnClicklistener;
import co.jp.welromex.vizopic.filter.listener.RecyclerViewTouchListener;
import co.jp.welromex.vizopic.util.VizoTrackEvent;
import co.jp.welromex.vizopic.util.log.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VizoShareView extends VizoBaseView {

    /**
     * Extra key under which entries built here store their ShareType; hideShareButton matches on
     * it.
     */
    public static final String TYPE = "TYPE";
    /**
     * Extra key for the drawable id of an entry's icon; every entry built here sets it,
     * placeholders included.
     */
    private static final String ICON = "ICON";
    /**
     * Extra key for an entry's rank in the grid; entries without it rank as 0 in the sort at the
     * end of getShareApps.
     */
    private static final String SORT = "SORT";

    //PACKAGE
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    /**
     * Package ids used to recognise discovered apps, to build placeholder entries, and to restrict
     * the Pinterest and Twitter view intents.
     */
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
    private static final String LINE_PACKAGE = "jp.naver.line.android";
    private static final String EMBED = "com.embed";
    private static final String PINTEREST_PACKAGE = "com.pinterest";

    //NAME
    private static final String INSTAGRAM_NAME = "instagram";
    /**
     * Lower-case service names, compared ignoring case against app labels or used as substrings of
     * package names. Because of the substring test, any package containing for example line counts
     * as Line in hasLine and getShareType.
     */
    private static final String TWITTER_NAME = "twitter";
    private static final String FACEBOOK_NAME = "facebook";
    private static final String YOUTUBE_NAME = "youtube";
    private static final String LINE_NAME = "line";
    private static final String PINTEREST_NAME = "pinterest";

    //COMPONENT
    private static final String EMBED_COMPONENT = "com.vizo360.componen";
    /**
     * Component classes given to placeholder entries. shareInstagram, shareYoutube and shareLine
     * copy the tapped entry, so for a placeholder they target these classes.
     */
    private static final String FACEBOOK_COMPONENT = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
    private static final String INSTAGRAM_COMPONENT = "com.instagram.share.handleractivity.ShareHandlerActivity";
    private static final String YOUTUBE_COMPONENT = "com.google.android.youtube.UploadIntentHandlingActivity";
    private static final String TWITTER_COMPONENT = "com.twitter.composer.ComposerShareActivity";
    private static final String LINE_COMPONENT = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
    private static final String PINTEREST_COMPONENT = "com.pinterest.activity.create.PinItActivity";

    /**
     * Request code passed with the Facebook callback registration in init.
     */
    private static final int FACEBOOK_CALLBACK = 1;

    private RecyclerView mRecyclerView;
    /**
     * Backing list for the grid, created in init and handed to ShareAdapter; every change made
     * here is followed by notifyDataSetChanged.
     */
    private List<LabeledIntent> mLabeledIntents;

    /**
     * Type derived from the last tap on an installed app; it stays NONE until then. The
     * one-argument shareToSNS and shareVideo use it.
     */
    private ShareType mCurrentSharetype = ShareType.NONE;
    /**
     * Last tapped entry, set on every tap even when no listener is registered; the Instagram,
     * YouTube and Line senders copy it, so they need a prior tap.
     */
    private LabeledIntent mCurrentIntent;
    /**
     * Panel state flipped by show, kept apart from the view's own visibility, which isShow reads.
     */
    private boolean isShowing = false;

    private ShareAdapter mAdapter;

    private OnShareListener onShareListener;

    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;

    public VizoShareView(Context context) {
        super(context);
    }

    public VizoShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the view's children to exist, since it looks them up by id. Every member that touches
     * the list, the adapter or the share dialog depends on it having run; the activity is only
     * used to host ShareDialog.
     */
    public void init(final BaseActivity activity) {
        mRecyclerView = findViewById(R.id.recycle_share);
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridlayoutManager);
        // The position reported by the touch listener is used directly as an index into
        // mLabeledIntents.
        mRecyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(getContext(), mRecyclerView, new RecyclerViewOnClicklistener() {
            @Override
            public void onClick(View view, int position) {
                // VISIBLE toggles the panel. A tap on an entry therefore closes
                // the open sheet before the share starts.
                show(View.VISIBLE);
                mCurrentIntent = mLabeledIntents.get(position);
                // Without a listener, a tap only closes the panel and records mCurrentIntent.
                if (onShareListener != null) {
                    // The check uses the entry's source package, so placeholders for absent apps
                    // lead to the install prompt. The Vchannel entry carries this app's own
                    // package and so passes.
                    if (checkAppInstalled(mCurrentIntent.getSourcePackage())) {
                        mCurrentSharetype = getShareType(mCurrentIntent);
                        onShareListener.onShare(mCurrentSharetype);
                    } else {
                        installAppMessage();
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The list starts empty so the adapter can be attached before the package query at the end
        // of init fills it.
        mLabeledIntents = new ArrayList<>();
        mAdapter = new ShareAdapter(getContext(), mLabeledIntents);
        mRecyclerView.setAdapter(mAdapter);

        ImageView close_share = findViewById(R.id.share_close);
        close_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as an entry tap: this button hides an open panel, and would open a
                // closed one.
                show(View.VISIBLE);
            }
        });

        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(activity);
        // All three result handlers are empty, so Facebook share outcomes are not acted on here.
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result sharerResult) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        }, FACEBOOK_CALLBACK);

        // Filling happens after the adapter is attached, hence the explicit refresh.
        mLabeledIntents.addAll(getShareApps(getContext()));
        mAdapter.notifyDataSetChanged();
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Returns the Vchannel entry, one entry per resolved activity that matches a recognised
     * service, and a placeholder for each of Facebook, Instagram, Pinterest, YouTube, Line and
     * Twitter not yet present, all sorted by SORT.
     */
    private List<LabeledIntent> getShareApps(Context context) {

        PackageManager packageManager = context.getPackageManager();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("*/*");

        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        intentList.add(createVizoChannel());

        // Each branch ends in continue, so one resolved activity adds at most one entry, but an
        // app with several matching activities can add several.
        for (int i = 0; i < resolveInfoList.size(); i++) {
            ResolveInfo ri = resolveInfoList.get(i);
            String packageName = ri.activityInfo.packageName;

            // Line is recognised by its label and then must also come from LINE_PACKAGE; an
            // activity with that label from another package is skipped rather than tried against
            // the later branches.
            if (LINE_NAME.equalsIgnoreCase(ri.loadLabel(packageManager).toString())) {
                if (!packageName.equals(LINE_PACKAGE) || !packageName.contains(LINE_NAME)) {
                    continue;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(TYPE, ShareType.LINE);
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType("text/plain");
                intent.putExtra(SORT, 5);
                intent.putExtra(ICON, R.drawable.icon_share_line);
                intentList.add(new LabeledIntent(intent, packageName, "Line", ri.getIconResource()));
                continue;
            }

            // Facebook must match package, label and the
            // ImplicitShareIntentHandlerDefaultControlAlias activity; other Facebook activities
            // are skipped.
            if (packageName.equals(FACEBOOK_PACKAGE)) {
                if (!packageName.contains(FACEBOOK_NAME)) {
                    continue;
                }
                if (!FACEBOOK_NAME.equalsIgnoreCase(ri.loadLabel(packageManager).toString())) {
                    continue;
                }
                if (!ri.activityInfo.name.contains("ImplicitShareIntentHandlerDefaultControlAlias")) {
                    continue;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(TYPE, ShareType.FACEBOOK);
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType("text/plain");
                intent.putExtra(SORT, 0);
                intent.putExtra(ICON, R.drawable.icon_share_facebook);
                intentList.add(new LabeledIntent(intent, packageName, "Facebook", ri.getIconResource()));
                continue;
            }

            // Instagram is matched by label first and then by package, like Line.
            if (INSTAGRAM_NAME.equalsIgnoreCase(ri.loadLabel(packageManager).toString())) {
                if (!packageName.equals(INSTAGRAM_PACKAGE) || !packageName.contains(INSTAGRAM_NAME)) {
                    continue;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(TYPE, ShareType.INSTAGRAM);
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.putExtra(SORT, 3);
                intent.setType("video/*");
                intent.putExtra(ICON, R.drawable.icon_share_instagram);
                intentList.add(new LabeledIntent(intent, packageName, "Instagram", ri.getIconResource()));
                continue;
            }

            // Pinterest is matched by exact package only, so every send activity of that package
            // becomes an entry.
            if (packageName.equals(PINTEREST_PACKAGE)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(TYPE, ShareType.PINTEREST);
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType("image/jpeg");
                intent.putExtra(SORT, 2);
                intent.putExtra(ICON, R.drawable.icon_share_pinterest);
                intentList.add(new LabeledIntent(intent, packageName, "Pinterest", ri.getIconResource()));
                continue;
            }

            // Any package containing youtube is accepted, whatever its activity.
            if (packageName.contains(YOUTUBE_NAME)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(TYPE, ShareType.YOUTUBE.getCode());
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType("video/*");
                intent.putExtra(SORT, 4);
                intent.putExtra(ICON, R.drawable.icon_share_youtube);
                intentList.add(new LabeledIntent(intent, packageName, "Youtube", ri.getIconResource()));
                continue;
            }

            // Last case: only an activity whose class is exactly SelfThreadComposerActivity,
            // compared ignoring case, in a package containing twitter survives; everything else is
            // dropped.
            if (!packageName.contains(TWITTER_NAME)) {
                continue;
            }
            if (!"com.twitter.composer.SelfThreadComposerActivity".equalsIgnoreCase(ri.activityInfo.name)) {
                continue;
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(TYPE, ShareType.TWITTER);
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setType("text/plain");
            intent.putExtra(SORT, 1);
            intent.putExtra(ICON, R.drawable.icon_share_twitter);
            intentList.add(new LabeledIntent(intent, packageName, "Twitter", ri.getIconResource()));
        }

        // Placeholders carry only an ICON extra and icon resource 0, so they have no TYPE and no
        // SORT. hasFacebook and hasInstagram test labels; the later checks test source packages.
        if (!hasFacebook(intentList)) {
            Intent facebookIntent = new Intent(Intent.ACTION_SEND);
            facebookIntent.putExtra(ICON, R.drawable.icon_share_facebook);
            facebookIntent.setComponent(new ComponentName(FACEBOOK_PACKAGE, FACEBOOK_COMPONENT));
            intentList.add(new LabeledIntent(facebookIntent, FACEBOOK_PACKAGE, "Facebook", 0));

        }

        if (!hasInstagram(intentList)) {
            Intent instagramIntent = new Intent(Intent.ACTION_SEND);
            instagramIntent.putExtra(ICON, R.drawable.icon_share_instagram);
            instagramIntent.setComponent(new ComponentName(INSTAGRAM_PACKAGE, INSTAGRAM_COMPONENT));
            intentList.add(new LabeledIntent(instagramIntent, INSTAGRAM_PACKAGE, "Instagram", 0));
        }

        if (!hasPinterst(intentList)) {
            Intent pinterstIntent = new Intent(Intent.ACTION_SEND);
            pinterstIntent.putExtra(ICON, R.drawable.icon_share_pinterest);
            pinterstIntent.setComponent(new ComponentName(PINTEREST_PACKAGE, PINTEREST_COMPONENT));
            intentList.add(new LabeledIntent(pinterstIntent, PINTEREST_PACKAGE, "Pinterest", 0));
        }

        if (!hasYoutube(intentList)) {
            Intent youtubeIntent = new Intent(Intent.ACTION_SEND);
            youtubeIntent.putExtra(ICON, R.drawable.icon_share_youtube);
            youtubeIntent.setComponent(new ComponentName(YOUTUBE_PACKAGE, YOUTUBE_COMPONENT));
            intentList.add(new LabeledIntent(youtubeIntent, YOUTUBE_PACKAGE, "Youtube", 0));
        }

        if (!hasLine(intentList)) {
            Intent lineIntent = new Intent(Intent.ACTION_SEND);
            lineIntent.putExtra(ICON, R.drawable.icon_share_line);
            lineIntent.setComponent(new ComponentName(LINE_PACKAGE, LINE_COMPONENT));
            intentList.add(new LabeledIntent(lineIntent, LINE_PACKAGE, "Line", 0));
        }

        if (!hasTwitter(intentList)) {
            Intent twitterIntent = new Intent(Intent.ACTION_SEND);
            twitterIntent.putExtra(ICON, R.drawable.icon_share_twitter);
            twitterIntent.setComponent(new ComponentName(TWITTER_PACKAGE, TWITTER_COMPONENT));
            intentList.add(new LabeledIntent(twitterIntent, TWITTER_PACKAGE, "Twitter", 0));
        }

        Collections.sort(intentList, new Comparator<LabeledIntent>() {
            public int compare(LabeledIntent o1, LabeledIntent o2) {
                // With ranks between 0 and 5, the subtraction cannot overflow.
                return (o1.getIntExtra(SORT, 0) - o2.getIntExtra(SORT, 0));
            }
        });

        return intentList;
    }

    /**
     * Removes the first entry whose TYPE extra is this constant, then refreshes the grid; requires
     * init to have run. Identity comparison holds for enum constants, because enum serialization
     * keeps one instance per constant. If no entry matches, nothing changes.
     */
    public void hideShareButton(ShareType shareType) {
        for (LabeledIntent li : mLabeledIntents) {
            // Not every entry stores a ShareType here, so compare without casting
            Object type = li.getSerializableExtra(TYPE);
            if (type == shareType) {
                mLabeledIntents.remove(li);
                mAdapter.notifyDataSetChanged();
                // Stopping right after the removal keeps the for-each iterator from advancing over
                // a modified list, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Builds the Vchannel entry from this app's package and a component class named Vizo360, with
     * SORT 0 and the channel drawable as both ICON extra and icon resource. getShareType gives
     * VIZO_CHANNLEL only when the package matches none of the earlier names; neither shareToSNS
     * nor shareVideo handles that type.
     */
    private LabeledIntent createVizoChannel() {
        Intent vizoIntent = new Intent(Intent.ACTION_SEND);
        vizoIntent.putExtra(TYPE, ShareType.VIZO_CHANNLEL);
        vizoIntent.setComponent(new ComponentName(getContext().getPackageName(), "Vizo360"));
        vizoIntent.setType("text/plain");
        vizoIntent.putExtra(SORT, 0);
        vizoIntent.putExtra(ICON, R.drawable.icon_share_vizo_channel);
        return new LabeledIntent(vizoIntent, getContext().getPackageName(), "Vchannel", R.drawable.icon_share_vizo_channel);
    }

    /**
     * Matches the non-localized label, which both a discovered Facebook entry and its placeholder
     * set to Facebook.
     */
    private boolean hasFacebook(List<LabeledIntent> labeledIntents) {
        for (LabeledIntent li : labeledIntents) {
            if (FACEBOOK_NAME.equalsIgnoreCase(li.getNonLocalizedLabel().toString())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasInstagram(List<LabeledIntent> labeledIntents) {
        for (LabeledIntent li : labeledIntents) {
            if (INSTAGRAM_NAME.equalsIgnoreCase(li.getNonLocalizedLabel().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A substring test on the source package, so any entry whose package contains the name counts,
     * not only the discovered app.
     */
    private boolean hasPinterst(List<LabeledIntent> labeledIntents) {
        for (LabeledIntent li : labeledIntents) {
            if (li.getSourcePackage().contains(PINTEREST_NAME)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasYoutube(List<LabeledIntent> labeledIntents) {
        for (LabeledIntent li : labeledIntents) {
            if (li.getSourcePackage().contains(YOUTUBE_NAME)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasLine(List<LabeledIntent> labeledIntents) {
        for (LabeledIntent li : labeledIntents) {
            if (li.getSourcePackage().contains(LINE_NAME)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasTwitter(List<LabeledIntent> labeledIntents) {
        for (LabeledIntent li : labeledIntents) {
            if (li.getSourcePackage().contains(TWITTER_NAME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Derives the type from the source package rather than the TYPE extra, so placeholders without
     * TYPE still get a type. The first match wins: a package containing both line and twitter maps
     * to LINE.
     */
    private ShareType getShareType(LabeledIntent labeledIntent) {
        if (labeledIntent.getSourcePackage().contains(FACEBOOK_NAME)) {
            return ShareType.FACEBOOK;
        }
        if (labeledIntent.getSourcePackage().contains(INSTAGRAM_NAME)) {
            return ShareType.INSTAGRAM;
        }
        if (labeledIntent.getSourcePackage().contains(PINTEREST_NAME)) {
            return ShareType.PINTEREST;
        }
        if (labeledIntent.getSourcePackage().contains(YOUTUBE_NAME)) {
            return ShareType.YOUTUBE;
        }
        if (labeledIntent.getSourcePackage().contains(LINE_NAME)) {
            return ShareType.LINE;
        }
        if (labeledIntent.getSourcePackage().contains(TWITTER_NAME)) {
            return ShareType.TWITTER;
        }
        if (labeledIntent.getSourcePackage().contains("vizo")) {
            return ShareType.VIZO_CHANNLEL;
        }
        return ShareType.NONE;
    }

    public ShareType getCurrentSharetype() {
        return mCurrentSharetype;
    }

    public LabeledIntent getCurrentIntent() {
        return mCurrentIntent;
    }

    /**
     * Shares the video link through the Facebook SDK dialog, which in AUTOMATIC mode picks its own
     * presentation, then logs the share; mCurrentIntent is not used.
     */
    public void shareFacebook(String videoUrl) {
        ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag("\n\n#vizo360").build();

        ShareLinkContent content = new ShareLinkContent.Builder().setShareHashtag(shareHashtag).setContentUrl(Uri.parse(videoUrl)).build();


        mShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        VizoTrackEvent.eventShare("facebook", videoUrl);
    }

    public void shareInstagram(File videoFile) {
        Intent shareIntent = new Intent(mCurrentIntent);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
        shareIntent.setType("video/*");
        startActivity(shareIntent);
        VizoTrackEvent.eventShare("instagram", "");
    }

    /**
     * Opens the pin-creation URL inside the Pinterest app. Each parameter is URL-encoded, so
     * ampersands and hashes in the values cannot break the query string.
     */
    public void sharePinterest(String videoUrl, String imageUrl) {
        String url = String.format("https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s",
                urlEncode(videoUrl), urlEncode(imageUrl), urlEncode("\n\n#vizo360\n\n"));
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        shareIntent.setPackage(PINTEREST_PACKAGE);
        startActivity(shareIntent);
        VizoTrackEvent.eventShare("pinterest", videoUrl);
    }

    public void shareYoutube(File videoFile, String title, String url) {
        Intent shareIntent = new Intent(mCurrentIntent);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        startActivity(shareIntent);
        VizoTrackEvent.eventShare("youtube", "");
    }

    /**
     * Sends the link plus the hashtag as EXTRA_TEXT to the tapped entry's component; a discovered
     * Line entry already carries text/plain.
     */
    public void shareLine(String videoUrl) {
        Intent shareIntent = new Intent(mCurrentIntent);
        shareIntent.putExtra(Intent.EXTRA_TEXT, videoUrl + "  #vizo360\n\n");
        startActivity(shareIntent);
        VizoTrackEvent.eventShare("line", videoUrl);
    }

    /**
     * Opens the tweet-composer web intent URL, restricted to the Twitter package, with the hashtag
     * and link as the prefilled text.
     */
    public void shareTwitter(String videoUrl) {
        final String TWITTER_BASE_URL = "https://twitter.com/intent/tweet?text=";
        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        shareIntent.setPackage(TWITTER_PACKAGE);
        // Encoding turns spaces into +, newlines into %0A and # into %23, so the hashtag is not
        // read as a URL fragment.
        shareIntent.setData(Uri.parse(TWITTER_BASE_URL + urlEncode("\n\n#vizo360 " + videoUrl)));
        startActivity(shareIntent);
        VizoTrackEvent.eventShare("twitter", videoUrl);
    }

    /**
     * Form-encodes s as UTF-8, and null gives an empty string. UTF-8 is a charset every Java
     * platform must support, so the catch is not expected to run.
     */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("ViewShare","UTF-8 should always be supported", e);
            return "";
        }
    }

    /**
     * Launches the intent and silently drops ActivityNotFoundException, so a share with no handler
     * does nothing visible; callers still log their tracking event afterward.
     */
    private void startActivity(Intent intent) {
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Asks whether to install the tapped app, naming it by its label. Yes opens the Play Store
     * details page for its source package; No only closes the dialog. Being non-cancelable, the
     * dialog closes only through its buttons.
     */
    private void installAppMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.VizoAlertDialogStyle);
        builder.setMessage(getContext().getString(R.string.message_install_app, mCurrentIntent.getNonLocalizedLabel()));
        builder.setPositiveButton(getContext().getString(R.string.btn_title_install_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mCurrentIntent.getSourcePackage()));
                getContext().startActivity(intent);
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.btn_title_install_no), null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * A missing package makes getApplicationInfo throw NameNotFoundException, which becomes false.
     */
    private boolean checkAppInstalled(String packageName) {
        PackageManager packageManager = VizoPicApplication.getInstance().getPackageManager();
        try {
            return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Existing callers pass View.VISIBLE, so each call flips the panel between shown and
     * hidden. bringToFront keeps it above sibling views either way.
     */
    public void show(int visible) {
        // Passing VISIBLE toggles the panel; any other value keeps the current state
        isShowing = (visible == View.VISIBLE) ^ isShowing;
        // Example: with the panel hidden, show(VISIBLE) sets isShowing to true and animates in; a
        // second call sets it to false and animates out.
        if (isShowing) {
            animationUpDown(VizoShareView.this, View.VISIBLE);
        } else {
            animationUpDown(VizoShareView.this, View.INVISIBLE);
        }
        bringToFront();
    }

    /**
     * Uses the type from the last tap. Before any tap it is NONE, which matches no branch below.
     */
    public void shareToSNS(String videoUrl, String screenShotUrl) {
        shareToSNS(mCurrentSharetype, videoUrl, screenShotUrl);
    }

    /**
     * Handles link shares only, for Facebook, Pinterest, Line and Twitter; any other type does
     * nothing. screenShotUrl is used only for Pinterest.
     */
    public void shareToSNS(ShareType shareType, String videoUrl, String screenShotUrl) {
        if (shareType == ShareType.FACEBOOK) {
            shareFacebook(videoUrl);
        } else if (shareType == ShareType.PINTEREST) {
            sharePinterest(videoUrl, screenShotUrl);
        } else if (shareType == ShareType.LINE) {
            shareLine(videoUrl);
        } else if (shareType == ShareType.TWITTER) {
            shareTwitter(videoUrl);
        }
    }

    public void shareVideo(File videoFile) {
        shareVideo(mCurrentSharetype, videoFile);
    }

    /**
     * Handles file shares for Instagram and YouTube only. The null check runs before the type
     * test, so a null file throws even for types that would otherwise do nothing.
     */
    public void shareVideo(ShareType shareType, File videoFile) {
        if (videoFile == null) {
            throw new IllegalArgumentException("File video is null");
        }
        if (shareType == ShareType.INSTAGRAM) {
            shareInstagram(videoFile);
        } else if (shareType == ShareType.YOUTUBE) {
            // YouTube gets an empty title and the hashtag as its text.
            shareYoutube(videoFile, "", "#vizo360");
        }
    }

    /**
     * Type reported to OnShareListener and used to route shareToSNS and shareVideo; getCode is
     * read only for the YouTube entry's TYPE extra.
     */
    public enum ShareType {
        NONE(-1, "Unknown"),
        VIZO_CHANNLEL(0, "channel"),
        FACEBOOK(1, "facebook"),
        INSTAGRAM(2, "instagram"),
        PINTEREST(3, "pinterest"),
        YOUTUBE(4, "youtube"),
        LINE(5, "line"),
        TWITTER(7, "twitter");

        private int code;
        private String name;

        ShareType(int value, String name) {
            this.code = value;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns the lower-case label, unlike the built-in name(), which returns the constant's
         * identifier such as VIZO_CHANNLEL.
         */
        public String getName() {
            return name;
        }
    }

    /**
     * Called once per tap on an entry whose app is installed, after mCurrentIntent and
     * mCurrentSharetype are set, so the one-argument shareToSNS and shareVideo can be used from
     * it.
     */
    public interface OnShareListener {
        void onShare(ShareType shareType);
    }
}
