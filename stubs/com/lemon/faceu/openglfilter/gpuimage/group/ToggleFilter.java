// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.group;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterChain;

import java.util.Iterator;

/** A chain that can be switched off as a whole, tagged with the item id it was built for. */
public class ToggleFilter extends GpuFilterChain {

    private boolean filterEnabled = true;
    private int filterId;

    public void setFilterEnabled(boolean enabled) {
        this.filterEnabled = enabled;
    }

    public void setFilterId(int id) {
        this.filterId = id;
    }

    public int getFilterId() {
        return filterId;
    }

    public void removeFilterOfType(Class<?> type) {
        Iterator<GpuFilter> it = filters.iterator();
        while (it.hasNext()) {
            if (type.isInstance(it.next())) {
                it.remove();
            }
        }
    }
}
