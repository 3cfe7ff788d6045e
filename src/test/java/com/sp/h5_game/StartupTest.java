/*
 * Launches the app to the login dialog and checks that it shows only after the SDK has requested
 * its config and device activation from the backend.
 */
package com.sp.h5_game;

import static org.junit.Assert.assertTrue;

import com.sp.AppTest;
import com.sp.sdk.view.OverseasLogin;

import org.junit.Test;

public class StartupTest extends AppTest {

    @Test
    public void launchInitializesTheSdkAndShowsTheLoginDialog() {
        OverseasLogin dialog = launchToLogin();
        assertTrue(dialog.isShowing());
        assertTrue(backend.uris().contains("/sdk/config"));
        assertTrue(backend.uris().contains("/sdk/device_active"));
    }
}
