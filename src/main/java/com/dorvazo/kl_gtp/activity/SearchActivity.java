/*
 * Search screen. mSearchLayout gets history words read from a comma-separated file,
 * gtp/historyWords.txt under external storage, plus two fixed hot words. Its callbacks open
 * SearchListActivity with the chosen word, finish the screen, empty the file, or write the list
 * back deduplicated and capped at 15 words.
 */
package com.dorvazo.kl_gtp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.czp.searchmlist.mSearchLayout;
import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SearchActivity extends AppCompatActivity {

    private mSearchLayout msearchLy;
    /**
     * External storage root plus "gtp/", ending in a separator so fileName can be appended
     * directly.
     */
    private String filePath;
    private String fileName="historyWords.txt";
    //绝对路径
    private String allPath;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (null!=getSupportActionBar()){
            getSupportActionBar().hide();
        }
        EditText input = findViewById(R.id.et_searchtext_search);
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        msearchLy=findViewById(R.id.msearchlayout);
        filePath =Environment.getExternalStorageDirectory()+ File.separator+"gtp/";
         /**
         * 获取文件路径
         */
        allPath=filePath+fileName;
        activity=this;
        initSearch();
    }

    void initSearch(){
        try {
            List<String> list = listHistoryWords();
            List<String> hot = new ArrayList<>();
            hot.add("岸步真明");
            hot.add("黄昏");
            msearchLy.initData(list,
                    hot, new mSearchLayout.setSearchCallBackListener() {
                @Override
                public void Search(String data) {
                    Intent intent = new Intent(activity,SearchListActivity.class);
                    intent.putExtra("keyWord",data);
                    // Uses request code 1, but this class does not override onActivityResult.
                    startActivityForResult(intent,1);
                }

                @Override
                public void Back() {
                finish();
                }

                @Override
                public void ClearOldData() {
                // An empty file reads back as no history in listHistoryWords.
                FileUtils.write(filePath, fileName,"");
                }

                @Override
                public void SaveOldData(ArrayList<String> data) {
                    // distinct keeps first occurrences in order, and the cap applies after it.
                    // Example: [a, b, a, c] becomes "a,b,c".
                    String newData = data.stream().distinct().limit(15).collect(Collectors.joining(","));
                FileUtils.write(filePath, fileName,newData);
                }
            });
        }catch (Throwable e){}
    }

    /**
     * Splits the file on commas. A null or empty read, or any Throwable, gives an empty list.
     * Arrays.asList returns a fixed-size list backed by the split array.
     */
    private List<String> listHistoryWords(){
        try{
            String history = FileUtils.read(allPath);
            if (null != history && !"".equals(history)){
                return Arrays.asList(history.split(","));
            }else{
                return new ArrayList<>(0);
            }
        }catch (Throwable e){
            return new ArrayList<>(0);
        }
    }



}
