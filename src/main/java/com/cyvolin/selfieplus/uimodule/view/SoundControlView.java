/*
 * A TextView subclass with no behaviour of its own; both constructors pass straight to TextView,
 * so it can be made in code or from a layout.
 */
package com.cyvolin.selfieplus.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The sound panel of the decorate page: the line that tells whether the recording keeps its
 * original sound. Its text and visibility are set from the layout and by its fragment.
 */
public class SoundControlView extends TextView {
    public SoundControlView(Context context) {
        super(context);
    }

    public SoundControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
