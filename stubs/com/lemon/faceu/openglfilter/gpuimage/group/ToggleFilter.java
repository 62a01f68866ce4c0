// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.group;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;
import com.lemon.faceu.openglfilter.gpuimage.shader.ShaderFilter;

import java.util.Iterator;

/**
 * A chain that can be switched off as a whole, tagged with the item id it was built for. It is a
 * ShaderFilter of its folder's type, whose strength a level bar sets.
 */
public class ToggleFilter extends ShaderFilter {

    private boolean filterEnabled = true;

    public ToggleFilter(String dir, int type) {
        super(0, type, dir, null, null, null);
    }

    public void setFilterEnabled(boolean enabled) {
        this.filterEnabled = enabled;
    }

    public void setFilterId(int id) {
        this.id = id;
    }

    public int getFilterId() {
        return id;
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
