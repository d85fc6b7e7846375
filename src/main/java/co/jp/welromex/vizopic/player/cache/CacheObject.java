package co.jp.welromex.vizopic.player.cache;

/**
 * Lock flag for one cached image. True means it is still being built. CacheManger stores the
 * four-digit image index as the key.
 */
public class CacheObject {
    private String keyMD5;
    private boolean isLock;

    public CacheObject(String keyMD5, boolean isLock) {
        this.keyMD5 = keyMD5;
        this.isLock = isLock;
    }

    public String getkeyMD5() {
        return keyMD5;
    }

    public void setkeyMD5(String pathFile) {
        this.keyMD5 = pathFile;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    @Override
    public String toString() {
        return "CacheObject{" + "keyMD5='" + keyMD5 + '\'' + ", isLock=" + isLock + '}';
    }
}
