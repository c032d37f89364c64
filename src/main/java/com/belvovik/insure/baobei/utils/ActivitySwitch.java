package com.belvovik.insure.baobei.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 界面跳转
 */
public class ActivitySwitch {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * 返回到 cls 界面并关闭当前界面。CLEAR_TOP 不带 SINGLE_TOP，栈中已有的 cls 会被重建，
     * 所以它的 onCreate 会重新执行，显示最新的值；清单里声明 singleTop 的界面（BindDevice、HelpCar、
     * HelpPeople）不重建，保留打开它时的 Intent 和参数。
     */
    public static void backActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
