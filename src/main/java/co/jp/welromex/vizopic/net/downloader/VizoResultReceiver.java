package co.jp.welromex.vizopic.net.downloader;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver that a screen hands to a service; each result is passed on to the Receiver set
 * here, on the Handler's thread. Results arriving while no Receiver is set are dropped.
 */
public class VizoResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public VizoResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Receiver receiver = mReceiver;
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
