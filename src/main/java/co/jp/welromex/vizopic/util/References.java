package co.jp.welromex.vizopic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;

import com.google.gson.Gson;

import java.util.Set;

/**
 * Wrapper over the app's default SharedPreferences. One Editor is shared, and every setter commits
 * before returning, blocking the calling thread until the write is done.
 */
public class References {

    private SharedPreferences mPreference;
    private SharedPreferences.Editor mEditor;

    public References(Context context) {
        mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPreference.edit();
    }

    /**
     * Retrieve value from key
     * @param key
     * @param defVal value returned when the key is missing
     * @return value stored for the key
     */
    public String getString(String key, String defVal) {
        return mPreference.getString(key, defVal);
    }

    /**
     * Store key and value into the shared preferences
     * @param key
     * @param value
     */
    public void setString(String key, String value) {
        mEditor.putString(key, value);
        // commit writes synchronously and returns whether it succeeded.
        mEditor.commit();
    }

    /**
     * Retrieve value from key
     * @param key
     * @param defVal value returned when the key is missing
     * @return value stored for the key
     */
    public int getInt(String key, int defVal) {
        return mPreference.getInt(key, defVal);
    }

    /**
     * Store key and value into the shared preferences
     * @param key
     * @param value
     */
    public void setInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    /**
     * Store key and value into the shared preferences
     * @param key
     * @param value
     */
    public void setLong(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    /**
     * Retrieve value from key
     * @param key
     * @param defVal value returned when the key is missing
     * @return value stored for the key
     */
    public long getLong(String key, long defVal) {
        return mPreference.getLong(key, defVal);
    }

    /**
     * Store key and value into the shared preferences
     * @param key
     * @param value
     */
    public void setBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    /**
     * Retrieve value from key
     * @param key
     * @param defVal value returned when the key is missing
     * @return value stored for the key
     */
    public boolean getBoolean(String key, boolean defVal) {
        return mPreference.getBoolean(key, defVal);
    }

    public void removeKey(String key){
        mEditor.remove(key);
        mEditor.commit();
    }

    public void setArray(String key, Set<String> folderIds) {
        mEditor.putStringSet(key, folderIds);
        mEditor.commit();
    }

    public Set<String> getArray(String key) {
        // Returns null when the key is absent.
        return mPreference.getStringSet(key, null);
    }

    /**
     * A null item leaves the stored value unchanged. The item is saved as JSON under
     * "key_thumbnail_file".
     */
    public void setThumbnailItem(VizoThumbnailItem item) {
        if (item != null) {
            Gson gson = new Gson();
            String json = gson.toJson(item);
            setString("key_thumbnail_file", json);
        }
    }

    public VizoThumbnailItem getThumbnailItem() {
        // A missing key yields "", which makes the method return null.
        String json = getString("key_thumbnail_file", "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(json, VizoThumbnailItem.class);
        }
        return null;
    }
}
