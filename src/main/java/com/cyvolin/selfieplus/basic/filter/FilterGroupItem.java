/*
 * Holds a group type, style index, style subtype and filter id, all fixed at construction, and
 * turns a style number into its display label.
 */
package com.cyvolin.selfieplus.basic.filter;

import android.content.Context;

import com.lemon.faceu.common.core.GlobalEnv;
import com.cyvolin.selfieplus.R;

public class FilterGroupItem {
    private int groupType;
    private int styleIndex;
    private int styleSubtype = 0;
    private long filterId;

    /**
     * This constructor leaves the style subtype at 0.
     */
    public FilterGroupItem(int groupType, int styleIndex, long filterId) {
        this.groupType = groupType;
        this.styleIndex = styleIndex;
        this.filterId = filterId;
    }

    public FilterGroupItem(int groupType, int styleIndex, int styleSubtype, long filterId) {
        this.groupType = groupType;
        this.styleIndex = styleIndex;
        this.styleSubtype = styleSubtype;
        this.filterId = filterId;
    }

    public int getGroupType() {
        return groupType;
    }

    public int getStyleSubtype() {
        return styleSubtype;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public long getFilterId() {
        return filterId;
    }

    /**
     * Style 0 gives an empty label and 1 the charisma string; any other value, negative ones
     * included, gives the str_style_vtality string.
     */
    public static String getStyleLabel(int style) {
        Context context = GlobalEnv.getInstance().getContext();
        if (style == 0) {
            return "";
        } else if (style == 1) {
            return context.getString(R.string.str_style_charisma);
        } else {
            return context.getString(R.string.str_style_vtality);
        }
    }
}
