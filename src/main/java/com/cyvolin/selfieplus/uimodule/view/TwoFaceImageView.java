/*
 * Keeps two image sources and picks between them in showFace whenever the selection or a source
 * changes. A face is either a pair of resource ids or a pair of bitmaps; setting one kind clears
 * the other, and bitmaps win when both could apply. setIsEditing dims the image whichever face is
 * shown, and a colour filter can tint it on top.
 */
package com.cyvolin.selfieplus.uimodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon with two faces: the normal one, and the one shown while selected. The faces are
 * drawable resources or loaded bitmaps. While editing, the selected face is dimmed.
 */
public class TwoFaceImageView extends ImageView {

    /**
     * 0 means no resource; showFace treats it as unset.
     */
    private int normalRes;
    private int selectedRes;
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    private boolean editing;

    public TwoFaceImageView(Context context) {
        this(context, null);
    }

    public TwoFaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFaceResources(int normalRes, int selectedRes) {
        // Bitmaps are cleared first, because showFace prefers a non-null normalBitmap to
        // resources.
        this.normalBitmap = null;
        this.selectedBitmap = null;
        this.normalRes = normalRes;
        this.selectedRes = selectedRes;
        showFace();
    }

    public void setImages(int normalRes, int selectedRes) {
        setFaceResources(normalRes, selectedRes);
    }

    public void setIcons(int normalRes, int selectedRes) {
        setFaceResources(normalRes, selectedRes);
    }

    public void setBitmaps(Bitmap normal, Bitmap selected) {
        this.normalRes = 0;
        this.selectedRes = 0;
        this.normalBitmap = normal;
        // A null selected bitmap falls back to the normal one, so selecting still shows an image.
        this.selectedBitmap = selected != null ? selected : normal;
        showFace();
    }

    /**
     * Drops both faces.
     */
    public void clear() {
        normalRes = 0;
        selectedRes = 0;
        normalBitmap = null;
        selectedBitmap = null;
        // The drawable is removed here directly, because showFace leaves the current image in
        // place when nothing is set.
        setImageDrawable(null);
    }

    public void setIsEditing(boolean editing) {
        this.editing = editing;
        // 0x99 out of 0xff is about 60% opacity.
        setImageAlpha(editing ? 0x99 : 0xff);
    }

    /**
     * Tints the icon with the colour (#RRGGBB) when tint is true, else removes any tint.
     */
    public void setTintColor(boolean tint, String color) {
        if (tint && color != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            // MULTIPLY scales each pixel by the colour, so white parts take the colour exactly and
            // dark parts stay dark.
            setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first, so isSelected inside showFace already reads the new state.
        super.setSelected(selected);
        showFace();
    }

    private void showFace() {
        boolean selected = isSelected();
        // Bitmaps are checked before resources; with neither set, the current image is left
        // untouched.
        if (normalBitmap != null) {
            setImageBitmap(selected && selectedBitmap != null ? selectedBitmap : normalBitmap);
        } else if (normalRes != 0) {
            setImageResource(selected && selectedRes != 0 ? selectedRes : normalRes);
        }
    }
}
