// Stand-in for ShareSDK's class OnekeyShare (not served by any registry here): show() hands the
// image at the set path on to Android's own share sheet (ACTION_SEND in a chooser).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private String mImagePath;

    /** No sign-in step with Android's share sheet. */
    public void disableSSOWhenAuthorize() {
    }

    public void setImagePath(String path) {
        mImagePath = path;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
