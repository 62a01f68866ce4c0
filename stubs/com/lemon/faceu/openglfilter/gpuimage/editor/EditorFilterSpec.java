// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.editor;

/** The sticker editor's current filter: its texture and tip. */
public class EditorFilterSpec {

    public String texturePath;
    public boolean textureEnabled;
    public String tipText = "";
    public int filterMode;
}
