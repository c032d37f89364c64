/*
 * Signs in, starts MainActivity and clicks each tab in turn. After each click it checks that the
 * fragment in main_container is the expected class and that its view is on screen.
 */
package com.belvovik.insure.baobei.ui;

import android.app.Fragment;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.Help.HelpFragment;
import com.belvovik.insure.baobei.ui.me.AboutMeFragment;
import com.belvovik.insure.baobei.ui.message.MessageFragment;
import com.belvovik.insure.baobei.ui.travel.DriveFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each of the four tabs shows its page. */
public class MainActivityTest extends AppTest {

    private static void assertShown(MainActivity main, Class<?> page) {
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(page, shown.getClass());
        assertTrue(shown.getView().isShown());
    }

    @Test
    public void tabsShowTheirPages() {
        signIn();
        MainActivity main = start(MainActivity.class);
        assertShown(main, DriveFragment.class);
        // tabs and pages are parallel arrays. The loop ends on Drive, so switching back to the
        // first page is covered as well.
        int[] tabs = {R.id.main_tab_help, R.id.main_tab_message, R.id.main_tab_me, R.id.main_tab_drive};
        Class<?>[] pages = {HelpFragment.class, MessageFragment.class, AboutMeFragment.class, DriveFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Lets the fragment transaction run before the check.
            idle();
            assertShown(main, pages[i]);
        }
    }
}
