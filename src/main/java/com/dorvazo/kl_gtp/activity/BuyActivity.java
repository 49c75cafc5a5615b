/*
 * Sells a membership through Alipay. A tap on the buy button checks for a login token and asks the
 * server, via NetUtils.buyHuiyuan, for an order string. payV2 then runs on a new thread and its
 * result map is posted to payHandler on the main thread. payHandler opens PaySuccess and closes
 * this screen when the status is "9000", and shows a failure toast for any other status. isSubmit
 * blocks repeat taps while the order request is pending.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.StringUtils;
import com.dorvazo.kl_utils.TokenUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class BuyActivity extends AppCompatActivity {

    private Activity activity;

    private  TextView pay_info2;
    private Handler payHandler;
    private ImageView toolbar;
    /**
     * Set on the tap and cleared when the token is missing or the order response arrives, so it
     * guards only the order request, not the payment.
     */
    private boolean isSubmit=false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);

        this.activity = this;
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        // Built in onCreate with the no-argument constructor, so it is bound to the main looper.
        // That lets handleMessage start activities and show toasts for results sent from the
        // payment thread.
        payHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // msg.obj is the map payV2 returned. The what value is not checked.
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultStatus = result.get("resultStatus");
                    // "9000" is the Alipay SDK's success status. Any other status, a cancelled
                    // payment included, shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(activity, PaySuccess.class);
                        startActivityForResult(intent, 1);
                        finish();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                    }
                }catch (Throwable t){

                }
            }
        };


        pay_info2 = findViewById(R.id.pay_info2);
        // Draws pay_info2 with a strike-through line.
        pay_info2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        toolbar = findViewById(R.id.ivNavigateBefore);
        toolbar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });



        findViewById(R.id.ljgm_but).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(isSubmit){
                    return;
                }
                isSubmit=true;
                // A blank token means the user is not logged in. The guard is reset so the user
                // can tap again after coming back from LoginActivity.
                String token = TokenUtils.getToken(activity);
                if(StringUtils.isBlank(token)){
                    isSubmit=false;
                    Toast.makeText(activity,"请先登录",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity,LoginActivity.class);
                    activity.startActivity(intent);
                    return;
                }
                final RequestParams params = new RequestParams();
                params.add("token",token);
                // The device brand is sent along with the token.
                params.add("deviceFlag", DeviceUtils.getDeviceBrand());
                NetUtils.buyHuiyuan(params, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto responseDto) {
                        try{
                            isSubmit =false;
                            if(responseDto.getCode()==10000){
                                // On success the data is the signed order string that payV2
                                // expects. Other codes do nothing beyond re-enabling the button.
                                final String data = (String) responseDto.getData();
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        // payV2 blocks until payment ends, which is why it runs on
                                        // its own thread. Passing true asks the SDK to show its
                                        // loading view.
                                        PayTask alipay = new PayTask(BuyActivity.this);
                                        Map<String, String> result = alipay.payV2(data, true);
                                        Message msg = new Message();
                                        msg.what = 900;
                                        msg.obj = result;
                                        // sendMessage hands the result to payHandler on the main
                                        // thread.
                                        payHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }catch (Throwable t){

                        }
                    }
                });
            }
        });


    }

}
