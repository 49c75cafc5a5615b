/*
 * Null-safe text checks: whether a string is blank, and whether it has a simple email shape.
 */
package com.dorvazo.kl_utils;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Requires a local part, "@", and at least one dotted domain label, so "new@" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
