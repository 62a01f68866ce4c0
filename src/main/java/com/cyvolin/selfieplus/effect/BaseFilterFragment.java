/*
 * Hosts a filter bar child fragment under a camera effect button and shows or hides it with child
 * fragment transactions. onCreateView inflates the layout, reuses or builds the bar fragment,
 * registers EventCenter listeners and then lets the subclass build its views. The bar reports
 * filter and effect choices through filterBarActionListener, which forwards them to callback and
 * keeps the current effect item for the low-end-device tip. filterBarShown is the shared state:
 * opening the bar calls resumeAll and closing it calls pauseAll, on listener when it is set or on
 * this fragment otherwise. Each open or close also posts a FilterBarEvent and an
 * EffectButtonEvent.
 */
package com.cyvolin.selfieplus.effect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.events.EffectButtonEvent;
import com.lemon.faceu.common.events.FilterBarEvent;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.basic.filter.EffectManager;
import com.cyvolin.selfieplus.basic.filter.FilterBarFragment;
import com.cyvolin.selfieplus.beauty.BeautyBaseFragment;
import com.cyvolin.selfieplus.camera.MultiCameraFragment;
import com.cyvolin.selfieplus.device.DeviceUtils;
import com.cyvolin.selfieplus.mode.CameraMode;

import java.util.HashMap;

public abstract class BaseFilterFragment extends BaseEffectFragment {
	private static final String TAG = EffectFilterFragment.class.getSimpleName();

	// View
	public View rootView;

	private TextView lowPhoneTipView;


	private Handler mainHandler;

	private EffectManager effectManager;
	public FilterBarFragment filterFragment;
	/**
	 * Set true by showFilterBar and false by hideFilterBar; setupFilterFragment resets it to false
	 * when no bar fragment is attached yet.
	 */
	public boolean filterBarShown = false;

	public int getLayoutId() {
		return R.layout.fragment_filter_button;
	}

	public void setEffectManager(EffectManager effectManager) {
		this.effectManager = effectManager;
	}

	public boolean isFilterBarShown() {
		return filterBarShown;
	}

	private boolean pendingShow = false;

	public boolean isSpecialEffect = false;

