/*
 * Runs CreateVideo on a Robolectric activity and checks the file that its listener reports. run
 * waits for onPostExecute by idling the main looper. Twelve 54x96 JPEG frames must come out as a
 * 540x960 MP4 of twelve frames. An output path that cannot be written leaves the listener
 * uncalled, so run returns null.
 */
package co.jp.welromex.vizopic.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreateVideoTest {

    private File run(VideoConfig config) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the anonymous subclass and the listener lambda set results that
        // run reads afterwards.
        File[] video = new File[1];
        boolean[] done = new boolean[1];
        CreateVideo task = new CreateVideo(activity, config) {
            @Override
            protected void onPostExecute(String path) {
                // done is set only after super.onPostExecute has run, so whatever it reports is
                // already in video when the loop stops.
                super.onPostExecute(path);
                done[0] = true;
            }
        };
        task.setOnCreateVideoListener(file -> video[0] = file);
        task.execute();
        // onPostExecute runs only when the main looper is idled, so each 10 ms sleep is followed
        // by idling it for 10 ms; the loop stops after 3000 steps, at least 30 seconds.
        for (int i = 0; i < 3000 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Null when the listener never reported a file or the loop ran out.
        return video[0];
    }

    @Test
    public void encodesAnItemsFramesIntoAPortraitMp4() throws Exception {
        File frames = Files.createTempDirectory("frames").toFile();
        for (int i = 0; i < 12; i++) {
            BufferedImage image = new BufferedImage(54, 96, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().setColor(new Color(20 * i, 100, 200));
            image.getGraphics().fillRect(0, 0, 54, 96);
            // The names run from frame_0000.jpg to frame_0011.jpg, with four zero-padded digits.
            ImageIO.write(image, "jpg", new File(frames, String.format(Locale.US, "frame_%04d.jpg", i)));
        }
        VideoConfig config = new VideoConfig(frames, 12, 0);
        config.setOutVideoFilePath(Files.createTempDirectory("video").toString());

        File video = run(config);

        assertNotNull(video);
        // The reported file's path equals the output path that the config gives after the run.
        assertEquals(config.getOutVideoFilePath(), video.getPath());
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        // The 54x96 frames come out ten times larger in each direction.
        assertEquals(540, grabber.getImageWidth());
        assertEquals(960, grabber.getImageHeight());
        // One video frame per input image.
        assertEquals(12, grabber.getLengthInFrames());
        grabber.stop();
    }

    @Test
    public void reportsNothingWhenTheVideoCannotBeWritten() throws Exception {
        // The frame folder is a fresh, empty temporary directory.
        VideoConfig config = new VideoConfig(Files.createTempDirectory("empty").toFile(), 3, 1);
        // The parent /nonexistent does not exist, so the video cannot be written.
        config.setOutVideoFilePath("/nonexistent/video");

        assertNull(run(config));
    }
}
