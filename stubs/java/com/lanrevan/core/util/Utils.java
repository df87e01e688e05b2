// Stand-in for the LanreVan payment SDK (billing): its Utils, the language and resource look-ups its payment screen calls.
package com.lanrevan.core.util;

import android.content.Context;

public class Utils {
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
