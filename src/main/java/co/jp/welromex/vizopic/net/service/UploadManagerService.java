/*
 * Bound service that runs upload steps requested by clients and reports their progress. A client
 * binds with a ResultReceiver extra, then sends Messenger messages: the message's what picks the
 * step and its bundle carries the data. ServiceHandler copies that data into fields and into
 * APIManager, and APIManager reports back through the OnUploadListener methods. Those methods
 * update one shared notification and forward a status code to every registered receiver. The last
 * status sent is kept statically for checkUpload.
 */
package co.jp.welromex.vizopic.net.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.EditorViewActivity;
import co.jp.welromex.vizopic.entry.GalleryItem;
import co.jp.welromex.vizopic.net.api.APIManager;
import co.jp.welromex.vizopic.net.api.APIService;
import co.jp.welromex.vizopic.net.entry.MessageServer;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.References;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.database.entry.Thumbnail;
import co.jp.welromex.vizopic.view.VizoShareView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadManagerService extends Service implements APIManager.OnUploadListener {

    /**
     * Key of the ResultReceiver extra that onBind reads from the bind intent.
     */
    public static final String RECEIVER = "receiver";
    public static final String STATUS = "upload_status";
    public static final String FROM_NOTIFICATION = "from_notification";
    public static final String KEY_STATUS_STARTED = "status_started";
    public static final String KEY_STATUS_PROGRESS = "status_progress";
    public static final String KEY_STATUS_FINISH = "status_finish";
    public static final String KEY_STATUS_SHARE = "status_share";
    public static final String KEY_STATUS_ERROR = "status_error";
    /**
     * Same string as SHARE_TYPE, so both constants name the same extra.
     */
    public static final String KEY_SHARE_TYPE = "share_type";
    public static final String IMAGE_FOLDER = "image_folder";
    public static final String EFFECT = "effect";
    public static final String CURRENT_INDEX = "current_index";
    public static final String GALLERY_ITEM = "gallery_item";
    public static final String PLAY_INFO = "play_info";
    public static final String SHARE_TYPE = "share_type";

    /**
     * One id for every update, so each notify replaces the same notification.
     */
    public static final int NOTIFICATION_ID = 2;
    /**
     * Result codes sent to receivers. They are separate from the request codes that ServiceHandler
     * switches on.
     */
    public static final int STATUS_FINISH = 8;
    public static final int STATUS_STARTED = 6;
    public static final int STATUS_PROGRESS = 7;
    public static final int STATUS_ERROR = 9;
    public static final int STATUS_SHARE = 10;
    public static final int STATUS_START_UPLOAD_CONTENT = 11;
    public static final int STATUS_SHARE_VIZO_CHANNEL = 13;

    /**
     * Last status sent to clients. It is 0 until the first send.
     */
    private static volatile int currentStatus;
    private NotificationCompat.Builder mNBuilder;
    private NotificationManager notiManager;

    /**
     * Request codes, read from Message.what in ServiceHandler.
     */
    public static final int CREATE_THUMBNAIL = 1;
    public static final int ADD_THUMBNAIL = 2;
    public static final int CREATE_CONTENT = 3;
    public static final int UPDATE_CONTENT = 4;
    public static final int GET_SHORT_LINK = 5;
    public static final int ADD_CONTENT_TO_VIZO_CHANNEL = 12;

    /**
     * One receiver is added per onBind call. Each status goes to all of them in the order they
     * were added.
     */
    private List<ResultReceiver> receiverList = new ArrayList<>();
    private ServiceHandler mServiceHandler;
    private Messenger mMessenger;
    private APIManager mAPIManager;

    private ImageFolder mImageFolder;
    private Effects mEffects;
    private int mCurrentImage;
    private PlayerInfo mPlayerInfo;
    private VizoShareView.ShareType mShareType;
    private GalleryItem mGalleryItem;
    /**
     * Reused for every progress update, so only the latest percentage is held under its key.
     */
    private Bundle bundleProgress = new Bundle();

    private References mReferences;

    /**
     * Created in onCreate without a looper, so it runs on the main thread and handles messages one
     * at a time in arrival order.
     */
    class ServiceHandler extends Handler {

        /**
         * Every message must carry the full bundle. Each field is overwritten, and a missing key
         * gives null (or 0 for the index), including in the APIManager setters. mGalleryItem is
         * kept only for the notification intents.
         */
        private void getData(final Message msg) {
            final Bundle bundle = msg.getData();
            mImageFolder = bundle.getParcelable(IMAGE_FOLDER);
            mEffects = bundle.getParcelable(EFFECT);
            mCurrentImage = bundle.getInt(CURRENT_INDEX, 0);
            mPlayerInfo = bundle.getParcelable(PLAY_INFO);
            mShareType = (VizoShareView.ShareType) bundle.getSerializable(SHARE_TYPE);
            mGalleryItem = bundle.getParcelable(GALLERY_ITEM);
            // Refreshed so that tapping the notification opens the editor with the gallery item
            // just received.
            mNBuilder.setContentIntent(intentEditor());
            mAPIManager.setImageFolder(mImageFolder);
            mAPIManager.setEffects(mEffects);
            mAPIManager.setPlayerInfor(mPlayerInfo);
            mAPIManager.setVizoShareType(mShareType);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Sent before the data is read. A message with an unknown what still reports
            // STATUS_STARTED and overwrites the fields, but starts no step.
            sendDataToClient(STATUS_STARTED, new Bundle());
            getData(msg);

            switch (msg.what) {
                case CREATE_THUMBNAIL:
                    mAPIManager.createThumbnail(mImageFolder, mEffects, mCurrentImage);
                    break;
                case ADD_THUMBNAIL:
                    mAPIManager.addThumbnail();
                    break;
                case CREATE_CONTENT:
                    mAPIManager.createContent(mImageFolder, mEffects, mCurrentImage);
                    break;
                case UPDATE_CONTENT:
                    mAPIManager.updateContent();
                    break;
                case GET_SHORT_LINK:
                    mAPIManager.requestShortLink();
                    break;
                case ADD_CONTENT_TO_VIZO_CHANNEL:
                    mAPIManager.shareContentToVizoChannel(mImageFolder, mEffects, mCurrentImage);
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mReferences = new References(this);
        notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        initNotification();

        mAPIManager = new APIManager(this);
        mAPIManager.setOnUploadListener(this);

        mServiceHandler = new ServiceHandler();
        mMessenger = new Messenger(mServiceHandler);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        receiverList.add(receiver);
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The file and id are not used here; this only tells clients that the content upload has
     * begun.
     */
    @Override
    public void uploadContent(final File content, final String contentId) {
        sendDataToClient(STATUS_START_UPLOAD_CONTENT, new Bundle());
    }

    @Override
    public void onUploadResponse(final MessageServer message, final APIService.TypeAPI typeAPI) {
        Bundle bundle = new Bundle();
        // Thumbnail and short-link results become a Thumbnail sent as STATUS_SHARE. Every other
        // API type sends STATUS_SHARE_VIZO_CHANNEL with an empty bundle.
        if ((typeAPI != APIService.TypeAPI.ADD_THUMBNAIL) && (typeAPI != APIService.TypeAPI.SHORT_LINK)) {
            sendDataToClient(STATUS_SHARE_VIZO_CHANNEL, bundle);
        }
        else {
            bundle.putParcelable(KEY_STATUS_SHARE, createThumbnail(message));
            sendDataToClient(STATUS_SHARE, bundle);
        }
    }

    @Override
    public void onUploaded(final ImageFolder imageFolder, final boolean success) {
        // The intent opens the editor with the item, the share type, a from-notification flag and
        // a final status. FLAG_CANCEL_CURRENT with request code 0 replaces the earlier pending
        // intent, so its extras are the current ones.
        Intent intent = new Intent(this, EditorViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ITEM", mGalleryItem);
        intent.putExtra(SHARE_TYPE, mShareType);
        intent.putExtra(FROM_NOTIFICATION, true);

        PendingIntent contentIntent;
        if (success) {
            intent.putExtra(STATUS, STATUS_FINISH);
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // A zero max with indeterminate false removes the progress bar.
            mNBuilder.setProgress(0, 0, false);
            mNBuilder.setContentTitle("Vizo360").
                    setContentText(getString(R.string.popup_upload_message_successful)).
                    setContentIntent(contentIntent).
                    setOngoing(false).setAutoCancel(true).
                    addAction(R.drawable.icon_share, getString(R.string.share), contentIntent);
            notiManager.notify(NOTIFICATION_ID, mNBuilder.build());
            // Clients receive the notification builder's extras bundle, not the intent extras.
            sendDataToClient(STATUS_FINISH, mNBuilder.getExtras());
        }
        else {
            intent.putExtra(STATUS, STATUS_ERROR);
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            mNBuilder.setProgress(0, 0, false);
            mNBuilder.setContentTitle("Vizo360").
                    setContentText(getString(R.string.popup_upload_message_failed)).
                    setContentIntent(contentIntent).setOngoing(false);
            notiManager.notify(NOTIFICATION_ID, mNBuilder.build());
            sendDataToClient(STATUS_ERROR, mNBuilder.getExtras());
        }
    }

    @Override
    public void onUploadProcess(final float percents) {
        // The percentage is truncated to an int for the bar. For example, 42.7 shows as 42 of 100.
        setNotifyProgress(percents);
        bundleProgress.putFloat(KEY_STATUS_PROGRESS, percents);
        sendDataToClient(STATUS_PROGRESS, bundleProgress);
    }

    private void initNotification() {
        // Ongoing, so the user cannot swipe it away while an upload runs. onUploaded clears that
        // flag.
        mNBuilder = new NotificationCompat.Builder(this, "upload_manager");
        mNBuilder.setContentTitle("Vizo360").
                setContentText(getString(R.string.popup_upload_message)).
                setSmallIcon(R.drawable.ic_stat_name).
                setContentIntent(intentEditor())
                .setOngoing(true);
    }

    /**
     * Uses the same request code as onUploaded, so each pending intent replaces the previous one.
     * When called from initNotification, mGalleryItem has not been set yet.
     */
    private PendingIntent intentEditor() {
        Intent intent = new Intent(this, EditorViewActivity.class);
        intent.putExtra("ITEM", mGalleryItem);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void setNotifyProgress(final float percents) {
        mNBuilder.setProgress(100, (int)percents, false);
        notiManager.notify(NOTIFICATION_ID, mNBuilder.build());
    }

    /**
     * Built from the fields of the last handled message, so mImageFolder, mEffects and mShareType
     * must be non-null by then. The code comes from the thumbnail item stored in References, and
     * the URLs come from the server message.
     */
    private Thumbnail createThumbnail(final MessageServer messageServer) {
        Thumbnail thumbnail = new Thumbnail();
        thumbnail.setCode(mReferences.getThumbnailItem().getCode());
        thumbnail.setFolderId(mImageFolder.getId());
        thumbnail.setEffectId(mEffects.getEffectId());
        thumbnail.setSnsId(mShareType.getCode());
        thumbnail.setUrl(messageServer.getUrl());
        thumbnail.setUrlThumbnail(messageServer.getUrlThumbnail());
        return thumbnail;
    }

    /**
     * Synchronized on the service, so the stored status and the sends to receivers stay in the
     * same order when callbacks come from more than one thread.
     */
    private synchronized void sendDataToClient(final int status, final Bundle bundle) {
        currentStatus = status;
        for (ResultReceiver receiver : receiverList) {
            receiver.send(status, bundle);
        }
    }

    /**
     * Static, so it can be called without a service instance. It returns the last status sent, or
     * 0 if none has been sent.
     */
    public static synchronized int checkUpload() {
        return currentStatus;
    }

}
