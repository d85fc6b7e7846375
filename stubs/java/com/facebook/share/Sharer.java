/*
 * Stand-in for the Facebook SDK's com.facebook.share.Sharer (no Facebook SDK here): names a share's result type.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
