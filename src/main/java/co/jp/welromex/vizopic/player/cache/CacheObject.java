/*
 * Holds one image slot's cache key, such as "0007", and whether it is locked. CacheManger locks
 * slots while a cache build runs and unlocks each slot when its bitmap is written.
 */
package co.jp.welromex.vizopic.player.cache;

public class CacheObject {
    private String key;
    private boolean isLock;

    public CacheObject(String key, boolean isLock) {
        this.key = key;
        this.isLock = isLock;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    @Override
    public String toString() {
        return "CacheObject{" + "key='" + key + '\'' + ", isLock=" + isLock + '}';
    }
}
