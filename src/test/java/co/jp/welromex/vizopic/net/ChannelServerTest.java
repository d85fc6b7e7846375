/*
 * Runs APIService and VizoDownloadService against a local channel server, started fresh for each
 * test, with a page size of 2. Callback replies, either a MessageServer or an APIService.Error, go
 * into the replies queue. reply takes them off in order, and result and fetch run the download
 * service for one page. The server counts the requests it receives on each path. The tests use
 * those counts to check the login and replay that follow a 401 answer after logoutAll. Zipped
 * content for uploads comes from zip, which lays out a folder of 3 frames with its info.json.
 */
package co.jp.welromex.vizopic.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static co.jp.welromex.vizopic.TestSupport.waitFor;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import co.jp.welromex.vizopic.extract.VideoExtractor;
import co.jp.welromex.vizopic.net.api.APIService;
import co.jp.welromex.vizopic.net.api.APIServiceBuilder;
import co.jp.welromex.vizopic.net.entry.Channel;
import co.jp.welromex.vizopic.net.entry.MessageServer;
import co.jp.welromex.vizopic.net.service.VizoDownloadService;
import co.jp.welromex.vizopic.player.LocationContent;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.Compressor;
import co.jp.welromex.vizopic.util.References;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.view.VizoShareView;
import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ChannelServer;