	public boolean showsTips() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);

		lowPhoneTipView = rootView.findViewById(R.id.tv_low_phone_beautify_tips);


		// When nested in a MultiCameraFragment, the global camera mode is switched to multi-camera
		// and the fact is recorded locally.
		if (getParentFragment() != null && getParentFragment() instanceof MultiCameraFragment) {
			CameraMode.setMultiCamera(true);
			inMultiCamera = true;
		}


		// The handler must exist before registerEvents, because filterUpdateListener posts to it.
		// The bar fragment is set up before initView, so subclasses building their views can rely
		// on it.
		initHandler();
		setupFilterFragment();

		registerEvents();
		initView();

		return rootView;
	}

	public abstract void initView();

	private long lastFilterTime = -413;

	private boolean unusedFlag = false;

	/**
	 * Ratio index 0 counts as the selected style; setCameraRatio passes cameraRatio == 0 to
	 * onSelectedChanged.
	 */
	public int cameraRatio = 0;

	/**
	 * Holds an index from setFilterIndex while no bar fragment exists; setupFilterFragment applies
	 * it when it builds the fragment.
	 */
	private int pendingFilterIndex = 0;
	private boolean inMultiCamera;

	public EffectItem currentEffectItem = null;

	/**
	 * The tip is shown only on a low-end device for an effect whose beautifyType is 1, and is
	 * hidden otherwise. A null item leaves the tip as it is.
	 */
	private void updateLowPhoneTip(EffectItem effectItem) {
		if (effectItem == null) return;

		boolean isLowPhone = DeviceUtils.isLowEndDevice(getContext());
		if (!isLowPhone) {
			lowPhoneTipView.setVisibility(View.GONE);
			return;
		}

		if (effectItem.beautifyType == 1L) {
			// keep the tip just above the filter bar
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lowPhoneTipView.getLayoutParams();
			// For example, a 300 px bar with 8 dp converting to 24 px gives a 324 px bottom
			// margin.
			layoutParams.bottomMargin = filterFragment.getBarHeight() + DisplayUtil.dpToPx(8.0F);
			lowPhoneTipView.setVisibility(View.VISIBLE);
			// Setting the params again after changing the margin makes the view lay out with the
			// new margin.
			lowPhoneTipView.setLayoutParams(layoutParams);
		} else {
			lowPhoneTipView.setVisibility(View.GONE);
		}


	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void registerEvents() {
		EventCenter.getInstance().addListener("FilterUpdateEvent", filterUpdateListener);

		EventCenter.getInstance().addListener("EffectOrFilterBtnClickEvent", effectBtnClickListener);
	}

	/**
	 * Removes only the button click listener; the update listener stays registered until
	 * onDestroyView.
	 */
	protected void unregisterEvents() {
		EventCenter.getInstance().removeListener("EffectOrFilterBtnClickEvent", effectBtnClickListener);
	}

	private void initHandler() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Events with btnType 2 are the ones this fragment posts itself, so it skips them. Another
	 * button opening its bar triggers resumeAll, and that bar closing brings this effect button
	 * back. Returning false lets other listeners see the event too.
	 */
	private EventListener effectBtnClickListener = new EventListener() {
		@Override
		public boolean onEvent(Event event) {
			EffectButtonEvent effectBtnEvent = (EffectButtonEvent) event;
			// events of other buttons: 11 when their bar is shown, 10 when it is hidden
			if (effectBtnEvent.btnType != 2) {
				if (effectBtnEvent.eventType == 11) {
					if (listener != null) {
						listener.resumeAll();
					} else {
						BaseFilterFragment.this.resumeAll();
					}
				} else if (effectBtnEvent.eventType == 10) {
					showEffectButton();
				}
			}

			return false;
		}
	};

	/**
	 * If the container already holds a bar fragment, it is rebound and shown or hidden to match
	 * filterBarShown. Otherwise a detached fragment is built here, and showFilterBar adds it on
	 * the first open.
	 */
	private void setupFilterFragment() {
		if (getChildFragmentManager().findFragmentById(R.id.fl_filter_fragment) != null) {
			// No transaction is begun when there is no activity or it is finishing.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			filterFragment = (FilterBarFragment) getChildFragmentManager().findFragmentById(R.id.fl_filter_fragment);
			filterFragment.setCameraRatio(cameraRatio);
			filterFragment.setActionListener(filterBarActionListener);
			filterFragment.setEffectManager(effectManager);
			if (filterBarShown) {
				transaction.show(filterFragment);
				if (listener != null) {
					listener.resumeAll();
				} else {
					resumeAll();
				}
			} else {
				transaction.hide(filterFragment);
				if (filterBarShown) {

				} else {
					if (listener != null) {
						listener.pauseAll();
					} else {
						pauseAll();
					}
				}
			}
			transaction.commit();
		} else {
			filterBarShown = false;
			if (filterFragment == null) {
				filterFragment = createFilterFragment();
				filterFragment.setEffectManager(effectManager);
				filterFragment.setActionListener(filterBarActionListener);
				filterFragment.initData();
				filterFragment.setFilterIndex(pendingFilterIndex);
				filterFragment.setCameraRatio(cameraRatio);
				onFilterFragmentCreated();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.i(TAG, "filter button start");
	}


	/**
	 * Only acts while the bar is closed; a click while it is open does nothing. The analytics
	 * event is picked by the concrete subclass type. Posting EffectButtonEvent(2, 11) tells other
	 * button fragments that this bar opened.
	 */
	public View.OnClickListener filterBtnClickListener = view -> {
		HashMap<String, String> map = new HashMap<>();
		map.put("enter_from", getSource());
		if (showsTips()) {
			map.put("tips", "yes");
		} else {
			map.put("tips", "no");
		}

		if (!TextUtils.isEmpty(getSource())) {
		}

		Logger.i(TAG, "onclickFilterBtn");
		if (!filterBarShown) {
			if (BaseFilterFragment.this instanceof EffectFilterFragment) {
				AnalyticsReporter.report("click_special_effect_filter_option", AnalyticsChannel.TOUTIAO);
			} else if (BaseFilterFragment.this instanceof BeautyBaseFragment) {
				AnalyticsReporter.report("click_special_effect_beauty_option", AnalyticsChannel.TOUTIAO);
			} else {
				AnalyticsReporter.report("click_special_effect_looks_option", AnalyticsChannel.TOUTIAO);
			}
			showFilterBar();

			if (listener != null) {
				listener.onItemSelected(2, true);
			}

			EventCenter.getInstance().post(new EffectButtonEvent(2, 11));
		}
	};

	/**
	 * Bridges bar actions to callback. Each call is skipped when callback is null, in which case
	 * getFilterItem returns null.
	 */
	private FilterBarFragment.FilterBarActionListener filterBarActionListener = new FilterBarFragment.FilterBarActionListener() {
		@Override
		public void onFilterChanged(long id) {
			if (callback != null) {
				// The long id is narrowed to int by a cast.
				callback.onFilterItems(getCameraRegions(), (int) id);
			}
		}

		@Override
		public void onEffectApplied(long id, boolean showOpenCameraTip) {
			if (callback != null) {
				// The lock flag is the inverse of showOpenCameraTip.
				callback.setEffectFilterLocked(!showOpenCameraTip);
				callback.onEffectCleared(id);
			}
		}

		@Override
		public GpuFilterInfo getFilterItem(int index) {
			if (callback != null) {
				return callback.getFilterItem(index);
			}
			return null;
		}

		@Override
		public void onEffectSelected(EffectItem effectInfo, boolean isClick) {
			if (effectInfo != null) {
				// The item counts as a special effect only when its effect type is 2.
				BaseFilterFragment.this.isSpecialEffect = effectInfo.getEffectType().longValue() == 2L;
				currentEffectItem = effectInfo;
				updateLowPhoneTip(effectInfo);
			}

		}

		@Override
		public void animDownStart() {
			Logger.d(TAG, "mFilterBarActionLsn animDownStart");
			if (listener != null) {
				listener.stopAll();
			} else {
				onFilterAnimDownStart();
			}
		}

		@Override
		public void hideChooseEffectBar() {
			Logger.d(TAG, "mFilterBarActionLsn hideChooseEffectBar");
			// The closed event is posted before hiding, so other button fragments can show their
			// buttons again.
			EventCenter.getInstance().post(new EffectButtonEvent(2, 10));
			hideFilterBar();
		}
	};

	EventListener filterUpdateListener = new EventListener() {
		@Override
		public boolean onEvent(Event event) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
			return false;
		}
	};

	public FilterBarFragment getFilterFragment() {
		return filterFragment;
	}

	/**
	 * Does nothing while callback reports pending changes. Expects filterFragment to exist
	 * already, since its bar height is read before the creation branch. The FilterBarEvent is
	 * posted on every call, but the fragment work runs only when the bar turns from hidden to
	 * shown.
	 */
	public void showFilterBar() {

		if (callback != null && callback.hasPendingChanges()) return;

		updateLowPhoneTip(currentEffectItem);

		FilterBarEvent event = new FilterBarEvent();
		event.isShow = true;
		event.barHeight = filterFragment.getBarHeight();
		EventCenter.getInstance().post(event);

		if (!filterBarShown) {
			filterBarShown = true;
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			if (listener != null) {
				listener.onItemSelected(1, true);
			}

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// The first open adds the fragment to the container; later opens show the hidden
			// instance.
			if (getChildFragmentManager().findFragmentById(R.id.fl_filter_fragment) == null) {
				if (filterFragment == null) {
					if (GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20084, 0) == 1) ;
					filterFragment = createFilterFragment();
					filterFragment.setEffectManager(effectManager);
					filterFragment.setActionListener(filterBarActionListener);
					filterFragment.initData();
					filterFragment.setCameraRatio(cameraRatio);
					onFilterFragmentCreated();
				}
				transaction.add(R.id.fl_filter_fragment, filterFragment);
			} else {
				transaction.show(filterFragment);
			}

			transaction.commit();

			filterFragment.onBarShow();
			filterFragment.refreshBar();
			if (listener != null) {
				listener.resumeAll();
			} else {
				resumeAll();
			}
		}
	}

	/**
	 * The bar event and hide transaction run only when the bar is open. The listener notice,
	 * pauseAll and hiding the tip run on every call that isn't blocked by pending changes.
	 */
	private void hideFilterBar() {

		if (callback != null && callback.hasPendingChanges()) return;

		if (listener != null) {
			listener.onItemSelected(2, false);
		}

		if (filterFragment != null && filterBarShown) {
			FilterBarEvent event = new FilterBarEvent();
			event.isShow = false;
			event.barHeight = filterFragment.getBarHeight();
			EventCenter.getInstance().post(event);
			filterBarShown = false;

			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.hide(filterFragment);
			transaction.commit();
		}

		if (listener != null) {
			listener.pauseAll();
		} else {
			pauseAll();
		}

		lowPhoneTipView.setVisibility(View.GONE);
	}


	/**
	 * Returns an empty array rather than null when no bar exists, so callers can iterate without a
	 * check.
	 */
	public CameraRegion[] getCameraRegions() {
		if (filterFragment == null) {
			return new CameraRegion[0];
		} else {
			return filterFragment.getCameraRegions();
		}
	}

	public void onFilterAnimDownStart() {
	}

	public abstract FilterBarFragment createFilterFragment();

	/**
	 * to be overwritten in child class
	 */
	public abstract void showEffectButton();

	public abstract void onFilterFragmentCreated();


	/**
	 * Both listeners are removed, so EventCenter stops calling this fragment once its view is
	 * gone.
	 */
	@Override
	public void onDestroyView() {
		unregisterEvents();
		EventCenter.getInstance().removeListener("FilterUpdateEvent", filterUpdateListener);
		super.onDestroyView();
	}

	/**
	 * Builds and wires the bar only when it is missing. For an existing bar, only the action
	 * listener is rebound.
	 */
	public void ensureFilterFragment() {
		if (filterFragment == null) {
			filterFragment = createFilterFragment();
			filterFragment.setEffectManager(effectManager);
			filterFragment.setActionListener(filterBarActionListener);
			filterFragment.setCameraRatio(cameraRatio);
			if (GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20084, 0) == 1) ;
			filterFragment.initData();
			onFilterFragmentCreated();
		} else {
			filterFragment.setActionListener(filterBarActionListener);
		}
	}

	public void pauseEvents() {
		unregisterEvents();
	}

	/**
	 * Re-registers both listeners. The tip is refreshed only if the bar is open.
	 */
	public void resumeEvents() {
		if (filterBarShown) {
			updateLowPhoneTip(currentEffectItem);
		}

		registerEvents();
	}

	public void setController(EffectController controller) {
	}

	/**
	 * The space under the camera image; the bar gets it as its bottom inset.
	 */
	public void setBottomHeight(int bottomHeight) {
		if (filterFragment != null) {
			filterFragment.setBottomInset(bottomHeight);
		}
	}

	public boolean isPanelShown() {
		return isFilterBarShown();
	}

	public boolean isTipShown() {
		return showsTips();
	}

	public void showPanel() {
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the bar if it is open.
	 */
	public void hidePanel() {
		if (filterBarShown) {
			hideFilterBar();
		}
	}

	public void reloadFilters() {
		if (filterFragment != null) {
			filterFragment.reloadGroups();
		}
	}

	/**
	 * The ratio is stored for a bar built later and forwarded to an existing one. For example,
	 * ratio 0 calls onSelectedChanged(true) and ratio 1 calls onSelectedChanged(false).
	 */
	public void setCameraRatio(int ratioIndex) {
		this.cameraRatio = ratioIndex;
		if (filterFragment != null) {
			filterFragment.setCameraRatio(ratioIndex);
		}
		onSelectedChanged(this.cameraRatio == 0);
	}

	public void onSelectedChanged(boolean isSelected) {
	}

	/**
	 * The index goes straight to an existing bar; otherwise it waits in pendingFilterIndex.
	 */
	public void setFilterIndex(int index) {
		if (filterFragment != null) {
			filterFragment.setFilterIndex(index);
		} else {
			pendingFilterIndex = index;
		}
	}
}
