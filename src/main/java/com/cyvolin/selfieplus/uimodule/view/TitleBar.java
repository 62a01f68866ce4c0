package com.cyvolin.selfieplus.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;

/**
 * A screen's title bar: a back button on the left and the title (android:text) in the middle.
 */
public class TitleBar extends RelativeLayout {

    private final ImageView navigationView;
    private final TextView titleView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = getResources().getDimensionPixelSize(R.dimen.title_bar_height);

        navigationView = new ImageView(context);
        navigationView.setId(R.id.title_bar_navigation);
        navigationView.setImageResource(R.drawable.ic_title_back);
        navigationView.setScaleType(ImageView.ScaleType.CENTER);
        navigationView.setContentDescription(getResources().getString(R.string.title_bar_back));
        LayoutParams navParams = new LayoutParams(size, size);
        navParams.addRule(ALIGN_PARENT_LEFT);
        navParams.addRule(CENTER_VERTICAL);
        addView(navigationView, navParams);

        titleView = new TextView(context);
        titleView.setId(R.id.title_bar_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        titleView.setTextColor(getResources().getColor(R.color.title_bar_text));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navigationView.setOnClickListener(listener);
    }
}
