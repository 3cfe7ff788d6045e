package com.sp;

import android.app.Dialog;

import com.sp.sdk.view.OverseasLogin;
import com.sp.stub.backend.SdkBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (README: the start command): the backend stand-in on loopback, storage granted,
 * MainHActivity launched, the looper run until the SDK has initialized and the login dialog shows; prints its controls.
 * Left out of the test run; started by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {

    @Test
    public void run() throws Exception {
        SdkBackend backend = SdkBackend.start();
        try {
            TestSupport.launch(true);
            TestSupport.waitUntil("the login dialog", 30, () -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof OverseasLogin && dialog.isShowing();
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("== " + dialog.getClass().getSimpleName() + " is showing; backend saw " + backend.uris());
            for (String control : TestSupport.visibleControls(dialog.getWindow().getDecorView())) {
                System.out.println("  " + control);
            }
        } finally {
            backend.stop();
        }
    }
}
