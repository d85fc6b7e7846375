package co.jp.welromex.vizopic.net.entry;

import java.io.File;

/**
 * What the last API call sent: the file and the content id, kept to send it again after a login.
 */
public class Content {

    private File content;
    private String id;

    public File getContent() {
        return content;
    }

    public void setContent(File content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
