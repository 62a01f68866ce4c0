// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.base;

import android.net.Uri;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/** An ordered list of filters (plus filters drawn before them) with a trigger listener. */
public class GpuFilterChain extends GroupFilter {

    public interface FilterChainListener {
        void onFilterTrigger(int effectId, String tipText, int tipType, int seconds, String filterKeys, FilterParams params);
    }

    protected final List<GpuFilter> filters = new ArrayList<>();
    protected List<GpuFilter> beforeFilters = null;
    protected FilterChainListener filterListener;
    protected boolean faceEffect = true;
    protected boolean effectPaused;
    protected Uri textureUri;
    protected boolean textureEnabled;

    public void addFilter(GpuFilter filter) {
        filters.add(filter);
    }

    /** The chain's own list: changing it changes the chain. */
    public List<GpuFilter> getFilters() {
        return filters;
    }

    public List<GpuFilter> getBeforeFilters() {
        return beforeFilters;
    }

    public void setFilterListener(FilterChainListener listener) {
        this.filterListener = listener;
    }

    public boolean isFaceEffect() {
        return faceEffect;
    }

    public void setFaceEffect(boolean faceEffect) {
        this.faceEffect = faceEffect;
    }

    public void resumeEffect() {
        effectPaused = false;
    }

    public void pauseEffect() {
        effectPaused = true;
    }

    public void setTextureUri(Uri uri) {
        this.textureUri = uri;
    }

    public void setTextureEnabled(boolean enabled) {
        this.textureEnabled = enabled;
    }

    @Override
    public void init() {
        super.init();
        for (GpuFilter f : getFilters()) {
            if (f != null) {
                f.init();
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        for (GpuFilter f : getFilters()) {
            if (f != null) {
                f.setSize(width, height);
            }
        }
    }

    @Override
    public void draw(int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        super.draw(texture, vertexBuffer, texCoordBuffer);
        for (GpuFilter f : getFilters()) {
            if (f != null) {
                f.draw(texture, vertexBuffer, texCoordBuffer);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        for (GpuFilter f : getFilters()) {
            if (f != null) {
                f.destroy();
            }
        }
    }
}
