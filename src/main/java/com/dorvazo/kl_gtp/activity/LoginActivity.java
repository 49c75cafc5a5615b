/*
 * Signs the user in with an email and password, or leads to the password-reset and registration
 * screens. login checks both fields and shows a loading dialog. It then sends loginAccount,
 * loginPassword and the current TokenUtils.token through NetUtils.login from a worker thread with
 * its own Looper. On a success code the returned data is kept as the token, both through
 * TokenUtils.saveToken and in the static TokenUtils.token field, and the activity ends with
 * RESULT_OK; otherwise the server's message is shown.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.StringUtils;
import com.dorvazo.kl_utils.TokenUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

import me.leefeng.promptlibrary.PromptDialog;

public class LoginActivity extends AppCompatActivity {

    private TextView itForgetPass,itRegister;
    private Activity activity;
    private EditText ieEmail,iePass;
    private Button ibLogin;
    private ImageView ivBack;
    private PromptDialog promptDialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_login);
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
        promptDialog = new PromptDialog(activity);
        itForgetPass = findViewById(R.id.itForgetPass);
        itRegister = findViewById(R.id.itRegister);
        ieEmail = findViewById(R.id.ieEmail);
        ivBack = findViewById(R.id.ivBack);
        ibLogin = findViewById(R.id.ibLogin);
        iePass = findViewById(R.id.iePass);
        itForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ForgetPassActivity.class);
                intent.putExtra("email",ieEmail.getText().toString());
                startActivity(intent);
            }
        });
        itRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the reset link, this one finishes the login screen, so going back from
                // registration does not return here.
                Intent intent = new Intent(activity,RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ibLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

    }

    private void login(){
        String email = ieEmail.getText().toString();
        String password = iePass.getText().toString();
        // Only blank checks run here, with no email format check as on the reset screen; each
        // failing check shows a toast and sends nothing.
        if(StringUtils.isBlank(email)){
            Toast.makeText(activity, "账户不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if(StringUtils.isBlank(password)){
            Toast.makeText(activity, "密码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        promptDialog.showLoading("正在提交...");
        RequestParams formParam = new RequestParams();
        formParam.add("loginAccount",email);
        formParam.add("loginPassword",password);
        // The token held at the moment of the tap is sent along with the credentials.
        formParam.add("token",TokenUtils.token);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this worker thread a queue so the callback's Toast can be
                // created here. loop() then blocks until the answer quits it.
                Looper.prepare();
                NetUtils.login(formParam, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto responseDto) {
                        // Quitting the looper lets Looper.loop below return after this callback,
                        // so the worker thread can end.
                        Looper.myLooper().quitSafely();
                        if (10000 == responseDto.getCode()) {
                            runOnUiThread(() -> promptDialog.dismiss());
                            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                            // getData is turned into a string and kept as the new token, both
                            // saved through TokenUtils and set on the static field, before the
                            // result is set.
                            TokenUtils.saveToken(responseDto.getData().toString(),activity);
                            TokenUtils.token = responseDto.getData().toString();
                            // RESULT_OK tells a caller that started this screen for a result that
                            // login succeeded; it is set only on this success path.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }else {
                            runOnUiThread(() -> promptDialog.dismiss());
                            Toast.makeText(activity, responseDto.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                Looper.loop();
            }
        }).start();
    }
}
