/*
 * Builds filter panel data from effect groups. FilterDataCache.load sorts the items of groups 1
 * and 2, once per process, into top-level leaf nodes, a thin-face parent node and four makeup
 * sublists keyed by detail type. loadFilters returns the top-level list for group 1; for any other
 * group it returns four makeup nodes from FilterIconHelper, with those sublists as children. Only
 * the first load counts, so addLocalFilters must run before any other load for its filters to
 * appear.
 */
package com.cyvolin.selfieplus.basic.filter.data;

import android.content.Context;
import android.text.TextUtils;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.EffectCollection;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.adapter.FilterIconHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FilterDataFactory {

    /**
     * Wraps the item as a flat entry whose id is the resource id, not the effect id.
     */
    public static FilterEntry toItem(com.lemon.faceu.common.model.FilterItem filter) {
        return new SimpleFilterItem(filter);
    }

    public static FilterTreeNode createNode(com.lemon.faceu.common.model.FilterItem filter, List<com.lemon.faceu.common.model.FilterItem> children) {
        return new FilterNode(filter, children);
    }


    public static List<FilterTreeNode> loadFilters(Context context, List<EffectItem> data, long groupId) {
        List<FilterTreeNode> filters = new ArrayList<>();
        FilterDataCache dataCache = FilterDataCache.getInstance();
        // load ignores groupId and does nothing after its first full run.
        dataCache.load(context, data, groupId);
        if (groupId == 1) {
            // This is the cache's own list, not a copy, so changes made by the caller show in
            // later calls.
            filters = dataCache.filterList;
        } else {
            // The order 201, 203, 202, 204 means detail types 6, 7, 9 and 8. When no makeup group
            // has one of these ids, getItem's null goes into the list as is.
            filters.add(dataCache.getItem(context, 201));
            filters.add(dataCache.getItem(context, 203));
            filters.add(dataCache.getItem(context, 202));
            filters.add(dataCache.getItem(context, 204));
        }
        return filters;
    }


    /**
     * Changes the caller's collection. Local filters go into the first item with groupId 1, or
     * nowhere if there is none. The load runs either way, and the list it returns is dropped.
     */
    public static void addLocalFilters(Context context, EffectCollection effectGroup) {
        List<com.lemon.faceu.common.model.FilterItem> specialFilters = FilterIconHelper.getLocalFilters(context);
        EffectItem beautyGroup = null;
        for (EffectItem effectItem : effectGroup.getEffectItems()) {
            if (effectItem.groupId == 1) {
                beautyGroup = effectItem;
                break;
            }
        }
        if (beautyGroup != null) {
            beautyGroup.items.addAll(specialFilters);
        }
        loadFilters(context, effectGroup.getEffectItems(), 1);
    }

    public static String getSelectedIds() {
        return FilterDataCache.getInstance().selectedIds;
    }

    /**
     * One instance per process. groupedItems maps detail types 6 to 9 to their items, filterList
     * holds the top-level nodes, and thinFaceId holds the first thin-face effect id as text.
     */
    static class FilterDataCache {
        private Map<Integer, List<com.lemon.faceu.common.model.FilterItem>> groupedItems;
        private List<FilterTreeNode> filterList;
        private String thinFaceId;
        private String selectedIds;

        private static volatile FilterDataCache instance;

        private FilterDataCache() {
        }

        static FilterDataCache getInstance() {
            if (instance == null) {
                synchronized (FilterDataCache.class) {
                    if (instance == null) {
                        instance = new FilterDataCache();
                    }
                }
            }
            return instance;
        }

        /**
         * Keeps the last makeup group whose resourceId equals id and gives it that detail type's
         * sublist as children. Returns null when none matches. Needs load to have set groupedItems
         * first.
         */
        public FilterTreeNode getItem(Context context, int id) {
            List<com.lemon.faceu.common.model.FilterItem> specialList = FilterIconHelper.getMakeupGroups(context);
            FilterNode filterNode = null;
            for (com.lemon.faceu.common.model.FilterItem f : specialList) {
                filterNode = (id == f.resourceId) ? new FilterNode(f, groupedItems.get(toDetailType(id))) : filterNode;
            }
            return filterNode;
        }

        /**
         * 201 gives 6, 203 gives 7, 202 gives 9 and 204 gives 8. Any other id gives -1, which has
         * no sublist, so the node would get null children.
         */
        private int toDetailType(int identity) {
            int type;
            switch (identity) {
                case 201:
                    type = 6;
                    break;
                case 203:
                    type = 7;
                    break;
                case 202:
                    type = 9;
                    break;
                case 204:
                    type = 8;
                    break;
                default:
                    type = -1;
                    break;
            }
            return type;
        }

        public void load(Context context, List<EffectItem> tabItems, long groupId) {
            // After any run, groupedItems holds four keys, so every later call returns here
            // whatever tabItems hold.
            if (groupedItems != null && groupedItems.size() > 0
                    || filterList != null && filterList.size() > 0) {
                return;
            }

            List<com.lemon.faceu.common.model.FilterItem> filters = new ArrayList<>();
            for (EffectItem item : tabItems) {
                if (item.groupId == 1 || item.groupId == 2)
                    filters.addAll(item.items);
            }
            filterList = new ArrayList<>();
            List<com.lemon.faceu.common.model.FilterItem> list6 = new ArrayList<>();
            List<com.lemon.faceu.common.model.FilterItem> list9 = new ArrayList<>();
            List<com.lemon.faceu.common.model.FilterItem> list7 = new ArrayList<>();
            List<com.lemon.faceu.common.model.FilterItem> list8 = new ArrayList<>();
            List<com.lemon.faceu.common.model.FilterItem> thinFaceList = new ArrayList<>();
            try {
                for (com.lemon.faceu.common.model.FilterItem item : filters) {
                    if (TextUtils.isEmpty(item.getParams())) {
                        filterList.add(createNode(item, null));
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject(item.getParams());
                    // A missing detail_type reads as 0 and lands in the default branch as a leaf.
                    int detailType = jsonObject.optInt("detail_type");
                    switch (detailType) {
                        case 6:
                            list6.add(item);
                            break;
                        case 7:
                            list7.add(item);
                            break;
                        case 8:
                            list8.add(item);
                            break;
                        case 9:
                            list9.add(item);
                            break;
                        // Type 4 items are never top-level; they become children of the thin-face
                        // node.
                        case 4:
                            thinFaceList.add(item);
                            break;
                        default:
                            filterList.add(createNode(item, null));
                            break;
                    }
                }
                if (thinFaceList.size() > 0) {
                    com.lemon.faceu.common.model.FilterItem filterItem = new com.lemon.faceu.common.model.FilterItem();
                    filterItem.setEffectId(90001);
                    filterItem.setDisplayName(context.getString(R.string.str_local_filter_thin_face));
                    filterItem.isDefault = true;
                    filterItem.setItemType(3);
                    // Index 1 needs at least one leaf already in filterList. With none, add throws
                    // IndexOutOfBoundsException, the catch logs it, and thinFaceId stays unset.
                    filterList.add(1, createNode(filterItem, thinFaceList));
                    thinFaceId = thinFaceList.get(0).getEffectId() + "";
                }
            } catch (Exception e) {
                Logger.e("EffectDataFactory", e.getMessage());
            }
            if (groupedItems == null) {
                groupedItems = new HashMap<>();
            }
            // All four keys go in even for empty lists, and this is what triggers the early return
            // on later loads.
            groupedItems.put(6, list6);
            groupedItems.put(7, list7);
            groupedItems.put(9, list9);
            groupedItems.put(8, list8);

            // First id of each group, "-1" when the group is empty, joined by ";"
            StringBuilder builder = new StringBuilder();
            // The order is detail type 6, 7, 9, 8, then thin face. For example, first ids 11 in
            // list6 and 31 in list9, with the other lists empty and no thin face, give
            // "11;-1;31;-1;-1;". A null first item appends nothing, which shifts the later
            // segments left.
            if (list6.size() > 0) {
                com.lemon.faceu.common.model.FilterItem item = list6.get(0);
                if (item != null) {
                    builder.append(item.getEffectId()).append(";");
                }
            } else {
                builder.append("-1").append(";");
            }
            if (list7.size() > 0) {
                com.lemon.faceu.common.model.FilterItem item = list7.get(0);
                if (item != null) {
                    builder.append(item.getEffectId()).append(";");
                }
            } else {
                builder.append("-1").append(";");
            }
            if (list9.size() > 0) {
                com.lemon.faceu.common.model.FilterItem item = list9.get(0);
                if (item != null) {
                    builder.append(item.getEffectId()).append(";");
                }
            } else {
                builder.append("-1").append(";");
            }
            if (list8.size() > 0) {
                com.lemon.faceu.common.model.FilterItem item = list8.get(0);
                if (item != null) {
                    builder.append(item.getEffectId()).append(";");
                }
            } else {
                builder.append("-1").append(";");
            }

            if (TextUtils.isEmpty(thinFaceId)) {
                builder.append("-1").append(";");
            } else {
                builder.append(thinFaceId).append(";");
            }

            selectedIds = builder.toString();
            // Written only when the setting reads as null, so a string stored earlier is kept.
            if (GlobalEnv.getInstance().getSettings().getString("user_makeups_select_id") == null) {
                GlobalEnv.getInstance().getSettings().setString("user_makeups_select_id", selectedIds);
            }
        }
    }
}
