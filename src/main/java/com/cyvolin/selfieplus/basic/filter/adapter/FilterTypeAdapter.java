/*
 * Shows the panel's groups as text tabs in a RecyclerView and keeps one position selected. Every
 * change to the data or the selection calls notifyDataSetChanged, which rebinds every tab. Binding
 * sets each tab's text and colours from the selection and cameraRatio, and sets a click listener
 * that moves the selection and reports the position through TypeCallback.
 */
package com.cyvolin.selfieplus.basic.filter.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.FilterBarFragment;
import com.lemon.faceu.common.model.EffectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The group tabs of the beauty panel, one per group of the panel. Tapping a tab selects it and
 * tells the callback its position.
 */
public class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeAdapter.TypeHolder> {

    public interface TypeCallback {
        void onTypeSelected(int position, boolean autoSelect);
    }

    private final Activity activity;
    private final TypeCallback callback;
    private final List<EffectItem> groups = new ArrayList<>();
    private int selectedPosition;
    /**
     * Only 0 is checked: 0 gives light colours (white-based), and any other value gives grey and
     * dark text.
     */
    private int cameraRatio;

    public FilterTypeAdapter(Activity activity, TypeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setCameraRatio(int cameraRatio) {
        this.cameraRatio = cameraRatio;
    }

    public void showEmpty() {
        groups.clear();
        notifyDataSetChanged();
    }

    /**
     * A null config leaves the tabs empty, the same as showEmpty.
     */
    public void setFilterConfig(FilterBarFragment.BarConfig config) {
        groups.clear();
        if (config != null) {
            groups.addAll(config.getPanelGroups());
        }
        notifyDataSetChanged();
    }

    /**
     * The position is not range-checked. A position with no tab simply leaves every tab
     * unselected.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tab = new TextView(activity);
        // 12dp converted to pixels. At density 3.0 this is 36px on each side and 18px top and
        // bottom.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding / 2, padding, padding / 2);
        tab.setGravity(Gravity.CENTER);
        tab.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new TypeHolder(tab);
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, final int position) {
        EffectItem group = groups.get(position);
        holder.tab.setText(tabName(group));
        boolean selected = position == selectedPosition;
        holder.tab.setSelected(selected);
        int normal = cameraRatio == 0 ? Color.parseColor("#99ffffff") : Color.parseColor("#969696");
        int chosen = cameraRatio == 0 ? Color.WHITE : Color.parseColor("#333333");
        holder.tab.setTextColor(selected ? chosen : normal);
        // The click captures this bind's position. That holds because every change goes through
        // notifyDataSetChanged, which rebinds all tabs.
        holder.tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                if (callback != null) {
                    // autoSelect is always false here, which marks the selection as coming from a
                    // user tap.
                    callback.onTypeSelected(position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Falls back from displayName to name, then to a fixed label by groupId: 1 is beauty, 2 is
     * makeup, and anything else is filter.
     */
    private String tabName(EffectItem group) {
        if (!TextUtils.isEmpty(group.displayName)) {
            return group.displayName;
        }
        if (!TextUtils.isEmpty(group.name)) {
            return group.name;
        }
        return activity.getString(group.groupId == 1L ? R.string.str_tab_beauty
                : group.groupId == 2L ? R.string.str_tab_makeup : R.string.str_filter);
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        final TextView tab;

        TypeHolder(TextView tab) {
            super(tab);
            this.tab = tab;
        }
    }
}
