package com.sp.h5_game;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sp.TestSupport;
import com.sp.sdk.view.OverseasLogin;
import com.sp.stub.backend.SdkBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private SdkBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = SdkBackend.start();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    @Test
    public void launchInitializesTheSdkAndShowsTheLoginDialog() {
        TestSupport.launch(true);
        TestSupport.waitUntil("the login dialog", 30, () -> ShadowDialog.getLatestDialog() instanceof OverseasLogin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(backend.uris().contains("/sdk/config"));
        assertTrue(backend.uris().contains("/sdk/device_active"));
    }
}
