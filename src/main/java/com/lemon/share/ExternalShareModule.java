package com.lemon.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.cyvolin.selfieplus.decorate.ShareStatusListener;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.core.IModule;
import com.lemon.faceu.common.events.FollowWeiboEvent;
import com.lemon.faceu.common.events.MomentsShareLinkEvent;
import com.lemon.faceu.common.events.QqShareImageEvent;
import com.lemon.faceu.common.events.QzoneShareLinkEvent;
import com.lemon.faceu.common.events.WechatShareImageEvent;
import com.lemon.faceu.common.events.WechatShareLinkEvent;
import com.lemon.faceu.common.events.WeiboShareImageEvent;
import com.lemon.faceu.common.events.WeiboShareTextEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;

/**
 * The "externalshare" module: it hears the share events (ShareHelper posts them) and hands the
 * picture or the link to the target app with a send intent, then tells its ShareStatusListener
 * how it went: success once the app is started, fail when the picture is missing or no app takes
 * the intent.
 */
public class ExternalShareModule extends EventListener implements IModule {
    static final String WEIBO_PAGE = "https://weibo.example/u/1000000000";

    private static final String[] EVENT_IDS = {
            WechatShareImageEvent.ID, QqShareImageEvent.ID, WeiboShareImageEvent.ID,
            WechatShareLinkEvent.ID, MomentsShareLinkEvent.ID, QzoneShareLinkEvent.ID,
            WeiboShareTextEvent.ID, FollowWeiboEvent.ID
    };

    private final ShareStatusListener statusListener;

    public ExternalShareModule(ShareStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void init() {
        for (String id : EVENT_IDS) {
            EventCenter.getInstance().addListener(id, this);
        }
    }

    @Override
    public boolean onEvent(Event event) {
        if (event instanceof WechatShareImageEvent) {
            WechatShareImageEvent e = (WechatShareImageEvent) event;
            shareImage(e.activity, e.type == 1 ? ShareChannel.MOMENTS : ShareChannel.WECHAT, e.imagePath, null);
        } else if (event instanceof QqShareImageEvent) {
            QqShareImageEvent e = (QqShareImageEvent) event;
            shareImage(e.activity, e.type == 1 ? ShareChannel.QZONE : ShareChannel.QQ, e.imagePath, e.title);
        } else if (event instanceof WeiboShareImageEvent) {
            WeiboShareImageEvent e = (WeiboShareImageEvent) event;
            shareImage(e.activity, ShareChannel.WEIBO, e.imagePath, null);
        } else if (event instanceof WechatShareLinkEvent) {
            WechatShareLinkEvent e = (WechatShareLinkEvent) event;
            shareLink(null, ShareChannel.WECHAT, e.title, e.description, e.url);
        } else if (event instanceof MomentsShareLinkEvent) {
            MomentsShareLinkEvent e = (MomentsShareLinkEvent) event;
            shareLink(null, ShareChannel.MOMENTS, e.title, e.description, e.url);
        } else if (event instanceof QzoneShareLinkEvent) {
            QzoneShareLinkEvent e = (QzoneShareLinkEvent) event;
            shareLink(e.activity, ShareChannel.QZONE, e.title, e.description, e.url);
        } else if (event instanceof WeiboShareTextEvent) {
            WeiboShareTextEvent e = (WeiboShareTextEvent) event;
            shareLink(e.activity, ShareChannel.WEIBO, null, null, e.content);
        } else if (event instanceof FollowWeiboEvent) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEIBO_PAGE));
            intent.setPackage(ShareChannel.WEIBO.getPackageName());
            launch(((FollowWeiboEvent) event).activity, ShareChannel.WEIBO, intent);
        }
        return false;
    }

    private void shareImage(Activity activity, ShareChannel channel, String imagePath, String title) {
        Context context = activity != null ? activity : GlobalEnv.getInstance().getContext();
        File file = imagePath == null ? null : new File(imagePath);
        if (file == null || !file.isFile()) {
            Logger.e("ExternalShare", "no picture to share to %s: %s", channel.getLabel(), imagePath);
            statusListener.onShareFail(channel);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriFor(context, file));
        if (title != null && !title.isEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(channel.getPackageName());
        launch(activity, channel, intent);
    }

    private void shareLink(Activity activity, ShareChannel channel, String title, String description, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        StringBuilder text = new StringBuilder();
        if (description != null && !description.isEmpty()) {
            text.append(description).append(' ');
        }
        text.append(url == null ? "" : url);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (title != null && !title.isEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.setPackage(channel.getPackageName());
        launch(activity, channel, intent);
    }

    private void launch(Activity activity, ShareChannel channel, Intent intent) {
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GlobalEnv.getInstance().getContext().startActivity(intent);
            }
            statusListener.onShareSuccess(channel);
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.e("ExternalShare", "cannot share to %s: %s", channel.getLabel(), e.getMessage());
            statusListener.onShareFail(channel);
        }
    }

    private static Uri uriFor(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            // the file lies outside the provider's paths
            return Uri.fromFile(file);
        }
    }
}
