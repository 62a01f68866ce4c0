/*
 * Declares the contract between the settings screen and its presenter. The presenter registers
 * itself with the view through attachPresenter. start must run before getCacheSize gives a
 * measured value. clearCache drives setCacheBusy and clearCacheSummary on the view.
 */
package com.cyvolin.selfieplus.basisplatform.appsetting;

import android.app.Activity;

import com.cyvolin.selfieplus.uimodule.preference.SwitchPreference;

/**
 * What the settings screen shows (View) and what its rows do (Presenter).
 */
public interface SettingsContract {

    interface View {
        /**
         * Called once, from the presenter's constructor, so the view can reach the presenter.
         */
        void attachPresenter(Presenter presenter);

        void clearCacheSummary();

        /**
         * true while a cache clear is running, false once it has finished.
         */
        void setCacheBusy(boolean flag);
    }

    interface Presenter {
        /** Measures the cache, for getCacheSize. */
        void start();

        void onDestroy();

        /** Size of the cache in megabytes, two decimals, as measured by start or the last clear. */
        String getCacheSize();

        void openBlackList(Activity activity);

        void openNotifySetting(Activity activity);

        void openCameraSetting(Activity activity);

        void openFeedback(Activity activity);

        void openMediaSave(Activity activity);

        void openPhotoAlbum(Activity activity);

        void openOpenSource(Activity activity);

        void openService(Activity activity);

        void openMarketScore(Activity activity);

        /** Empties the cache folders in the background, with the view busy meanwhile. */
        void clearCache();

        boolean isShutterSoundOn();

        void toggleShutterSound();

        void setAutoSaveMedia(boolean value);

        boolean isChatEndNotShare();

        void setChatEndNotShare(boolean value);

        void setWaterMark(boolean value);

        /**
         * The presenter stores the value and then checks the given preference to match it.
         */
        void onUserPlanSwitched(SwitchPreference preference, boolean value, Activity activity);
    }
}
