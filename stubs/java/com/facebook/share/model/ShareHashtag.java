/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareHashtag (no Facebook SDK here).
 */
package com.facebook.share.model;

/**
 * Keeps the hashtag string as set, unchecked and unchanged.
 */
public class ShareHashtag {
    private final String mHashtag;

    private ShareHashtag(String hashtag) {
        mHashtag = hashtag;
    }

    public String getHashtag() {
        return mHashtag;
    }

    public static class Builder {
        private String mHashtag;

        public Builder setHashtag(String hashtag) {
            mHashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(mHashtag);
        }
    }
}
