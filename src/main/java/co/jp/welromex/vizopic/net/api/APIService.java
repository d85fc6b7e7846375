/*
 * Sends this app's server requests and turns each reply into UploaderCallback events. Each public
 * request method records what it sends in mTypeAPI, mContent and the thumbnail fields, builds the
 * request through mService and enqueues it with this object as the Retrofit callback. onResponse
 * and onFailure read that state to pick the event to report. A 401 reply makes the instance log in
 * with the device's Android ID; after a 2xx login reply, requestServerIfNeed rebuilds the recorded
 * request from the stored state. Each new request overwrites that state, so one instance carries
 * one request at a time.
 */
package co.jp.welromex.vizopic.net.api;

import android.content.Context;
import android.provider.Settings;

import co.jp.welromex.vizopic.activity.VizoPicApplication;
import co.jp.welromex.vizopic.net.Config;
import co.jp.welromex.vizopic.net.entry.Content;
import co.jp.welromex.vizopic.net.entry.MessageServer;
import co.jp.welromex.vizopic.net.service.CommunicationServer;
import co.jp.welromex.vizopic.util.References;
import co.jp.welromex.vizopic.view.VizoShareView;
import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Response;

public class APIService extends CommunicationServer<MessageServer> {

    /**
     * Upper bound on bytes per read in the progress body. When each read returns the full amount,
     * a 10,000-byte file is sent in 5 reads (4 × 2048 = 8192, then 1808), giving progress reports
     * of 20.48, 40.96, 61.44, 81.92 and 100.
     */
    private static final int SEGMENT_SIZE = 2048;

    /**
     * Receives every result and progress event; while it is null, replies, failures and progress
     * are dropped.
     */
    private UploaderCallback mCallback;

    /**
     * Holds the file and content id of the latest request for a replay after login; every public
     * request method replaces it, even those that send neither.
     */
    private Content mContent;
    /**
     * Each instance has its own, so a login one instance waits for does not catch another's
     * replies. It is set when a 401 triggers login and cleared when the pending request is
     * replayed, or when the login fails.
     */
    private boolean isLoggingIn = false;
    /**
     * Names the request in flight; it picks the branch in requestServerIfNeed and is passed back
     * through onUploadSuccess.
     */
    private TypeAPI mTypeAPI;
    /**
     * Set only through setSNSType. createThumbnail takes the channel path when it equals
     * VIZO_CHANNLEL, and the channel, content, update and short-link replays read its name.
     */
    private VizoShareView.ShareType mSNSType;
    /**
     * Position of the image in its set, sent as the "position" part and reused by replays; only
     * the methods that take a position change it.
     */
    private int mCurrentImageIndex = 0;
    /**
     * The thumbnail type and share type a thumbnail upload sent, kept for its replay.
     */
    private String mThumbnailType;
    private String mSNSName;

    /**
     * Package-private, so code outside this package gets instances through APIServiceBuilder.
     */
    APIService() {
    }

    /**
     * UNKNOWN_HOST and UNKNOWN come from transport failures in onFailure; ERROR_SERVER comes from
     * replies in onResponse.
     */
    public enum Error {
        UNKNOWN_HOST,
        UNKNOWN,
        ERROR_SERVER
    }

    /**
     * onUploadProcess receives a percentage from 0 to 100 while a progress body is written, once
     * per read.
     */
    public interface UploaderCallback {
        void onUploadSuccess(MessageServer msg, TypeAPI type);

        void onUploadProcess(float value);

        void onUploadCanceled();

        void onUploadFailure(Error error);
    }

    /**
     * The value stored in mTypeAPI for the request being sent.
     */
    public enum TypeAPI {
        LOGIN,
        PREPARE_CONTENT,
        ADD_THUMBNAIL,
        CREATE_CONTENT,
        UPDATE_CONTENT,
        DELETE_CONTENT,
        VERSION_APP,
        PUT_VIEWS_NUMBER,
        FETCH_CONTENT_COUNT_VIEWS,
        LIST_COUNTRIES,
        SHORT_LINK,
        ADD_CONTENT_TO_VIZO_CHANNEL
    }

