/*
 * Keeps one static handle to the running Application, sets up xUtils and starts a product-state
 * check at launch, and holds state that every screen shares: each Activity registered through
 * addActivity, so that exitApp can finish them together, and the MainActivity tab that was last
 * selected.
 */
package com.belvovik.insure.baobei;

import android.app.Activity;
import android.app.Application;

import com.belvovik.insure.baobei.network.HttpManager;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the Application has been created.
     */
    private static MyApplication instance;
    // 打开过的所有界面
    private List<Activity> activities = new ArrayList<Activity>();
    // MainActivity 当前选中的标签，-1 为未选
    private int currentFragmentId = -1;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        // 检查产品状态
        HttpManager.getInstance().checkAPP();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    // 关闭所有界面，退出应用
    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public int getCurrentFragmentId() {
        return currentFragmentId;
    }

    public void setCurrentFragmentId(int currentFragmentId) {
        this.currentFragmentId = currentFragmentId;
    }
}
