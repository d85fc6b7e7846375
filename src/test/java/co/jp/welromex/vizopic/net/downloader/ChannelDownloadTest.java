/*
 * Drives DownloadChannelItem and VizoImageView against an HttpServer on the loopback address that
 * answers every path under /content/thumb/7/ with the same 540x960 JPEG. The server counts
 * requests and, when a test swaps in a latch of one, holds the answers until that latch is counted
 * down. setUp points Config.SERVER_PROPERTY at that server, so channel item 7, whose thumbnail
 * path is content/thumb/7, fetches from it. tearDown releases any held handler before stopping the
 * server. The tests check the listener's callbacks, the request count, the saved files and the
 * database record for a full batch, a pause, a resume and the image view's cache.
 */
package co.jp.welromex.vizopic.net.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.ViewGroup;

import co.jp.welromex.vizopic.AppStart;
import co.jp.welromex.vizopic.TestSupport;
import co.jp.welromex.vizopic.net.Config;
import co.jp.welromex.vizopic.net.channel.DownloadChannelItem;
import co.jp.welromex.vizopic.player.cache.util.ImageCache;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A channel item's thumbnails downloaded by DownloadChannelItem through VizoDownloadManager from a
 * local content host into the item's folder, as the channel list starts them for each row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelDownloadTest {

    private HttpServer server;
    /**
     * Counts each request as it arrives, before any wait, so a held request already shows here;
     * tests compare it with the three thumbnails of item 7.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * With a count of zero, await returns at once, so requests are answered straight away unless a
     * test replaces this with a latch of one; volatile because the server's threads read the field
     * that the test thread writes.
     */
    private volatile CountDownLatch release = new CountDownLatch(0);
    /** The image whose request is answered at once, whatever release holds. */
    private volatile String answeredAtOnce;

    @Before
    public void setUp() throws Exception {
        AppStart.setUpPhone(RuntimeEnvironment.getApplication());
        final byte[] jpeg = jpeg(540, 960);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/content/thumb/7/", exchange -> {
            requests.incrementAndGet();
            try {
                // A null answeredAtOnce holds every request; otherwise only paths not ending in
                // that file name wait.
                if (answeredAtOnce == null || !exchange.getRequestURI().getPath().endsWith(answeredAtOnce)) {
                    // The wait gives up after 10 seconds, and either way the handler goes on to
                    // answer.
                    release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ignored) {
                // answer anyway
            }
            // Every path gets the same bytes, so each saved frame comes from the same 540x960
            // image.
            exchange.sendResponseHeaders(200, jpeg.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(jpeg);
            }
        });
        // Four threads let all three frame requests wait on release at the same time; with one
        // thread, a held request would keep the others from arriving and the request count from
        // reaching three.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        // Port 0 above lets the system choose a free port, read back here; the base ends in a
        // slash because item paths such as content/thumb/7 are appended to it.
        System.setProperty(Config.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        // A handler still held would otherwise sit in await for up to 10 seconds, and stop(0) does
        // not wait for open exchanges.
        release.countDown();
        server.stop(0);
        // Cleared so that a later test does not fetch from this stopped server.
        System.clearProperty(Config.SERVER_PROPERTY);
    }

    @Test
    public void thumbnailsLandInTheItemFolderWithProgressAndCompletion() throws Exception {
        ChannelItem item = channelItem();
        final List<Float> progress = new CopyOnWriteArrayList<>();
        final List<Integer> indices = new CopyOnWriteArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);
        DownloadChannelItem download = new DownloadChannelItem(item, DownloadChannelItem.DownloadType.THUMBNAIL);
        download.startDownload(listener(indices, progress, finished));

        assertTrue("finished", finished.await(20, TimeUnit.SECONDS));
        // One request per thumbnail: channelItem sets three thumbnails, and with release at zero
        // none is held.
        assertEquals(3, requests.get());
        assertEquals(3, indices.size());
        // The three downloads run side by side, so the order of completions is not fixed; only the
        // set of indices is checked.
        assertTrue(indices.containsAll(Arrays.asList(0, 1, 2)));
        // Each completion reports the batch's average, which reaches 100 once all three are saved.
        assertTrue(Collections.min(progress) > 0f);
        assertEquals(100f, Collections.max(progress), 0.01f);
        assertTrue(download.hasCache());

        // Files go to the net folder, then into a folder named by the item id 7, then into
        // thumbnail.
        File folder = new File(new File(StorageManager.create().getNetFolder(), "7"), "thumbnail");
        for (int i = 0; i < 3; i++) {
            File frame = new File(folder, item.getImageName(i));
            assertTrue(frame.getPath(), frame.exists());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so outWidth and outHeight are filled without decoding
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(frame.getPath(), options);
            // Decoded at the thumbnail size (270x480): the 540x960 frame is halved.
            assertEquals(270, options.outWidth);
            assertEquals(480, options.outHeight);
        }
        // Finished thumbnails are recorded, so the next start counts them as cached.
        for (int i = 0; i < 100 && new DBManager().findChannelItem(7) == null; i++) {
            Thread.sleep(20);
        }
        // The record may appear only after onFinish, so the loop above polls up to 100 times at 20
        // ms, about 2 seconds, before this check.
        assertNotNull(new DBManager().findChannelItem(7));
    }

    @Test
    public void stoppedDownloadReportsNothingMore() throws Exception {
        // A latch of one holds every answer until the test counts it down.
        release = new CountDownLatch(1);
        final CountDownLatch completed = new CountDownLatch(1);
        DownloadChannelItem download = new DownloadChannelItem(channelItem(), DownloadChannelItem.DownloadType.THUMBNAIL);
        download.startDownload(new DownloadChannelItem.OnDownloadProgressListener() {
            @Override
            public void onCompleted(int index, ChannelItem channelItem, int total, float aveProgress) {
                completed.countDown();
            }

            @Override
            public void onFinish(ChannelItem channelItem) {
                completed.countDown();
            }

            @Override
            public void onProgress(float aveProgress, ChannelItem channelItem) {
            }
        });
        // Polls up to 250 times at 20 ms, about 5 seconds, until all three requests have reached
        // the server and are waiting.
        for (int i = 0; i < 250 && requests.get() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, requests.get());
        // The pause comes while all three answers are still held, so no frame has completed yet.
        download.pauseAllDownload();
        // The answers are now sent; after the pause they must produce neither onCompleted nor
        // onFinish.
        release.countDown();

        assertFalse(completed.await(1, TimeUnit.SECONDS));
        // With no frame finished, the item does not count as cached.
        assertFalse(download.hasCache());
    }

    @Test
    public void percentEncodedServerPathIsFetchedAsGiven() {
        ChannelItem item = channelItem();
        item.setThumbnailPath("content/thumb/caf%C3%A9");
        // The encoded path is kept as given, not encoded again, and index 0 fills the format
        // frame_%s.jpg as frame_0000.jpg; true picks the thumbnail path, since channelItem's image
        // path is content/org/7.
        assertEquals(Config.getContentBaseUrl() + "content/thumb/caf%C3%A9/frame_0000.jpg", item.getFullPath(0, true));
    }

    @Test
    public void resumedDownloadFetchesWhatThePauseLeft() throws Exception {
        // Frame 0 comes at once and the others wait: the pause finds 0 done, 1 and 2 running.
        answeredAtOnce = "frame_0000.jpg";
        release = new CountDownLatch(1);
        final List<Integer> indices = new CopyOnWriteArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);
        DownloadChannelItem.OnDownloadProgressListener listener = listener(indices, new CopyOnWriteArrayList<>(), finished);
        DownloadChannelItem download = new DownloadChannelItem(channelItem(), DownloadChannelItem.DownloadType.THUMBNAIL);
        download.startDownload(listener);
        // Waits until all three requests are in and frame 0, answered without waiting, has
        // completed.
        for (int i = 0; i < 250 && (requests.get() < 3 || indices.isEmpty()); i++) {
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList(0), indices);
        download.pauseAllDownload();
        // The answers to the held frames 1 and 2 arrive after the pause and are dropped, as the
        // previous test shows.
        release.countDown();

        // The same listener is reused, so indices keeps the 0 from the first start.
        download.startDownload(listener);
        assertTrue("finished", finished.await(20, TimeUnit.SECONDS));
        // Three requests from the first start plus two from the second: frame 0 is not fetched
        // again.
        assertEquals(5, requests.get());
        assertEquals(3, indices.size());
        assertTrue(indices.containsAll(Arrays.asList(1, 2)));
    }

    @Test
    public void imageViewShowsItsLastUrlAndKeepsTheFileWhenAskedToCache() throws Exception {
        // VizoImageView gets an activity context and a window in which it is laid out and drawn.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VizoImageView view = new VizoImageView(activity);
        String base = System.getProperty(Config.SERVER_PROPERTY) + "content/thumb/7/";
        // Two URLs before the view is shown: the later one stands, and only it is downloaded.
        view.setImageURL(new URL(base + "frame_0000.jpg"), false, null);
        view.setImageURL(new URL(base + "frame_0001.jpg"), true, null);
        // The view gets 270x480, half of the served 540x960 frame in each direction.
        activity.setContentView(view, new ViewGroup.LayoutParams(270, 480));
        TestSupport.idle(100);
        // Drawing into an off-screen bitmap of the layout size gives the view a draw pass.
        view.draw(new Canvas(Bitmap.createBitmap(270, 480, Bitmap.Config.ARGB_8888)));
        TestSupport.waitFor(() -> view.getDrawable() != null);
        // Only frame_0001 reached the server, because the first URL was replaced before any
        // request.
        assertEquals(1, requests.get());
        // The kept file lies in the activity's cache directory under vizo_images, named by
        // ImageCache.hashKeyForDisk of the full URL string.
        assertTrue(new File(new File(activity.getCacheDir(), "vizo_images"),
                ImageCache.hashKeyForDisk(base + "frame_0001.jpg")).exists());
    }

    /** Notes each completed image's index and the batch's progress then, and counts down at the finish. */
    private static DownloadChannelItem.OnDownloadProgressListener listener(final List<Integer> indices,
            final List<Float> progress, final CountDownLatch finished) {
        // onProgress is ignored; only completions and the finish are recorded.
        return new DownloadChannelItem.OnDownloadProgressListener() {
            @Override
            public void onCompleted(int index, ChannelItem channelItem, int total, float aveProgress) {
                indices.add(index);
                progress.add(aveProgress);
            }

            @Override
            public void onFinish(ChannelItem channelItem) {
                finished.countDown();
            }

            @Override
            public void onProgress(float aveProgress, ChannelItem channelItem) {
            }
        };
    }

    private static ChannelItem channelItem() {
        // Id 7 matches the server context /content/thumb/7/ and the folder "7"; three images and
        // three thumbnails make the batch that each test expects.
        ChannelItem item = new ChannelItem();
        item.setId(7);
        item.setImageFormat("frame_%s.jpg");
        item.setImagesNumber(3);
        item.setImageThumbnailNumber(3);
        item.setImagePath("content/org/7");
        item.setThumbnailPath("content/thumb/7");
        return item;
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        // Every pixel is set to one colour, so the frame is a solid block whatever its size.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0x3366cc);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes the JPEG in memory, and setUp serves these bytes for every request.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
