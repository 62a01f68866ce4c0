/*
 * Lays out a title and a Switch in code, reading the title from android:text. A row click goes
 * through toggle(), which fires the listener from setOnToggleSwitchChangeListener just as a tap on
 * the switch does. setTag copies the tag onto the switch, which is the view that listener is
 * given.
 */
package com.cyvolin.selfieplus.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;

/**
 * A settings row: its title (android:text) and a toggle. A tap anywhere on the row flips the
 * toggle. The row's tag is also set on the toggle, so a listener shared by several rows can tell
 * them apart through the CompoundButton it is given.
 */
public class SettingItem extends LinearLayout {

    private final Switch toggle;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding reuses the title bar's padding resource; vertical padding is zero,
        // and the minimum height below sets the row's height.
        int pad = getResources().getDimensionPixelSize(R.dimen.title_bar_padding);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.setting_item_height));

        TextView titleView = new TextView(context);
        titleView.setId(R.id.setting_item_title);
        titleView.setTextSize(15);
        titleView.setTextColor(getResources().getColor(R.color.setting_item_text));
        // Zero width with weight 1 gives the title all the space the switch does not take, pushing
        // the switch to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        toggle = new Switch(context);
        toggle.setId(R.id.setting_item_toggle);
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        // The title is also the switch's content description, so accessibility reads the switch by
        // its row's name.
        toggle.setContentDescription(a.getText(0));
        // The TypedArray is recycled once read, as Android requires.
        a.recycle();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle() flips the checked state and so calls the OnCheckedChangeListener, the
                // same as a direct tap.
                toggle.toggle();
            }
        });
    }

    public void setOnToggleSwitchChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        toggle.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Both views get the same object, so getTag on the CompoundButton inside the listener
        // equals the row's tag.
        toggle.setTag(tag);
    }
}
