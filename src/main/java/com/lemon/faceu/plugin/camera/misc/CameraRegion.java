/*
 * A mutable holder whose public fields the camera code fills and reads directly. The full
 * constructor copies id into effectId too and sets all three path fields through setPath; the
 * empty constructor leaves everything at its default. toString prints only the fields that
 * identify the item in logs.
 */
package com.lemon.faceu.plugin.camera.misc;

/**
 * One loaded item as the camera applies it: which panel it belongs to (category 1 beauty,
 * 2 adjust/makeup, 3 filter, 10 style; subCategory picks the slot), its ids, the folder it was
 * unpacked to and, for shader items, its GLSL. The folder is one path under three names (path,
 * dataPath, filePath); setPath keeps them together.
 */
public class CameraRegion {

    public int id;
    public long effectId;
    public long groupId;
    public int featureId;
    public int type;
    public int category;
    public int subCategory;
    public String path;
    public String dataPath;
    public String filePath;
    public String vertexShader;
    public String fragmentShader;
    public String extra;
    /**
     * New items start enabled under either constructor.
     */
    public boolean enabled = true;

    public CameraRegion() {
    }

    public CameraRegion(int id, int type, int category, int subCategory, String path) {
        this.id = id;
        // The int id, widened to long, also becomes effectId, so the two match until one is
        // reassigned.
        this.effectId = id;
        this.type = type;
        this.category = category;
        this.subCategory = subCategory;
        setPath(path);
    }

    /**
     * Assigning path, dataPath or filePath directly instead breaks the rule that all three name
     * one folder.
     */
    public void setPath(String path) {
        this.path = path;
        this.dataPath = path;
        this.filePath = path;
    }

    @Override
    public String toString() {
        return "CameraRegion{id=" + id + ", type=" + type + ", category=" + category
                + ", subCategory=" + subCategory + ", path=" + path + "}";
    }
}
