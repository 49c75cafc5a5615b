/*
 * Fetches a book's tab file and opens it in another app. showGtp starts a worker thread that
 * streams gtpUrl into the app's files folder. It then switches to the main thread to report a
 * view, build a content URI through the app's FileProvider and start an ACTION_VIEW intent. fail
 * is the shared error path for both threads: it shows a toast and dismisses the prompt the caller
 * showed.
 */
package com.dorvazo.kl_gtp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorvazo.kl_gtp.model.GBookDto;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Opens a tab: the file is downloaded into the app's files folder off the main thread, then the
 * view is counted and the file is handed to a tab viewer. The caller's loading prompt is dismissed
 * either way.
 */
public class GtpUtils {

    public static void showGtp(Activity activity, GBookDto book, PromptDialog promptDialog) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name comes from the book, so name "Song" with format "gtp" gives
                    // Song.gtp, and an existing file with that name is overwritten.
                    File file = new File(activity.getFilesDir(), book.getName() + "." + book.getGtpFormat());
                    // try-with-resources closes both streams before the UI step, so the file is
                    // complete when the viewer is started.
                    try (InputStream in = new URL(book.getGtpUrl()).openStream();
                         OutputStream out = new FileOutputStream(file)) {
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Toasts, dismissing the dialog and startActivity all run on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RequestParams params = new RequestParams();
                                params.add("id", book.getId());
                                // The count request is not awaited; opening the file goes ahead at
                                // once.
                                NetUtils.viewCount(params, new HttpRequestBack() {
                                    @Override
                                    public void success(ResponseDto dto) {
                                        // Only a counter on the server; the answer changes nothing here.
                                    }
                                });
                                // The authority must match a provider declared as package name +
                                // ".fileprovider" whose paths include the files folder; otherwise
                                // getUriForFile throws and fail runs.
                                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "*/*");
                                // Grants the receiving app read access to this one URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // When no app can handle the intent, startActivity throws
                                // ActivityNotFoundException, which lands in the catch below.
                                activity.startActivity(intent);
                                promptDialog.dismiss();
                            } catch (Throwable e) {
                                fail(activity, promptDialog);
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Download failures are caught on the worker thread, so the toast and the
                    // dismiss are posted to the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fail(activity, promptDialog);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Both callers run this on the main thread.
     */
    private static void fail(Activity activity, PromptDialog promptDialog) {
        Toast.makeText(activity, "打开曲谱失败", Toast.LENGTH_LONG).show();
        promptDialog.dismiss();
    }
}
