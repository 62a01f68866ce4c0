package com.cyvolin.selfieplus.uimodule.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cyvolin.selfieplus.uimodule.panel.PanelMessage;

/**
 * A fragment with its layout ({@link #getLayoutId()}), set up in {@link #initView} and then
 * {@link #onSetupComplete()}. It tells when it becomes visible to the user (resumed and not
 * hidden) and when it stops being so, and it can be started for a result
 * ({@link BaseActivity#startFragmentForResult}, {@link #startFragmentForResult}): {@link #finish()}
 * removes it and hands {@link #setResult} on to whoever started it.
 */
public class BaseFragment extends Fragment {
    static final int NO_REQUEST = Integer.MIN_VALUE;

    private View rootView;
    private boolean viewDestroyed = true;
    private boolean fragmentVisible;
    private int requestCode = NO_REQUEST;
    private BaseFragment resultTarget;
    private int resultCode = 0;
    private Bundle resultData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            rootView = inflater.inflate(layoutId, container, false);
        } else {
            rootView = new FrameLayout(inflater.getContext());
        }
        if (isTransparentBackground()) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        } else if (getBackgroundColor() != 0) {
            rootView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), getBackgroundColor()));
        }
        // a fragment shown over another takes the touches meant for it
        rootView.setClickable(true);
        viewDestroyed = false;
        initView(rootView, savedInstanceState);
        onSetupComplete();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        super.onDestroyView();
    }

    /** The layout of this fragment; 0 for an empty frame. */
    protected int getLayoutId() {
        return 0;
    }

    /** Whether the fragment's background is see-through. */
    protected boolean isTransparentBackground() {
        return false;
    }

    /** The colour resource of the background; 0 for none. */
    protected int getBackgroundColor() {
        return 0;
    }

    /** Finds and sets up the views of the layout just inflated. */
    protected void initView(View contentView, Bundle savedInstanceState) {
    }

    /** Called once initView is done. */
    protected void onSetupComplete() {
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    /** Whether the fragment is in an activity that is not finishing, and its view is up. */
    public boolean isFragmentAlive() {
        FragmentActivity activity = getActivity();
        return isAdded() && !isDetached() && !isRemoving() && !viewDestroyed
                && activity != null && !activity.isFinishing();
    }

    // ---- visibility ----

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            setFragmentVisible(true, null);
        }
    }

    @Override
    public void onPause() {
        setFragmentVisible(false, FragmentShowState.PAUSED);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            setFragmentVisible(!hidden, FragmentShowState.HIDDEN);
        }
    }

    private void setFragmentVisible(boolean visible, FragmentShowState state) {
        if (visible == fragmentVisible) {
            return;
        }
        fragmentVisible = visible;
        if (visible) {
            onFragmentVisible();
        } else {
            onFragmentInvisible(state);
        }
    }

    /** The fragment became visible to the user. */
    protected void onFragmentVisible() {
    }

    /** The fragment stopped being visible to the user, for this reason. */
    protected void onFragmentInvisible(FragmentShowState state) {
    }

    // ---- results ----

    void prepareForResult(int requestCode, BaseFragment target) {
        this.requestCode = requestCode;
        this.resultTarget = target;
        this.resultCode = 0;
        this.resultData = null;
    }

    int getRequestCode() {
        return requestCode;
    }

    BaseFragment getResultTarget() {
        return resultTarget;
    }

    int getResultCode() {
        return resultCode;
    }

    Bundle getResultData() {
        return resultData;
    }

    /** A fragment started by {@link #startFragmentForResult} finished. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle args, Bundle result) {
        if (isResumed() && !isHidden()) {
            setFragmentVisible(true, null);
        }
    }

    /** The result handed on when this fragment finishes (Activity.RESULT_OK is -1). */
    public void setResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /**
     * Closes this fragment: removes it and hands its result to whoever started it for one.
     * A fragment not started for a result finishes its activity.
     */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseActivity && (requestCode != NO_REQUEST || resultTarget != null)) {
            ((BaseActivity) activity).onFragmentFinished(this);
        } else if (isAdded() && getFragmentManager() != null && getId() != 0) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } else {
            activity.finish();
        }
    }

    // ---- hooks of the camera screen ----

    /** Shows or hides the status bar over this fragment's activity. */
    public void setStatusVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** A key the activity passes on; true when handled. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Whether leaving now would lose something; nothing here. */
    public boolean hasUnsavedChanges() {
        return false;
    }

    /** A panel is shown over this fragment. */
    protected void onPanelShow(PanelMessage msg) {
    }

    /** The panel over this fragment closed. */
    protected void onPanelClose() {
    }
}
