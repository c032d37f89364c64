/*
 * Starts About, checks the version text, clicks the update-check row and, after idling, expects
 * the latest dialog to exist and already be dismissed.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Dialog;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** About shows the version; the update check completes and closes its loading dialog. */
public class AboutTest extends AppTest {

    @Test
    public void versionShownAndUpdateCheckCompletes() {
        About about = start(About.class);
        assertEquals("1.0", text(about, R.id.about_build_NO));
        about.findViewById(R.id.layout_check).performClick();
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog must both have been created and be closed; a null here means the check never
        // opened its loading dialog.
        assertNotNull(loading);
        assertFalse(loading.isShowing());
    }
}
