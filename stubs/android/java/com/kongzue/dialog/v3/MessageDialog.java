// Stand-in for the Kongzue DialogV3 library's MessageDialog (not served here): a title, a message
// and an ok (and optionally a cancel) button, shown at once as an AppCompat AlertDialog.
package com.kongzue.dialog.v3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

/**
 * Shown as a plain AppCompat AlertDialog: of DialogSettings only cancelable is read, so the
 * library's style and theme settings change nothing here.
 */
public class MessageDialog extends BaseDialog {

    private final AlertDialog dialog;
    private OnDialogButtonClickListener okListener;
    private OnDialogButtonClickListener cancelListener;

    private MessageDialog(AppCompatActivity activity, String title, String message, String ok, String cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(DialogSettings.cancelable)
                .setPositiveButton(ok, null);
        if (cancel != null) {
            builder.setNegativeButton(cancel, null);
        }
        dialog = builder.create();
        dialog.show();
        // The buttons' own listeners replace the builder's, which would always close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> click(okListener, v));
        if (cancel != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> click(cancelListener, v));
        }
    }

    private void click(OnDialogButtonClickListener listener, View v) {
        if (listener == null || !listener.onClick(this, v)) {
            dialog.dismiss();
        }
    }

    public static MessageDialog show(AppCompatActivity activity, String title, String message, String ok) {
        return new MessageDialog(activity, title, message, ok, null);
    }

    public static MessageDialog show(AppCompatActivity activity, String title, String message, String ok, String cancel) {
        return new MessageDialog(activity, title, message, ok, cancel);
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        cancelListener = listener;
        return this;
    }
}
