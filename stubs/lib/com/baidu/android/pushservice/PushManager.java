// Stand-in for Baidu push's class PushManager (not served by any registry here): there is no push
// service here, so startWork does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
