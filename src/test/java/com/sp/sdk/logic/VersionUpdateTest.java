/*
 * Checks the update prompt shown when the backend reports latest_version 2. The prompt is a
 * MainDialog whose sp_md_other button shows unless force_update is true. Its confirm opens the
 * app's store page through an intent bound to the store package. updateDialog polls every shown
 * dialog for a MainDialog that is showing, since other dialogs may be open at the same time.
 */
package com.sp.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class VersionUpdateTest extends AppTest {

    @Test
    public void aNewerVersionAsksToUpdateFromTheStore() {
        backend.setConfig("latest_version", "2");
        launchToLogin();
        Dialog update = updateDialog();
        assertTrue(update.findViewById(XResourceUtil.getId(activity, "sp_md_other")).isShown());
        click(update, "sp_md_confirm");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.app.myapp", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() {
        backend.setConfig("latest_version", "2");
        backend.setConfig("force_update", "true");
        launchToLogin();
        assertFalse(updateDialog().findViewById(XResourceUtil.getId(activity, "sp_md_other")).isShown());
    }

    private Dialog updateDialog() {
        Dialog[] found = new Dialog[1];
        TestSupport.waitUntil("the update dialog", 10, () -> {
            // Keeps the last showing MainDialog in the list; the array gives the lambda a place to
            // write it.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MainDialog && d.isShowing()) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }
}
