/*
 * Shows the yonghuxyi layout with the action bar hidden. Its only behavior is the back arrow,
 * ivNavigateBefore, whose click closes the screen through finish.
 */
package com.dorvazo.kl_gtp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_gtp.R;

public class YongHuXy extends AppCompatActivity {
    private ImageView toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yonghuxyi);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        toolbar = findViewById(R.id.ivNavigateBefore);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
