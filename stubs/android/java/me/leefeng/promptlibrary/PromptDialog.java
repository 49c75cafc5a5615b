// Stand-in for the leefeng PromptLibrary's PromptDialog (not served here): a modal loading dialog
// (spinner and text) over an activity. Both calls may come from any thread; they run in order on
// the main thread.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds the dialog on the first showLoading and afterwards reuses it, only swapping its text; the
 * user cannot cancel it, and nothing shows once the activity is finishing.
 */
public class PromptDialog {

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private TextView text;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void showLoading(String message) {
        main.post(() -> {
            if (activity.isFinishing()) {
                return;
            }
            if (dialog == null) {
                int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
                LinearLayout box = new LinearLayout(activity);
                box.setPadding(pad, pad, pad, pad);
                box.setGravity(android.view.Gravity.CENTER_VERTICAL);
                box.addView(new ProgressBar(activity));
                text = new TextView(activity);
                text.setPadding(pad, 0, 0, 0);
                box.addView(text);
                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(box);
                dialog.setCancelable(false);
            }
            text.setText(message);
            dialog.show();
        });
    }

    public void dismiss() {
        main.post(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}
