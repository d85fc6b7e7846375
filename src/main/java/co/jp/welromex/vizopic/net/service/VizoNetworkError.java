package co.jp.welromex.vizopic.net.service;

/**
 * A failed request, kept with its cause.
 */
public class VizoNetworkError {

    private final Throwable mCause;

    public VizoNetworkError(Throwable cause) {
        mCause = cause;
    }
}
