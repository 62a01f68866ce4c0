/*
 * View holder for a filter row that maps download states onto its icon, refresh badge and loading
 * indicator. Loading hides the icon, downloading dims it behind the indicator, ready shows it at
 * full opacity, and refresh adds the badge. Selection and tag data are read from the icon view,
 * which is where the click handlers find the camera region. setSelectedBgVisible does nothing for
 * this holder.
 */
package com.cyvolin.selfieplus.basic.filter.view;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.view.fold.holder.FoldViewHolder;
import com.lemon.faceu.common.core.GlobalEnv;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.adapter.FilterItemView;
import com.cyvolin.selfieplus.uimodule.view.TwoFaceImageView;
import com.cyvolin.selfieplus.uimodule.view.loading.AVLoadingIndicatorView;

public class NormalFilterViewHolder extends FoldViewHolder implements FilterItemView {

    /**
     * Only 0 is told apart: it gives lighter dimming while downloading than any other value.
     */
    private int displayMode;

    public RelativeLayout contentLayout;
    public TwoFaceImageView iconView;
    public ImageView refreshIcon;
    public TextView nameText;
    public AVLoadingIndicatorView loadingIndicator;
    private ImageView redDot;

    public NormalFilterViewHolder(View v, int displayMode) {
        super(v);

        this.displayMode = displayMode;
        contentLayout = (RelativeLayout) v.findViewById(R.id.rl_filter_item_content);
        iconView = (TwoFaceImageView) v.findViewById(R.id.iv_filter_item_icon);
        refreshIcon = (ImageView) v.findViewById(R.id.iv_filter_item_icon_refresh);
        nameText = (TextView) v.findViewById(R.id.tv_filter_item_name);
        loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.av_indicator);
        redDot = (ImageView) v.findViewById(R.id.iv_end_dot);
    }

    /**
     * The dot drawable is swapped only when showing, and hiding leaves the previous background in
     * place; onlyFirstLevel picks the white variant.
     */
    public void setRedDot(boolean onlyFirstLevel, int visibility) {
        if (visibility == View.VISIBLE) {
            int id = onlyFirstLevel ? R.drawable.drawable_red_dot_white : R.drawable.drawable_red_dot;
            Drawable drawable = ContextCompat.getDrawable(GlobalEnv.getInstance().getContext(), id);
            redDot.setBackground(drawable);
        }
        redDot.setVisibility(visibility);
    }

    @Override
    public void showLoading() {
        iconView.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        // Only this state sets the content layout visible; the other state methods leave its
        // visibility as it is.
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDownloading() {
        iconView.setVisibility(View.VISIBLE);
        // The 0.5 alpha is replaced below: mode 0 ends at 0.4, any other mode at 0.10.
        iconView.setAlpha(0.5f);
        refreshIcon.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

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

    /**
     * Reports the icon view's selection, not the root view's; SelectFilterClick branches on this.
     */
    @Override
    public boolean isSelected() {
        return iconView.isSelected();
    }

    @Override
    public void setTextColor(int color) {
        nameText.setTextColor(color);
    }

    @Override
    public Object getTag(int rid) {
        return iconView.getTag(rid);
    }

    @Override
    public void setSelectedBgVisible(boolean visible) {

    }
}
