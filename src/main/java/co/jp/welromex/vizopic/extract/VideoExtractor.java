package co.jp.welromex.vizopic.extract;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import co.jp.welromex.vizopic.camera.CameraInfo;
import co.jp.welromex.vizopic.camera.VizoImageQuality;
import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.log.Log;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Turns a recorded capture into the frame set of an item: chooses frames from the sensor samples
 * taken while recording, decodes them from the MP4, fits them to the image quality and writes
 * them as original/frame_0000.jpg... beside the MP4. All work runs on its own thread.
 */
public class VideoExtractor {
    private static final String TAG = VideoExtractor.class.getSimpleName();
    /**
     * Decoded frames waiting to be written; decoding stops until the oldest is saved.
     */
    private static final int MAX_PENDING_SAVES = 4;

    /**
     * The code is the value stored in the FILE table; 1 is read back as PANORAMA.
     */
    public enum ExtractType {
        PANORAMA(1), OBJECT(2);

        private final int code;

        ExtractType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public interface ExtractorCallback {
        void onStartExtract();

        void onFinishMediaExtract(String path, int count);

        void onProgressExtract(float progress);
    }

    private Context mContext;
    private String mMediaUrl;
    private ExtractorCallback mCallback;
    private FrameTimestamp mFrameTimestamp;
    private CameraInfo mCameraInfo;
    private VizoImageQuality mImageQuality;

    private VideoExtractor(Context context) {
        mContext = context;
    }

    public static VideoExtractor create(Context context) {
        return new VideoExtractor(context);
    }

    /**
     * @param mediaUrl absolute path of the recorded MP4; the frames go to its folder's "original"
     */
    public VideoExtractor setMediaUrl(String mediaUrl) {
        mMediaUrl = mediaUrl;
        return this;
    }

