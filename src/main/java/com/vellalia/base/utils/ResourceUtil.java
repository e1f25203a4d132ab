/*
 * Both lookups return 0 when no resource of that name and type exists, so callers must check the
 * result before inflating or finding views.
 */
package com.vellalia.base.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package, so no R class is needed.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
