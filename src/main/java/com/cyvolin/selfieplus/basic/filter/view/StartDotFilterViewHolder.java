/*
 * View holder for a filter row with a start dot, a selected background and a disabled state; it
 * shows download states the same way as the plain filter holder. showDisabled greys the row: it
 * clears selection, swaps the icon for a resource from FilterIconHelper, forces grey text, and
 * disables the content and root views. enable only clears the flag and re-enables the views,
 * leaving the icon and text colour unchanged. Clicks are attached to the content layout, not the
 * whole row.
 */
package com.cyvolin.selfieplus.basic.filter.view;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.view.fold.holder.FoldItemViewHolder;
import com.lemon.faceu.common.core.GlobalEnv;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.adapter.FilterIconHelper;
import com.cyvolin.selfieplus.basic.filter.adapter.FilterItemView;
import com.cyvolin.selfieplus.uimodule.view.TwoFaceImageView;
import com.cyvolin.selfieplus.uimodule.view.loading.AVLoadingIndicatorView;

public class StartDotFilterViewHolder extends FoldItemViewHolder implements FilterItemView {

    public RelativeLayout contentLayout;
    public TwoFaceImageView iconView;
    public ImageView refreshIcon;
    public TextView nameText;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView selectedBg;
    private ImageView startDot;
    private int displayMode;
    private boolean disabled;
    private RelativeLayout rootView;

    /**
     * The passed view must itself be a RelativeLayout, since it is cast to the root view that
     * enable and showDisabled toggle.
     */
    public StartDotFilterViewHolder(View v, int displayMode) {
        super(v);

        rootView = (RelativeLayout) v;
        this.displayMode = displayMode;
        contentLayout = (RelativeLayout) v.findViewById(R.id.rl_filter_item_content);
        iconView = (TwoFaceImageView) v.findViewById(R.id.iv_filter_item_icon);
        refreshIcon = (ImageView) v.findViewById(R.id.iv_filter_item_icon_refresh);
        nameText = (TextView) v.findViewById(R.id.tv_filter_item_name);
        loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.av_indicator);
        selectedBg = (ImageView) v.findViewById(R.id.iv_selected_bg);
        startDot = (ImageView) v.findViewById(R.id.iv_start_dot);
    }

    /**
     * The drawable changes only when showing; hiding keeps the last one.
     */
    public void setStartDot(boolean onlyFirstLevel, int visibility) {
        if (visibility == View.VISIBLE) {
            int drawableId = onlyFirstLevel ? R.drawable.drawable_red_dot_white : R.drawable.drawable_red_dot;
            Drawable drawable = ContextCompat.getDrawable(GlobalEnv.getInstance().getContext(), drawableId);
            startDot.setBackground(drawable);
        }

        startDot.setVisibility(visibility);
    }

    @Override
    public void showLoading() {
        iconView.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDownloading() {
        iconView.setVisibility(View.VISIBLE);
        iconView.setAlpha(0.5f);
        refreshIcon.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

        // Overrides the 0.5 set above: mode 0 ends at 0.4, any other mode at 0.10.
        if (displayMode == 0) {
            iconView.setAlpha(0.4f);
        } else {
            iconView.setAlpha(0.10f);
        }
    }

    @Override
    public void showReady() {
        iconView.setVisibility(View.VISIBLE);
        iconView.setAlpha(1.0f);
        loadingIndicator.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
    }

    @Override
    public void showRefresh() {
        iconView.setVisibility(View.VISIBLE);
        iconView.setAlpha(1.0f);
        loadingIndicator.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBackgroundResource(int rid) {
        contentLayout.setBackgroundResource(rid);
    }

    @Override
    public boolean isSelected() {
        return iconView.isSelected();
    }

    @Override
    public void setTextColor(int color) {
        // While disabled, the passed colour is ignored and the grey text_disable colour is looked
        // up from resources instead.
        if (!disabled) {
            nameText.setTextColor(color);
        } else {
            // name will still in grey if disabled
            nameText.setTextColor(nameText.getResources().getColor(R.color.text_disable));
        }
    }

    @Override
    public Object getTag(int rid) {
        return iconView.getTag(rid);
    }

    @Override
    public void setSelectedBgVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden background takes no layout space.
        selectedBg.setVisibility(visible? View.VISIBLE: View.GONE);
    }

    /**
     * Only the content layout receives clicks, and showDisabled disables that same layout.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        contentLayout.setOnClickListener(listener);
    }

    public void enable() {
        disabled = false;
        contentLayout.setEnabled(true);
        rootView.setEnabled(true);
    }

    public void showDisabled(long id, boolean flash) {
        // The flag is set first so the setTextColor call below takes the disabled branch and
        // resolves the grey colour itself; the resource id it is passed is not used as a colour.
        disabled = true;
        contentLayout.setSelected(false);
        iconView.setSelected(false);
        int drawableRid = FilterIconHelper.getIconRes(id, flash);
        // Any bitmap is cleared before the fallback resource icon is set.
        iconView.setImageBitmap(null);
        iconView.setImageResource(drawableRid);
        setTextColor(R.color.text_disable);
        contentLayout.setEnabled(false);
        rootView.setEnabled(false);
    }
}
