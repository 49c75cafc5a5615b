/*
 * Shows a value returned by NetUtils.bangdinghuiyuan for the current token. onCreate wires the
 * back, copy and login buttons, then init starts a worker thread. The worker's callback stores the
 * value in code and posts a message with what 1 to a Handler on the main thread, which reveals
 * bd_div and fills hy_code. The copy button copies whatever code holds at that moment.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.TokenUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

public class PaySuccess extends  AppCompatActivity {

    private Activity activity;
    /**
     * Created in onCreate without a Looper argument, so it runs on the main thread. It is the only
     * route from the worker to the views.
     */
    private Handler handler;
    TextView hy_code;
    /**
     * Starts empty, so copying before the answer arrives puts empty text on the clipboard.
     */
    String code="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success);
        if (null!=getSupportActionBar()){
            getSupportActionBar().hide();
        }
        activity=this;
        findViewById(R.id.ivNavigateBefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hy_code = findViewById(R.id.hy_code);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Only what 1 updates the views; any other message is consumed with no effect.
                if (msg.what==1){
                    findViewById(R.id.bd_div).setVisibility(View.VISIBLE);
                    hy_code.setText("会员码： "+code);
                }
                return true;
            }
        });

        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", code);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity,"复制成功",Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.login_bd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,LoginActivity.class);
                // LoginActivity is opened on top, and this screen is not finished.
                activity.startActivity(intent);
            }
        });

        // Called after the Handler exists, because the worker posts to it.
        init();

    }

    private void init(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The background thread needs its own Looper for the request and callback. loop()
                // keeps it running until the answer quits it.
                Looper.prepare();
                RequestParams paramMap = new RequestParams();
                paramMap.add("token",TokenUtils.token);
                NetUtils.bangdinghuiyuan(paramMap, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto dto) {
                        Looper.myLooper().quitSafely();
                        // Same check as MainActivity.checkHyIsLogin: code 10000 with data that
                        // prints as non-empty text.
                        if (10000 == dto.getCode()){
                            if (!"".equals(dto.getData().toString())){
                                Message message = new Message();
                                message.what=1;
                                // Assigned before sendMessage, so the Handler reads the new value
                                // when it runs.
                                code=dto.getData().toString();
                                handler.sendMessage(message);
                            }
                        }
                    }
                });
                Looper.loop();
            }
        }).start();
    }
}
