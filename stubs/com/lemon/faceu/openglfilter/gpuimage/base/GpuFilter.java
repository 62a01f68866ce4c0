// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * One filter of a chain: its key, priority, level and sticker flag, and for a filter built for one
 * item (a GpuFilterInfo) that item's id, type and strength.
 */
public class GpuFilter extends BaseFilter {

    protected String key = "";
    protected int priority;
    protected int level = -1;
    protected boolean stickerEnabled;
    protected int id;
    protected int type;
    private int strength;

    public GpuFilter() {
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The key the stored level of this filter is kept under. */
    public String getFilterKey() {
        return key;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setStickerEnabled(boolean enabled) {
        this.stickerEnabled = enabled;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getStrength() {
        return strength;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