/**
 * APIService and VizoDownloadContents (through VizoDownloadService) against the channel server of
 * stubs/server, started on a free port for each test. Replies arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ChannelServer server;
    private APIService api;
    /**
     * The callback adds to this queue, and reply takes from it. Each test must take every reply it
     * causes, or a later reply() will read an earlier answer.
     */
    private final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
    private final APIService.UploaderCallback callback = new APIService.UploaderCallback() {
        @Override
        public void onUploadSuccess(MessageServer msg, APIService.TypeAPI type) {
            replies.add(msg);
        }

        @Override
        public void onUploadProcess(float value) {
        }

        @Override
        public void onUploadCanceled() {
        }

        @Override
        public void onUploadFailure(APIService.Error error) {
            replies.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = ChannelServer.startLocal("2.6.0");
        // Two items a page, so three uploads span two pages.
        server.pageSize = 2;
        // The app reads the server address from this system property. tearDown clears it.
        System.setProperty(Config.SERVER_PROPERTY, server.url());
        api = new APIServiceBuilder().createBuilder().setCallbackListener(callback).build(RuntimeEnvironment.getApplication());
        // A new server knows no session: this first call logs in.
        api.getListCountries();
        // Taking this reply makes sure the setup login and its replayed call are finished before
        // any test counts requests.
        assertEquals(5, ((List<?>) reply().getData()).size());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty(Config.SERVER_PROPERTY);
    }

    @Test
    public void unauthorizedCallLogsInAndIsReplayedOnce() throws Exception {
        assertEquals(1, server.requests("api/login"));
        // One login, and two country requests: the first one answered unauthorized, then sent
        // again after the login.
        assertEquals(2, server.requests("api/get_country"));

        // The session holds: no second login.
        api.getVersionApp();
        assertEquals("2.6.0", ((Map<?, ?>) reply().getData()).get("android"));
        assertEquals(1, server.requests("api/login"));

        server.logoutAll();
        assertTrue(fetch(0, 0, 0).getItems().isEmpty());
        assertEquals(2, server.requests("api/login"));
        // A page fetched through the download service also logs in again after a 401, and is sent
        // again once.
        assertEquals(2, server.requests("api/v2/get_channel"));

        // The version request goes again after its login too.
        server.logoutAll();
        api.getVersionApp();
        assertEquals("2.6.0", ((Map<?, ?>) reply().getData()).get("android"));
        assertEquals(3, server.requests("api/login"));

        // Two screens' calls answered 401 together (the main looper holds both answers): each logs in
        // and goes again.
        server.logoutAll();
        APIService other = new APIServiceBuilder().createBuilder().setCallbackListener(callback)
                .build(RuntimeEnvironment.getApplication());
        api.getListCountries();
        other.getListCountries();
        // Gives both calls time to be answered, while the main looper still holds both replies.
        Thread.sleep(300);
        assertEquals(5, ((List<?>) reply().getData()).size());
        assertEquals(5, ((List<?>) reply().getData()).size());
        // Each of the two APIService objects logs in on its own: 3 earlier logins + 2 = 5.
        assertEquals(5, server.requests("api/login"));
    }

    @Test
    public void channelSharesAnsweredUnauthorizedGoAgainWhole() throws Exception {
        VizoThumbnailItem picked = new VizoThumbnailItem();
        picked.setCode("channel");
        picked.setDescription("Harbour");
        new References(RuntimeEnvironment.getApplication()).setThumbnailItem(picked);
        // setSNSType is not public, so it is called through reflection to mark the following
        // shares as channel shares.
        ReflectionHelpers.callInstanceMethod(api, "setSNSType", ReflectionHelpers.ClassParameter.from(
                VizoShareView.ShareType.class, VizoShareView.ShareType.VIZO_CHANNLEL));

        // A first share to the channel sends the content zip with its thumbnail.
        server.logoutAll();
        api.createThumbnail(zip("20260101_120000"), "channel", "", "channel", 1);
        long id = reply().getImageId();
        ChannelItem item = fetch(0, 0, 0).getItems().get(0);
        assertEquals(id, item.getId());
        // The first share uploaded the 3-frame zip, and its item carries the description of the
        // picked thumbnail item.
        assertEquals(3, item.getImagesNumber());
        assertEquals("Harbour", item.getDescription());

        // A later share of that content sends only the thumbnail's position.
        server.logoutAll();
        api.createThumbnailChannel("channel", String.valueOf(id), "channel", 2, "Harbour");
        assertEquals(id, reply().getImageId());
        // Two shares, each answered unauthorized once and then sent again, make 4 thumbnail
        // requests.
        assertEquals(4, server.requests("api/create_content_thumb"));
    }

    @Test
    public void refusedLoginIsReportedAsAnError() throws Exception {
        server.refuseLogin = true;
        server.logoutAll();
        api.getListCountries();
        waitFor(() -> !replies.isEmpty());
        // A refused login ends the call with ERROR_SERVER, not a MessageServer, so the queue is
        // polled directly here rather than through reply().
        assertEquals(APIService.Error.ERROR_SERVER, replies.poll());
        // One login from setUp and one refused try: after a refused login the call is not tried
        // again.
        assertEquals(2, server.requests("api/login"));

        assertEquals(VizoDownloadService.STATUS_ERROR, result(0, 0, 0).getInt("status"));
        // The download service also tries one login, then reports STATUS_ERROR.
        assertEquals(3, server.requests("api/login"));
    }

    @Test
    public void channelPagesFollowLastId() throws Exception {
        long first = upload("20260101_120000", "first");
        long second = upload("20260101_120100", "second");
        long third = upload("20260101_120200", "third");

        Channel page = fetch(0, 0, 0);
        assertEquals(third, page.getItems().get(0).getId());
        assertEquals(second, page.getItems().get(1).getId());
        // The next page is asked for with the id and sort value of the last item shown. This
        // returns the one item left, and a page after that comes back empty.
        page = fetch((int) page.getItems().get(1).getId(), 0, page.getLastSortValue());
        assertEquals(1, page.getItems().size());
        assertEquals(first, page.getItems().get(0).getId());
        assertTrue(fetch((int) first, 0, page.getLastSortValue()).getItems().isEmpty());
    }

    @Test
    public void viewCountsComeBackPerContentId() throws Exception {
        long first = upload("20260101_120000", "first");
        long second = upload("20260101_120100", "second");
        api.updateViewCountToServer((int) first);
        reply();
        api.updateViewCountToServer((int) first);
        reply();

        api.fetchContentsCountViews();
        Map<?, ?> counts = (Map<?, ?>) reply().getData();
        // The counts map is keyed by content id as a string, and its numbers come back as doubles.
        assertEquals(2.0, counts.get(String.valueOf(first)));
        assertEquals(0.0, counts.get(String.valueOf(second)));
        // Most viewed first.
        Channel trending = fetch(0, 1, 0);
        assertEquals(first, trending.getItems().get(0).getId());
        assertEquals(2, trending.getItems().get(0).getNumberViews());
    }

    @Test
    public void uploadedContentZipTurnsUpInGetChannel() throws Exception {
        long id = upload("20260101_120000", "Shibuya at night");

        List<ChannelItem> items = fetch(0, 0, 0).getItems();
        assertEquals(1, items.size());
        ChannelItem item = items.get(0);
        assertEquals(id, item.getId());
        assertEquals("Shibuya at night", item.getDescription());
        assertEquals(3, item.getImagesNumber());
        assertEquals("Japan", item.getCountry());
        assertEquals(VideoExtractor.ExtractType.PANORAMA, item.getInfo().getExtractype());
        assertEquals(String.valueOf(id), item.getCode());
        // The item's full path for image 2 serves the bytes written by zip for frame 2.
        try (InputStream in = new URL(item.getFullPath(2, false)).openStream()) {
            assertEquals("frame 2", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    private MessageServer reply() {
        // Waits for the next reply and fails, showing the reply, if it is an error instead of a
        // MessageServer.
        waitFor(() -> !replies.isEmpty());
        Object reply = replies.poll();
        assertTrue("reply: " + reply, reply instanceof MessageServer);
        return (MessageServer) reply;
    }

    /** One page as VizoChanelActivity asks VizoDownloadService for it. */
    private Channel fetch(int lastId, int sort, int lastSortValue) {
        Bundle result = result(lastId, sort, lastSortValue);
        Channel channel = result.getParcelable(VizoDownloadService.CHANNEL);
        // On failure, the message is the service's text under EXTRA_TEXT.
        assertNotNull(result.getString(Intent.EXTRA_TEXT), channel);
        return channel;
    }

    /** What VizoDownloadService sends back when asked for a page, with its status under "status". */
    private Bundle result(int lastId, int sort, int lastSortValue) {
        final BlockingQueue<Bundle> results = new LinkedBlockingQueue<>();
        // With a null handler, onReceiveResult runs on the thread that sends the result. Running
        // reports are skipped, so only the final status, stored under "status", reaches the queue.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != VizoDownloadService.STATUS_RUNNING) {
                    resultData.putInt("status", resultCode);
                    results.add(resultData);
                }
            }
        };
        Intent intent = new Intent(Intent.ACTION_SYNC, null, RuntimeEnvironment.getApplication(), VizoDownloadService.class)
                .putExtra("receiver", receiver).putExtra("LAST_ID", lastId).putExtra("SORT", sort)
                .putExtra("LAST_SORT_VALUE", lastSortValue).putExtra("COUNTRY", "");
        // Runs the service's work for this intent directly. The receiver may still be called
        // later, so the queue is waited on.
        Robolectric.buildIntentService(VizoDownloadService.class, intent).create().handleIntent();
        waitFor(() -> !results.isEmpty());
        return results.poll();
    }

    /** Zips a folder of 3 frames as APIManager.compress does and shares it to the channel. */
    private long upload(String name, String description) throws Exception {
        String channel = VizoShareView.ShareType.VIZO_CHANNLEL.getName();
        // Returns the image id the server gives the new content, and checks that a URL came back
        // with it.
        api.createContent(zip(name), "channel", channel, 0, description);
        MessageServer created = reply();
        assertNotNull(created.getUrl());
        return created.getImageId();
    }

    /** A folder of 3 frames and its info.json, zipped as APIManager.compress does. */
    private File zip(String name) throws Exception {
        ImageFolder folder = new ImageFolder();
        folder.setName(name);
        folder.setPath(new File(tmp.getRoot(), name).getPath());
        Effects effects = new Effects(name, "original");
        // The effect "original" decides where Utils puts the frames inside the item folder under
        // tmp.
        File effectDir = new File(Utils.getFullPathEffect(effects, folder));
        assertTrue(effectDir.mkdirs());
        for (int i = 0; i < 3; i++) {
            // Each frame file holds the text "frame i", so a download can be matched to its index.
            Files.write(new File(Utils.getFullPath(effects, folder, i)).toPath(), ("frame " + i).getBytes("UTF-8"));
        }
        PlayerInfo info = new PlayerInfo();
        info.setImageCount(3);
        info.setExtractype(VideoExtractor.ExtractType.PANORAMA);
        LocationContent place = new LocationContent(35.66, 139.70);
        place.setCountry("Japan");
        info.setLocationContent(place);
        // info.json carries the image count, PANORAMA as the extract type, and a place in Japan.
        // The server reads the item's fields from these.
        StorageManager.savePlayerInfo(effectDir.getPath(), info);
        final File[] zip = new File[1];
        new Compressor(effects, folder, new Compressor.OnZipListener() {
            @Override
            public void onCompleted(File outputFile) {
                zip[0] = outputFile;
            }

            @Override
            public void onFail() {
            }
        }).compress(false);
        // The zip is taken from the listener once compress(false) has returned. If onFail was
        // called instead, the result is null.
        return zip[0];
    }
}
