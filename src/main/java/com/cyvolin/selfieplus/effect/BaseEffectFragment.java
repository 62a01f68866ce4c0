/*
 * Base for the effect panel fragments. It holds an EffectCallback through which a panel reports
 * effect and filter changes and asks for filter info, and an EffectListener for pause, resume,
 * stop and tab selection. It also holds a source label that starts as "other". Subclasses must
 * supply pauseAll and resumeAll. Callback and listener come from the setters or, once the view
 * state is restored, from the parent fragment.
 */
package com.cyvolin.selfieplus.effect;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;

public abstract class BaseEffectFragment extends Fragment {

    public static final String TAG = BaseEffectFragment.class.getSimpleName();
    protected EffectCallback callback;
    protected EffectListener listener;
    protected boolean beautyEnabled = GlobalEnv.getInstance().isBeautyEnabled();
    private String source = "other";

    public interface EffectCallback {
        boolean hasPendingChanges();

        void onEffectChanged(long effectId, int level, int deformId);

        void setEffectFilterLocked(boolean locked);

        void onEffectSelected(long effectId);

        void onEffectCleared(long effectId);

        void onFilterItems(CameraRegion[] cameraRegions, int newFilterId);

        GpuFilterInfo getFilterItem(int id);
    }

    public abstract void pauseAll();

    public abstract void resumeAll();

    public interface EffectListener {
        void resumeAll();

        void pauseAll();

        void stopAll();

        void onItemSelected(int tabId, boolean isSelected);
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // A recreated fragment starts with null fields, so both references are read again from the
        // parent here. The parent must implement both interfaces or the cast throws
        // ClassCastException. With no parent, both become null and replace any values set earlier.
        this.listener = (EffectListener) getParentFragment();
        this.callback = (EffectCallback) getParentFragment();
        super.onViewStateRestored(savedInstanceState);
    }

    public void setCallback(EffectCallback callback) {
        this.callback = callback;
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }
}
