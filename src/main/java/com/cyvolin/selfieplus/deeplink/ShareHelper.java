package com.cyvolin.selfieplus.deeplink;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lemon.faceu.common.events.FollowWeiboEvent;
import com.lemon.faceu.common.events.WeiboShareTextEvent;
import com.lemon.faceu.common.events.QqShareImageEvent;
import com.lemon.faceu.common.events.WeiboShareImageEvent;
import com.lemon.faceu.common.events.WechatShareImageEvent;
import com.lemon.faceu.common.events.MomentsShareLinkEvent;
import com.lemon.faceu.common.events.QzoneShareLinkEvent;
import com.lemon.faceu.common.events.WechatShareLinkEvent;
import com.lemon.faceu.common.utils.BitmapUtils;
import com.lemon.faceu.common.utils.PackageUtils;
import com.lemon.faceu.common.utils.NetworkUtils;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.activity.WebViewActivity;

public class ShareHelper {

    /**
     * Holds the raw values from the share link's query string. In dispatch, shareType 0 selects an
     * image share and 2 a link share. Any field missing from the Uri stays null or 0.
     */
    public static class ShareParams{
        public int shareType;
        public String platform;
        public String shareUrl;
        public String content;
        public String title;
        public String subtitle;
    }

    /**
     * Cached install results, filled once per process by initInstalledApps and never refreshed, so
     * an app installed later is not seen.
     */
    private static boolean hasQq;
    private static boolean hasWechat;
    private static boolean hasWeibo;

    private static boolean fInitialed = false;

    ShareParams params;

    public ShareHelper(Uri uri) {
        parseParams(uri);
    }

    /**
     * A null Uri leaves every field at its default, so shareType is 0 and platform is null, which
     * makes share return false after the network check.
     */
    private void parseParams(Uri uri) {
        params = new ShareParams();
        if (null != uri) {
            params.platform = uri.getQueryParameter("platform");
            params.shareUrl = uri.getQueryParameter("share_url");
            params.content = uri.getQueryParameter("share_content");
            params.shareType = (int) StringUtils.parseLong(uri.getQueryParameter("share_type"));
            params.title = uri.getQueryParameter("share_title");
            params.subtitle = uri.getQueryParameter("share_subtitle");
        }
    }

    public boolean share(Activity activity) {
        initInstalledApps(activity);
        // 0 means no network connection
        if (NetworkUtils.getNetworkType(activity) == NetworkUtils.TYPE_NONE) {
            showToast(activity, activity.getString(R.string.str_net_error_tips));
            return false;
        }

        // Follow requests skip the channel mapping. Without the app, a web page is opened instead,
        // with no toast, and either way the call counts as handled.
        if ("attention.weibo".equals(params.platform)) {
            if (!checkWeiboInstalled(activity, false)) {
                openWeiboPage(activity);
                return true;
            }else{
                followWeibo(activity);
                return true;
            }
        }

        // Each platform key maps to a channel used by dispatch: qq 2, qzone 3, wechat 0, circle 1
        // and weibo 4. A missing app shows a toast and returns false, and any other key returns
        // false without a toast.
        if ("qq".equals(params.platform)) {
            if (!checkQqInstalled(activity)) {
                return false;
            }
            shareChannel = 2;
        } else if ("qzone".equals(params.platform)) {
            if (!checkQqInstalled(activity)) {
                return false;
            }
            shareChannel = 3;
        } else if ("wechat".equals(params.platform)) {
            if (!checkWechatInstalled(activity)) {
                return false;
            }
            shareChannel = 0;
        } else if ("circle".equals(params.platform)) {
            if (!checkWechatInstalled(activity)) {
                return false;
            }
            shareChannel = 1;
        } else if ("weibo".equals(params.platform)) {
            if (!ensureWeiboInstalled(activity)) {
                return false;
            }
            shareChannel = 4;
        } else {
            return false;
        }
        if (params.shareType == 0) {
            if (StringUtils.isEmpty(params.shareUrl) || !params.shareUrl.startsWith("file://")) {
                Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!params.shareUrl.startsWith("http://") && params.shareUrl.startsWith("file://")) {
                imagePath = params.shareUrl.substring("file://".length());
            }
        }
        // Returns true once the event is handed off. A channel or share type with no matching case
        // in dispatch posts nothing, yet the call still reports success.
        dispatch(activity, params);
        return true;
    }

    private void followWeibo(Activity activity){
        FollowWeiboEvent openWeiboEvent = new FollowWeiboEvent();
        openWeiboEvent.activity = activity;
        EventCenter.getInstance().post(openWeiboEvent);
    }

    /**
     * Set by share just before dispatch. Because it is static, every instance sees the same value.
     */
    private static int shareChannel;

    private static String imagePath;

