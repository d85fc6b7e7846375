/*
 * Requests pages of channel content through the Retrofit service and call held by
 * CommunicationServer, and forwards each body or error message to the VizoDownloadService.
 * fetchChannel stores its arguments and then enqueues the request with this object as the
 * callback. When a response comes back 401, login posts the device's ANDROID_ID with the normal
 * login type, and a 200 reply to that login repeats the stored fetch. Network failures are sent to
 * the service as errors.
 */
package co.jp.welromex.vizopic.net.channel;

import android.provider.Settings;

import co.jp.welromex.vizopic.activity.VizoPicApplication;
import co.jp.welromex.vizopic.net.Config;
import co.jp.welromex.vizopic.net.entry.Channel;
import co.jp.welromex.vizopic.net.service.CommunicationServer;
import co.jp.welromex.vizopic.net.service.VizoDownloadService;
import co.jp.welromex.vizopic.net.service.VizoNetworkError;

import java.net.HttpURLConnection;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class VizoDownloadContents extends CommunicationServer<Channel> {
    private boolean isLoggingIn;
    /**
     * Holds the arguments of the last fetchChannel call, kept so the request can be repeated after
     * a login succeeds.
     */
    private int lastId;
    private String mCountry;
    private int mTrending = 0;
    private int mLastSortValue = 0;
    private VizoNetworkError mNetworkError;
    private VizoDownloadService mDownloadService;

    public VizoDownloadContents(VizoDownloadService service) {
        super();
        this.mDownloadService = service;
    }

    @Override
    public void onResponse(Call<Channel> call, Response<Channel> response) {
        super.onResponse(call, response);
        if (response != null) {
            int code = response.raw().code();
            // isLoggingIn marks that the next response is the login's. Its body is not passed on.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED && !isLoggingIn) {
                // The flag is set before login, so a 401 answer to the login itself falls through
                // and is sent as an error instead of starting another login.
                isLoggingIn = true;
                login();
                return;
            } else if (code == HttpURLConnection.HTTP_OK && isLoggingIn) {
                fetchChannel(lastId, mCountry, mTrending, mLastSortValue);
                isLoggingIn = false;
                return;
            }
            // A login answered with any other code ends here, and, like any other error code, is
            // sent as an error.
            isLoggingIn = false;
            if (!response.isSuccessful()) {
                mDownloadService.sentError(response.message());
                return;
            }
            mDownloadService.sentChannel(response.body());
        }
    }

    @Override
    public void onFailure(Call<Channel> call, Throwable t) {
        super.onFailure(call, t);
        mNetworkError = new VizoNetworkError(t);
        mDownloadService.sentError(t.getMessage());
    }

    private void login() {
        HashMap<String, Object> data = new HashMap<>();
        String androidId =
                Settings.Secure.getString(VizoPicApplication.getInstance()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
        data.put("device_id", androidId);
        data.put("type", Config.LoginType.NORMAL.getValue());

        // The login call replaces mCall, and its reply comes back through onResponse like any
        // fetch.
        mCall = mService.loginChannel(createRequestBody(data));
        mCall.enqueue(this);
    }

    public void fetchChannel(int sinceId, String country, int trendingValue, int lastSortValue) {
        lastId = sinceId;
        mCountry = country;
        mTrending = trendingValue;
        mLastSortValue = lastSortValue;
        mCall = mService.getListContent(sinceId, country, trendingValue, lastSortValue);
        mCall.enqueue(this);
    }
}
