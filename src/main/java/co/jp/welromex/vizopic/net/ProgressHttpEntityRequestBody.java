/*
 * Wraps another OkHttp request body so that its bytes pass through a counting sink on their way
 * out. Each write is reported to a listener as bytes so far and total. The content type and length
 * come from the wrapped body. writeTo builds a new counting sink on each call, so the count starts
 * again at zero if the body is written again.
 */
package co.jp.welromex.vizopic.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressHttpEntityRequestBody extends RequestBody {

    protected RequestBody delegate;
    protected OnUploadProgressHttpListener onProgressHttpListener;

    protected RequestBodySink requestBodySink;

    public interface OnUploadProgressHttpListener {
        void onUploadProgress(long num, long total);
    }

    public ProgressHttpEntityRequestBody(RequestBody delegate, OnUploadProgressHttpListener listener) {
        this.delegate = delegate;
        this.onProgressHttpListener = listener;
    }


    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        requestBodySink = new RequestBodySink(sink);
        BufferedSink bufferedSink = Okio.buffer(requestBodySink);
        delegate.writeTo(bufferedSink);
        // The flush pushes bytes still held in the local buffer through the counting sink; without
        // it the last chunk would be neither sent nor reported.
        bufferedSink.flush();
    }

    protected final class RequestBodySink extends ForwardingSink {

        private long bytesWritten = 0;

        public RequestBodySink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // The length is asked for again on each write. Example: a 10,000-byte body written as
            // 8,192 then 1,808 bytes reports (8192, 10000), then (10000, 10000).
            onProgressHttpListener.onUploadProgress(bytesWritten, contentLength());
        }
    }
}