    /**
     * Reads the shareChannel and imagePath that the preceding share call set, so it must run only
     * after share has filled them.
     */
    private void dispatch(Activity activity, ShareParams params){
        if (params.shareType == 0) {
            switch (shareChannel) {
                // Channels 0 and 1 build the same image event and differ only in type: 0 for the
                // wechat key and 1 for circle. Both decode and shrink the image first to make the
                // thumbnail.
                case 0: {
                    WechatShareImageEvent shareWechatEvent = new WechatShareImageEvent();
                    shareWechatEvent.activity = activity;
                    shareWechatEvent.imagePath = imagePath;
                    shareWechatEvent.thumbnail = compressThumbnail();
                    shareWechatEvent.type = 0;
                    EventCenter.getInstance().post(shareWechatEvent);
                    break;
                }
                case 1: {
                    WechatShareImageEvent shareWechatEvent = new WechatShareImageEvent();
                    shareWechatEvent.activity = activity;
                    shareWechatEvent.imagePath = imagePath;
                    shareWechatEvent.thumbnail = compressThumbnail();
                    shareWechatEvent.type = 1;
                    EventCenter.getInstance().post(shareWechatEvent);
                    break;
                }
                case 2: {
                    // Image events for QQ get an empty title. Type 0 comes from the qq key and
                    // type 1 from qzone.
                    QqShareImageEvent openQQEvent = new QqShareImageEvent();
                    openQQEvent.imagePath = imagePath;
                    openQQEvent.activity = activity;
                    openQQEvent.title = "";
                    openQQEvent.type = 0;
                    EventCenter.getInstance().post(openQQEvent);
                    break;
                }
                case 3: {
                    QqShareImageEvent openQQEvent = new QqShareImageEvent();
                    openQQEvent.imagePath = imagePath;
                    openQQEvent.activity = activity;
                    openQQEvent.title = "";
                    openQQEvent.type = 1;
                    EventCenter.getInstance().post(openQQEvent);
                    break;
                }
                case 4: {
                    WeiboShareImageEvent openWeiboEvent = new WeiboShareImageEvent();
                    openWeiboEvent.imagePath = imagePath;
                    openWeiboEvent.activity = activity;
                    EventCenter.getInstance().post(openWeiboEvent);
                    break;
                }
            }
        } else if (params.shareType == 2) {
            // Link shares have no case for channel 2, so a link share with the qq key posts
            // nothing.
            switch (shareChannel) {
                case 0: {
                    WechatShareLinkEvent wechatLinkEvent = new WechatShareLinkEvent();
                    wechatLinkEvent.url = params.shareUrl;
                    wechatLinkEvent.description = params.subtitle;
                    wechatLinkEvent.title = params.title;
                    EventCenter.getInstance().post(wechatLinkEvent);
                    break;
                }
                case 1: {
                    MomentsShareLinkEvent momentsLinkEvent = new MomentsShareLinkEvent();
                    momentsLinkEvent.url = params.shareUrl;
                    momentsLinkEvent.description = params.subtitle;
                    momentsLinkEvent.title = params.title;
                    EventCenter.getInstance().post(momentsLinkEvent);
                    break;
                }
                case 3: {
                    QzoneShareLinkEvent qzoneLinkEvent = new QzoneShareLinkEvent(0);
                    qzoneLinkEvent.url = params.shareUrl;
                    qzoneLinkEvent.description = params.subtitle;
                    qzoneLinkEvent.title = params.title;
                    qzoneLinkEvent.activity = activity;
                    EventCenter.getInstance().post(qzoneLinkEvent);
                    break;
                }
                case 4: {
                    WeiboShareTextEvent weiboTextEvent = new WeiboShareTextEvent();
                    weiboTextEvent.activity = activity;
                    // The title is joined to the URL with no separator; for example title T and
                    // URL U give TU. Without a title, only the URL is sent.
                    if (!StringUtils.isEmpty(params.title)) {
                        weiboTextEvent.content = params.title + params.shareUrl;
                    } else {
                        weiboTextEvent.content = params.shareUrl;
                    }
                    EventCenter.getInstance().post(weiboTextEvent);
                    break;
                }
            }
        }
    }

    private void initInstalledApps(Activity activity) {
        // The package checks run only on the first share call in the process, and the flag is set
        // before the lookups.
        if (!fInitialed) {
            fInitialed = true;
            hasQq = PackageUtils.isInstalled(activity, "com.tencent.mobileqq");
            hasWechat = PackageUtils.isInstalled(activity, "com.tencent.mm");
            hasWeibo = PackageUtils.isInstalled(activity, "com.sina.weibo");
        }
    }

    private boolean checkQqInstalled(Activity activity) {
        if (hasQq){
            return true;
        }else {
            showToast(activity, activity.getString(R.string.str_qq_not_found_tips));
            return false;
        }
    }

    private boolean checkWechatInstalled(Activity activity) {
        if (hasWechat){
            return true;
        }else {
            showToast(activity, activity.getString(R.string.str_wx_not_found_tips));
            return false;
        }
    }

    private boolean ensureWeiboInstalled(Activity activity) {
        // Unlike the follow path, a plain weibo share shows the not-found toast.
        return checkWeiboInstalled(activity, true);
    }

    private boolean checkWeiboInstalled(Activity activity, boolean toast) {
        if (hasWeibo) {
            return true;
        } else {
            if (toast){
                showToast(activity, activity.getString(R.string.str_wb_not_found_tips));
            }
            return false;
        }
    }

    /**
     * Scales the image at imagePath to a height of 200 pixels while keeping its aspect ratio. For
     * example, 1080x1920 gives a scale of 9.6 and a truncated width of 112. It then recompresses
     * the result as JPEG and decodes the bytes back into a Bitmap.
     */
    static Bitmap compressThumbnail(){
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // Works on a mutable ARGB_8888 copy of the decoded file rather than the decoded bitmap
        // itself.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        float fScale = ((float) bitmap.getHeight()) / 200;
        int compressedWidth = (int)(bitmap.getWidth() / fScale);
        double compressedHeight = 200.0;
        bitmap = BitmapUtils.scale(bitmap, compressedWidth, compressedHeight);
        byte[] fileBytes = BitmapUtils.compress(bitmap, Bitmap.CompressFormat.JPEG, 30 * 1024, 0);
        return BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
    }

    private void openWeiboPage(Activity activity){
        WebViewActivity.start(
                activity,
                "Example App",
                "https://weibo.example/u/1000000000",
                false);
    }

    private void showToast(final Activity activity, final String text) {
        // Posting to the main looper lets the toast show even when share is called off the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
