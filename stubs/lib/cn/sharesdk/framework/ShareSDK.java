// Stand-in for ShareSDK's class ShareSDK (not served by any registry here): the stand-in
// OnekeyShare uses Android's own share sheet, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
