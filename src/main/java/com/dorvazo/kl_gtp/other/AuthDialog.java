/*
 * A modal agreement dialog built around MainActivity. The user can open the agreement screen,
 * agree or refuse. Agreeing dismisses the dialog and calls back into MainActivity.init; refusing
 * dismisses it and finishes the activity passed in.
 */
package com.dorvazo.kl_gtp.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.activity.MainActivity;
import com.dorvazo.kl_gtp.activity.YongHuXy;

/**
 * First-start agreement. Agreeing runs MainActivity.init(); refusing closes the app. Nothing is
 * stored here: MainActivity saves the auth once the permissions are answered.
 */
public class AuthDialog extends Dialog {

    /**
     * Used to start the agreement screen and to finish on refusal; it need not be the same object
     * as mainActivity.
     */
    private final Activity activity;
    private final MainActivity mainActivity;

    public AuthDialog(Activity activity, MainActivity mainActivity) {
        super(activity);
        this.activity = activity;
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_auth);
        // The back key and outside taps cannot close the dialog, so agree and refuse are the only
        // ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The dialog stays open while the agreement screen is shown, so returning from that screen
        // lands back on the choice.
        findViewById(R.id.read_agreement).setOnClickListener(v ->
                activity.startActivity(new Intent(activity, YongHuXy.class)));
        findViewById(R.id.agree).setOnClickListener(v -> {
            dismiss();
            mainActivity.init();
        });
        findViewById(R.id.refuse).setOnClickListener(v -> {
            dismiss();
            activity.finish();
        });
    }
}