    /**
     * Returns this so it can be chained with build and a request method.
     */
    public APIService setCallbackListener(UploaderCallback callback) {

        this.mCallback = callback;
        return this;
    }

    @Override
    public APIService build(Context context) {
        super.build(context);
        return this;
    }

    /**
     * A null or empty content_id marks a first thumbnail (PREPARE_CONTENT), and an empty string is
     * sent as "content-id". Any other id adds to that content (ADD_THUMBNAIL). Both go to the same
     * endpoint. The file, types and position are stored first so that a 401 can replay this call
     * through createThumbnail().
     */
    public void createThumbnail(File file, String thumbnailType, String content_id, String sns_type, int position) {

        mCurrentImageIndex = position;

        mContent = new Content();
        mContent.setContent(file);
        mThumbnailType = thumbnailType;
        mSNSName = sns_type;

        RequestBody thumb_template = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), thumbnailType);
        RequestBody snsType = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), sns_type);
        // The position is sent as decimal text, so 3 becomes "3".
        RequestBody requestPos = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "" + position);

        if (content_id == null || "".equals(content_id)) {
            content_id = "";
            mTypeAPI = TypeAPI.PREPARE_CONTENT;
        } else {
            mTypeAPI = TypeAPI.ADD_THUMBNAIL;
        }
        mContent.setId(content_id);
        RequestBody content = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content_id);
        // With the channel share type, the description comes from the stored thumbnail item and
        // the file goes through the progress body. Other share types, including an unset one, send
        // a plain file body and report no progress.
        if (mSNSType == VizoShareView.ShareType.VIZO_CHANNLEL) {
            VizoThumbnailItem item = new References(mContext).getThumbnailItem();
            RequestBody requestBodyDescription = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), item.getDescription());
            mCall = mService.createContentForChannel(createMultipartBody(file, file.getName(), false), thumb_template, content, snsType, requestPos, requestBodyDescription);
        } else {
            mCall = mService.createThumbnail(createMultipartBody(file, file.getName(), true), thumb_template, content, snsType, requestPos);
        }
        mCall.enqueue(this);
    }

    /**
     * Sends no file, only the parameters as a single body. A replay takes the code and description
     * from the stored thumbnail item and the share name from mSNSType, not from these arguments.
     */
    public void createThumbnailChannel(String thumbnailType, String content_id, String sns_type, int position, String description) {
        mCurrentImageIndex = position;

        mContent = new Content();
        mContent.setId(content_id);
        mTypeAPI = TypeAPI.ADD_CONTENT_TO_VIZO_CHANNEL;

        HashMap<String, Object> params = new HashMap<>();
        params.put("thumbnail-type", thumbnailType);
        params.put("content-id", content_id);
        params.put("sns-type", sns_type);
        params.put("position", position);
        params.put("description", description);
        mCall = mService.createThumbnailChannel(createRequestBody(params));
        mCall.enqueue(this);
    }

    /**
     * A 401 replay of this request goes through createThumbnail(), which reads mThumbnailType and
     * mSNSName; this method leaves them as an earlier call set them.
     */
    public void addThumbnail(File file, String thumbnailType, String content_id) {

        mTypeAPI = TypeAPI.ADD_THUMBNAIL;

        mContent = new Content();
        mContent.setContent(file);
        mContent.setId(content_id);

        RequestBody thumb_template = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), thumbnailType);
        mCall = mService.addThumbnail(createMultipartBody(file, file.getName(), true), thumb_template, content_id);
        mCall.enqueue(this);
    }

    /**
     * Sends only the file, with progress. mCurrentImageIndex is left unchanged, and a 401 replay
     * goes through the five-argument overload with the stored thumbnail item and mSNSType.
     */
    public void createContent(File file) {

        mTypeAPI = TypeAPI.CREATE_CONTENT;

        mContent = new Content();
        mContent.setContent(file);

        mCall = mService.createContent(createMultipartBody(file, false));
        mCall.enqueue(this);
    }

    /**
     * Uploads the file with progress, plus its thumbnail type, share type and position.
     */
    public void createContent(File file, String thumbnailType, String sns_type, int position, String description) {

        mCurrentImageIndex = position;

        mContent = new Content();
        mContent.setContent(file);

        mTypeAPI = TypeAPI.CREATE_CONTENT;

        RequestBody thumb_template = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), thumbnailType);
        RequestBody snsType = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), sns_type);
        RequestBody requestPos = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "" + position);
        // Shares to other networks carry no caption; Retrofit leaves a null part out.
        RequestBody requestDescription = description == null ? null : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), description);
        mCall = mService.createContent(createMultipartBody(file, file.getName(), false), thumb_template, snsType, requestPos, requestDescription);
        mCall.enqueue(this);
    }

    /**
     * The content id travels in the URL path and the file in a progress body. A replay sends
     * mSNSType's name rather than this sns_type.
     */
    public void updateContent(File file, String contentId, String sns_type) {
        mTypeAPI = TypeAPI.UPDATE_CONTENT;

        mContent = new Content();
        mContent.setContent(file);
        mContent.setId(contentId);
        RequestBody snsType = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), sns_type);
        mCall = mService.updateContent(createMultipartBody(file, false), contentId, snsType);
        mCall.enqueue(this);
    }

    /**
     * mContent is still created, with no file, because requestServerIfNeed replays nothing while
     * mContent is null.
     */
    public void deleteContent(String contentId) {

        mContent = new Content();
        mContent.setContent(null);
        mContent.setId(contentId);

        mTypeAPI = TypeAPI.DELETE_CONTENT;
        mCall = mService.deleteContent(contentId);
        mCall.enqueue(this);
    }

    /**
     * A fresh empty Content keeps mContent non-null so that a 401 on this call can be replayed.
     */
    public void getVersionApp() {
        mContent = new Content();
        mTypeAPI = TypeAPI.VERSION_APP;
        mCall = mService.getVersionApp();
        mCall.enqueue(this);
    }

    /**
     * Sets isLoggingIn before enqueueing so onResponse treats the next reply as the login's.
     * mTypeAPI and mContent stay as they were, which tells the replay what to resend; only mCall
     * is replaced.
     */
    private void login() {
        isLoggingIn = true;
        HashMap<String, Object> params = new HashMap<>();
        String android_id = Settings.Secure.getString(VizoPicApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("device_id", android_id);
        params.put("type", Config.LoginType.NORMAL.getValue());
        mCall = mService.login(createRequestBody(params));
        mCall.enqueue(this);
    }


    /**
     * The id is an int and is sent in the body rather than in the path.
     */
    public void updateViewCountToServer(int contentId) {

        mContent = new Content();
        mTypeAPI = TypeAPI.PUT_VIEWS_NUMBER;

        HashMap<String, Object> params = new HashMap<>();
        params.put("content-id", contentId);
        mCall = mService.putViewsNumber(createRequestBody(params));
        mCall.enqueue(this);
    }

    /**
     * Takes no arguments, so a replay simply calls it again.
     */
    public void fetchContentsCountViews() {
        mContent = new Content();
        mTypeAPI = TypeAPI.FETCH_CONTENT_COUNT_VIEWS;
        mCall = mService.getContentsCount();
        mCall.enqueue(this);
    }

    public void getListCountries() {
        mContent = new Content();
        mTypeAPI = TypeAPI.LIST_COUNTRIES;
        mCall = mService.getListCountries();
        mCall.enqueue(this);
    }

    /**
     * A replay uses the stored content id but takes the thumbnail code from the stored thumbnail
     * item and the share name from mSNSType.
     */
    public void getShortLink(String content_id, String thumbnailType, String sns_type) {
        mContent = new Content();
        mContent.setId(content_id);
        mTypeAPI = TypeAPI.SHORT_LINK;

        HashMap<String, Object> params = new HashMap<>();
        params.put("thumbnail-type", thumbnailType);
        params.put("content-id", content_id);
        params.put("sns-type", sns_type);
        mCall = mService.getShortLink(createRequestBody(params));
        mCall.enqueue(this);
    }

    /**
     * Rebuilds and resends the request that got the 401 from mContent, mTypeAPI and
     * mCurrentImageIndex. It does nothing when mContent is null. Channel thumbnail, content, update
     * and short-link replays call mSNSType.getName(), so setSNSType must have been called first. The
     * stored thumbnail item supplies their code and description; a thumbnail upload goes again with
     * the types it sent.
     */
    private void requestServerIfNeed() {
        if (mContent != null) {
            if (mTypeAPI == TypeAPI.PREPARE_CONTENT || mTypeAPI == TypeAPI.ADD_THUMBNAIL || mTypeAPI == TypeAPI.ADD_CONTENT_TO_VIZO_CHANNEL) {
                // The flag is cleared before the request is resent so that its reply goes through
                // the normal path; if it were still set, that reply would start yet another
                // replay.
                isLoggingIn = false;
                if (mTypeAPI == TypeAPI.ADD_CONTENT_TO_VIZO_CHANNEL) {
                    VizoThumbnailItem item = new References(mContext).getThumbnailItem();
                    createThumbnailChannel(item.getCode(), mContent.getId(), mSNSType.getName(), mCurrentImageIndex, item.getDescription());
                } else {
                    createThumbnail();
                }
            } else if (mTypeAPI == TypeAPI.CREATE_CONTENT) {
                isLoggingIn = false;
                VizoThumbnailItem item = new References(mContext).getThumbnailItem();
                createContent(mContent.getContent(), item.getCode(), mSNSType.getName(), mCurrentImageIndex, item.getDescription());
            } else if (mTypeAPI == TypeAPI.UPDATE_CONTENT) {
                isLoggingIn = false;
                updateContent(mContent.getContent(), mContent.getId(), mSNSType.getName());
            } else if (mTypeAPI == TypeAPI.DELETE_CONTENT) {
                isLoggingIn = false;
                deleteContent(mContent.getId());
            } else if (mTypeAPI == TypeAPI.VERSION_APP) {
                isLoggingIn = false;
                getVersionApp();
            } else if (mTypeAPI == TypeAPI.PUT_VIEWS_NUMBER) {
                isLoggingIn = false;
            } else if (mTypeAPI == TypeAPI.FETCH_CONTENT_COUNT_VIEWS) {
                isLoggingIn = false;
                fetchContentsCountViews();
            } else if (mTypeAPI == TypeAPI.LIST_COUNTRIES) {
                isLoggingIn = false;
                getListCountries();
            } else if (mTypeAPI == TypeAPI.SHORT_LINK) {
                isLoggingIn = false;
                VizoThumbnailItem item = new References(mContext).getThumbnailItem();
                getShortLink(mContent.getId(), item.getCode(), mSNSType.getName());
            }
        }
    }

    /**
     * Passes the stored values back to the public overload, which works out PREPARE_CONTENT or
     * ADD_THUMBNAIL again from the stored id.
     */
    private void createThumbnail() {
        createThumbnail(mContent.getContent(), mThumbnailType, mContent.getId(), mSNSName, mCurrentImageIndex);
    }

    /**
     * Without a callback nothing happens, not even the login retry. A 401 from any call but the
     * login starts login; a login answered with an error code reports ERROR_SERVER. Retrofit leaves
     * the body null for other non-2xx codes, so those report ERROR_SERVER, as does a body whose
     * isSuccess() is false.
     */
    @Override
    public void onResponse(Call<MessageServer> call, Response<MessageServer> response) {
        super.onResponse(call, response);

        if (mCallback != null) {
            // This check comes before the 401 check, so a login that is itself refused ends in a
            // failure instead of logging in again in a loop.
            if (isLoggingIn && !response.isSuccessful()) {
                isLoggingIn = false;
                mCallback.onUploadFailure(Error.ERROR_SERVER);
            } else if (response.raw().code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Example: createContent gets 401, login() runs, its 2xx reply replays
                // createContent, and that reply's successful body reaches onUploadSuccess with
                // CREATE_CONTENT.
                login();
            } else {
                // This response is the login reply, answered 2xx. Its body is not checked before the
                // replay.
                if (isLoggingIn) {
                    requestServerIfNeed();
                } else {
                    // The body is read once for the check and read again for the callback.
                    MessageServer respond = response.body();
                    if (respond != null && respond.isSuccess()) {
                        mCallback.onUploadSuccess(response.body(), mTypeAPI);
                    } else {
                        mCallback.onUploadFailure(Error.ERROR_SERVER);
                    }
                }
            }
        }
    }

    /**
     * Canceled calls report nothing. An unresolvable host is reported apart from every other
     * failure. A login that fails here is over, so the next reply is reported, not replayed.
     */
    @Override
    public void onFailure(Call<MessageServer> call, Throwable t) {
        super.onFailure(call, t);
        // Cleared before the cancel check, so even a canceled login stops the next reply from
        // being taken as a login reply.
        isLoggingIn = false;
        if (mCallback != null && !call.isCanceled()) {
            if ((t instanceof UnknownHostException)) {
                mCallback.onUploadFailure(Error.UNKNOWN_HOST);
            } else {
                mCallback.onUploadFailure(Error.UNKNOWN);
            }
        }
    }

    /**
     * Must be called before a channel createThumbnail and before any replay that reads mSNSType.
     */
    protected void setSNSType(VizoShareView.ShareType snstype) {
        this.mSNSType = snstype;
    }

    /**
     * When isMultiPart is true, the file is sent as a plain body with no progress; when it is
     * false, it goes through the progress body. In both cases the part is named "image-data" and
     * carries fileName.
     */
    private MultipartBody.Part createMultipartBody(File file, String fileName, boolean isMultiPart) {
        // create RequestBody instance from file
        RequestBody requestFile =
                isMultiPart ? RequestBody.create(MediaType.parse("multipart/form-data"), file) :
                        createRequestBody(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData("image-data", fileName, requestFile);
    }

    /**
     * The same as the overload above, but it always uses the file's own name.
     */
    private MultipartBody.Part createMultipartBody(File file, boolean isMultiPart) {
        RequestBody requestFile =
                isMultiPart ? RequestBody.create(MediaType.parse("multipart/form-data"), file) :
                        createRequestBody(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData("image-data", file.getName(), requestFile);
    }

    /**
     * Streams the file into the request and reports the running percentage to mCallback after each
     * chunk.
     */
    private RequestBody createRequestBody(final MediaType contentType, final File file) {
        return new RequestBody() {
            @Override
            public okhttp3.MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // The percentage is read against this length; an empty file ends the loop on its
                // first read, so the division by zero never happens.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    long readCount = 0;
                    // Each read adds up to SEGMENT_SIZE bytes to buf; -1 marks the end of the
                    // file.
                    for (long readByte; (readByte = source.read(buf, SEGMENT_SIZE)) != -1; ) {
                        readCount += readByte;
                        float percent = (100f * readCount) / contentLength();
                        // Writing readByte bytes drains buf, so the same buffer is reused for
                        // every chunk.
                        sink.write(buf, readByte);
                        // report upload progress
                        if (mCallback != null) mCallback.onUploadProcess(percent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
