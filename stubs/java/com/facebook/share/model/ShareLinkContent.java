/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (no Facebook SDK here): a link to
 * share, with an optional hashtag.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds only a link and a hashtag, each possibly null; ShareDialog joins them into share text.
 */
public class ShareLinkContent {
    private final Uri mContentUrl;
    private final ShareHashtag mShareHashtag;

    private ShareLinkContent(Uri contentUrl, ShareHashtag shareHashtag) {
        mContentUrl = contentUrl;
        mShareHashtag = shareHashtag;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public ShareHashtag getShareHashtag() {
        return mShareHashtag;
    }

    public static class Builder {
        private Uri mContentUrl;
        private ShareHashtag mShareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            mShareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(mContentUrl, mShareHashtag);
        }
    }
}
