package com.belvovik.insure.baobei;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in on 127.0.0.1, a signed-in user, waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    @BeforeClass
    public static void startBackend() {
        // Before HttpManager is loaded: it reads the addresses from these properties.
        Backend.start();
    }

    /** Lets the requests a test left running end within it, so that no reply reaches the next test. */
    @After
    public void finishRequests() {
        final ThreadPoolExecutor pool = httpPool();
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
        Backend.down = false;
    }

    /** The threads xUtils runs the app's requests on. */
    protected static ThreadPoolExecutor httpPool() {
        return ReflectionHelpers.<PriorityExecutor>getStaticField(HttpTask.class, "HTTP_EXECUTOR").getThreadPoolExecutor();
    }

    /** What Login keeps after a good login. */
    protected static void signIn() {
        MySharedPreferences prefs = MySharedPreferences.getInstance();
        prefs.saveIsLogin(1);
        prefs.saveMobileNo(PHONE);
        prefs.saveDeviceNo("BB0000000001");
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(MyApplication.getInstance(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the backend's replies arrive on it). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out waiting");
    }

    protected static void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static Intent waitForStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** from went back to cls, which stays as it was opened (singleTop: CLEAR_TOP hands it the intent, no new onCreate). */
    protected static void assertBackKeeps(Activity from, Class<?> cls) throws Exception {
        Intent back = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, from.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** MainActivity (after signIn()) with one of its tabs clicked. */
    protected static MainActivity openTab(int tabId) {
        MainActivity main = start(MainActivity.class);
        main.findViewById(tabId).performClick();
        idle();
        return main;
    }

    /** A view in the latest dialog shown. */
    protected static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    protected static void grant(String... permissions) {
        ShadowApplication app = shadowOf(MyApplication.getInstance());
        app.grantPermissions(permissions);
    }
}
