/*
 * Plain bean that pairs a content id with an integer count.
 */
package co.jp.welromex.vizopic.net.entry;

public class ItemCount {

    private String contentID;
    private int count;

    public String getContentID() {
        return contentID;
    }

    public void setContentID(final String contentID) {
        this.contentID = contentID;
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

}
