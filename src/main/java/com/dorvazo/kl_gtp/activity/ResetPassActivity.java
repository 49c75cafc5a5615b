/*
 * Password reset form. The submit listener checks the code, the new password and its confirmation,
 * then sends the code and password to NetUtils.resetWord on a worker thread. A 10000 answer shows
 * a success toast and finishes the screen, with the loading dialog dismissed a second later on the
 * main thread. Any other answer dismisses the dialog at once and shows the server message.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

public class ResetPassActivity extends AppCompatActivity {

    private Activity activity;
    private PromptDialog promptDialog;
    private ImageView ivBack;
    private EditText ie_word;
    private EditText ie_re_word;
    private EditText ie_code;
    private Button ib_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_reset_pass);
        // Created before init, since the submit listener shows it.
        promptDialog = new PromptDialog(activity);
        DeviceUtils.setStatusBarFullTransparent(this);
        if (null!=getSupportActionBar()){
            getSupportActionBar().hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 如果 API level 是大于等于 23(Android 6.0) 时
            getWindow().setStatusBarColor(getResources().getColor(R.color.blackF7F7F7));

            // 全屏布局并使用浅色状态栏（深色图标）
            View decorView = getWindow().getDecorView();
            int option =View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
        init();
    }

    private void init(){
        ivBack = findViewById(R.id.ivBack);
        ib_submit=findViewById(R.id.ib_submit);
        ie_code = findViewById(R.id.ie_code);
        ie_word = findViewById(R.id.ie_word);
        ie_re_word = findViewById(R.id.ie_re_word);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ib_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and each failure shows a toast and returns: blank code,
                // blank password, blank confirmation, mismatch, then length. Example: a code with
                // "abc" typed twice passes the match check and fails length, as 3 < 6.
                String code = ie_code.getText().toString();
                if (StringUtils.isBlank(code)){
                    Toast.makeText(activity,"验证码不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                String pword = ie_word.getText().toString();
                if (StringUtils.isBlank(pword)){
                    Toast.makeText(activity,"密码不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                String pwordAgain = ie_re_word.getText().toString();
                if (StringUtils.isBlank(pwordAgain)){
                    Toast.makeText(activity,"确认密码不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                if (!pword.equals(pwordAgain)){
                    Toast.makeText(activity,"两次密码不一致",Toast.LENGTH_LONG).show();
                    return;
                }
                if (pword.length() < 6){
                    Toast.makeText(activity,"最小6位密码",Toast.LENGTH_LONG).show();
                    return;
                }

                // From here the dialog stays up until the request callback dismisses it.
                promptDialog.showLoading("正在提交...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A Looper is prepared for the request thread, where its callback runs.
                        // loop() keeps the thread running until the answer quits it.
                        Looper.prepare();
                        RequestParams paramMap = new RequestParams();
                        // Only the code and the new password are sent. The confirmation stays
                        // local and no token is added, unlike registration.
                        paramMap.add("code",code);
                        paramMap.add("loginPassword",pword);
                        // Unlike register and bangdinghuiyuan, this call also takes the activity.
                        NetUtils.resetWord(activity, paramMap, new HttpRequestBack() {
                            @Override
                            public void success(ResponseDto dto) {
                                Looper.myLooper().quitSafely();
                                if (10000 == dto.getCode()){
                                    // Success waits one second before dismissing; failure in the
                                    // else branch dismisses without delay.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                                        public void run() {
                                            promptDialog.dismiss();
                                        }
                                    }, 1000);
                                    Toast.makeText(activity,"密码重置成功",Toast.LENGTH_LONG).show();
                                    finish();
                                }else{
                                    // runOnUiThread posts the dismissal to the main thread because
                                    // this callback runs on the worker.
                                    runOnUiThread(() -> promptDialog.dismiss());
                                    // A Toast works here because this worker thread has a prepared
                                    // Looper. The form stays open for another try.
                                    Toast.makeText(activity,dto.getMsg(),Toast.LENGTH_LONG).show();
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
