// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.group;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterChain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A chain of numbered slots, drawn in slot order. A listener set on a slot hears the triggers of
 * the filter in it.
 */
public class SlotFilterChain extends GpuFilterGroup {

    private final TreeMap<Integer, GpuFilter> slots = new TreeMap<>();
    private final Map<Integer, FilterChainListener> slotListeners = new HashMap<>();

    public void putFilter(int slot, GpuFilter filter) {
        slots.put(slot, filter);
        attach(slot);
    }

    public GpuFilter getFilter(int slot) {
        return slots.get(slot);
    }

    /** Puts the filter in the slot; the old one is destroyed. */
    public void replaceFilter(int slot, GpuFilter filter) {
        GpuFilter old = slots.put(slot, filter);
        if (old != null && old != filter) {
            old.destroy();
        }
        attach(slot);
    }

    public void setSlotListener(int slot, FilterChainListener listener) {
        slotListeners.put(slot, listener);
        attach(slot);
    }

    public int getFilterCount() {
        return slots.size();
    }

    /** A snapshot of the filters in slot order. */
    @Override
    public List<GpuFilter> getFilters() {
        return new ArrayList<>(slots.values());
    }

    private void attach(int slot) {
        GpuFilter f = slots.get(slot);
        FilterChainListener l = slotListeners.get(slot);
        if (f instanceof GpuFilterChain && l != null) {
            ((GpuFilterChain) f).setFilterListener(l);
        }
    }
}
