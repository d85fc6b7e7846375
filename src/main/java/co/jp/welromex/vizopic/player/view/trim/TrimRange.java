/*
 * Holds a string key and a lock flag for one position; TrimRangeList sets the flag on positions
 * outside the selected range.
 */
package co.jp.welromex.vizopic.player.view.trim;

public class TrimRange {

    private boolean trimLock = false;
    private String key;

    public TrimRange(String key,boolean trimLock) {
        this.key = key;
        this.trimLock = trimLock;
    }

    public boolean isTrimLock() {
        return trimLock;
    }

    public void setTrimLock(boolean trimLock) {
        this.trimLock = trimLock;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
