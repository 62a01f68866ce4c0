/*
 * Coordinates three effect panels, filter, beauty and style, each a fragment placed in its own
 * container inside rootView. The constructor builds one EffectManager, loads filters into it, and
 * looks up the containers and the placeholder buttons. attachFragments then finds or creates the
 * fragments, hands that manager to new ones and wires the callbacks. bindButtons later swaps the
 * placeholders for each fragment's real button. Most other methods fan one call out to every
 * attached fragment and skip the ones still null. The type codes 1, 2 and 3 stand for filter,
 * beauty and style.
 */
package com.cyvolin.selfieplus.effect;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.BaseFilterFragment;
import com.cyvolin.selfieplus.basic.filter.EffectFilterConfig;
import com.cyvolin.selfieplus.basic.filter.EffectManager;
import com.cyvolin.selfieplus.basic.filter.adapter.BeautyFilterFragment;
import com.cyvolin.selfieplus.basic.filter.looks.LooksFilterFragment;
import com.cyvolin.selfieplus.beauty.BeautyBaseFragment;
import com.cyvolin.selfieplus.beauty.BeautyBtnView;
import com.cyvolin.selfieplus.style.StyleBtnView;
import com.cyvolin.selfieplus.style.StyleCallback;
import com.cyvolin.selfieplus.style.StyleFragment;
import com.cyvolin.selfieplus.view.CameraBgView;

public class EffectController implements EffectFilterConfig, StyleCallback {

    protected FrameLayout filterContainer;
    protected FrameLayout beautyContainer;
    protected FrameLayout styleContainer;
    private EffectFilterFragment filterFragment;
    private BeautyBaseFragment beautyFragment;
    private StyleFragment styleFragment;
    private EffectManager effectManager;
    private View rootView;
    private CameraBgView cameraBgView;
    private FilterBtnView filterButton;
    private BeautyBtnView beautyButton;
    private StyleBtnView styleButton;
    /**
     * Placeholder buttons taken from rootView, made non-clickable with their text shown. They
     * stand in for the real buttons until bindButtons takes those from the fragments.
     */
    private FilterBtnView tmpFilterButton;
    private BeautyBtnView tmpBeautyButton;
    private StyleBtnView tmpStyleButton;
    /**
     * Clickability remembered while the real buttons are unbound; bindButtons applies it to each
     * button it binds.
     */
    private boolean buttonsClickable = true;


    /**
     * The manager must exist and hold loaded filters before any fragment is attached, because new
     * fragments receive it. initTmpButtons dereferences its findViewById results, so rootView must
     * contain all three placeholder ids or construction fails with NullPointerException.
     */
    public EffectController(View rootView, BaseEffectFragment.EffectCallback effectCallback) {
        this.rootView = rootView;
        effectManager = new EffectManager();
        effectManager.setFilterListener(effectCallback);
        effectManager.loadFilters(GlobalEnv.getInstance().getContext(), true);
        initView();
        initTmpButtons();
    }

    private void initView() {
        filterContainer = (FrameLayout) rootView.findViewById(R.id.filter_container);
        beautyContainer = (FrameLayout) rootView.findViewById(R.id.beauty_container);
        styleContainer = (FrameLayout) rootView.findViewById(R.id.style_container);

        cameraBgView = (CameraBgView) rootView.findViewById(R.id.view_camera_bg);
    }

    /**
     * Attaches filter, then beauty, then style, passing the same callback, listener and ratio to
     * each.
     */
    public void attachFragments(FragmentManager fm, boolean closeDirectly, BaseEffectFragment.EffectCallback effectCallback,
             BaseEffectFragment.EffectListener effectListener, int cameraRatio) {

        attachFilterFragment(fm, closeDirectly, effectCallback, effectListener, cameraRatio);
        attachBeautyFragment(fm, closeDirectly, effectCallback, effectListener, cameraRatio);
        attachStyleFragment(fm, closeDirectly, effectCallback, effectListener, cameraRatio);

    }

