/*
 * Checks that the SDK asks for storage permission at start and holds back until it is granted.
 * When the app is launched without the permission, a denial brings up a MainDialog, and its
 * confirm asks again. Only after a grant does the SDK request its config and show the login
 * dialog. answer plays the system's part, and the last field lets it tell a new request apart from
 * the one already answered.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.view.OverseasLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class StoragePermissionTest extends AppTest {

    /**
     * Both permissions are asked together; answer checks that the request has exactly this many
     * entries and gives each of them the same result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void refusedStorageAsksAgainAndGrantedGoesOn() {
        controller = TestSupport.launch(false);
        activity = controller.get();
        answer(PackageManager.PERMISSION_DENIED);
        TestSupport.waitUntil("the permission dialog", 5, () -> ShadowDialog.getLatestDialog() instanceof MainDialog);
        // No config request has been made yet, which shows that start-up waits on the permission.
        assertFalse(backend.uris().contains("/sdk/config"));
        click(ShadowDialog.getLatestDialog(), "sp_md_confirm");

        // The grant is set on the application before the answer is delivered, so a later
        // permission check agrees with the result handed over.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        TestSupport.waitUntil("the login dialog", 30, () -> ShadowDialog.getLatestDialog() instanceof OverseasLogin);
        assertTrue(backend.uris().contains("/sdk/config"));
    }

    /**
     * The request answered last, compared by reference, so a repeated request with the same
     * contents still counts as new; null before the first answer.
     */
    private ShadowActivity.PermissionsRequest last;

    /** Waits for the SDK's storage request and delivers the user's answer as the system does. */
    private void answer(int result) {
        // The wait ends only when the shadow records a request object other than the one already
        // answered.
        TestSupport.waitUntil("the storage request", 10, () -> shadowOf(activity).getLastRequestedPermission() != last);
        last = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE.length, last.requestedPermissions.length);
        activity.onRequestPermissionsResult(last.requestCode, last.requestedPermissions, new int[]{result, result});
    }
}
