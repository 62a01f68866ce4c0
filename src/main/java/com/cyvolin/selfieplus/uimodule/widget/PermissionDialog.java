/*
 * Shows a title-less dialog built from layout_permission_dialog, with a content text and one
 * positive button whose click goes to a listener the caller gives. Texts can be set before or
 * after the dialog is created: each setter stores its text, and applyTexts copies the stored texts
 * into the views once onCreate has found them.
 */
package com.cyvolin.selfieplus.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;

/**
 * Tells the user a permission is off, with one button (by default "Open settings") whose listener
 * the caller gives. The button does not close the dialog; the caller dismisses it once the
 * permission is back.
 */
public class PermissionDialog extends Dialog {

    private DialogInterface.OnClickListener positiveListener;
    private CharSequence contentText;
    private CharSequence buttonText;
    private TextView contentView;
    private Button positiveButton;

    public PermissionDialog(Context context) {
        super(context);
        // The no-title feature must be requested before any content is set, so it is done here
        // rather than in onCreate after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_permission_dialog);
        contentView = (TextView) findViewById(R.id.tv_permission_dialog_content);
        positiveButton = (Button) findViewById(R.id.btn_permission_dialog_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    // The listener gets this dialog and BUTTON_POSITIVE, as an AlertDialog button
                    // would pass them; with no listener set, the click does nothing.
                    positiveListener.onClick(PermissionDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        // Texts given before the dialog was first created were only stored, because the views were
        // still null then; this call shows them.
        applyTexts();
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setContentText(String text) {
        this.contentText = text;
        applyTexts();
    }

    public void setButtonText(String text) {
        this.buttonText = text;
        applyTexts();
    }

    /**
     * Skips a view that is not found yet or a text never set, so an unset text leaves the layout's
     * own text in place.
     */
    private void applyTexts() {
        if (contentView != null && contentText != null) {
            contentView.setText(contentText);
        }
        if (positiveButton != null && buttonText != null) {
            positiveButton.setText(buttonText);
        }
    }
}
