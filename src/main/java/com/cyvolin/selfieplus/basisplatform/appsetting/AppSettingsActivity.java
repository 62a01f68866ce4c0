/*
 * Settings screen built from a preference XML, where each row is found by a key string read from
 * resources and wired to a listener. Click and switch listeners route by comparing the preference
 * key or view tag against those keys and hand the action to a SettingsContract.Presenter. That
 * presenter is attached back through attachPresenter by the SettingsPresenter constructor during
 * onCreate. Switch states are seeded from global preferences, the account setting store or the
 * presenter. The developer mode row is removed at creation and added back or removed on each
 * resume to match the global developer flag.
 */
package com.cyvolin.selfieplus.basisplatform.appsetting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.Window;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.reddot.RedDotManager;
import com.cyvolin.selfieplus.basisplatform.R;
import com.cyvolin.selfieplus.basisplatform.log.LogSharerActivity;
import com.cyvolin.selfieplus.uimodule.util.WindowStyler;
import com.cyvolin.selfieplus.uimodule.preference.SwitchPreference;
import com.cyvolin.selfieplus.uimodule.preference.TextPreference;
import com.cyvolin.selfieplus.uimodule.preference.TipPreference;
import com.cyvolin.selfieplus.uimodule.view.MaterialTilteBar;

public class AppSettingsActivity extends PreferenceActivity implements SettingsContract.View{

    /**
     * Set only through attachPresenter. Every use in onCreate after new SettingsPresenter(this)
     * depends on that call having happened.
     */
    private SettingsContract.Presenter presenter;

    //Preference Keys
    private String blackNumberKey;
    private String notifySetKey;
    private String cameraSetKey;
    private String clearCacheKey;
    private String aboutKey;
    private String openSourceKey;
    private String feedbackKey;
    private String sendLogKey;
    private String developerModeKey;
    private String shutterSoundKey;
    private String autoSaveMediaKey;
    private String chatEndNotShareKey;
    private String waterMarkKey;
    private String mediaSaveKey;
    private String photoAlbumKey;
    private String serviceKey;
    private String marketScoreKey;

    //Preferences
    private TextPreference clearCachePreference;
    private TextPreference feedbackPreference;
    private TextPreference sendLogPreference;
    private TextPreference aboutPreference;
    private TextPreference openSourcePreference;
    private TextPreference marketScorePreference;

    private TipPreference serviceTip;

    //防止开发者模式在onResume时被overlad
    private boolean developerModeShown = false;

    private SwitchPreference autoSaveSwitch;
    private SwitchPreference waterMarkSwitch;
    private TextPreference developerModePreference;
    private TextPreference mediaSavePreference;

    private String addUserPlanKey;
    private SwitchPreference addUserPlanSwitch;


