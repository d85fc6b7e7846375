package co.jp.welromex.vizopic.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.net.downloader.VizoResultReceiver;
import co.jp.welromex.vizopic.net.service.UploadManagerService;

/**
 * Base of screens that upload through UploadManagerService. It binds the service while the screen
 * exists, sends commands through mUploadService, and receives the service's statuses (6 to 13)
 * on the main thread in onReceiveResult.
 */
public class UploadBaseActivity extends BaseActivity {

    /**
     * The service's Messenger; null until the binding is connected.
     */
    protected Messenger mUploadService;

    private VizoResultReceiver mResultReceiver;
    private boolean isBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mUploadService = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mUploadService = null;
        }
    };

    /**
     * Target of the messages sent to the service. A reply sent back to it reaches onReceiveResult
     * like a status.
     */
    class InComingHandle extends Handler {

        InComingHandle() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            onReceiveResult(msg.what, msg.getData());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service sends upload progress from OkHttp's writing thread, and the host's
        // ResultReceiver (Robolectric) ignores its Handler; statuses reach onReceiveResult on the
        // UI thread.
        mResultReceiver = new VizoResultReceiver(new Handler(Looper.getMainLooper()));
        mResultReceiver.setReceiver(new VizoResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(final int resultCode, final Bundle resultData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UploadBaseActivity.this.onReceiveResult(resultCode, resultData);
                    }
                });
            }
        });
        Intent intent = new Intent(this, UploadManagerService.class);
        intent.putExtra(UploadManagerService.RECEIVER, mResultReceiver);
        isBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The service keeps the receiver in its list, so it is detached from this screen first.
        mResultReceiver.setReceiver(null);
        if (isBound) {
            unbindService(mConnection);
            isBound = false;
        }
        mUploadService = null;
        super.onDestroy();
    }

    /**
     * Status from the service: the code is the status and the bundle its data. Subclasses
     * override it.
     */
    public void onReceiveResult(int what, Bundle bundle) {
    }
}
