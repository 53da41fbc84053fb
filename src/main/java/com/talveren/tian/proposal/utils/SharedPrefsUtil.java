/*
 * Stores and reads string values in one private preferences file used by both methods. Writes go
 * through apply, which queues the disk write but makes the new value visible at once to a later
 * get in the same process.
 */
package com.talveren.tian.proposal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在SharedPreferences中的字符串
 */
public class SharedPrefsUtil {
    private static final String NAME = "tian";

    public static void putValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getValue(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
