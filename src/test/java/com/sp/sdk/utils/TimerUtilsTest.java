/*
 * Checks the retry of saved purchase verifications. An unpaid order is made through the pay flow,
 * two purchases for it are saved, and TimerUtils is started. The backend must not mark the order
 * paid until the SDK's dt interval has passed. The fresh purchase is then verified with a single
 * callback request, and both saved purchases are removed.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.PayTest;
import com.sp.sdk.entity.SPPurchase;

import org.junit.Test;

import java.time.Duration;

public class TimerUtilsTest extends AppTest {

    @Test
    public void savedPurchasesAreVerifiedAgainEveryDtAndDroppedWhenVerifiedOrTwoDaysOld() {
        loginAsGuest();
        PayTest.enterGame();
        MainController.getInstance().pay("gem_60", "60 gems", "gem_60", "0.99", order -> { });
        PayTest.way(PayTest.payWays(), 0).performClick(); // the order stays unpaid
        TestSupport.waitUntil("the order", 20, () -> backend.lastOrderId() != null);
        String order = backend.lastOrderId();
        // purchases whose verification did not get through, as googlePayResult saves them
        CommonUtil.savePayPurchase(activity, purchase("GPA.1", order, System.currentTimeMillis()));
        // Three days old, past the two-day limit, so it is dropped; the single callback request
        // counted at the end shows it was not sent.
        CommonUtil.savePayPurchase(activity, purchase("GPA.0", order, System.currentTimeMillis() - 3 * 86400000L));
        TimerUtils.getInstance().start();
        // One second short of dt, nothing has been verified yet; the real-time wait after it lets
        // the timer's request and its answer run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MasterAPI.getInstance().dt - 1));
        assertFalse(backend.isPaid(order));
        TestSupport.waitUntil("the verification", 20, () -> backend.isPaid(order) && CommonUtil.getPayPurchases().isEmpty());
        assertEquals(1, backend.uris().stream().filter(uri -> uri.startsWith("/pay/open_auth/callback/")).count());
    }

    private static SPPurchase purchase(String id, String order, long time) {
        SPPurchase purchase = new SPPurchase();
        purchase.setOrderId(id);
        purchase.setPurchaseTime(time);
        purchase.setOriginalJson("{\"orderId\":\"" + id + "\",\"productId\":\"gem_60\",\"developerPayload\":\"" + order + "\"}");
        purchase.setSignature("signature of " + id);
        return purchase;
    }
}
