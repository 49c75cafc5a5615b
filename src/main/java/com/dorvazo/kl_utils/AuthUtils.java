/*
 * Persists one "auth" string in the private "kl_gtp" preferences file and reads it back.
 */
package com.dorvazo.kl_utils;

import android.content.Context;

public class AuthUtils {
    public static void saveAuth(String value, Context context) {
        context.getSharedPreferences("kl_gtp", Context.MODE_PRIVATE).edit().putString("auth", value).apply();
    }

    public static String readAuth(Context context) {
        // Returns an empty string when nothing was saved yet.
        return context.getSharedPreferences("kl_gtp", Context.MODE_PRIVATE).getString("auth", "");
    }
}
