/*
 * One static lookup through PackageManager, with GET_META_DATA requested, because without that
 * flag metaData comes back null.
 */
package com.belvovik.insure.baobei.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取 AndroidManifest 中 application 的 meta-data
 */
public class APIKeyUtils {

    /**
     * @return meta-data 的值，没有时为 null
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // Bundle.getString yields null when the key is absent or when its value is not a
                // string, such as a number written in the manifest without text around it.
                return ai.metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
