/*
 * Base for server calls whose responses extend Message. build() creates a Retrofit RESTClient
 * backed by OkHttp, and must be called before mService is used. All instances share one static
 * client builder and one cookie jar, so cookies set by one call are sent on later calls. The
 * callback methods here do nothing, and subclasses override them to handle results.
 * createRequestBody turns a parameter map into a JSON request body.
 */
package co.jp.welromex.vizopic.net.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.jp.welromex.vizopic.net.Config;
import co.jp.welromex.vizopic.net.api.RESTClient;
import co.jp.welromex.vizopic.net.entry.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class CommunicationServer<T extends Message> implements Callback<T> {

    /**
     * Created once, by the first build() call of any subclass, and then reused by all instances.
     */
    static OkHttpClient.Builder mHttpClient;
    /**
     * Shared by all clients, so session cookies persist across calls and instances.
     */
    static JavaNetCookieJar mCookieJar = new JavaNetCookieJar(new CookieManager());
    protected Context mContext;
    protected RESTClient mService;
    protected Call<T> mCall;

    /**
     * Returns each request's response unchanged.
     */
    private Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request());
        }
    };

    /**
     * No-op by default, so responses are ignored unless a subclass overrides this.
     */
    @Override
    public void onResponse(final Call<T> call, final retrofit2.Response<T> response) {
    }

    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
    }

    /**
     * Each call creates a new client and Retrofit instance from the shared builder. Only the first
     * instance to build registers its interceptor. Lenient Gson accepts loosely formed JSON in
     * responses. Callbacks arrive on the main thread, as Retrofit does by itself on a phone.
     */
    public CommunicationServer build(final Context context) {
        mContext = context;
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient.Builder().readTimeout(Config.UPLOADER_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(Config.UPLOADER_TIMEOUT, TimeUnit.SECONDS).followRedirects(true)
                    .cookieJar(mCookieJar).addInterceptor(interceptor);
        }

        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.getServerBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson)).client(mHttpClient.build())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        mService = retrofit.create(RESTClient.class);
        return this;
    }

    /**
     * Returns null for a null or empty map, and also when JSONObject rejects a value; the
     * exception is only printed. Example: {id=5} becomes the body {"id":5}. Key order follows
     * HashMap iteration order.
     */
    protected RequestBody createRequestBody(final HashMap<String, Object> params) {
        RequestBody body = null;
        if ((params != null) && (params.size() > 0)) {
            try {
                final JSONObject jsonObject = new JSONObject();
                for (HashMap.Entry<String, Object> map : params.entrySet()) {
                    jsonObject.put(map.getKey(), map.getValue());
                }
                final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                body = RequestBody.create(mediaType, jsonObject.toString());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return body;
    }
}
