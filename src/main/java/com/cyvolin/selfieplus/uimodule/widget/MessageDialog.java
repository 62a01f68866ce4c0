/*
 * Keeps the texts and listeners in fields, and bindTexts copies them onto the layout's views.
 * Setters may be called before or after the dialog is shown: before onCreate the views are null
 * and bindTexts returns early, and onCreate calls it once the views exist. The button handlers
 * read the listener fields at click time, so listeners can be set at any point.
 */
package com.cyvolin.selfieplus.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;

/**
 * A question with a cancel and a confirm button. Either button calls its listener with this
 * dialog and the matching DialogInterface.BUTTON_* code; without a listener the dialog closes.
 */
public class MessageDialog extends Dialog {

    private CharSequence title;
    private CharSequence content;
    private CharSequence cancelText;
    private CharSequence confirmText;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;
    /**
     * Null until onCreate; bindTexts takes a non-null titleView to mean all four views are found.
     */
    private TextView titleView;
    private TextView contentView;
    private Button cancelButton;
    private Button confirmButton;

    public MessageDialog(Context context) {
        super(context);
        // The no-title feature must be requested before content is set, so it is done here, ahead
        // of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        cancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
        confirmButton = (Button) findViewById(R.id.btn_dialog_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    // With a listener the dialog stays open; the listener has to close it itself,
                    // for example with dialog.dismiss().
                    cancelListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    // cancel, unlike dismiss, also fires any OnCancelListener set on the dialog
                    // before it closes.
                    cancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(MessageDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    // dismiss closes the dialog without counting as a cancel.
                    dismiss();
                }
            }
        });
        // Applies any texts set before the dialog was first shown.
        bindTexts();
    }

    public void setTitleText(CharSequence title) {
        this.title = title;
        bindTexts();
    }

    public void setContentText(CharSequence content) {
        this.content = content;
        bindTexts();
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        bindTexts();
    }

    public void setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        bindTexts();
    }

    public void setConfirmClickListener(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setCancelClickListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
    }

    private void bindTexts() {
        // Before onCreate there are no views yet; onCreate applies the stored texts later.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        // A null or empty title removes the title view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        // A null or empty button text leaves the button's current label in place.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
    }
}
