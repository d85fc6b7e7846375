/*
 * Shows a web page whose address is the launching intent's data URI and whose title is its
 * EXTRA_TITLE. A chrome client moves the progress bar as the page loads. A view client shows the
 * bar when a navigation starts and hides it when the page finishes; on a load error it blanks the
 * page and swaps in an error layout, whose retry button reloads the same URI. The action bar's
 * home button closes the screen.
 */
package co.jp.welromex.vizopic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.jp.welromex.vizopic.R;

public class WebViewActivity extends BaseActivity {
    public static final String URL = "url_web";
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private LinearLayout mLayoutError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setLightStatusBar();
        setupActionBar();
        final Intent intent = getIntent();
        mWebView = findViewById(R.id.web_view);
        mProgressBar = findViewById(R.id.progress_load_web);
        // JavaScript is enabled for every page loaded here.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }
        });

        mLayoutError = findViewById(R.id.layout_error_network);
        Button buttonRetry = findViewById(R.id.button_retry);
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry undoes what onReceivedError hid before reloading the intent's URI.
                mProgressBar.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.VISIBLE);
                mLayoutError.setVisibility(View.GONE);
                mWebView.loadUrl(intent.getData().toString());
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                // Loading an empty document replaces whatever error content the WebView would
                // otherwise display behind the error layout.
                mWebView.loadData("<html><body></body></html>", "text/html", null);
                mWebView.setVisibility(View.GONE);
                mLayoutError.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
                // The default returns false, so the WebView loads the link itself after the
                // progress bar is reset.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Resetting to 0 lets the next load start the bar from empty.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        setTitle(intent.getStringExtra(Intent.EXTRA_TITLE));
        // The intent must carry a data URI; getData() is dereferenced both here and in the retry
        // handler.
        mWebView.loadUrl(intent.getData().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up/home button closes the page.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
