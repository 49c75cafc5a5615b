/*
 * Screen for a withdrawal request: the user taps one of six preset amount buttons, enters a
 * password and the two account fields (zfb_account, zfb_yz_name), then taps apply. Each amount
 * button stores a code from 1 to 6 in type and, through clearSelect, becomes the only highlighted
 * choice. The apply handler checks the four inputs in a fixed order and stops at the first missing
 * one with a toast. Otherwise it posts them through NetUtils.applyTx; response code 10000 closes
 * the screen, and any other code shows the server's message.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.StringUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

public class TxXianActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous listeners and the network callback can pass it as the
     * Context.
     */
    private Activity activity;
    private TextView password_input;
    private TextView zfb_account;
    private TextView zfb_yz_name;

    /**
     * Selected amount code: 1 to 6, in the order amount10, amount20, amount50, amount100,
     * amount200, amount500. It stays null until a button is tapped, which is how the apply handler
     * knows no amount was chosen.
     */
    private Integer type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.ti_xian_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // initView looks views up by id, so it must run after setContentView.
        initView();
    }

    /**
     * 视图初始化
     */
    private void initView() {
        password_input = findViewById(R.id.password_input);
        zfb_account = findViewById(R.id.zfb_account);
        zfb_yz_name = findViewById(R.id.zfb_yz_name);

        findViewById(R.id.ivNavigateBefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭Activity
                finish();
            }
        });
        findViewById(R.id.amount10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // amount10 maps to code 1, and the other buttons follow with 2 through 6; the code
                // is what gets sent, not the button label.
                type = 1;
                // clearSelect resets all six backgrounds before this button is highlighted, so
                // only one looks selected; swapping the two calls would erase the highlight just
                // set.
                clearSelect();
                view.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.amount20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 2;
                clearSelect();
                view.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.amount50).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 3;
                clearSelect();
                view.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.amount100).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 4;
                clearSelect();
                view.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.amount200).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 5;
                clearSelect();
                view.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.amount500).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 6;
                clearSelect();
                view.setBackgroundResource(R.drawable.shape_follow_radius_white_4dp_bg);
            }
        });
        findViewById(R.id.apply_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //申请提现
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.click_anim);
                // The click animation runs even when the checks below reject the input.
                view.startAnimation(anim);

                final String password = password_input.getText().toString();
                final String zfbAccount = zfb_account.getText().toString();
                final String zfbYzName = zfb_yz_name.getText().toString();

                // Checks run in this order and stop at the first failure, so only one toast shows
                // per tap; e.g. with no amount and an empty password, only the amount message
                // appears.
                if (type == null) {
                    Toast.makeText(activity, "请选择提现金额", Toast.LENGTH_LONG).show();
                    return;
                }
                if (StringUtils.isBlank(password)) {
                    Toast.makeText(activity, "密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (StringUtils.isBlank(zfbAccount)) {
                    Toast.makeText(activity, "提现到款支付宝账户不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (StringUtils.isBlank(zfbYzName)) {
                    Toast.makeText(activity, "支付宝真实姓名不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                RequestParams requestParams = new RequestParams();
                requestParams.add("password", password);
                // type is sent as its decimal string, e.g. tapping amount50 sends "3".
                requestParams.add("type", String.valueOf(type));
                requestParams.add("zfbAccount", zfbAccount);
                requestParams.add("zfbYzName", zfbYzName);
                // The four values go out as form params, and the parsed reply arrives in success.
                NetUtils.applyTx(activity, requestParams, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto dto) {
                        // 10000 is the only code treated as success: it toasts and closes the
                        // screen. Any other code keeps the form filled and shows the server's
                        // message.
                        if (10000 == dto.getCode()) {
                            //成功了
                            Toast.makeText(activity, "提现申请成功，请耐心等待", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(activity, dto.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Paints all six amount buttons with the unselected background; the caller then highlights the
     * tapped one.
     */
    private void clearSelect() {
        findViewById(R.id.amount10).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
        findViewById(R.id.amount20).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
        findViewById(R.id.amount50).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
        findViewById(R.id.amount100).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
        findViewById(R.id.amount200).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
        findViewById(R.id.amount500).setBackgroundResource(R.drawable.shape_follow_radius_black_2dp_bg);
    }
}
