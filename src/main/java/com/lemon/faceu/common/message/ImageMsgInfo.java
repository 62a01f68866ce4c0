/*
 * Value holder set once by its constructor; with private fields and no setters, its three values
 * can't change afterwards.
 */
package com.lemon.faceu.common.message;

/**
 * A received image message: its local row id, the file it was saved to, and who sent it.
 */
public class ImageMsgInfo {
    private long localId;
    private String filePath;
    private String talker;

    public ImageMsgInfo(long localId, String filePath, String talker) {
        this.localId = localId;
        this.filePath = filePath;
        this.talker = talker;
    }

    public long getLocalId() {
        return localId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTalker() {
        return talker;
    }
}
