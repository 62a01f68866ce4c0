/*
 * Mutable bean mostly of public fields, with getters and setters that add a few rules: setId and
 * setEffectId write all four id fields at once, getDisplayName, getFeatureId and getExtraJson fall
 * back to other fields when theirs is empty, and the status setters write one field.
 */
package com.lemon.faceu.common.model;

/**
 * One downloadable effect, filter, beauty or makeup item as the panels, the stores and the camera
 * see it. Its id is one number under several names (id, effect id, filter id, resource id, item
 * id); the setters keep them together. The status is the download state: 0 not downloaded,
 * 1 downloading, 2 failed, 3 downloaded, 4 needs an update.
 */
public class FilterItem {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_DOWNLOADED = 3;
    /**
     * These are the values setStatus, setDownloadState and getDownloadStatus use; nothing here
     * checks that a status is one of them.
     */
    public static final int STATUS_UPDATE = 4;

    public long id;
    public long effectId;
    public long resourceId;
    public long itemId;
    public int type;
    public String name;
    public String displayName;
    public String iconUrl;
    public String selectedIconUrl;
    public String thumbnailUrl;
    public boolean isDefault;
    public boolean builtIn;
    public boolean isFaceAdjust;
    /**
     * Read and written by both the status and the download-state accessors, which are the same
     * field under two names.
     */
    public int status;
    public long featureId;
    public String params;
    public String extraJson;
    public String zipName;

    private String localPath;
    private int updateState;
    private int markFlag;
    private int touchMode;

    public FilterItem() {
    }

    public FilterItem(long id, int type) {
        // setId rather than a plain assignment, so the four id fields start equal.
        setId(id);
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
        this.effectId = id;
        this.resourceId = id;
        // Writing id or another id field directly skips this and lets the names disagree; getId
        // and getFilterId read id, getEffectId reads effectId.
        this.itemId = id;
    }

    public long getId() {
        return id;
    }

    public void setEffectId(long effectId) {
        // An effect id is the item id, so it replaces all four fields.
        setId(effectId);
    }

    public long getEffectId() {
        return effectId;
    }

    public long getFilterId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The item type is the type. */
    public void setItemType(int itemType) {
        // setType and setItemType write the same field.
        this.type = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The display name, or the name when there is none. */
    public String getDisplayName() {
        // An empty display name counts as missing: with name Rose and an empty displayName, Rose
        // is returned.
        return (displayName == null || displayName.length() == 0) ? name : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** The face-model feature this item adjusts; its id when none was given. */
    public long getFeatureId() {
        // 0 means no feature was set, so an item with id 42 and no feature id reports 42.
        return featureId != 0 ? featureId : id;
    }

    public void setFeatureId(long featureId) {
        this.featureId = featureId;
    }

    /** The item's JSON parameters (detail_type and the like); null when it has none. */
    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /** The extra JSON of a panel button; the params when no extra JSON was given. */
    public String getExtraJson() {
        // Only null falls back; an empty extraJson is returned as it is.
        return extraJson != null ? extraJson : params;
    }

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    /** The folder the item was unpacked to; empty until it is downloaded. */
    public String getLocalPath() {
        // The field starts as null, not an empty string, until setLocalPath is called.
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadStatus() {
        return status;
    }

    public void setDownloadState(int state) {
        this.status = state;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    /** 1 when the item is marked (a flagged sticker). */
    public int getMarkFlag() {
        return markFlag;
    }

    /** 1 when the effect reacts to touches on the preview. */
    public int getTouchMode() {
        return touchMode;
    }

    @Override
    public String toString() {
        // Only id, type, name and status are shown; URLs, paths and JSON are left out.
        return "FilterItem{id=" + id + ", type=" + type + ", name=" + name + ", status=" + status + "}";
    }
}
