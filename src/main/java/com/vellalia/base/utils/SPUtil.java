/*
 * Thin wrappers around one private SharedPreferences file. Every setter writes with apply, so the
 * new value can be read at once in this process while the disk write finishes in the background.
 */
package com.vellalia.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All stored settings live in one SharedPreferences file. Missing values read as "" and 0.
 */
public class SPUtil {
    /**
     * Every key of this layer shares this file, such as posId_, adType_, mBanners_ and
     * privacy_accepted, so their prefixes keep them apart.
     */
    private static final String NAME = "vellalia_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringSP(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static int getIntSP(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void setStringSP(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void setIntSP(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
