// Stand-in for the Kongzue DialogV3 library's OnDialogButtonClickListener (not served here).
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {

    /** Called with the dialog and the tapped button; returning true keeps the dialog open. */
    boolean onClick(BaseDialog baseDialog, View v);
}
