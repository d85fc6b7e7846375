/*
 * Server message whose JSON "data" object is read by Gson into a map from string keys to integer
 * counts.
 */
package co.jp.welromex.vizopic.net.entry;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CountViews extends Message {

    @SerializedName("data")
    private HashMap<String, Integer> contentCount;

    public HashMap<String, Integer> getContentCount() {
        return contentCount;
    }

    public void setContentCount(final HashMap<String, Integer> contentCount) {
        this.contentCount = contentCount;
    }

    @Override
    public String toString() {
        return "CountViews{contentCount=" + contentCount + '}';
    }

}
