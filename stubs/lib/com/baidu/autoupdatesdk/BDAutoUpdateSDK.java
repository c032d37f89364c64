// Stand-in for Baidu auto-update's class BDAutoUpdateSDK (not served by any registry here): there
// is no update server here, so the check finds no update and completes at once, on the calling
// thread.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onCheckComplete();
    }
}
