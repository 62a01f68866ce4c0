/*
 * Base holder of a list of EffectItem groups, which getEffectItems returns directly, so callers
 * change the held list itself.
 */
package com.lemon.faceu.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect groups of the panels, in list order.
 */
public class EffectCollection {

    protected List<EffectItem> groups = new ArrayList<>();

    public List<EffectItem> getEffectItems() {
        return groups;
    }
}
