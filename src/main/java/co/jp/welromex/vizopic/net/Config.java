/*
 * Holds the network settings: two default hosts, relative API paths, request parameter names, the
 * login type codes and an upload timeout. The base URL getters read a system property at call
 * time, so one property moves both hosts. The path constants have no leading slash, which matches
 * the trailing slash on each base.
 */
package co.jp.welromex.vizopic.net;

public class Config {

    public static final String REMOTE_SERVER_BASE_URL = "https://api.example/";
    public static final String REMOTE_CONTENT_BASE_URL = "https://content.example/";

    /**
     * System property that points both the API and the content host at another server, e.g.
     * "http://127.0.0.1:8089/" (ending with a slash). Unset, the hosts above are used.
     */
    public static final String SERVER_PROPERTY = "vizopic.server";

    /**
     * Reads the property on every call rather than caching it, so a change applies to the next URL
     * that is built.
     */
    public static String getServerBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, REMOTE_SERVER_BASE_URL);
    }

    /**
     * Falls back to the content host, not the API host, when the property is unset; when it is
     * set, both getters return the same value.
     */
    public static String getContentBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, REMOTE_CONTENT_BASE_URL);
    }

    public static final String API_LOGIN = "api/login";

    /**
     * Each constant carries a numeric code, NORMAL being 0 and VIP 1, and getValue returns that
     * code.
     */
    public enum LoginType {
        NORMAL(0), VIP(1);
        private int type;

        LoginType(int value) {
            this.type = value;
        }

        public int getValue() {
            return type;
        }
    }
    public static final String PARAM_LOGIN_DEVICE_ID = "device_id";
    public static final String PARAM_LOGIN_TYPE = "type";

    public static final String API_UPDATE_VIEWS_NUMBER  = "api/access_channel";
    public static final String API_VERSION_APP = "api/get_version";

    public static final String API_ADD_THUMBNAIL = "api/add_thumb_for_template";
    public static final String API_COUNT_VIEWS = "api/get_view_count";
    public static final String API_SHORT_LINK = "api/get_short_link";

    public static final String API_PREPARE_CONTENT = "api/create_content_thumb";
    public static final String API_CREATE_CONTENT = "api/create_content";
    public static final String API_UPDATE_CONTENT = "api/update_content";
    public static final String API_DELETE_CONTENT = "api/delete_content";

    public static final String API_LIST_CONTENT = "api/v2/get_channel";
    public static final String API_LIST_COUNTRIES = "api/get_country";

    public static final String CONTENT_ID = "content-id";

    public static final String PARAM_CREATE_CONTENT_IMAGE_DATA = "image-data";

    /**
     * Request timeout
     */
    public static final int UPLOADER_TIMEOUT = 60;


}
