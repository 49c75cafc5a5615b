/*
 * Shows six amount tiles, a back arrow and a submit button, and takes the user through a
 * server-created order and an Alipay payment. Tapping a tile stores its number, 1 to 6, in type
 * and highlights only that tile. Submit sends the number to NetUtils.createdCZ, and a success code
 * of 10000 passes the returned data as order info to payWithAli. The payment runs on a worker
 * thread, and its result map comes back through payHandler on the main thread, which closes the
 * screen on success.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

public class ChongZhiActivity extends AppCompatActivity {

    /**
     * Null until a tile is tapped, then 1 for amount10 up to 6 for amount500; submit will not go
     * on while it is null.
     */
    private Integer type;
    private Activity activity;
    private PromptDialog promptDialog;
    /**
     * Created in onCreate on the main thread, so messages sent to it from the payment thread are
     * handled there and may show toasts and call finish.
     */
    private Handler payHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        promptDialog = new PromptDialog(activity);
        setContentView(R.layout.chong_zhi);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        payHandler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    // Expects the result map from PayTask.payV2. Only a resultStatus of "9000"
                    // counts as paid and closes the screen; any other status shows a failure toast
                    // and keeps the screen open for another try. Any exception here, such as from
                    // a missing or non-map obj, is swallowed with no message.
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    if ("9000".equals(map.get("resultStatus"))) {
                        Toast.makeText(activity, "充值成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Throwable e) {
                }
            }
        };
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        findViewById(R.id.ivNavigateBefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.amount10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                // Resets all six tiles to the unselected background first, so exactly the tapped
                // tile stays highlighted.
                clearSelect();
                v.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.amount20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                clearSelect();
                v.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.amount50).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                clearSelect();
                v.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.amount100).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 4;
                clearSelect();
                v.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.amount200).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 5;
                clearSelect();
                v.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.amount500).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 6;
                clearSelect();
                v.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.chong_zhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click animation plays even when no amount has been chosen.
                Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.click_anim);
                v.startAnimation(operatingAnim);
                if(type == null){
                    Toast.makeText(activity, "请选择充值金额", Toast.LENGTH_LONG).show();
                    return;
                }
                RequestParams requestParams = new RequestParams();
                // Sends the tile number, not an amount; tapping amount50 sends "3".
                requestParams.add("type",""+type);
                promptDialog.showLoading("正在提交...");
                NetUtils.createdCZ(activity, requestParams, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto responseDto) {
                        // A code of 10000 is the server's success, and then getData is turned into
                        // a string and handed to Alipay as the order info; any other code shows
                        // the server's message.
                        if (10000 == responseDto.getCode()) {
                            payWithAli(String.valueOf(responseDto.getData()));
                        } else {
                            Toast.makeText(activity, responseDto.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        // The loading dialog closes one second after the answer, whichever branch
                        // ran.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                promptDialog.dismiss();
                            }
                        }, 1000);
                    }
                });
            }
        });
    }

    /**
     * 清除点击
     */
    private void clearSelect(){
        findViewById(R.id.amount10).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
        findViewById(R.id.amount20).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
        findViewById(R.id.amount50).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
        findViewById(R.id.amount100).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
        findViewById(R.id.amount200).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
        findViewById(R.id.amount500).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
    }



    /**
     * Builds a PayTask on this activity and calls payV2 with the order string. payV2 blocks until
     * the payment screen finishes, so it runs on a new thread rather than the main one, and the
     * true argument asks the SDK to show its loading view. The result map is sent as the obj of a
     * message to payHandler, which reads resultStatus on the main thread.
     */
    public void payWithAli(String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ChongZhiActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 900;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
