/*
 * Writes a PlayerInfo with savePlayerInfo into the original subfolder of a new content folder made
 * by StorageManager.createImage. It then reads the info with getPlayInfo, given the content folder
 * itself. The test checks that the image count, the extract type and the place, with its name,
 * address and latitude, all come back.
 */
package co.jp.welromex.vizopic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.jp.welromex.vizopic.AppStart;
import co.jp.welromex.vizopic.extract.VideoExtractor.ExtractType;
import co.jp.welromex.vizopic.player.PlayerInfo;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * info.json of a recorded content, as the camera writes it and the gallery reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    @Test
    public void infoJsonKeepsThePlace() throws Exception {
        // Registers the app's content providers, marks external storage as mounted and gives it
        // free space.
        AppStart.setUpPhone(RuntimeEnvironment.getApplication());
        Context context = RuntimeEnvironment.getApplication();
        File video = StorageManager.create().createImage();
        assertNotNull(video);
        // The content folder is the parent of the file that createImage returns.
        File folder = video.getParentFile();
        File original = new File(folder, "original");
        // mkdirs returns true only when it creates the folder, so original did not exist yet.
        assertTrue(original.mkdirs());

        PlayerInfo info = new PlayerInfo();
        info.setImageCount(30);
        info.setExtractype(ExtractType.PANORAMA);
        // Utils.getLocationContent turns the place into a location content for the English locale.
        info.setLocationContent(Utils.getLocationContent(context, Locale.ENGLISH,
                new Place(new LatLng(35.6812, 139.7671), "Tokyo Station", "1 Marunouchi, Tokyo")));
        // Saved under original, but read below from the folder above it.
        StorageManager.savePlayerInfo(original.getPath(), info);

        PlayerInfo read = StorageManager.getPlayInfo(folder.getPath());
        assertEquals(30, read.getImageCount());
        assertEquals(ExtractType.PANORAMA, read.getExtractype());
        assertEquals("Tokyo Station", read.getLocationContent().getName());
        assertEquals("1 Marunouchi, Tokyo", read.getLocationContent().getAddress());
        // Compared within 1e-9 because the latitude is a double read back from the saved file.
        assertEquals(35.6812, read.getLocationContent().getLatitude(), 1e-9);
    }
}
