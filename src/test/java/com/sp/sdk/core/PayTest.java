/*
 * Calls pay from several SDK states and watches three outputs: PayOrder answers in results, the
 * latest toast, and the requests the test backend saw. Google billing runs twice, once without
 * payment and once paid under IabHelper.paidForTests. In the paid case the second purchase is
 * raced by a backend-side payment. The static helpers enterGame, payWays, way and openPayPage are
 * also used by PayPushTest, ChannelModeTest and SPWebviewActivityTest to set the server, reach the
 * pay-way buttons and load the web pay page.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.util.IabHelper;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** MainController.pay with SDK_CHANNEL=0: its guards, the pay-way popup, Google billing and web pay. */
public class PayTest extends AppTest {

    /**
     * Every PayOrder handed to pay's callback, in arrival order.
     */
    private final List<PayOrder> results = new ArrayList<>();

    @Test
    public void payBeforeInitAnswers404() {
        // Init never finishes here, so pay answers through the callback instead of a toast.
        TestSupport.launch(false);
        pay();
        assertEquals(404, results.get(0).getStatus());
        assertEquals(text("sp_error_code_2"), results.get(0).getMsg());
    }

    @Test
    public void payNeedsAServerThenALogin() {
        launchToLogin();
        pay();
        // Without a server, pay only toasts sp_error_code_3; after enterGame, with nobody logged
        // in, it toasts sp_error_code_1, and neither case calls back.
        assertEquals(text("sp_error_code_3"), ShadowToast.getTextOfLatestToast());
        enterGame();
        pay();
        assertEquals(text("sp_error_code_1"), ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
    }

    @Test
    public void unpaidGooglePurchaseShowsTheErrorAndPaysNothing() {
        loginAsGuest();
        enterGame();
        pay();
        PopupWindow ways = payWays();
        // The pay-way list is requested with the product's amount.
        assertEquals("0.99", backend.lastParams("/bootstrap/pay_way").get("amount"));
        assertEquals("Google Play", way(ways, 0).getText().toString());
        assertEquals("网页支付", way(ways, 1).getText().toString());
        // Without paidForTests the Google purchase fails with an error toast, and the server's
        // order stays unpaid.
        way(ways, 0).performClick();
        TestSupport.waitUntil("the purchase error", 20, () -> toasted("Error purchasing"));
        assertEquals("0.99", backend.lastParams("/pay/open_auth/order/!/platform/google").get("amount"));
        assertFalse(backend.isPaid(backend.lastOrderId()));
        assertTrue(results.isEmpty());
    }

    @Test
    public void paidGooglePurchaseIsVerifiedOrSavedForRetry() throws Exception {
        // Makes the billing helper report Google purchases as paid.
        IabHelper.paidForTests = true;
        loginAsGuest();
        enterGame();
        pay();
        way(payWays(), 0).performClick();
        TestSupport.waitUntil("the payment", 20, () -> !results.isEmpty());
        assertEquals(1, results.get(0).getStatus());
        assertEquals("支付成功", results.get(0).getMsg());
        assertTrue(backend.isPaid(backend.lastOrderId()));

        // the next order is settled by another payment before Google's purchase reaches the server, which refuses it
        results.clear();
        pay();
        String before = backend.lastOrderId();
        // Compared with before, this detects the second order's arrival at the backend.
        way(payWays(), 0).performClick(); // the order's answer waits on the paused main looper
        // Polls every 10 ms for a new order id and fails after 20 000 ms; the sleep sits in the
        // loop's update part.
        for (long end = System.currentTimeMillis() + 20000; before.equals(backend.lastOrderId()); Thread.sleep(10)) {
            assertTrue("no order", System.currentTimeMillis() < end);
        }
        // The order is paid on the backend before Google's purchase is verified, so verification
        // answers 404 and the purchase is kept in CommonUtil's list.
        backend.markPaid(backend.lastOrderId());
        TestSupport.waitUntil("the refusal", 20, () -> !results.isEmpty());
        assertEquals(404, results.get(0).getStatus());
        assertEquals(1, CommonUtil.getPayPurchases().size());
        assertTrue(CommonUtil.getPayPurchases().get(0).getOriginalJson().contains(backend.lastOrderId()));
    }

    @Test
    public void webPayOpensThePayPageWithTheOrder() throws Exception {
        loginAsGuest();
        enterGame();
        pay();
        way(payWays(), 1).performClick();
        String page = openPayPage(activity);
        // The order submitted for web pay carries the product id.
        assertEquals("gem_60", backend.lastParams("/pay/order/submit").get("product"));
        assertTrue(page.contains(backend.lastOrderId()));
        assertTrue(results.isEmpty());
    }

    @Test
    public void webPayWithoutGameDataInitOrLoginSendsTheError() {
        // Each missing precondition toasts its own code: 1001 before a server is set, 1003 with a
        // server but no login, and 1002 once the game params are cleared.
        launchToLogin();
        MasterAPI api = MasterAPI.getInstance();
        api.thirdPay("0.99", "gem_60", "gem_60");
        TestSupport.waitUntil("1001", 10, () -> toasted("1001"));
        enterGame();
        api.thirdPay("0.99", "gem_60", "gem_60");
        TestSupport.waitUntil("1003", 10, () -> toasted("1003"));
        api.setGameParams(null);
        api.thirdPay("0.99", "gem_60", "gem_60");
        TestSupport.waitUntil("1002", 10, () -> toasted("1002"));
        // None of the three attempts started a page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Pays 0.99 for gem_60 and collects every answer in results.
     */
    void pay() {
        MainController.getInstance().pay("gem_60", "60 gems", "gem_60", "0.99", results::add);
    }

    /** The game has entered server 7 (data type 1 sets the server that pay needs). */
    public static void enterGame() {
        GameData data = new GameData();
        data.setServerid("7");
        data.setRoleId("r1");
        data.setRoleName("hero");
        MainController.getInstance().setGameData(data, 1);
    }

    public static PopupWindow payWays() {
        // Both the popup and its showing state are waited on, since the popup may be recorded
        // before it shows.
        TestSupport.waitUntil("the pay ways", 20, () -> popup() != null && popup().isShowing());
        return popup();
    }

    public static Button way(PopupWindow ways, int i) {
        // Pay-way buttons are the children of sp_ll_pay_ways in list order: 0 is Google Play and 1
        // is web pay, as asserted above.
        ViewGroup list = ways.getContentView().findViewById(XResourceUtil.getId(ways.getContentView().getContext(), "sp_ll_pay_ways"));
        return (Button) list.getChildAt(i);
    }

    /** Loads the pay page SPWebviewActivity was started with, posting its form as the WebView does. */
    static String openPayPage(Activity activity) throws Exception {
        // Takes the next started intent, which must be SPWebviewActivity.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        RequestBody form = RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), page.getStringExtra("postData"));
        return new OkHttpClient().newCall(new Request.Builder().url(page.getStringExtra("url")).post(form).build()).execute().body().string();
    }

    private static boolean toasted(String part) {
        // String.valueOf turns a missing toast's null into "null", so contains cannot throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part);
    }

    private static PopupWindow popup() {
        // The most recent popup that the application's shadow recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(String name) {
        // Resolves the string id by name through XResourceUtil, the same lookup the SDK uses for
        // its resources.
        return RuntimeEnvironment.getApplication().getString(XResourceUtil.getStringId(RuntimeEnvironment.getApplication(), name));
    }
}
