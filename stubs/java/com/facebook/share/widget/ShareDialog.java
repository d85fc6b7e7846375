/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog (no Facebook SDK here). show() hands
 * the link, followed by its hashtag, to a share Intent (ACTION_SEND, text/plain) through the system chooser,
 * started for result with the registered request code. When nothing can take it, the callback gets onError.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity mActivity;
    private FacebookCallback<Sharer.Result> mCallback;
    private int mRequestCode;

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback,
                                 int requestCode) {
        mCallback = callback;
        mRequestCode = requestCode;
    }

    public void show(ShareLinkContent content, Mode mode) {
        StringBuilder text = new StringBuilder();
        if (content.getContentUrl() != null) {
            text.append(content.getContentUrl());
        }
        if (content.getShareHashtag() != null && content.getShareHashtag().getHashtag() != null) {
            text.append(content.getShareHashtag().getHashtag());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            mActivity.startActivityForResult(Intent.createChooser(send, null), mRequestCode);
        } catch (ActivityNotFoundException e) {
            if (mCallback != null) {
                mCallback.onError(new FacebookException("No activity takes the share", e));
            }
        }
    }
}
