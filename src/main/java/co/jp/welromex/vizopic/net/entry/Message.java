package co.jp.welromex.vizopic.net.entry;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every server reply: whether the call succeeded, and the server's message. Subclasses
 * add the reply's "data" member in their own type.
 */
public class Message {

    @SerializedName("success")
    protected boolean success;

    @SerializedName("message")
    protected String message;

    public boolean isSuccess() {
        return success;
    }
}
