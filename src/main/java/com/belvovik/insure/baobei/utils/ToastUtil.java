/*
 * Shows short toasts through the application context, so callers need no activity; the int
 * overload takes a string resource id.
 */
package com.belvovik.insure.baobei.utils;

import android.widget.Toast;

import com.belvovik.insure.baobei.MyApplication;

/**
 * 短时提示
 */
public class ToastUtil {

    public static void shortShow(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void shortShow(int resId) {
        Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
