/*
 * Opens one page in a WebView under a title bar. start packs a title, an address and a JavaScript
 * flag into intent extras, and onCreate reads them back through three overridable getters, so a
 * subclass can take them from elsewhere. The back button in the bar and the system back key share
 * one path: the page history first, then closing with RESULT_OK. The WebView is destroyed along
 * with the activity.
 */
package com.cyvolin.selfieplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;

/**
 * Shows one web page under a title bar with a back button. Back goes back in the page's history
 * first, then closes the screen.
 */
public class WebViewActivity extends Activity {
    static final String EXTRA_TITLE = "web_title";
    static final String EXTRA_URL = "web_url";
    static final String EXTRA_ENABLE_JS = "web_enable_js";

    protected WebView webView;
    protected TextView titleView;

    /**
     * The extras are keyed by the constants above. A null url leaves the page blank, because
     * onCreate only loads an address that is not null.
     */
    public static void start(Activity activity, String title, String url, boolean enableJavaScript) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ENABLE_JS, enableJavaScript);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        titleView = (TextView) findViewById(R.id.tv_web_title);
        webView = (WebView) findViewById(R.id.wv_web_content);
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.tv_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title and the JavaScript setting are applied before loading, so JavaScript is
        // already on or off when the first page starts.
        titleView.setText(getPageTitle());
        webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled());
        String url = getPageUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    protected String getPageTitle() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        return title == null ? "" : title;
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    protected boolean isJavaScriptEnabled() {
        // JavaScript stays off unless the caller of start asked for it.
        return getIntent().getBooleanExtra(EXTRA_ENABLE_JS, false);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
