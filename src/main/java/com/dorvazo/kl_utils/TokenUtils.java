/*
 * Saves the login token to the "kl_gtp" preferences and mirrors it in a static field.
 */
package com.dorvazo.kl_utils;

import android.content.Context;

public class TokenUtils {
    /**
     * This static copy is refreshed only by getToken; saveToken leaves it unchanged.
     */
    public static String token = "";

    public static void saveToken(String token, Context context) {
        context.getSharedPreferences("kl_gtp", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    public static String getToken(Context context) {
        token = context.getSharedPreferences("kl_gtp", Context.MODE_PRIVATE).getString("token", "");
        return token;
    }
}
