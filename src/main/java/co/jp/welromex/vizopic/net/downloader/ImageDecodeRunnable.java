package co.jp.welromex.vizopic.net.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.util.log.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes downloaded bytes at a reduced sample size, writes the result as JPEG at quality 60 when
 * a save file is given, else hands the bitmap to the listener, and reports FAILED or COMPLETED.
 */
class ImageDecodeRunnable implements Runnable {
    private static final String LOG_TAG = "ImageDecodeRunnable";
    static final int DECODE_STATE_FAILED = -1;
    static final int DECODE_STATE_STARTED = 0;
    static final int DECODE_STATE_COMPLETED = 1;
    final TaskRunnableDecodeListener mDecodeListener;
    private static final int NUMBER_OF_DECODE_TRIES = 2;
    private static final long SLEEP_TIME_MILLISECONDS = 250;

    interface TaskRunnableDecodeListener {
        void handleDecodeState(int state);

        void setImage(Bitmap bitmap);

        void setImageDecodeThread(Thread currentThread);

        byte[] getByteBuffer();

        int getTargetWidth();

        int getTargetHeight();

        boolean stopDecode();

        File getSaveFile();
    }
    /**
     * Constructs the runnable
     *
     * @param decodeListener The listener that supplies the bytes to decode
     *                       and receives the decode state.
     */
    ImageDecodeRunnable(TaskRunnableDecodeListener decodeListener) {
        mDecodeListener = decodeListener;
    }

    /*
     * Defines this object's task, which is a set of instructions designed to be
     * run on a Thread.
     */
    @Override
    public void run() {

        // These early returns happen before the try, so no decode state is reported and no thread
        // is registered.
        if (mDecodeListener.stopDecode())
            return;

        mDecodeListener.setImageDecodeThread(Thread.currentThread());
        /*
         * Gets the downloaded bytes from the listener.
         */
        byte[] imageBuffer = mDecodeListener.getByteBuffer();
        if (null == imageBuffer)
            return;

        Bitmap returnBitmap = null;

        try {

            mDecodeListener.handleDecodeState(DECODE_STATE_STARTED);

            BitmapFactory.Options options = new BitmapFactory.Options();
            int targetWidth = mDecodeListener.getTargetWidth();
            int targetHeight = mDecodeListener.getTargetHeight();
    
            // Returning here or at the later interrupt checks still runs the finally block, which
            // reports FAILED because no bitmap was made.
            if (Thread.interrupted()) {
                return;
            }
            // Before the image can be resized, we need to know it's default size.  To
            // do this, we decode it with 'inJustDecodeBounds' set to "true". This is
            // a way to get a result from decodeByteArray without having to create a
            // Bitmap object
            /*
             * Set this object's "justBound" option to "true".  Decoding
             * the byte array into a Bitmap won't create new bitmap, but will
             * simply return the image's width and height
             */
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds only outWidth and outHeight are filled. Undecodable bytes
            // leave them at -1, which yields a sample size below 1 that is ignored.
            BitmapFactory.decodeByteArray(imageBuffer, 0,
                    imageBuffer.length, options);

            /*
             * Resize the image if the image is larger than the target
             * width or height, using the larger of the two ratios as
             * the sample size.
             */
            int sampleSize = Math.max(
                    options.outHeight / targetHeight,
                    options.outWidth / targetWidth);
            if (sampleSize > 1) {
                options.inSampleSize = sampleSize;
            }

            // Calls a snippet to handle the background thread being interrupted
            if (Thread.interrupted()) {
                return;
            }

            // Disables "justBounds", then decodes the image using the new
            // sample size value.
            options.inJustDecodeBounds = false;
            // handle retry
            for (int i = 0; i < NUMBER_OF_DECODE_TRIES; i++) {
                // Catches Throwable so that OutOfMemoryError leads to a gc, a 250 ms pause and one
                // more try.
                try {
                    // Decode the resized byte buffer
                    returnBitmap = BitmapFactory.decodeByteArray(imageBuffer, 0,
                            imageBuffer.length, options);
                    // decodeByteArray returns null instead of throwing on bad data. The loop then
                    // stops at once and FAILED is reported.
                    break;

                } catch (Throwable e) {
                    Log.e(LOG_TAG, "Out of memory in decode stage. Throttling.");
                    System.gc();
                }
                // Sleep for a short period before trying to decode again. If the
                // sleep is interrupted, decoding stops.
                if (Thread.interrupted()) {
                    break;
                }
                try {
                    Thread.sleep(SLEEP_TIME_MILLISECONDS);
                } catch (InterruptedException e1) {
                    break;
                }
            }
        } finally {
            if (returnBitmap == null) {
                mDecodeListener.handleDecodeState(DECODE_STATE_FAILED);
                Log.e(LOG_TAG, "Download failed in " + LOG_TAG);
            } else {
                // COMPLETED is reported even if writing the file fails. With a save file the image
                // is that file and the bitmap is recycled; without one the listener gets the bitmap.
                if (mDecodeListener.getSaveFile() != null) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(mDecodeListener.getSaveFile());
                        returnBitmap.compress(Bitmap.CompressFormat.JPEG, Config.COMPRESS_QUALITY, out);
                    }
                    catch (Exception e) {
                        Log.e(">>>Decode1","Thread has stopped: "+e.getMessage(),e);
                        Crashlytics.logException(e);
                    }
                    finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                            returnBitmap.recycle();
                        } catch (IOException e) {
                            Log.e(">>>Decode2","Thread has stopped: "+e.getMessage(),e);
                            Crashlytics.logException(e);
                        }
                    }
                } else {
                    mDecodeListener.setImage(returnBitmap);
                }
                mDecodeListener.handleDecodeState(DECODE_STATE_COMPLETED);
            }
            // Clears the registered thread and any interrupt left on it, so neither carries into
            // later work on that thread.
            mDecodeListener.setImageDecodeThread(null);
            Thread.interrupted();
            System.gc();
        }
    }

}
