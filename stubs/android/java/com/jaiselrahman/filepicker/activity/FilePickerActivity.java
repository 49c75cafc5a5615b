// Stand-in for the jaiselrahman FilePicker library's FilePickerActivity (not served here): lists the
// files under external storage that the Configurations from the "CONFIGS" extra offer, lets the
// user check up to maxSelection of them and returns them as the "MEDIA_FILES" list of MediaFile.
// Closed without a choice, it returns RESULT_CANCELED and no data.
package com.jaiselrahman.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends Activity {

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "flv", "m4v", "ts", "wmv");

    private Configurations configs;
    private final List<File> files = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configs = getIntent().getParcelableExtra("CONFIGS");
        if (configs == null) {
            configs = new Configurations.Builder().build();
        }
        File root = Environment.getExternalStorageDirectory();
        find(root);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getPath().substring(root.getPath().length() + 1)
                    + "  (" + Formatter.formatShortFileSize(this, file.length()) + ")");
        }

        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            int max = configs.getMaxSelection();
            if (max > 0 && list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + max + "个文件", Toast.LENGTH_SHORT).show();
            }
        });
        TextView empty = new TextView(this);
        empty.setText("没有可选择的文件");
        list.setEmptyView(empty);

        TextView title = new TextView(this);
        title.setText("选择文件");
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> done());
        LinearLayout bar = new LinearLayout(this);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(done);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(bar);
        layout.addView(empty);
        layout.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(layout);
    }

    private void done() {
        ArrayList<MediaFile> picked = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                picked.add(new MediaFile(files.get(i).getPath(), files.get(i).length()));
            }
        }
        if (!picked.isEmpty()) {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("MEDIA_FILES", picked));
        }
        finish();
    }

    /**
     * This stub collects files by walking every folder under external storage itself, sorting each
     * folder's entries by path, while the FilePicker library reads them from the MediaStore.
     */
    private void find(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                find(child);
            } else if (offered(child.getName())) {
                files.add(child);
            }
        }
    }

    private boolean offered(String name) {
        String suffix = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        List<String> suffixes = Arrays.asList(configs.getSuffixes());
        return configs.isShowImages() && IMAGES.contains(suffix)
                || configs.isShowVideos() && VIDEOS.contains(suffix)
                || configs.isShowFiles() && (suffixes.isEmpty() || suffixes.contains(suffix));
    }
}
