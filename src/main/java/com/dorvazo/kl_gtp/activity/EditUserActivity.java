/*
 * Loads the current user's profile into a name field, a description field and an avatar, lets the
 * user pick a new cropped avatar, and submits the edits. onCreate starts a worker thread that
 * fetches the user with NetUtils.getUser. The avatar bitmap is set through ivAvatar.post, and the
 * User is sent to handler, which fills the fields on the main thread. Picking a photo goes through
 * PictureSelector and onActivityResult, which stores its compressed path in headerImg. Submit
 * validates the fields and then, on another worker thread, sends the name, the remark and, if
 * headerImg is set, the image as base64 to NetUtils.editUser.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.model.MediaInfo;
import com.dorvazo.kl_gtp.model.User;
import com.dorvazo.kl_gtp.other.GlideEngine;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.StringUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

public class EditUserActivity extends AppCompatActivity {

    private Activity activity;
    private CircleImageView ivAvatar;
    private TextView itUpload;
    private EditText  ieName,ieDesc;
    private Button ibSub;
    private PromptDialog promptDialog;
    /**
     * Default animation style, passed to the picker each time upload opens it.
     */
    private PictureWindowAnimationStyle mWindowAnimationStyle = new PictureWindowAnimationStyle();
    private MediaInfo mediaInfo;
    private Handler handler;
    /**
     * Empty until the picker returns a photo; submit sends an avatar only when this is non-blank.
     */
    private String headerImg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_user_edit);
        DeviceUtils.setStatusBarFullTransparent(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blackF7F7F7));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Runs on the main thread because the Handler was built there, so it may edit
                // views. A saved name is shown, and the field is greyed and locked against editing
                // unless the intent's "form" extra is "reg", in which case the name stays
                // editable. A blank remark leaves ieDesc as it is.
                User user = (User) msg.obj;
                if(!StringUtils.isBlank(user.getName()) && !"reg".equals(activity.getIntent().getStringExtra("form"))){
                    ieName.setText(user.getName());
                    ieName.setFocusable(false);
                    ieName.setFocusableInTouchMode(false);
                    ieName.setBackgroundColor(Color.rgb(238,238,238));
                }
                if (!StringUtils.isBlank(user.getRemark())){
                    ieDesc.setText(user.getRemark());
                }
                return true;
            }
        });
        promptDialog = new PromptDialog(activity);
        ivAvatar = findViewById(R.id.ivAvatar);
        itUpload = findViewById(R.id.itUpload);
        ieName = findViewById(R.id.ieName);
        ieDesc = findViewById(R.id.ieDesc);
        ibSub = findViewById(R.id.ibSub);
        // Looper.prepare gives this worker thread a message queue, so the Toast in the callback
        // can be created on it. loop() then blocks until the answer quits it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                NetUtils.getUser(activity, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto responseDto) {
                        // Quitting first makes Looper.loop at the end of run return once this
                        // callback is done, so the thread can end; quitSafely still lets messages
                        // already queued run.
                        Looper.myLooper().quitSafely();
                        try {
                            if (10000 == responseDto.getCode()) {
                                // The data is serialized to JSON and parsed back, which turns
                                // whatever type getData holds into a User.
                                User user = GsonUtil.stringToBean(GsonUtil.beanToString(responseDto.getData()),User.class);
                                Message message = new Message();
                                message.obj = user;
                                if (!StringUtils.isBlank(user.getHeadImg())) {
                                    // getHttpBitmap runs here on the worker thread, and only the
                                    // result is handed to the view through post, since views are
                                    // changed on the main thread.
                                    Bitmap httpBitmap = DeviceUtils.getHttpBitmap(user.getHeadImg());
                                    ivAvatar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivAvatar.setImageBitmap(httpBitmap);
                                        }
                                    });

                                }
                                // Sent whether or not there is an avatar, so the name and remark
                                // are filled in either way.
                                handler.sendMessage(message);
                            }else {
                                Toast.makeText(activity, responseDto.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        }catch (Throwable e){
                            // Any exception while reading the answer is only printed, and the
                            // fields are left unfilled.
                            System.out.println(e);
                        }
                    }
                });
                Looper.loop();
            }
        }).start();
        init();
    }

    private void init() {
        itUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        ibSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ieName.getText().toString();
                String desc = ieDesc.getText().toString();
                // These checks run on the main thread before any request. A name is required and
                // may have at most five characters, so a six-character name is refused. The remark
                // may be empty but may have at most 15. Lengths count Java chars, so one Chinese
                // character counts as one.
                if(StringUtils.isBlank(name)){
                    Toast.makeText(activity, "昵称不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if(name.length() > 5){
                    Toast.makeText(activity, "昵称最长五个字符", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!StringUtils.isBlank(desc) && desc.length() > 15){
                    Toast.makeText(activity, "小尾巴最长15个字符", Toast.LENGTH_LONG).show();
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Prepared for the same reason as in onCreate: the callback below creates
                        // toasts on this thread, and loop keeps the thread alive until the
                        // callback quits it.
                        Looper.prepare();
                        RequestParams requestParams = new RequestParams();
                        if (!StringUtils.isBlank(headerImg)) {
                            // The file at the compressed path is turned into a base64 string here,
                            // off the main thread.
                            requestParams.add("headImg", DeviceUtils.imageToBase64(headerImg));
                        }
                        requestParams.add("remark",desc);
                        requestParams.add("name",name);
                        NetUtils.editUser(activity, requestParams, new HttpRequestBack() {
                            @Override
                            public void success(ResponseDto responseDto) {
                                Looper.myLooper().quitSafely();
                                if (10000 == responseDto.getCode()) {
                                    // Dismissal is posted to the main looper with a one-second
                                    // delay, while the toast and finish follow at once, so the
                                    // screen may close before the delay ends.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            promptDialog.dismiss();
                                        }
                                    }, 1000);
                                    Toast.makeText(activity, "提交成功", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            promptDialog.dismiss();
                                        }
                                    }, 1000 );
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

    /**
     * Opens the gallery for one image and forces a 1:1 crop to 200 by 200 pixels under a round
     * overlay. It compresses at quality 40, returns straight after a single pick and locks the
     * picker to portrait. The result arrives in onActivityResult under request code 1.
     */
    private void upload() {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .enableCrop(true)
                .cropImageWideHigh(200, 200)
                .withAspectRatio(1, 1)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .compress(true)
                .circleDimmedLayer(true)
                .setCircleDimmedBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setCircleStrokeWidth(6)
                .compressQuality(40)
                .selectionMode(PictureConfig.SINGLE)
                .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                .isSingleDirectReturn(true)
                .rotateEnabled(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, whatever the request code. With single selection the loop
        // runs once; if several items came back, the last compressed path would be kept. The
        // preview shows the local file at once, before anything is uploaded.
        if (resultCode == RESULT_OK) {
            for (LocalMedia localMedia : PictureSelector.obtainMultipleResult(data)) {
                headerImg = localMedia.getCompressPath();
                ivAvatar.setImageURI(Uri.fromFile(new File(headerImg)));
            }
        }
    }
}
