/*
 * Opens SPWebviewActivity three ways: the agreement link on the login dialog, the confirm button
 * of a notice dialog shown after guest login, and a third-party web pay. For each, it builds the
 * page from the intent that was started and checks what the page does. The agreement page loads
 * the privacy URL and exposes a JSMethod as "Native". The notice page loads the notice URL under
 * its title. The pay page loads nothing itself, so the test posts its form the way the WebView
 * would.
 */
package com.sp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.core.PayTest;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SPWebviewActivityTest extends AppTest {

    @Test
    public void eachCallerOpensItsPageWithTheNativeObject() throws Exception {
        // Times are in seconds, so the notice runs from ten seconds ago for an hour and is live
        // when the guest signs in.
        long now = System.currentTimeMillis() / 1000;
        backend.setNotice(2, "维护公告", backend.base() + "kefu/kefu.html", now - 10, now + 3600);
        click(launchToLogin(), "tv_agreement");
        SPWebviewActivity agreement = open();
        assertEquals(backend.base() + "overseas_privacy/25", shadowOf(web(agreement)).getLastLoadedUrl());
        assertTrue(shadowOf(web(agreement)).getJavascriptInterface("Native") instanceof JSMethod);

        // After the agreement page starts, the login dialog is still the latest dialog, so guest
        // login is clicked on it; the notice then appears as a MainDialog.
        click(ShadowDialog.getLatestDialog(), "rl_guest_login");
        TestSupport.waitUntil("the notice", 30, () -> ShadowDialog.getLatestDialog() instanceof MainDialog);
        click(ShadowDialog.getLatestDialog(), "sp_md_confirm");
        SPWebviewActivity notice = open();
        assertEquals(backend.base() + "kefu/kefu.html", shadowOf(web(notice)).getLastLoadedUrl());
        TextView title = notice.findViewById(XResourceUtil.getId(notice, "tv_title"));
        assertEquals("公告", title.getText().toString());

        // thirdPay needs a server, which enterGame sets.
        PayTest.enterGame();
        MasterAPI.getInstance().thirdPay("6", "gem", "x");
        SPWebviewActivity pay = open();
        // No URL is loaded by GET; the intent carries the url and postData extras instead.
        assertNull(shadowOf(web(pay)).getLastLoadedUrl());
        // the WebView posts the form data to the url, as here
        String form = pay.getIntent().getStringExtra("postData");
        Request post = new Request.Builder().url(pay.getIntent().getStringExtra("url"))
                .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form)).build();
        String html = new OkHttpClient().newCall(post).execute().body().string();
        // The page answered for the form must name the backend's newest order and the product
        // passed to thirdPay.
        assertTrue(html, html.contains(backend.lastOrderId()) && html.contains("gem"));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call builds the next page that
     * was started.
     */
    private SPWebviewActivity open() {
        return Robolectric.buildActivity(SPWebviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /**
     * The WebView is found by resource name through XResourceUtil rather than by an R id.
     */
    private static WebView web(SPWebviewActivity page) {
        return page.findViewById(XResourceUtil.getId(page, "sp_webview"));
    }
}
