/*
 * Base for host-specific deeplink handlers. parse maps a Uri to a PageType whose label becomes the
 * page name handed to callers, and handle performs the navigation. Subclasses may keep their last
 * result in pageType.
 */
package com.cyvolin.selfieplus.deeplink;

import android.app.Activity;
import android.net.Uri;

import com.cyvolin.selfieplus.camera.MultiCameraFragment;

public abstract class DeeplinkParser {
    public enum PageType {
        H5("H5"),
        SESSION("sessions"),
        MEETFRIEND("meet-friend"),
        EFFECT("effect"),
        SHARE("share"),
        UNKNOWN("unknown"),
        FILTER("filter");

        private String label;

        PageType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
    protected PageType pageType;
    protected abstract PageType parse(Uri uri);
    protected abstract void handle(Activity activity, Uri uri, MultiCameraFragment fragment);
}
