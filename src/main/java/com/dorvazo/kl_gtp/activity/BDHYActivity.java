/*
 * Binds a membership code typed by the user to the account. A tap on the button sends the
 * non-blank code as orderNo through NetUtils.goBangDingHuiYuan while a loading dialog shows. The
 * response callback reports the result and closes the screen when the code is 10000.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.StringUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

import me.leefeng.promptlibrary.PromptDialog;

public class BDHYActivity extends AppCompatActivity {


    TextView hy_code;
    Button bd_but;
    private PromptDialog promptDialog;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.bdhy_activity);


        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        promptDialog = new PromptDialog(activity);

        hy_code = findViewById(R.id.hy_code);
        bd_but = findViewById(R.id.bd_but);


        bd_but.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                String orderStr = hy_code.getText().toString();
                // A blank code stops here, before the dialog opens and before any request is sent.
                if(StringUtils.isBlank(orderStr)){
                    Toast.makeText(activity,"请输入会员码",Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestParams params = new RequestParams();
                params.add("orderNo",orderStr);

                promptDialog.showLoading("正在绑定...");
                NetUtils.goBangDingHuiYuan(activity,params, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto responseDto) {
                        // 10000 is the success code. Any other code keeps the screen open with the
                        // server's message so the code can be corrected.
                        if(10000 == responseDto.getCode()){
                            Toast.makeText(activity,"绑定成功",Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            Toast.makeText(activity,responseDto.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is dismissed after either outcome.
                        promptDialog.dismiss();
                    }
                });
            }
        });

    }
}
