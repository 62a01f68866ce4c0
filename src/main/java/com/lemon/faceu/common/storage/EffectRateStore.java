/*
 * Looks up an effect's strength by asking the effect repository for the effect's type, then
 * reading FilterValueStore in its current group under the effect id as text.
 */
package com.lemon.faceu.common.storage;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.common.model.FilterItem;

/**
 * The strength (0-100) an effect is used at, as the capture report needs it: read from the one
 * level store (FilterValueStore) for the effect in the group the panels show, with the effect's
 * own default when it was never changed.
 */
public class EffectRateStore {
    private static final EffectRateStore INSTANCE = new EffectRateStore();

    public static EffectRateStore getInstance() {
        return INSTANCE;
    }

    public int getRate(int effectId) {
        FilterItem item = GlobalEnv.getInstance().getEffectRepository().getItem(effectId);
        // An id the repository doesn't know is read with type 0; e.g. a missing effect 42 reads
        // key "42" with type 0.
        int type = item == null ? 0 : item.getType();
        FilterValueStore store = FilterValueStore.getInstance();
        return store.read(store.getCurrentGroup(), String.valueOf(effectId), type);
    }
}
