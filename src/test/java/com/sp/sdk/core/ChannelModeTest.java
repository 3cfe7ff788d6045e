/*
 * Runs MainController in channel mode from a plain Activity. It inits through onCreate and then
 * logs in and pays twice, with the nested Channel forwarding each call to MasterAPI. The test
 * checks that the cp name reaches both combine_sdk endpoints. With only Google pay configured, the
 * pay callback gets the server's order directly. With web pay allowed, the pay page opens with the
 * newest order and the callback list does not grow.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.master.MasterChannelAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** SDK_CHANNEL=1: MainController hands login and pay to the game's channel, which settles them with the SDK server. */
public class ChannelModeTest extends AppTest {

    @Test
    public void loginAndPayGoThroughTheChannel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // SDK_CHANNEL is put into the game config after MainSDK.init has set it up and before
        // onCreate starts the controller.
        MainSDK.init(game, new Channel(), false);
        MainSDK.getGameConfig().put("SDK_CHANNEL", "1");
        List<Integer> init = new ArrayList<>();
        MainController.getInstance().onCreate(game, null, 1, (code, msg) -> init.add(code));
        // Init codes are collected, and the wait ends as soon as a 1 is among them, whatever came
        // first.
        TestSupport.waitUntil("the init", 20, () -> init.contains(1));

        List<LoginResult> logins = new ArrayList<>();
        MainController.getInstance().login(logins::add);
        TestSupport.waitUntil("the login", 20, () -> !logins.isEmpty());
        assertEquals(1, logins.get(0).getStatus());
        // "testcp" is the CPParams name that Channel.login passes, seen by the backend as the cp
        // parameter.
        assertEquals("testcp", backend.lastParams("/game/combine_sdk/login").get("cp"));

        PayTest.enterGame();
        List<PayOrder> pays = new ArrayList<>();
        backend.setConfig("pay_way", "google"); // no web pay: paySys 0, the channel pays the server's order
        MainController.getInstance().pay("gem_60", "60 gems", "gem_60", "0.99", pays::add);
        TestSupport.waitUntil("the order", 20, () -> !pays.isEmpty());
        // The order reached the callback with status 7, straight from reqPayOrder.
        assertEquals(7, pays.get(0).getStatus());
        assertEquals("testcp", backend.lastParams("/game/combine_sdk/pay").get("cp"));

        backend.setConfig("pay_way", "google,h5"); // web pay allowed: paySys 1, the pay page opens instead
        MainController.getInstance().pay("gem_60", "60 gems", "gem_60", "0.99", pays::add);
        TestSupport.waitUntil("the pay page", 20, () -> shadowOf(game).peekNextStartedActivity() != null);
        // openPayPage takes the started intent and posts its form; the page must name the order
        // just created.
        assertTrue(PayTest.openPayPage(game).contains(backend.lastOrderId()));
        // Still the single earlier result: the web-pay path did not call the pay callback.
        assertEquals(1, pays.size());
    }

    /** A third-party channel: its login hands the platform's token to the SDK server, its pay asks the server for the order. */
    static class Channel extends MasterChannelAPI {
        @Override
        public void login(LoginCallback callback) {
            MasterAPI.getInstance().verificationLogin(new CPParams("testcp").put("token", "channel-token-1"), callback);
        }

        @Override
        public void pay(String productId, String productName, String contentId, String amount, PayCallback callback) {
            // The amount is passed as both of reqPayOrder's first two arguments.
            MasterAPI.getInstance().reqPayOrder(amount, amount, productId, productName, callback);
        }
    }
}
