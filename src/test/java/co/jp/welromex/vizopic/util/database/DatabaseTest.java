/*
 * Exercises DBManager with folder, effect and channel-item rows. Writes go to AccessDB's writer
 * thread, so each test calls awaitWrites before it reads; awaitWrites queues one last task and
 * waits for it, after which the reads see every earlier write. The first test stores a folder and
 * its current effect, updates the folder and reads both back. The second checks that updating and
 * clearing effects touch only the intended rows. The third stores a channel item parsed from JSON
 * and reads it back.
 */
package co.jp.welromex.vizopic.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.jp.welromex.vizopic.camera.CameraInfo;
import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.extract.VideoExtractor.ExtractType;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The database VizoPicApplication opens, used through DBManager as the camera, editor, splash and
 * channel screens use it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own DBManager.
     */
    private final DBManager mDbManager = new DBManager();

    /** Writes run on AccessDB's writer thread in order: a last task tells when the others ran. */
    private static void awaitWrites() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // Because the writer runs tasks in order, this task runs after every write queued before
        // it.
        AccessDB.addWriteTask(new WriterTask(Config.DATABASE_NAME, null) {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Fails the test if the writer has not reached the task within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void recordedFolderAndItsCurrentEffectSurviveARoundTrip() throws Exception {
        // RecCamera.saveToDatabase
        ImageFolder folder = new ImageFolder();
        folder.setCameraInfo(new CameraInfo(1, 1));
        folder.setName("20240102_030405");
        folder.setRotate(90);
        folder.setPath("/data/images/20240102_030405");
        folder.setAngle(200);
        folder.setType(ExtractType.PANORAMA);
        folder.setCount(42);
        // insert and insertEffect only queue the writes, so reads must wait for awaitWrites.
        mDbManager.insert(folder);
        Effects original = new Effects(folder.getName(), "original");
        original.setEffectId(-1);
        original.setCurrent(true);
        original.setTrimMin(3);
        original.setTrimMax(40);
        mDbManager.insertEffect(original);
        awaitWrites();

        ImageFolder read = mDbManager.getImageFolder("20240102_030405");
        assertNotNull(read);
        // The database assigns the id on insert.
        assertTrue(read.getId() > 0);
        assertEquals(ExtractType.PANORAMA, read.getType());
        assertEquals(42, read.getCount());
        assertEquals(200, read.getAngle());
        assertEquals("/data/images/20240102_030405", read.getPath());
        assertEquals(1, read.getCameraInfo().getCameraId());
        assertEquals(1, read.getCameraInfo().getScreenOrientation());

        // APIManager after an upload, then the gallery's list
        read.setUploaded(true);
        read.setContentId("77");
        read.setType(ExtractType.OBJECT);
        // The update changes the uploaded flag, the content id and the type of the stored row.
        mDbManager.updateImageFolder(read);
        awaitWrites();
        List<ImageFolder> folders = mDbManager.getImageFoldertLists();
        // Only one folder is inserted in this test.
        assertEquals(1, folders.size());
        assertTrue(folders.get(0).isUploaded());
        assertEquals("77", folders.get(0).getContentId());
        assertEquals(ExtractType.OBJECT, folders.get(0).getType());
        // Camera info comes back with the list as well as with getImageFolder.
        assertEquals(1, folders.get(0).getCameraInfo().getCameraId());

        Effects current = mDbManager.getCurrentEffect(folder.getName());
        assertNotEquals(99999, current.getId());
        // The current effect comes back with the code, flag and trim values stored above.
        assertEquals("original", current.getEffectCode());
        assertTrue(current.isCurrent());
        assertEquals(3, current.getTrimMin());
        assertEquals(40, current.getTrimMax());
    }

    @Test
    public void savingOrClearingOneFolderKeepsTheOtherEffectRows() throws Exception {
        String name = "20240102_030405";
        mDbManager.insertEffect(new Effects(name, "original"));
        mDbManager.insertEffect(new Effects(name, "sepia"));
        // A second folder whose name starts with the first; the last check shows that neither step
        // touches its row.
        mDbManager.insertEffect(new Effects(name + "_2", "sepia"));
        awaitWrites();

        // PlayerViewEditor.saveImageEffect saves the trim of the folder's first row
        Effects current = mDbManager.getCurrentEffect(name);
        // The first row, original, is made current and given a trim maximum of 40.
        current.setCurrent(true);
        current.setTrimMax(40);
        mDbManager.updatedEffect(current);
        awaitWrites();
        // sepia keeps its trim maximum of 0, so the update changed only the one row.
        assertEquals(0, mDbManager.getEffect(name, "sepia").getTrimMax());
        assertEquals(40, mDbManager.getEffect(name, "original").getTrimMax());

        // CacheManger.clearCache drops the folder's rows that are not current
        mDbManager.deleteAllEffect(current);
        // Given the current row, only rows of its own folder go.
        awaitWrites();
        assertNull(mDbManager.getEffect(name, "sepia"));
        assertNotNull(mDbManager.getEffect(name, "original"));
        // The row of the other folder, with the same code, stays.
        assertNotNull(mDbManager.getEffect(name + "_2", "sepia"));
    }

    @Test
    public void cachedChannelItemKeepsItsInfo() throws Exception {
        // An item of api/v2/get_channel, cached by DownloadChannelItem, read back by the splash screen
        ChannelItem item = new Gson().fromJson("{\"id\": 31, \"content_id\": 31,"
                + " \"img_name_format\": \"frame_%s.jpg\", \"org_nums\": 60, \"thumb_nums\": 60,"
                + " \"org_path\": \"c/31/a1b2\", \"thumb_path\": \"c/31/thumb\", \"access_nums\": 5,"
                + " \"orientation\": 1, \"info\": {\"count\": 60, \"angle\": 180, \"type\": \"PANORAMA\","
                + " \"orientation\": 1, \"location\": {\"name\": \"Tokyo Station\", \"country\": \"Japan\","
                + " \"lat\": 35.68, \"lon\": 139.76}}}", ChannelItem.class);
        mDbManager.insertChannelItem(item);
        awaitWrites();

        ChannelItem read = mDbManager.getChannelItems(10).get(0);
        assertEquals(31, read.getId());
        // access_nums comes back as the number of views.
        assertEquals(5, read.getNumberViews());
        // The code is the last segment of org_path, c/31/a1b2.
        assertEquals("a1b2", read.getCode());
        assertNotNull(read.getInfo());
        assertEquals(60, read.getInfo().getImageCount());
        assertEquals(ExtractType.PANORAMA, read.getInfo().getExtractype());
        assertEquals("Tokyo Station", read.getInfo().getLocationContent().getName());
        assertEquals(139.76, read.getInfo().getLocationContent().getLongitude(), 1e-9);
        // Looked up by id, the item also keeps its location.
        assertNotNull(mDbManager.findChannelItem(31).getInfo().getLocationContent());
    }
}
