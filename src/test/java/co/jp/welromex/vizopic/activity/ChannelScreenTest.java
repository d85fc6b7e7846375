package co.jp.welromex.vizopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static co.jp.welromex.vizopic.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import co.jp.welromex.vizopic.AppStart;
import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.net.Config;
import co.jp.welromex.vizopic.net.downloader.VizoResultReceiver;
import co.jp.welromex.vizopic.net.entry.Channel;
import co.jp.welromex.vizopic.net.service.VizoDownloadService;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.ChannelServer;

/**
 * The channel screen (job 7) asking VizoDownloadService for its pages: the service's results come
 * back through the screen's VizoResultReceiver and become the loading row, the rows, the empty
 * view or the error view with Retry. The server is the replacement of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class ChannelScreenTest {

    private Application app;
    private ChannelServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.setUpPhone(app);
        server = ChannelServer.startLocal("2.5.3");
        System.setProperty(Config.SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty(Config.SERVER_PROPERTY);
    }

    @Test
    public void serviceResultsReachTheScreenThroughItsReceiver() throws Exception {
        VizoChanelActivity activity = Robolectric.buildActivity(VizoChanelActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_chanel);
        // Opening the screen asks for the countries and the app version, and for the first
        // (trending) page.
        waitFor(() -> server.requests("api/get_version") >= 1);
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(VizoDownloadService.class.getName(), request.getComponent().getClassName());
        assertEquals(1, request.getIntExtra("SORT", -1));
        assertTrue(request.getParcelableExtra("receiver") instanceof VizoResultReceiver);

        // The server has no content yet: a loading row, then the empty view.
        runService(request);
        waitFor(() -> activity.findViewById(R.id.layout_content_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        // Unchecking trending asks again; with the server gone the error view offers Retry.
        server.stop();
        ((CheckBox) activity.findViewById(R.id.checkbox_trending)).setChecked(false);
        request = shadowOf(app).getNextStartedService();
        assertEquals(0, request.getIntExtra("SORT", -1));
        runService(request);
        waitFor(() -> activity.findViewById(R.id.button_retry) != null
                && activity.findViewById(R.id.button_retry).isShown());
        assertEquals(0, list.getAdapter().getItemCount());
        activity.findViewById(R.id.button_retry).performClick();
        request = shadowOf(app).getNextStartedService();
        assertNotNull(request);

        // A page with two items (as the service hands it over) becomes two rows.
        ResultReceiver receiver = request.getParcelableExtra("receiver");
        receiver.send(VizoDownloadService.STATUS_RUNNING, Bundle.EMPTY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, list.getAdapter().getItemCount());
        Bundle page = new Bundle();
        page.putParcelable(VizoDownloadService.CHANNEL, new Gson().fromJson("{\"last_sort_value\":4,\"data\":["
                + "{\"id\":12,\"img_name_format\":\"frame_%s.jpg\",\"thumb_nums\":3,\"org_nums\":3,"
                + "\"thumb_path\":\"content/thumb/12\",\"org_path\":\"content/org/12\",\"description\":\"river\"},"
                + "{\"id\":11,\"img_name_format\":\"frame_%s.jpg\",\"thumb_nums\":3,\"org_nums\":3,"
                + "\"thumb_path\":\"content/thumb/11\",\"org_path\":\"content/org/11\",\"description\":\"bridge\"}]}",
                Channel.class));
        receiver.send(VizoDownloadService.STATUS_FINISHED, page);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        assertEquals("river", ((TextView) list.getChildAt(0).findViewById(R.id.text_description)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_content_empty).getVisibility());

        // Cellular and Wi-Fi both up, the app bound to Wi-Fi: once Wi-Fi is lost the app goes on over
        // cellular, with no lost-network banner.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network wifi = ShadowNetwork.newInstance(7);
        shadowOf(cm).addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onAvailable(wifi);
        assertEquals(wifi, cm.getBoundNetworkForProcess());
        shadowOf(cm).removeNetwork(wifi);
        callback.onLost(wifi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertNull(cm.getBoundNetworkForProcess());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_no_net_work_connection).getVisibility());

        // Trending on starts a download; off again while it runs empties the list; then it fails.
        CheckBox trending = activity.findViewById(R.id.checkbox_trending);
        trending.setChecked(true);
        receiver = shadowOf(app).getNextStartedService().getParcelableExtra("receiver");
        receiver.send(VizoDownloadService.STATUS_RUNNING, Bundle.EMPTY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        trending.setChecked(false);
        receiver.send(VizoDownloadService.STATUS_ERROR, Bundle.EMPTY);
        waitFor(() -> activity.findViewById(R.id.button_retry).isShown());
        assertEquals(0, list.getAdapter().getItemCount());
        activity.finish();
    }

    /**
     * Runs the service on the request. Robolectric's ResultReceiver calls onReceiveResult on the
     * sending thread (OkHttp's here); on a phone the screen's receiver posts to its main-thread
     * Handler, so the results are handed over on the main looper here too.
     */
    private static void runService(Intent request) {
        final ResultReceiver screen = request.getParcelableExtra("receiver");
        final Handler main = new Handler(Looper.getMainLooper());
        request.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                main.post(() -> screen.send(resultCode, resultData));
            }
        });
        Robolectric.buildIntentService(VizoDownloadService.class, request).create().handleIntent();
    }
}
