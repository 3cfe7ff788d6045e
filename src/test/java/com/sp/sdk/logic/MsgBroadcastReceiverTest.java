/*
 * Checks that pay errors reach the user as toasts: a thirdPay call made before any game data is
 * set shows a message with 1001, and after an empty GameData is set through setGameData, the same
 * call shows 1003.
 */
package com.sp.sdk.logic;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.GameData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MsgBroadcastReceiverTest extends AppTest {

    @Test
    public void payErrorsReachTheUser() {
        launchToLogin();
        MasterAPI.getInstance().thirdPay("6", "gem", "x");
        TestSupport.waitUntil("the 1001 message", 5, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("1001"));
        MainController.getInstance().setGameData(new GameData(), 1);
        MasterAPI.getInstance().thirdPay("6", "gem", "x");
        TestSupport.waitUntil("the 1003 message", 5, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("1003"));
    }
}
