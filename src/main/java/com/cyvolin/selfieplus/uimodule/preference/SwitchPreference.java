/*
 * Shows a preference row whose switch mirrors the checked field and reports the user's flips to
 * one listener. setChecked and setSwitchListener only store state and call notifyChanged, which
 * leads the preference list to rebind the row. onBindView then copies checked and tag onto the
 * switch view and attaches a fresh listener.
 */
package com.cyvolin.selfieplus.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.cyvolin.selfieplus.R;

/**
 * A settings row with a switch. The switch carries the tag given to setSwitchListener, and a
 * flip of it is reported with the switch as the view.
 */
public class SwitchPreference extends Preference {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(View view, boolean value);
    }

    /**
     * The switch's state lives here: onBindView copies it onto the view, and a user flip writes it
     * back before the listener is told.
     */
    private boolean checked;
    private OnSwitchChangeListener switchListener;
    private String tag;

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_switch);
    }

    public void setChecked(boolean checked) {
        // Skipping an equal value avoids a needless rebind of the row.
        if (this.checked != checked) {
            this.checked = checked;
            notifyChanged();
        }
    }

    public void setSwitchListener(OnSwitchChangeListener listener, String tag) {
        this.switchListener = listener;
        this.tag = tag;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        CompoundButton switchView = (CompoundButton) view.findViewById(R.id.pref_switch);
        // The old listener is detached first, so setChecked on a reused view does not report a
        // flip the user never made.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setTag(tag);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Kept in step here so that a later rebind does not put the switch back to its old
                // state.
                checked = isChecked;
                if (switchListener != null) {
                    switchListener.onSwitchChanged(buttonView, isChecked);
                }
            }
        });
    }
}
