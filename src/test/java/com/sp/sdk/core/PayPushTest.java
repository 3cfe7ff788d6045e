/*
 * Swaps a recording Ads into AdSystem's private adModel field before each test and clears it
 * after, so every price handed to the ad plug-in is captured. The tests drive orders to paid on
 * the backend and cover four cases. A payment pushed over an open socket is reported to
 * callback_pay_log once, and the socket closes. An order paid while no socket is open is reported
 * after the next login. The ping timer counts a pong and reconnects when pongs stop. uploadPayInfo
 * reports the same order at most once per three minutes.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.plugin.interfaces.IAdSystem;
import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.plugin.AdSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The pay push over the WebSocket (MainController.wsBaseStatusListener) and the reports of a paid order. */
public class PayPushTest extends AppTest {

    /**
     * Backend paths whose call counts the tests check: socket connections and pay reports.
     */
    private static final String SOCKET = "/pay/order/socket_connect", PAY_LOG = "/sdk/callback_pay_log";
    private final Ads ads = new Ads();

    @Before
    public void recordAds() throws Exception {
        // Reflection sets the field on the AdSystem singleton, so the SDK's own pay reports land
        // in ads.
        adModel().set(AdSystem.getInstance(), ads);
    }

    @After
    public void stopRecordingAds() throws Exception {
        // Clears the field so that no later test reports into this recorder.
        adModel().set(AdSystem.getInstance(), null);
    }

    @Test
    public void pushedPaidOrderIsReportedAcknowledgedAndNotReportedTwice() {
        loginAsGuest();
        PayTest.enterGame();
        pay();
        PayTest.way(PayTest.payWays(), 0).performClick(); // an unpaid Google purchase leaves the order open
        // markPaid needs exactly one open socket for the push to travel on.
        TestSupport.waitUntil("the order and the socket", 20, () -> backend.lastOrderId() != null && backend.openSockets() == 1);
        String order = backend.lastOrderId();
        backend.markPaid(order);
        backend.markPaid(order); // the provider reports it twice
        // Handling the push closes the socket; the assertions below require a single report
        // despite the two pushes.
        TestSupport.waitUntil("the acknowledgement", 20, () -> backend.openSockets() == 0 && backend.uris().contains(PAY_LOG));
        assertEquals(1, count(PAY_LOG));
        assertEquals(order, backend.lastParams(PAY_LOG).get("order_id"));
        // The report sends the same device_imei that device activation sent.
        assertEquals(backend.lastParams("/sdk/device_active").get("device_imei"), backend.lastParams(PAY_LOG).get("device_imei"));
        assertEquals(Arrays.asList(0.99), ads.pays);
        // The first paid order is also reported as a first pay.
        assertEquals(Arrays.asList(0.99), ads.firstPays);
    }

    @Test
    public void orderPaidWhileOfflineIsReportedAtTheNextLogin() throws Exception {
        loginAsGuest();
        PayTest.enterGame();
        // thirdPay goes straight to web pay; posting the page's form makes the backend create the
        // order.
        MasterAPI.getInstance().thirdPay("0.99", "gem_60", "gem_60");
        PayTest.openPayPage(activity);
        String order = backend.lastOrderId();
        backend.markPaid(order); // no socket is open to push it on
        MainController.getInstance().login(result -> { }); // the login dialog signs the guest in again by itself
        // The login connects exactly once, receives the waiting paid order, reports it and closes
        // the socket again.
        TestSupport.waitUntil("the report", 20, () -> backend.uris().contains(PAY_LOG) && count(SOCKET) == 1 && backend.openSockets() == 0);
        assertEquals(order, backend.lastParams(PAY_LOG).get("order_id"));
        assertEquals(Arrays.asList(0.99), ads.pays);
    }

    @Test
    public void pingTimerCountsThePongAndReconnectsWithoutOne() {
        loginAsGuest();
        PayTest.enterGame();
        pay();
        TestSupport.waitUntil("the socket", 20, () -> backend.openSockets() == 1);
        // Two minutes of main-looper time fire the ping timer; the backend still answers, so one
        // pong is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        TestSupport.waitUntil("the pong", 20, () -> MainController.getInstance().pongCount == 1);
        backend.answerPings(false);
        // With pings unanswered, four more minutes lead to a second socket_connect and leave one
        // socket open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        TestSupport.waitUntil("the reconnect", 20, () -> count(SOCKET) == 2 && backend.openSockets() == 1);
    }

    @Test
    public void uploadPayInfoReportsAnOrderOncePerThreeMinutes() throws Exception {
        MasterAPI api = MasterAPI.getInstance();
        api.uploadPayInfo("0.99", "USD", "SP1", true);
        // The same order again within three minutes: no second report.
        api.uploadPayInfo("0.99", "USD", "SP1", true);
        assertEquals(1, ads.pays.size());
        Field cache = MasterAPI.class.getDeclaredField("mOrderCache");
        cache.setAccessible(true);
        ((Map<String, Long>) cache.get(api)).put("SP1", System.currentTimeMillis() - 180001);
        api.uploadPayInfo("0.99", "USD", "SP1", true);
        assertEquals(2, ads.pays.size());
    }

    private void pay() {
        MainController.getInstance().pay("gem_60", "60 gems", "gem_60", "0.99", order -> { });
    }

    private int count(String uri) {
        // Number of times the backend received uri.
        return Collections.frequency(backend.uris(), uri);
    }

    private static Field adModel() throws Exception {
        Field field = AdSystem.class.getDeclaredField("adModel");
        field.setAccessible(true);
        return field;
    }

    /** The ad plug-in AdSystem hands the pay reports to. */
    static class Ads implements IAdSystem {
        /**
         * Prices in the order the SDK reported them.
         */
        final List<Double> pays = new ArrayList<>(), firstPays = new ArrayList<>();

        public void upPay(double price, JSONObject data) {
            pays.add(price);
        }

        public void upFirstPay(double price, JSONObject data) {
            firstPays.add(price);
        }

        /**
         * The remaining plug-in calls are ignored.
         */
        public void init(Context context) { }

        public void upLogin(String accountId, String server, boolean isNew) { }

        public void uplevel(Activity activity, String roleId) { }

        public void upRegister(String accountId, String server, boolean isNew) { }

        public void upActive() { }

        public void onResume(Activity activity) { }

        public void onPause(Activity activity) { }
    }
}
