/*
 * Lets a user pick a guitar-tab file and a video, enter a title, a description and a sale amount,
 * and submit them together as one multipart upload. The two pick buttons open the file picker with
 * request codes 100 and 101. onActivityResult checks the chosen file's size and stores its path as
 * the text of the matching TextView, which is where submit later reads it from. submit validates
 * every input on the main thread. A worker thread then builds the form and compresses the video
 * into the app's external files directory, and only a successful compression leads to
 * NetUtils.subUserBook. The loading dialog shown by submit is dismissed in the upload callback or
 * when the worker thread throws.
 */
package com.dorvazo.kl_gtp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_gtp.model.MediaInfo;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.loopj.android.http.RequestParams;
import com.vincent.filepicker.filter.entity.AudioFile;
import com.vincent.filepicker.filter.entity.NormalFile;
import com.vincent.filepicker.filter.entity.VideoFile;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.util.ArrayList;

import me.leefeng.promptlibrary.PromptDialog;

public class AddBookActivity extends AppCompatActivity {

    private Activity activity;
    private TextView   chose_media;
    private TextView   chose_gtp;
    private EditText title;
    private EditText desc;
    private EditText amount;
    private PromptDialog promptDialog;
    private NormalFile mediaNormalFile;
    private VideoFile videoFile;
    private String uploadGtpUrl;
    private AudioFile audioFile;
    MediaInfo mediaInfo;

