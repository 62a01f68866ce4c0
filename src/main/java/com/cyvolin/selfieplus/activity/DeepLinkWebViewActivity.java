package com.cyvolin.selfieplus.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvolin.selfieplus.deeplink.ShareHelper;

/**
 * The page a faceu://web link opens: the link (extra "uri_cmd_full") names it in its "url"
 * parameter and may give a "title". A faceu://share link in the page is shared with ShareHelper
 * and the page stays.
 */
public class DeepLinkWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri link = Uri.parse(url);
                if ("faceu".equals(link.getScheme()) && "share".equals(link.getHost())) {
                    new ShareHelper(link).share(DeepLinkWebViewActivity.this);
                    // Returning true stops the WebView from loading the share link; any other URL
                    // returns false and loads in the page as usual.
                    return true;
                }
                return false;
            }
        });
    }

    private Uri getLink() {
        return getIntent().getParcelableExtra("uri_cmd_full");
    }

    @Override
    protected String getPageTitle() {
        Uri link = getLink();
        String title = link == null ? null : link.getQueryParameter("title");
        return title == null ? "" : title;
    }

    @Override
    protected String getPageUrl() {
        Uri link = getLink();
        return link == null ? null : link.getQueryParameter("url");
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }
}
