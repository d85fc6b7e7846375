package co.jp.welromex.vizopic.view.thumbnail;

import java.io.File;

/**
 * A rendered thumbnail: its file, file name, thumbnail code sent to the server as "thumbnail-type"
 * and the caption sent with a channel share. References stores it as JSON with Gson, so the file
 * is kept as a path string; Gson cannot reflect into java.io.File on Java 17.
 */
public class VizoThumbnailItem {

    private String path;

    private String name;

    private String code;

    private String description;

    public File getFile() {
        return path == null ? null : new File(path);
    }

    public void setFile(File file) {
        this.path = file == null ? null : file.getAbsolutePath();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