    private void attachFilterFragment(FragmentManager fm, boolean closePanel, BaseEffectFragment.EffectCallback effectCallback,
            BaseEffectFragment.EffectListener effectListener, int cameraRatio) {

        // A fragment that the FragmentManager already holds in the container, for example after
        // recreation, is reused. Only a newly created one gets the manager, the filter config and
        // the ratio read from cameraBgView. Callback, listener and controller are set on both
        // paths, so a reused fragment also gets the current ones.
        filterFragment = (EffectFilterFragment) fm.findFragmentById(R.id.filter_container);
        if (filterFragment == null) {
            filterFragment = new EffectFilterFragment();
            filterFragment.setEffectManager(effectManager);
            filterFragment.setFilterConfig(this);
            filterFragment.setCameraRatio(cameraBgView.getCurCameraRatio());
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.filter_container, filterFragment);
            // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
            // after state is saved. The transaction is only scheduled, so the fragment may not be
            // added yet when the setters below run.
            fragmentTransaction.commitAllowingStateLoss();
        }
        filterFragment.setCallback(effectCallback);
        filterFragment.setListener(effectListener);
        filterFragment.setController(this);
        // applyCameraRatio sets the bottom height again for every attached fragment and replaces
        // the creation-time ratio with cameraRatio.
        setBottomHeight(1);
        applyCameraRatio(cameraRatio);
    }

    /**
     * Pushes the current bottom height of cameraBgView's target rect to one fragment: 1 is filter,
     * 2 is beauty, 3 is style. An unattached fragment is skipped silently, while any other type,
     * such as 4, throws IllegalArgumentException.
     */
    public void setBottomHeight(int type) {
        switch (type) {
            case 1:
                if (filterFragment == null) {
                    return;
                }
                filterFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
                return;
            case 2:
                if (beautyFragment != null) {
                    beautyFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
                    return;
                }
                return;
            case 3:
                if (styleFragment != null) {
                    styleFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
                    return;
                }
                return;
            default:
                throw new IllegalArgumentException("type" + type + "is not support");
        }
    }

    private void attachBeautyFragment(FragmentManager fm, boolean closePanel, BaseEffectFragment.EffectCallback effectCallback,
            BaseEffectFragment.EffectListener effectListener, int cameraRatio) {

        beautyFragment = (BeautyBaseFragment) fm.findFragmentById(R.id.beauty_container);
        if (beautyFragment == null) {
            beautyFragment = new BeautyBaseFragment();
            beautyFragment.setEffectManager(effectManager);
            beautyFragment.setCameraRatio(cameraBgView.getCurCameraRatio());
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.beauty_container, beautyFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        beautyFragment.setCallback(effectCallback);
        beautyFragment.setListener(effectListener);
        // Bottom height and ratio are applied on both the reuse and the create paths. For a new
        // fragment, the cameraBgView ratio set above is overwritten here by cameraRatio.
        beautyFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
        beautyFragment.setCameraRatio(cameraRatio);
    }

    private void attachStyleFragment(FragmentManager fm, boolean closePanel, BaseEffectFragment.EffectCallback effectCallback,
            BaseEffectFragment.EffectListener effectListener, int cameraRatio) {

        styleFragment = (StyleFragment) fm.findFragmentById(R.id.style_container);
        if (styleFragment == null) {
            styleFragment = new StyleFragment();
            styleFragment.setEffectManager(effectManager);
            styleFragment.setCameraRatio(cameraBgView.getCurCameraRatio());
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.style_container, styleFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        styleFragment.setCallback(effectCallback);
        styleFragment.setListener(effectListener);
        styleFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
        styleFragment.setCameraRatio(cameraRatio);
        // The style fragment also gets this controller as its StyleCallback, so the style panel
        // can call back into it.
        styleFragment.setStyleCallback(this);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (filterFragment == null || beautyFragment == null) {
            return;
        }
    }


    /**
     * Calls onFilterAnimDownStart on each fragment whose panel is open. If any of the three is
     * unattached, nothing happens, even for the attached ones. resumeAll and pauseAll below use
     * the same all-or-nothing guard.
     */
    public void stopAll() {
        if (beautyFragment == null || filterFragment == null || styleFragment == null) {
            return;
        }
        if (beautyFragment.isPanelShown()) {
            beautyFragment.onFilterAnimDownStart();
        }
        if (filterFragment.isPanelShown()) {
            filterFragment.onFilterAnimDownStart();
        }
        if (styleFragment.isPanelShown()) {
            styleFragment.onFilterAnimDownStart();
        }
    }

    public void resumeAll() {
        if (beautyFragment == null || filterFragment == null || styleFragment == null) {
            return;
        }
        beautyFragment.resumeAll();
        filterFragment.resumeAll();
        styleFragment.resumeAll();
    }

    public void pauseAll() {
        if (beautyFragment == null || filterFragment == null || styleFragment == null) {
            return;
        }
        beautyFragment.pauseAll();
        filterFragment.pauseAll();
        styleFragment.pauseAll();
    }

    public void showBeautyBar() {

        if (beautyFragment != null) {
            beautyFragment.showFilterBar();
        }
    }

    public void showFilterBar() {
        if (filterFragment != null) {
            filterFragment.showFilterBar();
        }
    }

    public void showStyleBar() {
        if (styleFragment != null) {
            styleFragment.showFilterBar();
        }
    }

    public void onStart() {
        return;
    }

    /**
     * True when at least one attached fragment has its panel open; unattached ones count as
     * closed.
     */
    public boolean isAnyPanelShown() {
        boolean isAnyShown = filterFragment != null && filterFragment.isPanelShown();
        isAnyShown = isAnyShown || (beautyFragment != null && beautyFragment.isPanelShown());
        isAnyShown = isAnyShown || (styleFragment != null && styleFragment.isPanelShown());
        return isAnyShown;
    }

    public void hideButtons() {
        if (filterButton != null) {
            filterButton.setVisibility(View.GONE);
        }
        if (beautyButton != null) {
            beautyButton.setVisibility(View.GONE);
        }
        if (styleButton != null) {
            styleButton.setVisibility(View.GONE);
        }
    }

    public void setButtonsAlpha(float alpha) {
        if (beautyButton != null) {
            beautyButton.setAlpha(alpha);
        }
        if (filterButton != null) {
            filterButton.setAlpha(alpha);
        }
        if (styleButton != null) {
            styleButton.setAlpha(alpha);
        }
    }

    /**
     * Shows all three real buttons when no panel is open and hides them all as soon as one is.
     * Only the filter and beauty buttons are null-checked, so styleButton must be bound whenever
     * those two are, as bindButtons does when all fragments are attached.
     */
    public void updateButtonsVisibility() {
        boolean isFilterShow = filterFragment != null && filterFragment.isPanelShown();
        boolean isBeautyShow = beautyFragment != null && beautyFragment.isPanelShown();
        boolean isStyleShow = styleFragment != null && styleFragment.isPanelShown();
        if (filterButton == null || beautyButton == null) {
            return;
        }
        if (!isFilterShow && !isBeautyShow && !isStyleShow) {
            beautyButton.show();
            filterButton.show();
            styleButton.show();
            return;
        }
        beautyButton.hide();
        filterButton.hide();
        styleButton.hide();
    }

    /**
     * For each attached fragment, reads the bottom height fresh from cameraBgView and then applies
     * the ratio; unattached ones are skipped.
     */
    public void applyCameraRatio(int ratio) {
        if (beautyFragment != null) {
            beautyFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
            beautyFragment.setCameraRatio(ratio);
        }
        if (filterFragment != null) {
            filterFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
            filterFragment.setCameraRatio(ratio);
        }
        if (styleFragment != null) {
            styleFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
            styleFragment.setCameraRatio(ratio);
        }
    }

    /**
     * Writes four flags: filter panel open, beauty panel open (under effect_bar_show), beauty tip
     * shown and style tip shown. Nothing is written unless all three fragments are attached, and
     * the same bundle is returned.
     */
    public Bundle saveState(Bundle outState) {
        if (filterFragment == null || beautyFragment == null || styleFragment == null) {
            return outState;
        }
        outState.putBoolean("filter_bar_show", filterFragment.isPanelShown());
        outState.putBoolean("effect_bar_show", beautyFragment.isPanelShown());
        outState.putBoolean("effect_tip_show", beautyFragment.isTipShown());
        outState.putBoolean("style_tip_show", styleFragment.isTipShown());
        return outState;
    }

    /**
     * When the filter and beauty buttons are bound, they are changed directly. Otherwise the flag
     * is stored for bindButtons. In the bound case buttonsClickable is left as it was, so a later
     * bindButtons applies that older value. enableButtons mirrors this.
     */
    public void disableButtons() {
        if (filterButton != null && beautyButton != null) {
            filterButton.setBtnClickable(false);
            beautyButton.setBtnClickable(false);
        } else {
            buttonsClickable = false;
        }
    }

    public void enableButtons() {
        if (filterButton != null && beautyButton != null) {
            filterButton.setBtnClickable(true);
            beautyButton.setBtnClickable(true);
        } else {
            buttonsClickable = true;
        }
    }

    /**
     * Null when the filter fragment is not attached.
     */
    public CameraRegion[] getFilterItems() {
        return filterFragment != null ? filterFragment.getCameraRegions() : null;
    }


    public boolean isFilterShown() {
        return filterFragment != null ? filterFragment.isPanelShown() : false;
    }

    /**
     * Shifts the three containers and the placeholder buttons by the same offset so they move
     * together; resetLayout sets the containers back to 0. The containers come from initView and
     * are used without null checks.
     */
    public void setContainersTranslationX(int value) {

        beautyContainer.setTranslationX(value);
        filterContainer.setTranslationX(value);
        styleContainer.setTranslationX(value);

        if (tmpBeautyButton != null) {
            tmpBeautyButton.setTranslationX(value);
        }
        if (tmpFilterButton != null) {
            tmpFilterButton.setTranslationX(value);
        }
        if (tmpStyleButton != null) {
            tmpStyleButton.setTranslationX(value);
        }
    }

    /**
     * Before bindButtons, the placeholder is shown and given buttonLayoutParams so it sits where
     * the real button will be. After binding it is hidden and buttonLayoutParams goes unused. The
     * beauty and style versions below follow the same rule.
     */
    public void setFilterLayoutParams(RelativeLayout.LayoutParams containerLayoutParams, RelativeLayout.LayoutParams buttonLayoutParams) {
        filterContainer.setLayoutParams(containerLayoutParams);
        if (filterButton == null) {
            if (tmpFilterButton != null) {
                tmpFilterButton.show();
                tmpFilterButton.setLayoutParams(buttonLayoutParams);
            }
        } else {
            if (tmpFilterButton != null) {
                tmpFilterButton.hide();
            }
        }
    }

    public void setBeautyLayoutParams(RelativeLayout.LayoutParams containerLayoutParams, RelativeLayout.LayoutParams buttonLayoutParams) {
        beautyContainer.setLayoutParams(containerLayoutParams);
        if (beautyButton == null) {
            if (tmpBeautyButton != null) {
                tmpBeautyButton.show();
                tmpBeautyButton.setLayoutParams(buttonLayoutParams);
            }
        } else if (tmpBeautyButton != null) {
            tmpBeautyButton.hide();
        }
    }

    public void setStyleLayoutParams(RelativeLayout.LayoutParams containerLayoutParams, RelativeLayout.LayoutParams buttonLayoutParams) {
        styleContainer.setLayoutParams(containerLayoutParams);
        if (styleButton == null) {
            if (tmpStyleButton != null) {
                tmpStyleButton.show();
                tmpStyleButton.setLayoutParams(buttonLayoutParams);
            }
        } else if (tmpStyleButton != null) {
            tmpStyleButton.hide();
        }
    }


    /**
     * Undoes setContainersTranslationX and the layout setters: zero offset, and one MATCH_PARENT
     * params object shared by all three containers. The placeholder buttons keep their
     * translation.
     */
    public void resetLayout() {
        beautyContainer.setTranslationX(0);
        filterContainer.setTranslationX(0);
        styleContainer.setTranslationX(0);

        RelativeLayout.LayoutParams fullFillParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        filterContainer.setLayoutParams(fullFillParams);
        beautyContainer.setLayoutParams(fullFillParams);
        styleContainer.setLayoutParams(fullFillParams);
    }

    /**
     * Acts only when all three fragments are attached and at least one panel is open. It then
     * returns true even if no inner fragment is there to confirm. Each open panel's inner filter
     * fragment gets confirm(). The local filterFragment shadows the field, hence
     * this.filterFragment. The casts throw ClassCastException if the inner fragments are of other
     * types. For example, with only the beauty panel open, just the beauty inner fragment confirms
     * and the result is true.
     */
    public boolean confirmChanges(boolean dontDisturb) {
        boolean changed = false;
        if (filterFragment != null && beautyFragment != null && styleFragment != null
                && (filterFragment.isPanelShown() || beautyFragment.isPanelShown() || styleFragment.isPanelShown())) {
            changed = true;
            LooksFilterFragment filterFragment = (LooksFilterFragment) this.filterFragment.getFilterFragment();
            if (filterFragment != null && this.filterFragment.isPanelShown()) {
                filterFragment.confirm();
            }
            BeautyFilterFragment beautyFilterFragment = (BeautyFilterFragment) beautyFragment.getFilterFragment();
            if (beautyFragment.isPanelShown() && beautyFilterFragment != null) {
                beautyFilterFragment.confirm();
            }
            BaseFilterFragment styleFilterFragment = styleFragment.getFilterFragment();
            if (styleFilterFragment != null && styleFragment.isPanelShown()) {
                styleFilterFragment.confirm();
            }
        }
        return changed;
    }

    public boolean canLeave() {
        if (filterFragment != null && filterFragment.isPanelShown()) {
        }
        return true;
    }

    /**
     * Same guard and return value as confirmChanges. Here all three inner fragments are fetched
     * first, and the one for each open panel gets cancel().
     */
    public boolean cancelChanges() {
        boolean changed = false;
        if (filterFragment != null && beautyFragment != null && styleFragment != null
                && (filterFragment.isPanelShown() || beautyFragment.isPanelShown() || styleFragment.isPanelShown())) {
            changed = true;
            LooksFilterFragment filterFragment = (LooksFilterFragment) this.filterFragment.getFilterFragment();
            BeautyFilterFragment beautyFilterFragment = (BeautyFilterFragment) beautyFragment.getFilterFragment();
            BaseFilterFragment styleFilterFragment = styleFragment.getFilterFragment();
            if (filterFragment != null && this.filterFragment.isPanelShown()) {
                filterFragment.cancel();
            }
            if (beautyFilterFragment != null && beautyFragment.isPanelShown()) {
                beautyFilterFragment.cancel();
            }
            if (styleFilterFragment != null && styleFragment.isPanelShown()) {
                styleFilterFragment.cancel();
            }
        }
        return changed;
    }


    public boolean isFilterPanelShown() {
        return filterFragment != null && filterFragment.isPanelShown();
    }

    public boolean isBeautyPanelShown() {
        return beautyFragment != null && beautyFragment.isPanelShown();
    }

    /**
     * The looks bar counts as unfolded while the filter panel is open.
     */
    @Override
    public boolean isAvailable() {
        return isFilterPanelShown();
    }

    @Override
    public boolean isStylePanelShown() {
        return styleFragment != null && styleFragment.isPanelShown() && styleFragment != null;
    }

    /**
     * Calls showPanel on each attached fragment; hidePanels below is the hidePanel counterpart.
     */
    public void showPanels() {
        if (beautyFragment != null) {
            beautyFragment.showPanel();
        }
        if (filterFragment != null) {
            filterFragment.showPanel();
        }
        if (styleFragment != null) {
            styleFragment.showPanel();
        }
    }

    public void hidePanels() {
        if (beautyFragment != null) {
            beautyFragment.hidePanel();
        }
        if (filterFragment != null) {
            filterFragment.hidePanel();
        }
        if (styleFragment != null) {
            styleFragment.hidePanel();
        }
    }


    /**
     * The cast needs the container's layout params to be RelativeLayout ones, which the setters in
     * this class install.
     */
    public RelativeLayout.LayoutParams getFilterLayoutParams() {
        return (RelativeLayout.LayoutParams) filterContainer.getLayoutParams();
    }

    public RelativeLayout.LayoutParams getBeautyLayoutParams() {
        return (RelativeLayout.LayoutParams) beautyContainer.getLayoutParams();
    }

    public RelativeLayout.LayoutParams getStyleLayoutParams() {
        return (RelativeLayout.LayoutParams) styleContainer.getLayoutParams();
    }


    /**
     * Together with the three getters above, lets a caller save and later restore all container
     * layouts at once.
     */
    public void setAllLayoutParams(RelativeLayout.LayoutParams filterLayoutParams, RelativeLayout.LayoutParams beautyLayoutParams,
            RelativeLayout.LayoutParams styleLayoutParams) {
        beautyContainer.setLayoutParams(beautyLayoutParams);
        filterContainer.setLayoutParams(filterLayoutParams);
        styleContainer.setLayoutParams(styleLayoutParams);

    }

    public void refreshBeauty() {
        if (beautyFragment != null) {
            beautyFragment.refresh();
        }
    }


    /**
     * An open beauty panel is cancelled first, whatever the id. An id above 2, such as 3, is only
     * logged. An id of 2 or less attaches the filter fragment if it is missing and otherwise does
     * nothing more; negative ids take this second path.
     */
    public void showFilterGroup(String tag, int id, FragmentManager fm, boolean closePanel,
            BaseEffectFragment.EffectCallback effectCallback, BaseEffectFragment.EffectListener effectListener, int cameraRatio, Handler handler) {
        if (beautyFragment != null && beautyFragment.isPanelShown()) {
            beautyFragment.cancel();
        }
        Logger.i(tag, "showFilterGroup: check hide already");
        if (id > 2) {
            Logger.w(tag, "showFilterGroup: illegal index, index= " + id);
        } else if (filterFragment == null) {
            attachFilterFragment(fm, closePanel, effectCallback, effectListener, cameraRatio);
        }

    }

    /**
     * Steps the looks list with onSwipeNext; selectPreviousFilter uses onSwipePrevious. Both need
     * the inner fragment to be a LooksFilterFragment.
     */
    public void selectNextFilter() {
        if (filterFragment != null && filterFragment.getFilterFragment() != null) {
            ((LooksFilterFragment) filterFragment.getFilterFragment()).onSwipeNext();
        }
    }

    public void selectPreviousFilter() {
        if (filterFragment != null && filterFragment.getFilterFragment() != null) {
            ((LooksFilterFragment) filterFragment.getFilterFragment()).onSwipePrevious();
        }
    }

    /**
     * Attaches only the missing fragments, in the order beauty, filter, style, unlike
     * attachFragments. hideImmediately hides just the panels attached here; fragments already
     * attached keep their state.
     */
    public void restoreFragments(boolean hideImmediately, FragmentManager fm, boolean closePanel, BaseEffectFragment.EffectCallback effectCallback,
            BaseEffectFragment.EffectListener effectListener, int cameraRatio) {

        if (beautyFragment == null) {
            attachBeautyFragment(fm, closePanel, effectCallback, effectListener, cameraRatio);
            if (beautyFragment != null && hideImmediately) {
                beautyFragment.hidePanel();
            }
        }

        if (filterFragment == null) {
            attachFilterFragment(fm, closePanel, effectCallback, effectListener, cameraRatio);
            if (filterFragment != null && hideImmediately) {
                filterFragment.hidePanel();
            }

        }
        if (styleFragment == null) {
            attachStyleFragment(fm, closePanel, effectCallback, effectListener, cameraRatio);
            if (styleFragment != null && hideImmediately) {
                styleFragment.hidePanel();
            }
        }
    }

    public void refreshFilter() {
        if (filterFragment != null) {
            filterFragment.reloadFilters();
        }
    }

    /**
     * Takes the real button from each attached fragment, applies the remembered clickability and
     * hides that placeholder. The returned button is used without a null check. The placeholders
     * must exist, which a successful constructor guarantees through initTmpButtons. After this,
     * the layout setters hide the placeholders instead of showing them.
     */
    public void bindButtons() {
        if (beautyFragment != null) {
            beautyButton = beautyFragment.getBeautyBtnView();
            beautyButton.setBtnClickable(buttonsClickable);
            tmpBeautyButton.hide();
        }

        if (filterFragment != null) {
            filterButton = filterFragment.getFilterBtnView();
            tmpFilterButton.hide();
            filterButton.setBtnClickable(buttonsClickable);
        }
        if (styleFragment != null) {
            styleButton = styleFragment.getStyleBtnView();
            styleButton.setBtnClickable(buttonsClickable);
            tmpStyleButton.hide();
        }
    }

    public void hideTmpButtons() {
        if (tmpFilterButton != null) {
            tmpFilterButton.hide();
        }
        if (tmpBeautyButton != null) {
            tmpBeautyButton.hide();
        }
        if (tmpStyleButton != null) {
            tmpStyleButton.hide();
        }
    }

    /**
     * Applies a View visibility constant such as View.GONE to each bound button, regardless of
     * panel state, unlike updateButtonsVisibility.
     */
    public void setButtonsVisibility(int visibility) {
        if (beautyButton != null) {
            beautyButton.setVisibility(visibility);
        }
        if (filterButton != null) {
            filterButton.setVisibility(visibility);
        }
        if (styleButton != null) {
            styleButton.setVisibility(visibility);
        }
    }

    /**
     * Finds the placeholders by id, makes them non-clickable and shows their text; any missing id
     * throws NullPointerException here.
     */
    public void initTmpButtons() {
        tmpBeautyButton = (BeautyBtnView) rootView.findViewById(R.id.btn_beauty_tmp);
        tmpBeautyButton.setBtnClickable(false);
        tmpBeautyButton.setBtnTextVisible(true);
        tmpFilterButton = (FilterBtnView) rootView.findViewById(R.id.btn_switch_filter_tmp);
        tmpFilterButton.setBtnClickable(false);
        tmpFilterButton.setBtnTextVisible(true);
        tmpStyleButton = (StyleBtnView) rootView.findViewById(R.id.btn_style_tmp);
        tmpStyleButton.setBtnClickable(false);
        tmpStyleButton.setBtnTextVisible(true);
    }

    /**
     * Forwards the label to attached fragments only; a fragment attached later keeps whatever
     * source it had until this runs again.
     */
    public void setSource(String source) {
        if (filterFragment != null) {
            this.filterFragment.setSource(source);
        }
        if (beautyFragment != null) {
            this.beautyFragment.setSource(source);
        }
        if (styleFragment != null) {
            this.styleFragment.setSource(source);
        }
    }

    /**
     * Any non-zero mask disables and only 0 enables; the bits are not told apart. For example, a
     * mask of 4 gives enabled false, which goes to onSelectedChanged on each attached fragment and
     * setSelectedStyle on each placeholder.
     */
    public void setPanelsEnabled(int disableMask) {
        boolean enabled = disableMask == 0;
        if (beautyFragment != null) {
            beautyFragment.onSelectedChanged(enabled);
        }
        if (filterFragment != null) {
            filterFragment.onSelectedChanged(enabled);
        }
        if (styleFragment != null) {
            styleFragment.onSelectedChanged(enabled);
        }

        if (tmpFilterButton != null) {
            tmpFilterButton.setSelectedStyle(enabled);
        }
        if (tmpBeautyButton != null) {
            tmpBeautyButton.setSelectedStyle(enabled);
        }
        if (tmpStyleButton != null) {
            tmpStyleButton.setSelectedStyle(enabled);
        }
    }

    /**
     * True while the fragment for the type code is not attached. The codes match setBottomHeight,
     * and any other code throws IllegalArgumentException.
     */
    public boolean isFragmentIdle(int type) {
        switch (type) {
            case 1:
                return filterFragment == null;
            case 2:
                return beautyFragment == null;
            case 3:
                return styleFragment == null;
            default:
                throw new IllegalArgumentException("type " + type + " is not support!");

        }
    }

    @Override
    public void onReset() {

        hideTmpButtons();
    }
}
