/*
 * Server group list that adds a URL prefix to the inherited group list and can cut out a subset by
 * group id. The subset shares the same EffectItem objects and prefix.
 */
package com.lemon.faceu.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The group list the filter server sends: the prefix that icon and package paths hang off, and the
 * groups with their filters. It is the EffectCollection the data factory reads.
 */
public class FilterGroupsInfo extends EffectCollection {

    private String urlPrefix;

    public FilterGroupsInfo() {
    }

    public FilterGroupsInfo(String urlPrefix, List<EffectItem> groups) {
        this.urlPrefix = urlPrefix;
        // A null list becomes empty so the loops over groups never meet null.
        this.groups = groups != null ? groups : new ArrayList<EffectItem>();
    }

    public List<EffectItem> getGroups() {
        return groups;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    /**
     * The groups whose ids are given, in the order of the ids; ids with no group are skipped.
     */
    public FilterGroupsInfo filterByGroupIds(long[] ids) {
        List<EffectItem> subset = new ArrayList<>();
        for (long id : ids) {
            for (EffectItem group : groups) {
                if (group.groupId == id) {
                    subset.add(group);
                    // Stopping at the first match means that of several groups with one id only
                    // the first is taken; a requested id given twice adds its group twice.
                    break;
                }
            }
        }
        return new FilterGroupsInfo(urlPrefix, subset);
    }
}
