/*
 * Runs the upload flows for one folder's effect. Request methods store the folder, effect and
 * image index in fields, build an archive when needed and start an APIService call. The service
 * answers through the callback methods here, which branch on TypeAPI and read those same fields to
 * write ImageFolder, Upload and Thumbnail rows through DBManager and to notify the
 * OnUploadListener, so one request should finish before the next overwrites them. The share type
 * must be set before any request method, because each reads its name or code.
 */
package co.jp.welromex.vizopic.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.net.api.APIService.TypeAPI;
import co.jp.welromex.vizopic.net.entry.MessageServer;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.Compressor;
import co.jp.welromex.vizopic.util.References;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.VizoTrackEvent;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.database.entry.Thumbnail;
import co.jp.welromex.vizopic.util.database.entry.Upload;
import co.jp.welromex.vizopic.util.log.Log;
import co.jp.welromex.vizopic.view.VizoShareView;
import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class APIManager implements APIService.UploaderCallback {
    private Context mContext;
    private APIService mAPIService;
    private References mPReferences;
    /**
     * The last reply that arrived; deleteContent() without arguments takes its image id.
     */
    private MessageServer mMessageServer;
    private StorageManager mStorageManager;
    private DBManager mDbManager;
    private OnUploadListener onUploadListener;
    private PlayerInfo mPlayerInfo;

    private Effects mEffects;
    private ImageFolder mImageFolder;
    private VizoShareView.ShareType mShareType;
    private String mContentId;
    /**
     * The archive built by compress; deleteZipfile removes it after a recorded success, a failure
     * or a cancel.
     */
    private File mZipFile;
    private String mUrlContent;
    private String mUrlThumbnail;
    private int mCurrentImageIndex;
    /**
     * The row that requestShortLink found; the SHORT_LINK reply writes its link into it.
     */
    private Thumbnail mThumbnail;

    /**
     * Set true when a request method starts work, and false again on any success, failure or
     * cancel callback.
     */
    private boolean isUploading;

    public APIManager(Context context) {
        this.mContext = context;
        mPReferences = new References(context);
        mStorageManager = StorageManager.create(context);
        mDbManager = new DBManager();
        mAPIService = new APIServiceBuilder()
                .createBuilder()
                .setCallbackListener(this)
                .build(context);
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    public interface OnUploadListener {
        void onUploadResponse(MessageServer response, APIService.TypeAPI type);

        void onUploaded(ImageFolder imageFolder, boolean isSuccess);

        void uploadContent(File file, String contentID);

        void onUploadProcess(float progress);
    }

    public ImageFolder getImageFolder() {
        return mImageFolder;
    }

    public void setImageFolder(ImageFolder imageFolder) {
        this.mImageFolder = imageFolder;
    }

    public Effects getEffects() {
        return mEffects;
    }

    public void setEffects(Effects effects) {
        this.mEffects = effects;
    }

    public void setContentId(String mContentId) {
        this.mContentId = mContentId;
    }

    public void setZipFile(File mZipFile) {
        this.mZipFile = mZipFile;
    }

    @Override
    public void onUploadSuccess(MessageServer response, TypeAPI type) {
        // This is cleared before the reply is checked, so a failed reply also leaves the flag
        // false.
        isUploading = false;
        if (response != null) {
            mMessageServer = response;
            // A failed result is handled as a failure, and nothing below runs.
            if (!mMessageServer.isSuccess()) {
                onUploadFailure(APIService.Error.ERROR_SERVER);
                return;
            }

            // For a PREPARE_CONTENT reply to a channel share, the result is recorded here. For
            // other share types the folder is compressed and passed to the listener for a separate
            // upload.
            if (type == TypeAPI.PREPARE_CONTENT) {
                if (mImageFolder != null) {
                    mUrlContent = response.getUrl();
                    mUrlThumbnail = response.getUrlThumbnail();
                    String contentID = String.valueOf(response.getImageId());
                    mImageFolder.setContentId(contentID);
                    // If the reply has no URL, nothing more happens: no database write and no
                    // listener call.
                    if (mUrlContent != null) {
                        if (mShareType == VizoShareView.ShareType.VIZO_CHANNLEL) {
                            VizoTrackEvent.eventShare("VizoChannel", mUrlContent);
                            mImageFolder.setUploaded(true);
                            mImageFolder.setContentId(String.valueOf(response.getImageId()));

                            if (onUploadListener != null) {
                                onUploadListener.onUploaded(mImageFolder, true);
                            }
                            mDbManager.updateImageFolder(mImageFolder);
                            // The Upload row for this folder and effect is what checkUploaded
                            // finds later, so the folder's content id is then reused instead of
                            // creating new content.
                            updateToTableUpdate();
                            deleteZipfile();

                        } else {
                            uploadContentToServer(mMessageServer);
                        }
                    }
                }

            } else if (type == TypeAPI.CREATE_CONTENT || type == TypeAPI.UPDATE_CONTENT) {
                mUrlContent = response.getUrl();
                mUrlThumbnail = response.getUrlThumbnail();
                if (onUploadListener != null) {
                    onUploadListener.onUploaded(mImageFolder, true);
                }

                if (mImageFolder != null) {
                    VizoTrackEvent.eventShare("VizoChannel", mUrlContent);
                    mImageFolder.setUploaded(true);
                    mImageFolder.setContentId(String.valueOf(response.getImageId()));
                    mDbManager.updateImageFolder(mImageFolder);

                    Upload upload = new Upload();
                    upload.setFolderID(mImageFolder.getId());
                    // mEffects must already be set; createContent sets it before it sends the
                    // request.
                    upload.setEffectID(mEffects.getEffectId());
                    upload.setUrl(mUrlContent);
                    upload.setThumbnail(mUrlThumbnail);
                    mDbManager.insertUpload(upload);
                    deleteZipfile();
                }

            } else if (type == TypeAPI.ADD_THUMBNAIL) {
                // A thumbnail reply without a URL is neither stored nor passed on.
                if (response.getUrl() != null) {
                    addThumbnailToDatabase(response);
                    if (onUploadListener != null) {
                        onUploadListener.onUploadResponse(response, type);
                    }
                }
            } else if (type == TypeAPI.SHORT_LINK) {
                // Writes the new link into the row kept by requestShortLink; this does nothing if
                // no row was kept.
                updateThumbnailToDatabase(response);
                if (onUploadListener != null) {
                    onUploadListener.onUploadResponse(response, type);
                }

            } else if (type == TypeAPI.ADD_CONTENT_TO_VIZO_CHANNEL) {
                // createThumbnail reads the thumbnail item from preferences again, so that item
                // must still be the one that was sent.
                addThumbnailToDatabase(response);
                if (onUploadListener != null) {
                    onUploadListener.onUploadResponse(response, type);
                }
            }

        } else {
            Log.d("DEBUG", ">>> Response null");
        }
    }

    @Override
    public void onUploadFailure(APIService.Error error) {
        if (onUploadListener != null) {
            onUploadListener.onUploaded(mImageFolder, false);
        }
        if (error == APIService.Error.UNKNOWN_HOST) {
            Toast.makeText(mContext, mContext.getString(R.string.popup_upload_message_no_network), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.popup_upload_message_failed), Toast.LENGTH_LONG).show();
        }
        deleteZipfile();
        isUploading = false;
        Log.d("DEBUG", "Failed to upload file to remote server");
    }

    @Override
    public void onUploadCanceled() {
        // Unlike a failure, a cancel does not notify the listener; it only shows the message and
        // cleans up.
        Toast.makeText(mContext, mContext.getString(R.string.popup_upload_message_failed), Toast.LENGTH_SHORT).show();
        deleteZipfile();
        isUploading = false;
        Log.d("DEBUG", "Uploading file is canceled");
    }

    @Override
    public void onUploadProcess(float progress) {
        // Converts nothing; the service's progress value is passed straight to the listener, which
        // must be set by then.
        onUploadListener.onUploadProcess(progress);
    }

    public void setPlayerInfor(PlayerInfo playerInfor) {
        this.mPlayerInfo = playerInfor;
    }

    /**
     * Compresses the current folder, marks it uploaded with the server's id, then hands the
     * archive and id to the listener. Nothing is sent from here. A failed compression is reported
     * as a failed upload.
     */
    private void uploadContentToServer(final MessageServer response) {
        compress(mEffects, mImageFolder, new Compressor.OnZipListener() {
            @Override
            public void onCompleted(File file) {
                mZipFile = file;
                mImageFolder.setUploaded(true);
                mImageFolder.setContentId(String.valueOf(response.getImageId()));
                mDbManager.updateImageFolder(mImageFolder);
                // Keeping the id here lets the no-argument updateContent send this archive under
                // this content id.
                mContentId = String.valueOf(response.getImageId());
                if (onUploadListener != null) {
                    onUploadListener.uploadContent(mZipFile, mContentId);
                }
            }

            @Override
            public void onFail() {
                Log.d(">>>Zip", ">>> File Upload is Null");
                onUploadFailure(APIService.Error.UNKNOWN);
            }
        });


    }

    /**
     * Sends the stored archive and content id, as filled by uploadContentToServer or the setters,
     * under the current share type's name.
     */
    public void updateContent() {
        mAPIService.updateContent(mZipFile, mContentId, mShareType.getName());
    }

    public void updateContent(File zipFile, String contentID, VizoShareView.ShareType shareType) {
        mAPIService.updateContent(zipFile, contentID, shareType.getName());
    }

    /**
     * Records that this folder and effect pair is uploaded, with the URLs taken from the last
     * reply.
     */
    private void updateToTableUpdate() {
        Upload upload = new Upload();
        upload.setFolderID(mImageFolder.getId());
        upload.setEffectID(mEffects.getEffectId());
        upload.setUrl(mUrlContent);
        upload.setThumbnail(mUrlThumbnail);
        mDbManager.insertUpload(upload);
    }

    /**
     * Builds the row from the code of the saved thumbnail item, the current folder and effect, the
     * share type's code and the two URLs in the reply.
     */
    private Thumbnail createThumbnail(MessageServer response) {
        VizoThumbnailItem data = mPReferences.getThumbnailItem();

        Thumbnail thumbnail = new Thumbnail();
        thumbnail.setCode(data.getCode());
        thumbnail.setFolderId(mImageFolder.getId());
        thumbnail.setEffectId(mEffects.getEffectId());
        thumbnail.setSnsId(mShareType.getCode());
        thumbnail.setUrl(response.getUrl());
        thumbnail.setUrlThumbnail(response.getUrlThumbnail());
        return thumbnail;
    }

    private void addThumbnailToDatabase(MessageServer response) {
        Thumbnail thumbnail = createThumbnail(response);
        mDbManager.insertThumbnail(thumbnail);
    }

    private void updateThumbnailToDatabase(MessageServer response) {
        if (response != null && mThumbnail != null) {
            mThumbnail.setUrl(response.getUrl());
            mDbManager.updateThumbnail(mThumbnail);
        }
    }

    /**
     * The service is given the same share type so that its requests can use it.
     */
    public void setVizoShareType(VizoShareView.ShareType shareType) {
        mShareType = shareType;
        mAPIService.setSNSType(mShareType);
    }

    private void deleteZipfile() {
        if (mZipFile != null) {
            mZipFile.delete();
            // Clearing the field turns repeat calls into no-ops once the archive is gone.
            mZipFile = null;
        }
    }

    public boolean isUploading() {
        return isUploading;
    }


    /**
     * Nothing is sent, and the flag is left unchanged, when the folder has no name. An existing
     * content id is reused only if an Upload row exists for this folder and effect. A channel
     * share with no id compresses first and sends the archive with an empty content id; a channel
     * share with an id calls the channel endpoint without a file; any other share type sends the
     * saved thumbnail file, with a null id if the folder was never uploaded.
     */
    public void createThumbnail(ImageFolder imageFolder, Effects mEffects, int indexImage) {
        this.mEffects = mEffects;
        this.mImageFolder = imageFolder;
        this.mCurrentImageIndex = indexImage;

        String contentId = null;

        if (!TextUtils.isEmpty(imageFolder.getName())) {
            isUploading = true;

            Upload upload = mDbManager.checkUploaded(mImageFolder.getId(), mEffects.getEffectId());
            if (upload != null) {
                contentId = imageFolder.getContentId();
            }

            VizoThumbnailItem data = mPReferences.getThumbnailItem();
            final File file = data.getFile();

            if (mShareType == VizoShareView.ShareType.VIZO_CHANNLEL) {
                if (contentId == null) {
                    compress(this.mEffects, this.mImageFolder, new Compressor.OnZipListener() {
                        @Override
                        public void onCompleted(File file) {
                            // The file handed in here is the new archive, and it shadows the
                            // thumbnail file above, so it is the archive that is sent.
                            mZipFile = file;
                            mAPIService.createThumbnail(file, data.getCode(), "", mShareType.getName(), mCurrentImageIndex);
                        }

                        @Override
                        public void onFail() {
                            onUploadFailure(APIService.Error.UNKNOWN);
                        }
                    });

                } else {
                    mAPIService.createThumbnailChannel(data.getCode(), contentId, mShareType.getName(), mCurrentImageIndex, data.getDescription());
                }
            } else {
                mAPIService.createThumbnail(file, data.getCode(), contentId, mShareType.getName(), mCurrentImageIndex);
            }
        }
    }


    /**
     * Unlike createThumbnail, this does not check the folder name and always calls the channel
     * endpoint, with a null content id when no Upload row exists.
     */
    public void shareContentToVizoChannel(ImageFolder imageFolder, Effects mEffects, int indexImage) {
        this.mEffects = mEffects;
        this.mImageFolder = imageFolder;
        this.mCurrentImageIndex = indexImage;

        isUploading = true;
        String contentId = null;
        VizoThumbnailItem data = mPReferences.getThumbnailItem();
        Upload upload = mDbManager.checkUploaded(mImageFolder.getId(), mEffects.getEffectId());
        if (upload != null) {
            contentId = imageFolder.getContentId();
        }

        mAPIService.createThumbnailChannel(data.getCode(), contentId, mShareType.getName(), mCurrentImageIndex, data.getDescription());
    }

    public void createContent(ImageFolder imageFolder, Effects mEffects, int indexImage) {
        this.mEffects = mEffects;
        this.mImageFolder = imageFolder;
        this.mCurrentImageIndex = indexImage;

        if (!TextUtils.isEmpty(imageFolder.getName())) {
            isUploading = true;
            VizoThumbnailItem data = mPReferences.getThumbnailItem();
            final File fileThumb = data.getFile();
            // The saved thumbnail is copied as thumb.jpg into the effect directory, the same path
            // where compress writes the player info, before the archive is built.
            final File newFileThumb = new File(Utils.getFullPathEffect(mEffects, mImageFolder), "thumb.jpg");

            try {
                FileUtils.copyFile(fileThumb, newFileThumb);
                compress(this.mEffects, this.mImageFolder, new Compressor.OnZipListener() {
                    @Override
                    public void onCompleted(File file) {
                        mZipFile = file;
                        mAPIService.createContent(mZipFile, data.getCode(), mShareType.getName(), mCurrentImageIndex, data.getDescription());

                    }

                    @Override
                    public void onFail() {
                        onUploadFailure(APIService.Error.UNKNOWN);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // If the copy fails, no compression is started and the failure is reported as
                // UNKNOWN.
                onUploadFailure(APIService.Error.UNKNOWN);
            }

        }
    }


    /**
     * Uses the image id from the last reply and does nothing before any reply has arrived.
     */
    public void deleteContent() {
        if (mMessageServer != null) {
            mAPIService.deleteContent(String.valueOf(mMessageServer.getImageId()));
        }
    }

    public void deleteContent(String contentID) {
        mAPIService.deleteContent(contentID);
    }


    /**
     * Writes the player info into the effect's directory first, then starts the compressor; the
     * result comes back only through the listener.
     */
    private void compress(Effects effects, ImageFolder imageFolder, Compressor.OnZipListener listener) {
        String path = Utils.getFullPathEffect(effects, imageFolder);
        StorageManager.savePlayerInfo(path, mPlayerInfo);
        Compressor compressor = new Compressor(effects, imageFolder, listener);
        compressor.compress(false);
    }


    /**
     * Relies on the folder, effects and share type stored by an earlier request, and on a matching
     * thumbnail row in the database.
     */
    public void requestShortLink() {
        VizoThumbnailItem item = mPReferences.getThumbnailItem();
        // Looks the thumbnail up by folder, effect, share type code and item code, and keeps the
        // row for the reply's link. The request uses the stored row's code.
        mThumbnail = mDbManager.findThumbnail(mImageFolder.getId(), mEffects.getEffectId(), mShareType.getCode(), item.getCode());
        mAPIService.getShortLink(mImageFolder.getContentId(), mThumbnail.getCode(), mShareType.getName());
    }

    /**
     * Reuses the folder's content id and the image index from the last request. A channel share
     * sends no file and the fixed code "channel"; any other share type sends the saved thumbnail
     * file and its code.
     */
    public void addThumbnail() {
        if (mShareType == VizoShareView.ShareType.VIZO_CHANNLEL) {
            mAPIService.createThumbnail(null, "channel", mImageFolder.getContentId(), mShareType.getName(), mCurrentImageIndex);

        } else {
            VizoThumbnailItem data = mPReferences.getThumbnailItem();
            mAPIService.createThumbnail(data.getFile(), data.getCode(), mImageFolder.getContentId(), mShareType.getName(), mCurrentImageIndex);
        }
    }
}