    public VideoExtractor setOnCallbackListener(ExtractorCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * @param frameTimestamp samples of (pan angle in degrees 0..360, microseconds since the capture
     *                       started)
     */
    public VideoExtractor setFrameTimestamp(FrameTimestamp frameTimestamp) {
        mFrameTimestamp = frameTimestamp;
        return this;
    }

    public VideoExtractor setCameraInfo(CameraInfo cameraInfo) {
        mCameraInfo = cameraInfo;
        return this;
    }

    public VideoExtractor setImageQuality(VizoImageQuality imageQuality) {
        mImageQuality = imageQuality;
        return this;
    }

    /**
     * Starts the extraction on a new thread and returns at once. The callback gets onStartExtract,
     * progress 0..100 and finally onFinishMediaExtract(folder, number of frames written), all on
     * that thread.
     */
    public void extract(final PlayerInfo playerInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                extractFrames(playerInfo.getExtractype());
            }
        }, "VideoExtractor").start();
    }

    private void extractFrames(ExtractType type) {
        if (mCallback != null) {
            mCallback.onStartExtract();
        }
        File saveFolder = new File(new File(mMediaUrl).getParentFile(), Config.IMAGE_FOLDER_ORIGIN);
        saveFolder.mkdirs();
        List<TimeStampInformation> samples = mFrameTimestamp != null
                ? mFrameTimestamp.getTimeStamp() : new ArrayList<TimeStampInformation>();
        List<Long> frames = chooseFrames(new ExtractFactory().getExtractFrameInfo(), type, samples);

        int count = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        ExecutorService saver = Executors.newSingleThreadExecutor();
        ArrayDeque<Future> pending = new ArrayDeque<>();
        try {
            retriever.setDataSource(mMediaUrl);
            for (int i = 0; i < frames.size(); i++) {
                // the presentation time of that video frame
                long time = frames.get(i) * 1000000L / Config.FPS;
                Bitmap frame = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null) {
                    if (pending.size() >= MAX_PENDING_SAVES) {
                        pending.poll().get();
                    }
                    pending.add(saver.submit(new SaveTask(fitFrame(frame), saveFolder.getAbsolutePath(), count)));
                    count++;
                }
                progress(100f * (i + 1) / (frames.size() + 1));
            }
            while (!pending.isEmpty()) {
                pending.poll().get();
            }
        } catch (Exception e) {
            Log.e(TAG, "Extraction failed: " + mMediaUrl, e);
        } finally {
            saver.shutdown();
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "Retriever release failed", e);
            }
        }
        progress(100f);
        if (mCallback != null) {
            mCallback.onFinishMediaExtract(saveFolder.getAbsolutePath(), count);
        }
    }

    private void progress(float percent) {
        if (mCallback != null) {
            mCallback.onProgressExtract(percent);
        }
    }

    /**
     * Picks the video frames (indexes at Config.FPS, the recording's rate) to decode, each the frame
     * showing at a chosen sample's time. PANORAMA spaces the frames evenly over the swept
     * angle, rate frames per degree of the angle range the sweep falls in; a sweep outside every
     * angle range, and every other type, spaces them evenly over the recorded time, rate frames per
     * second of the length range. Never more than maxFrame, never the same frame twice.
     */
    static List<Long> chooseFrames(ExtractFrameInfo info, ExtractType type, List<TimeStampInformation> samples) {
        List<Long> frames = new ArrayList<>();
        if (samples.isEmpty()) {
            return frames;
        }
        // Progress along the sweep, unwrapped across 360/0 and signed so the sweep direction is positive.
        double[] progress = new double[samples.size()];
        for (int i = 1; i < samples.size(); i++) {
            double delta = samples.get(i).getAngle() - samples.get(i - 1).getAngle();
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            progress[i] = progress[i - 1] + delta;
        }
        double sign = progress[progress.length - 1] < 0 ? -1 : 1;
        double sweep = 0;
        for (int i = 0; i < progress.length; i++) {
            progress[i] *= sign;
            sweep = Math.max(sweep, progress[i]);
        }
        int sweepDegrees = (int) Math.ceil(sweep);

        if (type == ExtractType.PANORAMA && info.isPanorama(sweepDegrees)) {
            int count = frameCount(info, info.getTimeRange(type, sweepDegrees), sweep);
            int index = 0;
            double reached = progress[0];
            for (int k = 0; k < count; k++) {
                double target = count == 1 ? 0 : sweep * k / (count - 1);
                // the first sample at which the sweep has reached the target angle
                while (reached < target - 1e-9 && index < progress.length - 1) {
                    index++;
                    reached = Math.max(reached, progress[index]);
                }
                addFrame(frames, samples.get(index).getTimestamp());
            }
        } else {
            long first = samples.get(0).getTimestamp();
            long last = samples.get(samples.size() - 1).getTimestamp();
            double seconds = last / 1000000.0;
            int count = frameCount(info, info.getTimeRange(ExtractType.OBJECT, (int) seconds), seconds);
            int index = 0;
            for (int k = 0; k < count; k++) {
                double target = count == 1 ? first : first + (double) (last - first) * k / (count - 1);
                // the sample nearest to the target time
                while (index < samples.size() - 1 && Math.abs(samples.get(index + 1).getTimestamp() - target)
                        <= Math.abs(samples.get(index).getTimestamp() - target)) {
                    index++;
                }
                addFrame(frames, samples.get(index).getTimestamp());
            }
        }
        return frames;
    }

    /**
     * rate frames per unit of extent; with no range, maxFrame.
     */
    private static int frameCount(ExtractFrameInfo info, TimeRange range, double extent) {
        int count = range == null ? info.getMaxFrame() : (int) Math.round(range.getRate() * extent);
        return Math.max(1, Math.min(info.getMaxFrame(), count));
    }

    private static void addFrame(List<Long> frames, long time) {
        long frame = Math.round(time * Config.FPS / 1000000.0);
        if (frames.isEmpty() || frames.get(frames.size() - 1) < frame) {
            frames.add(frame);
        }
    }

    /**
     * Turns the frame upright for the capture orientation (portrait frames are taller than wide)
     * and scales and centre-crops it to the quality's resolution.
     */
    private Bitmap fitFrame(Bitmap frame) {
        VizoImageQuality.CameraResolution resolution = mImageQuality != null
                ? mImageQuality.getCameraResolution() : VizoImageQuality.CameraResolution.QHD;
        boolean portrait = mCameraInfo == null || mCameraInfo.isPortrait();
        int outWidth = portrait ? resolution.getVideoFrameHeight() : resolution.getVideoFrameWidth();
        int outHeight = portrait ? resolution.getVideoFrameWidth() : resolution.getVideoFrameHeight();

        int width = frame.getWidth();
        int height = frame.getHeight();
        Matrix matrix = new Matrix();
        if (width != height && (width > height) == portrait) {
            // the recording kept the sensor's landscape frame; the front sensor is turned the other way
            matrix.postRotate(mCameraInfo != null && !mCameraInfo.isFacingBackCamera() ? 270 : 90);
            width = frame.getHeight();
            height = frame.getWidth();
        }
        float scale = Math.max((float) outWidth / width, (float) outHeight / height);
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        if (scaled != frame) {
            frame.recycle();
        }
        int cropWidth = Math.min(outWidth, scaled.getWidth());
        int cropHeight = Math.min(outHeight, scaled.getHeight());
        Bitmap result = Bitmap.createBitmap(scaled, (scaled.getWidth() - cropWidth) / 2,
                (scaled.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        if (result != scaled) {
            scaled.recycle();
        }
        return result;
    }
}
