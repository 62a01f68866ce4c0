/*
 * Builds the notification settings screen: a title bar whose navigation button acts as back, and
 * seven switch rows. setupContent looks up each row, hands it the one shared toggleListener and
 * tags it with a localised resource string. When a switch changes, the listener tells the rows
 * apart by comparing the button's tag with the stored tag fields, and writes a debug log line
 * naming the row and its new checked state. The start method opens the screen from any activity
 * with no arguments.
 */
package com.cyvolin.selfieplus.basisplatform.notifysetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.basisplatform.R;
import com.cyvolin.selfieplus.uimodule.base.BaseActivity;
import com.cyvolin.selfieplus.uimodule.view.SettingItem;
import com.cyvolin.selfieplus.uimodule.view.TitleBar;

/**
 * 通知设置ac
 *
 */
public class NotificationSettingActivity extends BaseActivity {

    /**
     * Switch rows bound in setupContent; they stay null until the base activity calls it, so
     * nothing may touch them before then.
     */
    private SettingItem          friendNotificationItem;
    private SettingItem          followNotificationItem;
    private SettingItem          fansNotificationItem;
    private SettingItem          liveNotificationItem;
    private SettingItem          soundNotificationItem;
    private SettingItem          shakeNotificationItem;
    private SettingItem          nightNotificationItem;



    /**
     * Localised labels used as view tags and as log text. The listener matches on their content,
     * so if two resources resolved to the same text, both rows would be reported as whichever
     * comes first in its chain.
     */
    private String               friendNotificationTag;
    private String               followNotificationTag;
    private String               fansNotificationTag ;
    private String               liveNotificationTag;
    private String               soundNotificationTag;
    private String               shakeNotificationTag;
    private String               nightNotificationTag;



    /**
     * Opens the screen with an explicit intent from the given activity. The extras bundle is
     * empty, so the screen reads no arguments.
     */
    public static void start(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity, NotificationSettingActivity.class);
        intent.putExtras(new Bundle());
        activity.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_setting_layout;
    }

    @Override
    protected void setupContent(FrameLayout contentView, Bundle savedInstanceState) {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // The title bar's navigation button takes the same path as the system back key.
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each row repeats three steps: find the view, attach the shared listener, and store the
        // tag that the listener later reads off the button it is handed. A row without a tag would
        // reach the listener with a null tag and be skipped by its empty check.
        friendNotificationItem = findViewById(R.id.item_friend_notification);
        friendNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        friendNotificationTag = getStringById(R.string.friend_notification);
        friendNotificationItem.setTag(friendNotificationTag);

        followNotificationItem = findViewById(R.id.item_follow_notification);
        followNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        followNotificationTag = getStringById(R.string.follow_user_notification);
        followNotificationItem.setTag(followNotificationTag);

        fansNotificationItem = findViewById(R.id.item_fans_notification);
        fansNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        fansNotificationTag = getStringById(R.string.fans_notification);
        fansNotificationItem.setTag(fansNotificationTag);

        liveNotificationItem = findViewById(R.id.item_live_notification);
        liveNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        liveNotificationTag = getStringById(R.string.live_notification);
        liveNotificationItem.setTag(liveNotificationTag);

        soundNotificationItem = findViewById(R.id.item_sound_notification);
        soundNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        soundNotificationTag = getStringById(R.string.sound_notification);
        soundNotificationItem.setTag(soundNotificationTag);

        shakeNotificationItem = findViewById(R.id.item_shake_notification);
        shakeNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        shakeNotificationTag = getStringById(R.string.shake_notification);
        shakeNotificationItem.setTag(shakeNotificationTag);

        nightNotificationItem = findViewById(R.id.item_night_notification);
        nightNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        nightNotificationTag = getStringById(R.string.night_notifycation);
        nightNotificationItem.setTag(nightNotificationTag);
    }

    /**
     * Resolves a string resource for the current configuration; it is used only to build the tags
     * above.
     */
    private String getStringById(int id){
        return getResources().getString(id);
    }

    /**
     * 切换按钮 监听器
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The cast expects any tag on a button routed here to be a String. A missing or empty
            // tag falls out at the isEmpty check, and no branch runs.
            String tag = (String) buttonView.getTag();
            if (!TextUtils.isEmpty(tag)) {
                // TextUtils.equals compares content and tolerates null. For example, switching the
                // fans row on logs the fans label followed by " isCheckedtrue", because the
                // boolean is appended with no space.
                if (TextUtils.equals(tag, friendNotificationTag)) {
                    Logger.d("NotificationSettingActi", friendNotificationTag + " isChecked" + isChecked);

                } else if (TextUtils.equals(tag, followNotificationTag)) {
                    Logger.d("NotificationSettingActi", followNotificationTag + " isChecked" + isChecked);
                } else if (TextUtils.equals(tag, fansNotificationTag)) {
                    Logger.d("NotificationSettingActi", fansNotificationTag + " isChecked" + isChecked);
                } else if (TextUtils.equals(tag, liveNotificationTag)) {
                    Logger.d("NotificationSettingActi", liveNotificationTag + " isChecked" + isChecked);
                } else if (TextUtils.equals(tag, soundNotificationTag)) {
                    Logger.d("NotificationSettingActi", soundNotificationTag + " isChecked" + isChecked);
                } else if (TextUtils.equals(tag, shakeNotificationTag)) {
                    Logger.d("NotificationSettingActi", shakeNotificationTag + " isChecked" + isChecked);
                } else if (TextUtils.equals(tag, nightNotificationTag)) {
                    Logger.d("NotificationSettingActi", nightNotificationTag + " isChecked" + isChecked);
                }
            }
        }
    };

}
