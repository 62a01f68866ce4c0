package com.cyvolin.selfieplus.activity;

import android.net.Uri;

/**
 * The page a faceu://web link opens: the link (extra "uri_cmd_full") names it in its "url"
 * parameter and may give a "title".
 */
public class DeepLinkWebViewActivity extends WebViewActivity {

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