    /**
     * Both limits are compared in onActivityResult with the file size divided by 1024, so they
     * allow 20 MB of video and 1 MB of tab. Integer division lets a video of 20480 * 1024 + 1023
     * bytes pass, because it divides to exactly 20480.
     */
    private int MEDIA_SIZE=20480;
    private int GTP_SIZE=1024;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);
        DeviceUtils.setStatusBarFullTransparent(this);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        this.activity = this;
        // The same dialog is shown in submit and dismissed from the upload callback or the
        // worker's catch.
        promptDialog = new PromptDialog(activity);
        init();
    }

    private void init(){
        chose_media = findViewById(R.id.chose_media);

        chose_gtp = findViewById(R.id.chose_gtp);

        title = findViewById(R.id.title);
        desc = findViewById(R.id.desc);
        amount = findViewById(R.id.amount);
        findViewById(R.id.ivNavigateBefore).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        // Request code 100 marks a tab pick in onActivityResult: files only, one selection,
        // limited to the five tab suffixes.
        findViewById(R.id.chose_gtp).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(activity, FilePickerActivity.class);
                intent.putExtra("CONFIGS", new Configurations.Builder()
                        .setShowImages(false)
                        .setShowFiles(true)
                        .setSuffixes("gp3","gp5","gp4","gtp","gpx")
                        .setMaxSelection(1)
                        .build());
                startActivityForResult(intent, 100);
            }
        });
        // Request code 101 marks a video pick: images hidden, videos shown, one selection.
        chose_media.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(activity, FilePickerActivity.class);
                intent.putExtra("CONFIGS", new Configurations.Builder()
                        .setShowImages(false)
                        .setShowVideos(true)
                        .setMaxSelection(1)
                        .build());
                startActivityForResult(intent, 101);
            }
        });
        findViewById(R.id.upload_but).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                submit();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so only one message
     * shows at a time. An unpicked file leaves its TextView empty and fails here.
     */
    private void submit(){
        try{
            final String gtp = chose_gtp.getText().toString();
            if(gtp==null||"".equals(gtp)){
                Toast.makeText(activity,"请上传吉他谱",Toast.LENGTH_LONG).show();
                return;
            }
            final String media = chose_media.getText().toString();
            if(media==null||"".equals(media)){
                Toast.makeText(activity,"请上传展示视频",Toast.LENGTH_LONG).show();
                return;
            }
            String titleStr = title.getText().toString();
            if(titleStr==null||"".equals(titleStr)){
                Toast.makeText(activity,"请输入曲谱名",Toast.LENGTH_LONG).show();
                return;
            }
            String descStr = desc.getText().toString();
            if(descStr==null||"".equals(descStr)){
                Toast.makeText(activity,"请输入描述",Toast.LENGTH_LONG).show();
                return;
            }
            String amountStr = amount.getText().toString();
            if(amountStr==null||"".equals(amountStr)){
                Toast.makeText(activity,"请输入售卖G币",Toast.LENGTH_LONG).show();
                return;
            }
            // The range is 10..1000 inclusive. The field takes digits only; more than four of them
            // is out of range before valueOf could overflow.
            if(amountStr.length()>4||Integer.valueOf(amountStr)<10||Integer.valueOf(amountStr)>1000){
                Toast.makeText(activity,"售卖G币在10-1000之间",Toast.LENGTH_LONG).show();
                return;
            }


            // The dialog stays up across the thread hop. Only the upload response or a worker
            // exception dismisses it.
            promptDialog.showLoading("正在提交...");


            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Toast and Handler creation on this worker thread need a Looper. The
                        // compression answers on the main thread, so nothing more comes here: the
                        // looper is quit before Looper.loop, which then returns and ends the thread.
                        Looper.prepare();
                        // The form is final because the compression callback captures it and
                        // completes it. The text fields are read from the views again on this
                        // thread.
                        final RequestParams formParam= new RequestParams();
                        formParam.add("title",title.getText().toString());
                        formParam.add("saleAmount",amount.getText().toString());
                        // loopj's put(String, File) throws FileNotFoundException for a missing
                        // file, which lands in the catch below and dismisses the dialog.
                        formParam.put("gtpFile",new File(gtp));
                        formParam.add("remark",desc.getText().toString());
                        File mediaFile = new File(media);
                        File filesDir = activity.getExternalFilesDir(null);
                        File destDir = new File(filesDir + File.separator);

                        // 压缩后的视频文件路径
                        final String  destPath = destDir.getPath() + "/" + mediaFile.getName();
                        // The upload is started from inside onSuccess, so the form is sent only
                        // after the compressed file exists.
                        VideoCompress.compressVideoMedium(media, destPath, new VideoCompress.CompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess() {
                                File videoFile = new File(destPath);
                                try {
                                    // The compressed file, not the picked original, is attached as
                                    // videoFile.
                                    formParam.put("videoFile", videoFile);
                                }catch (Throwable t){

                                }
                                NetUtils.subUserBook(activity,formParam, new HttpRequestBack() {
                                    @Override
                                    public void success(ResponseDto responseDto) {
                                        // Code 10000 is the server's success code: the user is
                                        // told to wait for review and the screen closes. Any other
                                        // code shows the server's message and leaves the screen
                                        // open with its inputs.
                                        if (10000 == responseDto.getCode()) {
                                            Toast.makeText(activity, "发布成功，请耐心等待审核", Toast.LENGTH_LONG).show();
                                            finish();
                                        }else{
                                            Toast.makeText(activity, responseDto.getMsg(), Toast.LENGTH_LONG).show();
                                        }
                                        // The compressed copy is deleted and the dialog dismissed
                                        // whatever code the server returned.
                                        videoFile.delete();
                                        promptDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onFail() {

                            }

                            @Override
                            public void onProgress(float percent) {
                                System.out.println(1);
                            }
                        });

                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }catch (Throwable t1){
                        // PromptDialog belongs to the activity's views, so it is dismissed on the
                        // UI thread.
                        runOnUiThread(() -> promptDialog.dismiss());
                    }
                }
            }).start();
        }catch (Throwable t){
            System.out.println(t);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // the picker returns no data when it is closed without a choice
        if(data==null){
            return;
        }
        // The tab pick uses GTP_SIZE. For example, a 1,572,864-byte file divides to 1536 KB, is
        // rejected, and leaves any earlier path in place.
        if(requestCode==100){
            ArrayList<MediaFile> list = data.getParcelableArrayListExtra("MEDIA_FILES");
            if(list!=null&&list.size()>0){
                Long fileSize = list.get(0).getSize()/1024;
                if(fileSize>GTP_SIZE){
                    Toast.makeText(activity,"上传文件过大，最大支持1M",Toast.LENGTH_LONG).show();
                    return;
                }else if(list.get(0).getSize()==0){
                    Toast.makeText(activity,"文件大小为0",Toast.LENGTH_LONG).show();
                    return;
                }else {
                    String path = list.get(0).getPath();
                    // This text is the path submit reads as the tab file.
                    chose_gtp.setText(path);
                }

            }
        } else if(requestCode==101){
            ArrayList<MediaFile> list = data.getParcelableArrayListExtra("MEDIA_FILES");
            if(list!=null&&list.size()>0){
                Long fileSize = list.get(0).getSize()/1024;
                // The video pick uses MEDIA_SIZE (20480 KB) and is otherwise handled like the tab
                // branch.
                if(fileSize>MEDIA_SIZE){
                    Toast.makeText(activity,"上传文件过大，最大支持20M",Toast.LENGTH_LONG).show();
                    return;
                }else if(list.get(0).getSize()==0){
                    Toast.makeText(activity,"文件大小为0",Toast.LENGTH_LONG).show();
                    return;
                }else {
                    String path = list.get(0).getPath();
                    // This text is the path submit passes to compression.
                    chose_media.setText(path);
                }

            }
        }
    }
}
