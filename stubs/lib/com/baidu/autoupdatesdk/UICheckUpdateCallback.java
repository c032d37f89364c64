// Stand-in for Baidu auto-update's interface UICheckUpdateCallback (not served by any registry
// here): told when an update check has finished.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
