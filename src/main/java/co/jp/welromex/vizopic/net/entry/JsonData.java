/*
 * Generic holder for a "data" map from string keys to values of type V.
 */
package co.jp.welromex.vizopic.net.entry;

import java.util.HashMap;

public class JsonData<V> {
    private HashMap<String, V> data;

    public HashMap<String, V> getData() {
        return data;
    }

    public void setData(final HashMap<String, V> data) {
        this.data = data;
    }

}
