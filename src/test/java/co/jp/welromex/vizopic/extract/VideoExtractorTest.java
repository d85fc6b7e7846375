/*
 * Checks how many frames the video extractor writes for each extract type, and which video frames
 * it picks. The test builds a fake 30 fps video in the shadow metadata retriever, pairs it with an
 * angle sampled every 10 ms, and runs the extractor. It then compares the frame count, and the red
 * value of chosen frames, with numbers worked out in each test. Each run goes through extract,
 * which blocks on the finish callback. mPath and mCount keep the result of the latest run.
 */
package co.jp.welromex.vizopic.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import co.jp.welromex.vizopic.camera.CameraInfo;
import co.jp.welromex.vizopic.camera.VizoImageQuality;
import co.jp.welromex.vizopic.player.PlayerInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Frame choice: samples every 10 ms, the decoder holds a 4x2 frame for every 1/30 s whose red is
 * the frame number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoExtractorTest {
    /**
     * Set by onFinishMediaExtract on the extractor's callback and read only after the latch in
     * extract has opened.
     */
    private String mPath;
    /**
     * Starts at -1 so that it cannot match a real file count unless the callback has run.
     */
    private int mCount = -1;

    /** angle(t) for t = 0..seconds; returns the folder of the written frames. */
    private File extract(VideoExtractor.ExtractType type, double seconds, Sweep sweep) throws Exception {
        // Each call gets a new temporary item folder, so the frames written by one extraction
        // never add to the count of the next.
        File item = Files.createTempDirectory("item").toFile();
        String mp4 = new File(item, "item.mp4").getPath();
        // Writes frames up to seconds * 30 + 1 so that a frame exists at or after the last sample.
        // For 8 s that is frames 0..241, the last one at about 8.03 s.
        for (int frame = 0; frame <= seconds * 30 + 1; frame++) {
            Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
            // Red holds frame % 256, which lets frameNumber recover the video frame an output
            // image came from, as long as there are fewer than 256 frames.
            bitmap.eraseColor(Color.rgb(frame % 256, 0, 0));
            // The timestamp is in microseconds: frame 30 sits at 1 000 000, which is 1 s.
            ShadowMediaMetadataRetriever.addFrame(mp4, frame * 1000000L / 30, bitmap);
        }
        FrameTimestamp samples = new FrameTimestamp();
        // Samples run every 10 000 µs up to and including the end. Each one pairs the sweep's
        // angle at t seconds with its time in microseconds.
        for (long t = 0; t <= seconds * 1000000; t += 10000) {
            samples.addTime(new TimeStampInformation(sweep.angle(t / 1000000.0), t));
        }
        PlayerInfo info = new PlayerInfo();
        info.setExtractype(type);
        final CountDownLatch done = new CountDownLatch(1);
        // The fixed CameraInfo and default image quality give the 540x960 output size that
        // frameNumber checks.
        VideoExtractor.create(RuntimeEnvironment.getApplication())
                .setMediaUrl(mp4)
                .setFrameTimestamp(samples)
                .setCameraInfo(new CameraInfo(0, 0))
                .setImageQuality(new VizoImageQuality())
                .setOnCallbackListener(new VideoExtractor.ExtractorCallback() {
                    @Override
                    public void onStartExtract() {
                    }

                    @Override
                    public void onFinishMediaExtract(String path, int count) {
                        mPath = path;
                        mCount = count;
                        done.countDown();
                    }

                    @Override
                    public void onProgressExtract(float progress) {
                        // Every progress report must lie in the range 0..100.
                        assertTrue(progress >= 0 && progress <= 100);
                    }
                })
                .extract(info);
        // Blocks for up to 60 s until the extractor reports that it has finished.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        File original = new File(item, "original");
        // Frames must land in an "original" folder next to the fake mp4, and the reported count
        // must equal the number of files written there.
        assertEquals(original.getPath(), mPath);
        assertEquals(mCount, original.list().length);
        return original;
    }

    /**
     * Gives the camera angle in degrees at t seconds from the start.
     */
    private interface Sweep {
        double angle(double t);
    }

    /**
     * Decodes the index-th output image and checks its 540x960 size. It returns the red of the
     * centre pixel, which is the number of the video frame it came from.
     */
    private static int frameNumber(File folder, int index) {
        Bitmap frame = BitmapFactory.decodeFile(new File(folder, String.format("frame_%04d.jpg", index)).getPath());
        assertEquals(540, frame.getWidth());
        assertEquals(960, frame.getHeight());
        return Color.red(frame.getPixel(270, 480));
    }

    @Test
    public void panoramaTakesFramesPerDegreeOfItsAngleRange() throws Exception {
        // 100 degrees, the first half in 1.5 s and the second in 6.5 s: 51-120 gives 0.4 frame/degree
        File folder = extract(VideoExtractor.ExtractType.PANORAMA, 8, new Sweep() {
            @Override
            public double angle(double t) {
                // Covers 50 degrees in the first 1.5 s and another 50 in the next 6.5 s. Time and
                // angle are therefore far apart, which lets the frame checks tell an angle-based
                // pick from a time-based one.
                return t < 1.5 ? t / 1.5 * 50 : 50 + (t - 1.5) / 6.5 * 50;
            }
        });
        assertEquals(40, mCount);
        // frame 10 of 40 lies at 25.6 degrees, reached at 0.77 s: video frame 23 (by time it would be 62)
        assertEquals(23, frameNumber(folder, 10), 3);
        // The last of the 40 frames is taken near 8 s, which is about video frame 240.
        assertEquals(240, frameNumber(folder, 39), 3);

        // right to left across 0/360 over 200 degrees: 121-360 gives 0.6 frame/degree
        extract(VideoExtractor.ExtractType.PANORAMA, 8, new Sweep() {
            @Override
            public double angle(double t) {
                // Starts at 10 degrees and falls by 200 degrees over 8 s, wrapping below 0 back to
                // 360 at t = 0.4 s. 200 × 0.6 = 120 frames.
                return (360 + 10 - t / 8 * 200) % 360;
            }
        });
        assertEquals(120, mCount);
    }

    @Test
    public void objectAndShortPanoramaTakeFramesPerSecondOfTheLengthRange() throws Exception {
        // 0-45 s gives 10 frames a second, evenly in time
        File folder = extract(VideoExtractor.ExtractType.OBJECT, 5, new Sweep() {
            @Override
            public double angle(double t) {
                // A constant angle: with object extraction, frames are picked by time alone.
                return 0;
            }
        });
        assertEquals(50, mCount);
        // 5 s at 10 frames a second gives 50 frames. Frame 25 sits at 2.5 s, which is about video
        // frame 75 at 30 fps.
        assertEquals(76, frameNumber(folder, 25), 3);

        // a sweep of 30 degrees is under every angle range: 3 s at 10 frames a second
        extract(VideoExtractor.ExtractType.PANORAMA, 3, new Sweep() {
            @Override
            public double angle(double t) {
                // 10 degrees a second for 3 s gives a 30-degree sweep, so this panorama falls back
                // to frames per second: 3 × 10 = 30.
                return t * 10;
            }
        });
        assertEquals(30, mCount);

        // 46-75 s gives 6 frames a second
        extract(VideoExtractor.ExtractType.OBJECT, 47, new Sweep() {
            @Override
            public double angle(double t) {
                return 0;
            }
        });
        // 47 s at 6 frames a second is 282 frames.
        assertEquals(282, mCount);
    }
}