    /**
     * Opens the command screen by intent action in a new task and marks the click handled.
     */
    private Preference.OnPreferenceClickListener commandClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent inputCommandActivity = new Intent();
            inputCommandActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputCommandActivity.setAction("com.cyvolin.selfieplus.activity.command");
            startActivity(inputCommandActivity);
            return true;
        }
    };

    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Returns true for the rows checked before the about key, and for about itself, which
            // does nothing. Every other key returns false, whether or not a branch below acts on
            // it.
            boolean rval = true;
            if(TextUtils.equals(preference.getKey(),blackNumberKey)) {
                presenter.openBlackList(AppSettingsActivity.this);
            } else if(TextUtils.equals(preference.getKey(),notifySetKey)) {
                presenter.openNotifySetting(AppSettingsActivity.this);
            } else if(TextUtils.equals(preference.getKey(),cameraSetKey)) {
                presenter.openCameraSetting(AppSettingsActivity.this);
                // Opening camera settings also clears its red dot.
                RedDotManager.getInstance().setRedDot("KEY_CAMERA_SETTING",false);
            } else if(TextUtils.equals(preference.getKey(),clearCacheKey)) {
                presenter.clearCache();
            } else if(TextUtils.equals(preference.getKey(),feedbackKey)) {
                presenter.openFeedback(AppSettingsActivity.this);
            } else if(TextUtils.equals(preference.getKey(),sendLogKey)) {
                // Log sharing is started directly, not through the presenter.
                LogSharerActivity.start(AppSettingsActivity.this);
            } else if(!TextUtils.equals(preference.getKey(),aboutKey)) {
                // The chat end key falls through with no action and a false result.
                if (!TextUtils.equals(preference.getKey(), getString(R.string.chat_end_not_share))) {
                    if (TextUtils.equals(preference.getKey(), mediaSaveKey)) {
                        presenter.openMediaSave(AppSettingsActivity.this);
                    } else if (TextUtils.equals(preference.getKey(), photoAlbumKey)) {
                        presenter.openPhotoAlbum(AppSettingsActivity.this);
                    } else if (TextUtils.equals(preference.getKey(), openSourceKey)) {
                        presenter.openOpenSource(AppSettingsActivity.this);
                    } else if (TextUtils.equals(preference.getKey(), serviceKey)) {
                        presenter.openService(AppSettingsActivity.this);
                    } else if(TextUtils.equals(preference.getKey(),marketScoreKey)) {
                        presenter.openMarketScore(AppSettingsActivity.this);
                    }
                }
                rval = false;
            }

            return rval;
        }
    };

    private SwitchPreference.OnSwitchChangeListener switchChangeListener = new SwitchPreference.OnSwitchChangeListener() {
        @Override
        public void onSwitchChanged(android.view.View view, boolean value) {
            // The tag is matched against the key strings that onCreate passes to
            // setSwitchListener.
            String tag = view.getTag().toString();
            if(TextUtils.equals(tag,shutterSoundKey)) {
                // Shutter sound toggles and ignores value, unlike the other switches.
                presenter.toggleShutterSound();
            } else if (TextUtils.equals(tag, autoSaveMediaKey)) {
                presenter.setAutoSaveMedia(value);
            } else if (TextUtils.equals(chatEndNotShareKey, tag)) {
                presenter.setChatEndNotShare(value);
            } else if (TextUtils.equals(tag, waterMarkKey)) {
                presenter.setWaterMark(value);
            } else if (TextUtils.equals(tag, addUserPlanKey)) {
                // The stored experience point flag is set to 0 before the presenter handles the
                // change.
                GlobalEnv.getInstance().getPreferences().setInt("sys_chat_setting_user_experience_point",0);
                presenter.onUserPlanSwitched(addUserPlanSwitch,value,AppSettingsActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Loads the preference rows so findPreference below can find them by key.
        addPreferencesFromResource(R.xml.app_setting_preference);
        setContentView(R.layout.setting_layout);
        WindowStyler.setStatusBarColor(this,R.color.status_bar_color);
        WindowStyler.setLightStatusBar(this,true);
        MaterialTilteBar titleBar = (MaterialTilteBar) findViewById(R.id.title_bar);
        titleBar.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(android.view.View v) {
                // The left bar button acts like back; the right one does nothing.
                onBackPressed();
            }

            @Override
            public void onRightClick(android.view.View v) {

            }
        });
        // The presenter attaches itself through attachPresenter
        new SettingsPresenter(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Fills the key fields. Every findPreference call and listener comparison below reads
        // them, so this must run first.
        loadPreferenceKeys();


        // 清理缓存
        clearCachePreference = (TextPreference)findPreference(clearCacheKey);
        clearCachePreference.setOnPreferenceClickListener(preferenceClickListener);
        // The summary is the presenter's cache size followed by M.
        clearCachePreference.setSummary(presenter.getCacheSize()+"M");

        // 意见反馈
        feedbackPreference = (TextPreference)findPreference(feedbackKey);
        feedbackPreference.setOnPreferenceClickListener(preferenceClickListener);

        //options developer mode
        developerModePreference = (TextPreference)findPreference(developerModeKey);
        // This row opens the command screen instead of going through the shared click listener.
        developerModePreference.setOnPreferenceClickListener(commandClickListener);
        // Removed here and added back only by updateDeveloperModeVisibility when developer mode is
        // on.
        getPreferenceScreen().removePreference(developerModePreference);

        sendLogPreference = (TextPreference)findPreference(sendLogKey);
        sendLogPreference.setOnPreferenceClickListener(preferenceClickListener);

        //About Preference
        aboutPreference = (TextPreference)findPreference(aboutKey);
        // About has no click listener and shows the app version instead of an arrow.
        aboutPreference.hideArrow();
        aboutPreference.setInfo(GlobalEnv.getInstance().getAppVersion());

        //Open Source Preference
        openSourcePreference = (TextPreference) findPreference(openSourceKey);
        openSourcePreference.setOnPreferenceClickListener(preferenceClickListener);

        //service preference
        serviceTip = (TipPreference) findPreference(serviceKey);
        serviceTip.setOnPreferenceClickListener(preferenceClickListener);

        //auto save switch
        autoSaveSwitch = (SwitchPreference)findPreference(autoSaveMediaKey);
        autoSaveSwitch.setSwitchListener(switchChangeListener,autoSaveMediaKey);
        // Checked only when the stored value is 1; a missing value defaults to 0, which leaves it
        // unchecked.
        boolean autoSaveShow = GlobalEnv.getInstance().getAccount().getSettingStore().getInt(SettingsPresenter.KEY_AUTO_SAVE_MEDIA,0) == 1;
        autoSaveSwitch.setChecked(autoSaveShow);

        //watermark swtich
        boolean waterMark = "true".equals(GlobalEnv.getInstance().getPreferences().getString("sys_setting_watermark_click","true"));
        waterMarkSwitch = (SwitchPreference)findPreference(waterMarkKey);
        waterMarkSwitch.setChecked(waterMark);
        waterMarkSwitch.setSwitchListener(switchChangeListener, waterMarkKey);

        //绑定保存
        mediaSavePreference = (TextPreference)findPreference(mediaSaveKey);
        mediaSavePreference.setOnPreferenceClickListener(preferenceClickListener);

        //绑定相册
        mediaSavePreference = (TextPreference)findPreference(photoAlbumKey);
        mediaSavePreference.setOnPreferenceClickListener(preferenceClickListener);

        //添加小小计划
        setupAddUserPlanSwitch();

        //市场评分
        marketScorePreference = (TextPreference) findPreference(marketScoreKey);
        marketScorePreference.setOnPreferenceClickListener(preferenceClickListener);

        // 黑名单、通知、相机设置, 快门声音、聊天结束不分享: joined to the listeners that handle them
        findPreference(blackNumberKey).setOnPreferenceClickListener(preferenceClickListener);
        findPreference(notifySetKey).setOnPreferenceClickListener(preferenceClickListener);
        findPreference(cameraSetKey).setOnPreferenceClickListener(preferenceClickListener);
        SwitchPreference shutterSoundSwitch = (SwitchPreference) findPreference(shutterSoundKey);
        // The shutter and chat end switches take their initial state from the presenter rather
        // than from stored preferences.
        shutterSoundSwitch.setChecked(presenter.isShutterSoundOn());
        shutterSoundSwitch.setSwitchListener(switchChangeListener, shutterSoundKey);
        SwitchPreference chatEndSwitch = (SwitchPreference) findPreference(chatEndNotShareKey);
        chatEndSwitch.setChecked(presenter.isChatEndNotShare());
        chatEndSwitch.setSwitchListener(switchChangeListener, chatEndNotShareKey);
    }

    /**
     * Binds the user plan switch to the stored KEY_USER_PLAN value (checked when 1) and to the
     * switch listener. It then takes the switch off the preference screen when there is one, so it
     * is not shown.
     */
    private void setupAddUserPlanSwitch() {
        int value = GlobalEnv.getInstance().getPreferences().getInt("sys_chat_setting_user_experience_point", 1);
        if(value == 1) {
        }
        addUserPlanSwitch = (SwitchPreference) findPreference(addUserPlanKey);
        int addUserPlanOpen = GlobalEnv.getInstance().getAccount().getSettingStore().getInt(SettingsPresenter.KEY_USER_PLAN,0);
        addUserPlanSwitch.setChecked(addUserPlanOpen == 1);
        int sliderShow = GlobalEnv.getInstance().getAccount().getSettingStore().getInt(20155, 1);
        if(sliderShow == 1) {
        }
        addUserPlanSwitch.setSwitchListener(switchChangeListener,addUserPlanKey);
        if(getPreferenceScreen() != null) {
            getPreferenceScreen().removePreference(addUserPlanSwitch);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDeveloperModeVisibility();
    }

    /**
     * developerModeShown mirrors whether the row is on screen. The row is added only when it is
     * off screen and the flag is on, and removed only when it is on screen and the flag is off, so
     * repeated resumes never add it twice.
     */
    private void updateDeveloperModeVisibility() {
        boolean isDev = GlobalEnv.getInstance().isDeveloperMode();
        PreferenceScreen screen = getPreferenceScreen();
        if(developerModeShown) {
            if(!isDev) {
                screen.removePreference(developerModePreference);
                developerModeShown = false;
            }
        } else {
            if(isDev) {
                developerModeShown = true;
                screen.addPreference(developerModePreference);
            }
        }
    }

    /**
     * All keys come from string resources and must match the keys in the preference XML for
     * findPreference to return a row.
     */
    private void loadPreferenceKeys() {
        addUserPlanKey = getString(R.string.basis_platform_str_add_user_plan_key);
        blackNumberKey = getString(R.string.basis_platform_black_number_key);
        notifySetKey = getString(R.string.basis_platform_notify_set_key);
        cameraSetKey = getString(R.string.basis_platform_camera_set_key);
        clearCacheKey = getString(R.string.basis_platform_clear_cache_key);
        aboutKey = getString(R.string.basis_platform_about_key);
        openSourceKey = getString(R.string.basis_platform_open_source_key);
        feedbackKey = getString(R.string.basis_platform_feedback_key);
        developerModeKey = getString(R.string.basis_platform_developer_mode_key);
        sendLogKey = getString(R.string.basis_platform_send_log_key);
        shutterSoundKey = getString(R.string.basis_platform_camera_shutter_sound_key);
        autoSaveMediaKey = getString(R.string.basis_platform_auto_save_media_key);
        chatEndNotShareKey = getString(R.string.chat_end_not_share);
        waterMarkKey = getString(R.string.basis_platform_water_mark_key);
        mediaSaveKey = getString(R.string.basis_platform_media_save_key);
        photoAlbumKey = getString(R.string.basis_platform_photo_album_key);
        serviceKey = getString(R.string.basis_platform_service_key);
        marketScoreKey = getString(R.string.basis_platform_market_score_key);
    }

    @Override
    public void attachPresenter(SettingsContract.Presenter presenter) {
        this.presenter = presenter;
        // start() therefore runs inside onCreate, before the keys are loaded and the preference
        // fields are assigned.
        this.presenter.start();
    }

    @Override
    public void clearCacheSummary() {
        // Does nothing if the row has not been assigned yet.
        if(clearCachePreference != null) {
            clearCachePreference.setSummary("");
        }
    }

    @Override
    public void setCacheBusy(boolean flag) {
        // Shows or hides the progress indicator on the clear cache row.
        if(flag) {
            clearCachePreference.showProgress();
        } else {
            clearCachePreference.hideProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards the destroy to the presenter after the platform's own teardown.
        presenter.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() to replace the exit animation: no enter animation, and the
        // closing screen uses the bottom-out animation.
        overridePendingTransition(0,R.anim.activity_anim_bottom_out);
    }

}
