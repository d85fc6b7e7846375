/*
 * Encodes a numbered sequence of JPEG frames from a folder into an H.264 MP4 through the project's
 * AsyncTask hooks. onPreExecute shows a non-cancelable horizontal progress dialog out of 100.
 * doInBackground loads frame_0000.jpg upward with OpenCV, converts each image to a JavaCV Frame,
 * records it and publishes percent progress. onPostExecute hides the dialog and passes the
 * finished file to the listener. The folder, frame count, orientation and output path all come
 * from the VideoConfig, and a null result path marks failure and suppresses the listener.
 */
package co.jp.welromex.vizopic.net.util;

import android.app.ProgressDialog;
import android.content.Context;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.player.cache.util.AsyncTask;
import co.jp.welromex.vizopic.view.VizoProgressDialog;

import java.io.File;
import java.util.Locale;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_imgcodecs;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.OpenCVFrameConverter;

import static org.bytedeco.javacpp.avcodec.AV_CODEC_ID_H264;
import static org.bytedeco.javacpp.avutil.AV_PIX_FMT_YUV420P;

public class CreateVideo extends AsyncTask<Void, Integer, String> {

    /**
     * Created in showProgressBar and nulled in hideProgressBar, so it exists only between
     * onPreExecute and onPostExecute.
     */
    private VizoProgressDialog mProgressDialog;

    private Context mContext;

    private VideoConfig mVideoConfig;

    /**
     * Read in onPostExecute; when it is null, a finished video goes unreported.
     */
    private OnCreateVideoListener onCreateVideoListener;

    public CreateVideo(Context mContext, VideoConfig mVideoConfig) {
        this.mContext = mContext;
        this.mVideoConfig = mVideoConfig;
    }

    @Override
    protected void onPreExecute() {
        // showProgressBar must run first, because it creates the dialog that setMax touches.
        showProgressBar(mContext.getString(R.string.popup_processing), ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mProgressDialog != null)
            mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected String doInBackground(Void... voids) {

        FFmpegFrameRecorder recorder = null;

        String outVideoFilePath = mVideoConfig.getOutVideoFilePath();
        // Any orientation other than landscape, including an unset value, gives a portrait 540x960
        // frame.
        boolean isVertical = mVideoConfig.getOrientation() != Config.ORIENTATION_LANDSCAPE;
        try {
            if (isVertical) {
                // The last constructor argument is the audio channel count; no audio samples are
                // recorded below.
                recorder = new FFmpegFrameRecorder(outVideoFilePath, 540, 960, 1);
            } else {
                recorder = new FFmpegFrameRecorder(outVideoFilePath, 960, 540, 1);
            }
            recorder.setVideoCodec(AV_CODEC_ID_H264);
            // Aims at a clip of about three seconds capped at 30 fps, using integer division
            // throughout. For example, 60 frames give 60/30=2, so 60/3=20 fps and 3 s; 90 frames
            // give 90/30=3, so 30 fps and 3 s; 300 frames stay at 30 fps and last 10 s.
            if (mVideoConfig.getCount() / 30 >= 3) {
                recorder.setFrameRate(30);
            } else {
                recorder.setFrameRate(mVideoConfig.getCount() / 3);
            }
            recorder.setFormat("mp4");
            // x264 options: crf 28 trades quality for a smaller file, while superfast and
            // zerolatency favour encoding speed.
            recorder.setVideoOption("crf", "28");
            recorder.setVideoOption("preset", "superfast");
            recorder.setVideoOption("tune", "zerolatency");
            recorder.setPixelFormat(AV_PIX_FMT_YUV420P);
            recorder.setVideoQuality(0);
            recorder.setMetadata("title", "Video Vizo360");
            recorder.setMetadata("description", "Created by Vizo360 with version 2.5.3\n https://panorama-app.example");

            // Codec, format, options and metadata must all be set before start, which opens the
            // output and the encoder.
            recorder.start();

            OpenCVFrameConverter.ToIplImage converter = new OpenCVFrameConverter.ToIplImage();
            Frame frame;
            for (int i = 0; i < mVideoConfig.getCount(); i++) {
                // Names must match getImageName, the same frame_%04d.jpg pattern that
                // ImageSaveTask writes; for example, index 7 loads frame_0007.jpg.
                opencv_core.IplImage iplImage = opencv_imgcodecs.cvLoadImage(String.format("%s/%s", mVideoConfig.getImageSource().getAbsoluteFile(), getImageName(i)));
                frame = converter.convert(iplImage);
                recorder.record(frame);
                // The IplImage is native memory and is freed right after recording, so only one
                // frame is held at a time.
                opencv_core.cvReleaseImage(iplImage);
                // Integer percent of frames done before this one: with 50 frames the values run 0,
                // 2, up to 98, and the dialog is dismissed rather than shown at 100.
                publishProgress(i * 100 / mVideoConfig.getCount());
            }

        } catch (Exception e) {
            e.printStackTrace();

            // A failure during setup or encoding nulls the path so that onPostExecute reports no
            // video.
            outVideoFilePath = null;
        } finally {
            try {
                // Runs after success and failure alike; stop finalizes the MP4 and release frees
                // the native encoder.
                recorder.stop();
                recorder.release();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
                // A video that could not be finalized is not reported as created
                outVideoFilePath = null;
            }
        }
        return outVideoFilePath;
    }

    @Override
    protected void onPostExecute(String outVideoFilePath) {
        hideProgressBar();
        // The dialog is hidden whether or not encoding succeeded.
        if (outVideoFilePath != null && onCreateVideoListener != null) {
            onCreateVideoListener.onCreateVideoCompleted(new File(outVideoFilePath));
        }
    }

    private String getImageName(int index) {
        // Locale.US keeps the zero-padded digits ASCII on any device, so index 12 gives
        // frame_0012.jpg.
        return String.format(Locale.US, "%s_%04d.jpg",
                "frame", index);
    }

    public void setOnCreateVideoListener(OnCreateVideoListener onCreateVideoListener) {
        this.onCreateVideoListener = onCreateVideoListener;
    }

    public interface OnCreateVideoListener {
        void onCreateVideoCompleted(File videoFile);
    }

    private void showProgressBar(String message, int type) {
        mProgressDialog = new VizoProgressDialog(mContext);
        mProgressDialog.setProgressStyle(type);
        mProgressDialog.setMessage(message);
        // Not cancelable, so the user waits until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
