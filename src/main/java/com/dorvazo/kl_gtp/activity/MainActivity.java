/*
 * Gates the app's main screen behind a stored auth value, then sets up bottom navigation and asks
 * for phone state and storage permissions under request code 111. Once every permission is granted
 * it fetches a token and calls checkHyIsLogin. That method sends the token to
 * NetUtils.bangdinghuiyuan on its own thread and opens PaySuccess when the answer has code 10000
 * and non-empty data. A denial with no rationale leads to the app's system settings page under
 * code 112, and returning from there asks again. Any other denial asks again at once.
 */
package com.dorvazo.kl_gtp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.other.AuthDialog;
import com.dorvazo.kl_utils.AuthUtils;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.StringUtils;
import com.dorvazo.kl_utils.TokenUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.MessageDialog;
import com.loopj.android.http.RequestParams;

public class MainActivity extends AppCompatActivity {

    /**
     * Built with this activity passed twice. It is shown from onCreate when no auth value is
     * stored, and in that case init is not called there.
     */
    private AuthDialog authDialog;
    /**
     * Same object as this, kept so anonymous listeners and the static checkHyIsLogin call can
     * reach the activity.
     */
    private Activity activity;
    /**
     * Always requested as one array, so the indexes in onRequestPermissionsResult follow this
     * order.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (null!=getSupportActionBar()){
            getSupportActionBar().hide();
        }
        activity=this;
        authDialog = new AuthDialog(activity,this);
        try{
            // Navigation and the permission request are set up only in init, so while the stored
            // value is blank this screen shows just the dialog.
            if (StringUtils.isBlank(AuthUtils.readAuth(activity))){
                authDialog.show();
            }else{
                init();
            }
        }catch (Throwable e){
        }
    }

    public void init(){

        // Library-wide static setting: every later dialog from this dialog library, including the
        // settings prompt below, is made non-cancelable.
        DialogSettings.cancelable=false;

        DeviceUtils.setStatusBarFullTransparent(this);
        // The request is asynchronous: navigation is wired at once, and the answer arrives later
        // in onRequestPermissionsResult with code 111.
        ActivityCompat.requestPermissions(this, permissions, 111);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // These three destinations count as top level, so the action bar shows no up button on
        // them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            // Runs before the request code or the results are checked, so the next onCreate skips
            // the dialog even when permissions were denied.
            AuthUtils.saveAuth("yes",activity);
        }catch (Throwable e){
        }
        // Two passes, in order. First, any denied permission with no rationale to show gives
        // "fail_not". Only while the flag is still "ok" does the second pass turn any other denial
        // into "fail", so "fail_not" always wins.
        if (requestCode == 111) {
            String flag = "ok";
            // Assumes grantResults matches permissions index for index. Example: READ_PHONE_STATE
            // denied with "don't ask again" makes shouldShowRequestPermissionRationale return
            // false, so the flag becomes fail_not.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        flag = "fail_not";
                        break;
                    }
                }
            }
            if ("ok".equals(flag)) {
                // Reached only when every denial still allows a rationale. Example: storage denied
                // once, rationale true, so the flag becomes fail.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        flag = "fail";
                        break;
                    }
                }
            }
            if ("ok".equals(flag)) {
                // checkHyIsLogin reads TokenUtils.token straight after this call and sends nothing
                // while it is blank.
                TokenUtils.getToken(this);
                checkHyIsLogin(activity);
            } else if ("fail_not".equals(flag)) {
                // The cast holds because activity is this AppCompatActivity.
                MessageDialog.show((AppCompatActivity) activity, "提示", "APP的正常运行需要权限哦,是否去设置？", "设置").setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package",getPackageName(), null));
                        // The result of the settings page comes back to onActivityResult with code
                        // 112.
                        startActivityForResult(intent, 112);
                        return false;
                    }
                });
            } else {
                // On a plain denial the system prompt is shown again at once, and each further
                // plain denial repeats this path.
                ActivityCompat.requestPermissions(this, permissions, 111);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: whatever changed in settings, permissions are requested
        // again and the 111 path reclassifies them.
        if (requestCode == 112) {
            ActivityCompat.requestPermissions(this, permissions, 111);
        }
    }

    /**
     * Static, so any activity can run it. Its only effect is opening PaySuccess for that activity,
     * and it returns nothing.
     */
    public static void checkHyIsLogin(Activity activity){
        try{
            if (StringUtils.isBlank(TokenUtils.token)){
                return ;
            }
            DialogSettings.cancelable=false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // new Thread has no Looper, so one is prepared for the request and its
                    // callback. loop() keeps this thread running until the answer quits it.
                    Looper.prepare();
                    RequestParams paramMap = new RequestParams();
                    paramMap.add("token",TokenUtils.token);
                    NetUtils.bangdinghuiyuan(paramMap, new HttpRequestBack() {
                        @Override
                        public void success(ResponseDto dto) {
                            Looper.myLooper().quitSafely();
                            // 10000 is the success code every request in these screens checks. A
                            // success whose data prints as empty text opens nothing.
                            if (10000 == dto.getCode()){
                                if (!"".equals(dto.getData().toString())){
                                    // PaySuccess sends the same request again to fetch and show
                                    // the returned data.
                                    Intent intent = new Intent(activity,PaySuccess.class);
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    });
                    Looper.loop();
                }
            }).start();

        }catch (Throwable e){}
    }


}
