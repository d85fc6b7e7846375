package co.jp.welromex.vizopic.filter.utils;

import android.content.Context;

/**
 * Values shared with the filter code.
 */
public class VizoParams {
    /**
     * The context of the running capture screen, set by RecCamera.
     */
    public static Context context;
}
