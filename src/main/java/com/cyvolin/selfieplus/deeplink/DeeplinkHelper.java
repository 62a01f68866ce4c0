/*
 * Picks one of three deeplink parsers by the host of the incoming Uri and uses that parser both to
 * name the target page and to act on the link. The constructor registers the parsers under the
 * keys "web", "main" and "unknown", then looks up the Uri host, falling back to the unknown parser
 * for any other non-empty host. getTargetPage asks the chosen parser to classify the Uri and
 * returns its label, and navigate lets the same parser open a web view or flag the camera
 * fragment. With a null Uri or an empty host no parser is chosen, so getTargetPage returns null
 * and navigate does nothing.
 */
package com.cyvolin.selfieplus.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lemon.faceu.sdk.utils.StringUtils;
import com.cyvolin.selfieplus.activity.DeepLinkWebViewActivity;
import com.cyvolin.selfieplus.camera.MultiCameraFragment;

import java.util.HashMap;

public class DeeplinkHelper {

    private DeeplinkParser currentParser = null;
    private Uri uri;

    DeeplinkParser webParser = new DeeplinkParser() {

        @Override
        public PageType parse(Uri uri) {
            if (null == uri) {
                return null;
            }
            // The link is accepted only when it has a non-empty url query parameter; for example
            // host web with ?url=x classifies as H5 and getTargetPage returns "H5".
            String url = uri.getQueryParameter("url");
            if (StringUtils.isEmpty(url)) {
                return null;
            }

            pageType = PageType.H5;
            return pageType;
        }

        @Override
        public void handle(Activity activity, Uri uri, MultiCameraFragment fragment) {
            if (uri != null){
                Intent intent = new Intent(activity,DeepLinkWebViewActivity.class);
                // The whole Uri is passed on under the extra key uri_cmd_full, not just the url
                // parameter.
                intent.putExtra("uri_cmd_full", uri);
                activity.startActivityForResult(intent, 14);
            }
        }
    };

    DeeplinkParser mainParser = new DeeplinkParser() {
        @Override
        public PageType parse(Uri uri) {
            if (null == uri) {
                return null;
            }
            // The comparison uses the whole path, not only its last segment. For any other path
            // the previous pageType is returned, which is null on a fresh parser.
            String lastPath = uri.getPath();
            if ("/effect".equals(lastPath)) {
                pageType = PageType.EFFECT;
            } else if ("/filter".equals(lastPath)) {
                pageType = PageType.FILTER;
            }

            return pageType;
        }

        @Override
        public void handle(Activity activity, Uri uri, MultiCameraFragment fragment) {

        }
    };

    //unknown
    DeeplinkParser unknownParser = new DeeplinkParser() {
        @Override
        public PageType parse(Uri uri) {
            if (null == uri) {
                return null;
            }
            pageType = PageType.UNKNOWN;
            return pageType;
        }

        @Override
        public void handle(Activity activity, Uri uri, MultiCameraFragment fragment) {
            // Replaces any arguments the fragment already had with a bundle carrying only the
            // app_invalid_notify flag.
            Bundle args = new Bundle();
            args.putBoolean("app_invalid_notify", true);
            fragment.setArguments(args);
        }
    };

    HashMap<String, DeeplinkParser> parsers = new HashMap<>();

    public DeeplinkHelper(Uri uri) {
        parsers.put("web", webParser);
        parsers.put("unknown", unknownParser);
        parsers.put("main", mainParser);

        this.uri = uri;
        if (this.uri != null && !StringUtils.isEmpty(this.uri.getHost())) {
            com.lemon.faceu.sdk.utils.Logger.d("DeeplinkHelper", "mUri.getHost() = " + this.uri.getHost());
            currentParser = parsers.get(this.uri.getHost());
            // 未知的host交给unknown处理
            if (currentParser == null) {
                currentParser = parsers.get("unknown");
            }
        }
    }

    public String getTargetPage() {
        String sPageName = null;
        if (currentParser != null && uri != null) {
            // The parser classifies the Uri again on every call rather than caching the label
            // here.
            DeeplinkParser.PageType pageType = currentParser.parse(uri);
            if (pageType != null) {
                sPageName = pageType.getLabel();
            } else {
                com.lemon.faceu.sdk.utils.Logger.i("DeeplinkHelper", "getTargetPage: mParser.parseUriPage(mUri) == null, mUri=" + uri.toString());
            }
        }
        return sPageName;
    }

    public void navigate(Activity activity, MultiCameraFragment fragment) {
        if (currentParser != null) {
            currentParser.handle(activity, uri, fragment);
        }
    }
}
