/*
 * Registration form. register validates the email, password and confirmation locally, then sends
 * them with the current token to NetUtils.register on a worker thread. On code 10000 the returned
 * data becomes the new token, both saved and held in TokenUtils.token; EditUserActivity then opens
 * and this screen finishes. Otherwise the server message is shown. Either way the loading dialog
 * is dismissed on the main thread a second after the answer.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

public class RegisterActivity extends AppCompatActivity {


    private Activity activity;
    private TextView itLogin;
    private ImageView ivBack;
    private Button ibRegister;

    private EditText ieEmail;
    private EditText iePass;
    private EditText ieRePass;
    /**
     * Shown when a valid form is submitted and dismissed only from the request callback.
     */
    private PromptDialog promptDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_register);
        DeviceUtils.setStatusBarFullTransparent(this);
        if (null!=getSupportActionBar()){
            getSupportActionBar().hide();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 如果 API level 是大于等于 23(Android 6.0) 时
            getWindow().setStatusBarColor(getResources().getColor(R.color.blackF7F7F7));

            // 全屏布局并使用浅色状态栏（深色图标）
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR ;
            decorView.setSystemUiVisibility(option);
        }

        init();
    }

    private void init(){
        promptDialog = new PromptDialog(activity);
        itLogin=findViewById(R.id.itLogin);
        ivBack=findViewById(R.id.ivBack);
        ibRegister=findViewById(R.id.ibRegister);
        ieEmail = findViewById(R.id.ieEmail);
        iePass = findViewById(R.id.iePass);
        ieRePass = findViewById(R.id.ieRePass);
        // LoginActivity opens on top of this screen, which stays in the back stack.
        itLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,LoginActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.yhxy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,YongHuXy.class);
                startActivity(intent);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ibRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns: blank email, bad
     * email format, blank password, blank confirmation, mismatch, then length. Example: with a
     * valid email, "12345" typed twice passes the match check and fails length, since 5 < 6.
     * "12345" with "123456" fails at mismatch instead.
     */
    private void register(){
        String email = ieEmail.getText().toString();
        String pass = iePass.getText().toString();
        String passRe = ieRePass.getText().toString();
        if (StringUtils.isBlank(email)){
            Toast.makeText(activity,"邮箱不能为空",Toast.LENGTH_LONG).show();
            return;
        }
        if (!StringUtils.checkEmail(email)){
            Toast.makeText(activity,"邮箱格式不准确",Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtils.isBlank(pass)){
            Toast.makeText(activity,"密码不能为空",Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtils.isBlank(passRe)){
            Toast.makeText(activity,"确认密码不能为空",Toast.LENGTH_LONG).show();
            return;
        }
        if (!pass.equals(passRe)){
            Toast.makeText(activity,"两次密码不一致",Toast.LENGTH_LONG).show();
            return;
        }

        // Length counts characters, so "123456" is the shortest accepted password.
        if (pass.length() < 6){
            Toast.makeText(activity,"最小6位密码",Toast.LENGTH_LONG).show();
            return;
        }
        promptDialog.showLoading("正在提交...");
        // email, pass and passRe are captured by the worker as they were at submit time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request's callback runs on this thread's Looper. loop() keeps this thread
                // running until the answer quits it; the dialog is dismissed on the main thread.
                Looper.prepare();
                RequestParams paramMap = new RequestParams();
                paramMap.add("loginAccount",email);
                paramMap.add("loginPassword",pass);
                paramMap.add("reLoginPassword",passRe);
                // The token held when the form is sent goes along with it; a successful answer
                // replaces it.
                paramMap.add("token",TokenUtils.token);
                NetUtils.register(paramMap, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto dto) {
                        Looper.myLooper().quitSafely();
                        if (10000 == dto.getCode()){
                            // The callback thread is not the main thread, so the dismissal is
                            // posted to the main Looper with a one-second delay.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                                public void run() {
                                    promptDialog.dismiss();
                                }
                            }, 1000);
                            // Saving persists the token for later launches. The assignment updates
                            // the static copy that other screens' requests read, such as
                            // PaySuccess and checkHyIsLogin.
                            TokenUtils.saveToken(dto.getData().toString(),activity);
                            TokenUtils.token=dto.getData().toString();
                            Intent intent = new Intent(activity,EditUserActivity.class);
                            // EditUserActivity receives the extra form with the value reg.
                            intent.putExtra("form","reg");
                            startActivity(intent);
                            // Finishing means back from EditUserActivity does not return to this
                            // form.
                            finish();
                            // A Toast can be made on this worker thread because the thread has a
                            // prepared Looper.
                            Toast.makeText(activity,"注册成功",Toast.LENGTH_LONG).show();
                        }else{
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                                public void run() {
                                    promptDialog.dismiss();
                                }
                            }, 1000);
                            // On any code other than 10000 the server's msg text is shown, and the
                            // form stays open for another try.
                            Toast.makeText(activity,dto.getMsg(),Toast.LENGTH_LONG).show();
                        }
                    }
                });
                Looper.loop();
            }
        }).start();
    }

}
