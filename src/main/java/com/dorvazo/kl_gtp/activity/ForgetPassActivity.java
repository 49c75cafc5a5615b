/*
 * Asks the server to send a verification email for a password reset and, once it accepts, opens
 * ResetPassActivity with the same address. The email field is filled in from the "email" extra,
 * which LoginActivity sets to the text of its own field. A send tap validates the address, shows a
 * loading dialog and calls NetUtils.sendEmail from a worker thread with its own Looper. The
 * callback hides the dialog on the UI thread and then either moves on or shows the server's
 * message.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.StringUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

import me.leefeng.promptlibrary.PromptDialog;

public class ForgetPassActivity extends AppCompatActivity {

    private EditText ieEmail;
    private ImageView ivBack;
    private Button ib_send;
    private Activity activity;
    private PromptDialog promptDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        promptDialog = new PromptDialog(activity);
        setContentView(R.layout.activity_forget_pass);
        DeviceUtils.setStatusBarFullTransparent(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blackF7F7F7));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        init();
    }

    private void init(){
        ieEmail = findViewById(R.id.ieEmail);
        ivBack = findViewById(R.id.ivBack);
        ib_send = findViewById(R.id.ib_send);
        Intent intent = getIntent();
        // A missing extra gives null, which leaves the field empty.
        ieEmail.setText(intent.getStringExtra("email"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ib_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ieEmail.getText().toString();
                // The check runs before the dialog is shown, so a malformed address only gets a
                // toast and no request is sent.
                if (!StringUtils.checkEmail(email)) {
                    Toast.makeText(activity, "邮箱格式不准确", Toast.LENGTH_LONG).show();
                    return;
                }
                promptDialog.showLoading("正在提交...");
                // Looper.prepare lets the Toast in the callback be created on this worker thread.
                // loop() then keeps processing its queue until the answer quits it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        RequestParams requestParams = new RequestParams();
                        // The address goes to the server under the key loginAccount, the same key
                        // the login request uses.
                        requestParams.add("loginAccount",email);
                        NetUtils.sendEmail(activity, requestParams, new HttpRequestBack() {
                            @Override
                            public void success(ResponseDto responseDto) {
                                // Lets the loop below return after this callback, so the worker
                                // thread ends.
                                Looper.myLooper().quitSafely();
                                if (10000 == responseDto.getCode()) {
                                    // The dialog is part of the UI, so its dismissal is posted to
                                    // the main thread, while the toast is created on this prepared
                                    // thread.
                                    runOnUiThread(() -> promptDialog.dismiss());
                                    Toast.makeText(activity, "邮件发送成功，请登录邮箱查看验证码", Toast.LENGTH_LONG).show();
                                    // Reads the field again rather than the checked email
                                    // variable; both hold the same text unless the user edited it
                                    // while waiting. finish removes this screen from the back
                                    // stack.
                                    Intent intent = new Intent(activity,ResetPassActivity.class);
                                    intent.putExtra("email",ieEmail.getText().toString());
                                    startActivity(intent);
                                    finish();
                                } else {
                                    runOnUiThread(() -> promptDialog.dismiss());
                                    Toast.makeText(activity, responseDto.getMsg(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        Looper.loop();
                    }
                }).start();

            }
        });
    }


}
