package co.jp.welromex.vizopic.net.entry;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the API calls. "data" stays as Gson reads it: a LinkedTreeMap for an object, an
 * ArrayList for an array. Uploads answer the url of the content, of its thumbnail and its id.
 */
public class MessageServer extends Message {

    @SerializedName("data")
    private Object data;

    @SerializedName("url")
    private String url;

    @SerializedName("url_thumbnail")
    private String urlThumbnail;

    @SerializedName("image_id")
    private long imageId;

    public Object getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlThumbnail() {
        return urlThumbnail;
    }

    public long getImageId() {
        return imageId;
    }
}
