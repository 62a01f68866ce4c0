/*
 * Draws an action row from three fields. Each setter stores its value and calls notifyChanged, and
 * onBindView later applies all three to the row's views.
 */
package com.cyvolin.selfieplus.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;

/**
 * A settings row that opens something: title, summary, an info text and an arrow on the right,
 * and a spinner in the arrow's place while the row's work runs.
 */
public class TextPreference extends Preference {

    /**
     * Starts true and only hideArrow changes it, so no call brings the arrow back.
     */
    private boolean arrowShown = true;
    private boolean progressShown = false;
    private String info;

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_text);
    }

    public void hideArrow() {
        arrowShown = false;
        notifyChanged();
    }

    public void setInfo(String info) {
        this.info = info;
        notifyChanged();
    }

    public void showProgress() {
        progressShown = true;
        notifyChanged();
    }

    public void hideProgress() {
        progressShown = false;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView infoView = (TextView) view.findViewById(R.id.pref_info);
        infoView.setText(info);
        // Null or empty info hides the text view, so it takes no space.
        infoView.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.pref_progress).setVisibility(progressShown ? View.VISIBLE : View.GONE);
        // The arrow shows only when it is allowed and no spinner runs. showProgress hides it, and
        // hideProgress brings it back unless hideArrow was called.
        view.findViewById(R.id.pref_arrow).setVisibility(arrowShown && !progressShown ? View.VISIBLE : View.GONE);
    }
}
