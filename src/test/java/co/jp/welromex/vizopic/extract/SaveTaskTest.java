package co.jp.welromex.vizopic.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SaveTaskTest {

    @Test
    public void writesTheFrameUnderItsIndexedName() throws Exception {
        File dir = Files.createTempDirectory("frames").toFile();
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);

        Object index = new SaveTask(frame, dir.getPath(), 12).call();

        assertEquals(12, index);
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, "frame_0012.jpg").getPath());
        assertNotNull(saved);
        assertEquals(8, saved.getWidth());
    }
}
