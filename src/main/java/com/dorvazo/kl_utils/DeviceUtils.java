/*
 * Static helpers for the window, images and device: a transparent status bar, a blocking image
 * download, a Base64 copy of a local file, and the device brand. The two image helpers catch
 * exceptions and return null instead of throwing, so callers must check for null.
 */
package com.dorvazo.kl_utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DeviceUtils {
    // content is laid out under a transparent status bar
    public static void setStatusBarFullTransparent(Activity activity) {
        // Below Lollipop nothing changes, because setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent-status flag is cleared so it does not tint the bar, and the
            // bar-backgrounds flag lets the window paint the status bar with the colour set below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            // Keeps the existing UI flags; LAYOUT_FULLSCREEN draws content under the status bar,
            // and LAYOUT_STABLE keeps insets steady as the bars show and hide.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    // blocking download: call it off the main thread; null when the image cannot be had
    public static Bitmap getHttpBitmap(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            // Connecting waits at most 10 s and each read at most 20 s; a timeout ends in the
            // catch and yields null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            try (InputStream in = conn.getInputStream()) {
                // decodeStream also returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String imageToBase64(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the file 8 KiB at a time into memory, then encodes it all at once, so the
            // whole file is held in memory.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // NO_WRAP yields one line with no line breaks in the Base64 text.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
