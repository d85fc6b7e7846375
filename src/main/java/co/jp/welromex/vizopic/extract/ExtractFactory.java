/*
 * Parses Config.EXTRACT_INFO with Gson once, in the constructor, and returns that same
 * ExtractFrameInfo on every getExtractFrameInfo call.
 */
package co.jp.welromex.vizopic.extract;

import co.jp.welromex.vizopic.common.Config;

import com.google.gson.Gson;

public class ExtractFactory {
    private ExtractFrameInfo mExtractFrameInfo;

    public ExtractFactory() {
        Gson gson = new Gson();
        mExtractFrameInfo = gson.fromJson(Config.EXTRACT_INFO, ExtractFrameInfo.class);
    }

    public ExtractFrameInfo getExtractFrameInfo() {
        return mExtractFrameInfo;
    }
}
