/*
 * Drives the app's launch path under Robolectric. PosterActivity must start nothing at first,
 * then, after 2000 ms of main-looper time, start either Login or MainActivity, depending on
 * whether a signed-in user has auto login turned on. afterPoster is shared by both tests. The
 * Login test also builds Login from the poster's Intent and prints the visible text of its view
 * tree, which the recursive describe walk collects.
 */
package com.belvovik.insure.baobei.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The README's start command: the app starts on the poster, then opens Login (or the main screen). */
public class StartTest extends AppTest {

    private Intent afterPoster() {
        PosterActivity poster = start(PosterActivity.class);
        // Asserting that nothing has started before idling shows the hand-off waits for looper
        // time rather than happening during start.
        assertEquals(null, shadowOf(poster).getNextStartedActivity());
        // Advancing the main looper by 2000 ms runs whatever the poster scheduled within that
        // time; with a shorter advance the returned Intent could be null and the callers would
        // fail on getComponent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(poster).getNextStartedActivity();
    }

    @Test
    public void startReachesLoginScreen() {
        Intent next = afterPoster();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Building Login with the poster's own Intent and calling setup takes it through create,
        // start and resume, so its layout exists before describe walks it.
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        StringBuilder screen = new StringBuilder();
        describe(login.getWindow().getDecorView(), screen);
        System.out.println("Login screen:\n" + screen);
    }

    @Test
    public void startOpensMainWhenLoggedInWithAutoLogin() {
        signIn();
        // Auto login set to 1 on top of signIn is what sends the poster to MainActivity instead of
        // Login.
        MySharedPreferences.getInstance().saveIsAutoLogin(1);
        assertEquals(MainActivity.class.getName(), afterPoster().getComponent().getClassName());
    }

    private static void describe(View v, StringBuilder out) {
        // Returning on any view that isn't VISIBLE also skips its whole subtree, so hidden
        // containers add nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint, so an empty input field is still listed by its
            // hint; a view with neither is skipped.
            CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  [").append(v.getClass().getSimpleName()).append("] ").append(shown).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
