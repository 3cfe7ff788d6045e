/*
 * Drives MainHActivity under Robolectric as a player would, against the loopback backend that
 * AppTest starts, with fresh SDK state for each test. Each scenario pumps the paused main looper
 * through TestSupport.waitUntil. It then checks what the player sees (dialogs, loaded URLs,
 * toasts) along with what the SDK stored (username, saved account, last-login key, session
 * cookies) and which backend paths were hit.
 */
package com.sp.h5_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.app.myapp.R;
import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.http.PersistentCookieStore;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.OverseasLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class MainHActivityTest extends AppTest {

    /**
     * The game WebView from the activity's layout.
     */
    private WebView webView() {
        return activity.findViewById(R.id.wb_dream_web);
    }

    /**
     * Matches the shadow's last loaded URL exactly, so query strings count, and fails after 10
     * real seconds.
     */
    private void waitForPage(String url) {
        TestSupport.waitUntil(url, 10, () -> url.equals(shadowOf(webView()).getLastLoadedUrl()));
    }

    /**
     * True when the cookie store holds any cookie for the backend base URL, the sign of a live
     * session.
     */
    private boolean hasSessionCookie() {
        return !new PersistentCookieStore(activity).get(HttpUrl.get(backend.base())).isEmpty();
    }

    @Test
    public void guestLoginSavesTheAccountAndLoadsTheEnterUrlWithLoginSuccess() {
        // The query string sets this URL apart from the default game page, so seeing it loaded
        // proves the enter_url from config was used.
        String enterUrl = backend.base() + "game/index.html?from=config";
        backend.setConfig("enter_url", enterUrl);
        loginAsGuest();
        waitForPage(enterUrl);
        String user = MasterAPI.getInstance().getUsername();
        // The page learns of the login through evaluated JavaScript that carries the username.
        assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().startsWith("loginSuccess("));
        assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().contains(user));
        Account saved = CommonUtil.getLastLoginAccount();
        assertEquals(user, saved.getUserName());
        // A guest account is saved with a generated password, so it can sign in again later.
        assertFalse(saved.getPassword().isEmpty());
        assertEquals(OverseasLogin.REQUEST_CODE_GUEST_LOGIN, (int) XPreferenceUtil.getPreference(activity, OverseasLogin.LAST_LOGIN_KEY, 0));
        // A first guest login both registers and logs in.
        assertTrue(backend.uris().containsAll(Arrays.asList("/register", "/login")));
    }

    @Test
    public void logoutShowsTheStartPageWhoseButtonLogsInAgainWithTheSavedAccount() {
        loginAsGuest();
        String user = MasterAPI.getInstance().getUsername();
        assertTrue(hasSessionCookie());
        // Back opens the exit dialog, whose cancel button is the logout path here.
        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog(), "sp_md_cancel");
        assertEquals("", MasterAPI.getInstance().getUsername());
        assertFalse(hasSessionCookie());
        // Read with a default of -1, so the key must still exist and hold 0; a removed key would
        // fail.
        assertEquals(0, (int) XPreferenceUtil.getPreference(activity, OverseasLogin.LAST_LOGIN_KEY, -1));
        View start = activity.findViewById(R.id.start_game);
        // The start page is hidden at first and appears within 5 seconds.
        assertFalse(start.isShown());
        TestSupport.waitUntil("the start page", 5, start::isShown);
        assertTrue(activity.findViewById(R.id.img_logo).isShown());

        assertTrue(start.performClick());
        TestSupport.waitUntil("the login dialog", 10, () -> ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), "rl_guest_login");
        TestSupport.waitUntil("the second login", 10, () -> user.equals(MasterAPI.getInstance().getUsername()));
        waitForPage(backend.base() + "game/index.html");
        // One /register call and two /login calls show that the second login reused the saved
        // account instead of creating a new one.
        assertEquals(1, Collections.frequency(backend.uris(), "/register"));
        assertEquals(2, Collections.frequency(backend.uris(), "/login"));

        // the page's logout (wv_data type 12), from the user center the float menu opens
        SPWebviewActivity page = Robolectric.buildActivity(SPWebviewActivity.class,
                new Intent(activity, SPWebviewActivity.class).putExtra("url", Constant.USER_CENTER)).setup().get();
        WebView pageView = page.findViewById(com.sp.sdk.R.id.sp_webview);
        ((JSMethod) shadowOf(pageView).getJavascriptInterface("Native")).wv_data("{\"type\":12,\"method_name\":\"onLogout\"}");
        TestSupport.waitUntil("the page's answer", 5, () -> shadowOf(pageView).getLastLoadedUrl().startsWith("javascript:onLogout("));
        assertEquals("", MasterAPI.getInstance().getUsername());
        assertFalse(hasSessionCookie());
        // The page's logout also brings back the start page.
        TestSupport.waitUntil("the start page", 5, start::isShown);
    }

    @Test
    public void backOpensTheExitDialogThatContinuesOrExits() {
        loginAsGuest();
        activity.onBackPressed();
        // After login, Back shows MainDialog, whose sp_md_other and sp_md_confirm buttons are
        // tested below.
        MainDialog dialog = (MainDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, "sp_md_other");
        assertFalse(dialog.isShowing());
        // sp_md_other closes the dialog and keeps the activity running.
        assertFalse(activity.isFinishing());

        List<String> exits = new ArrayList<>();
        // Each exit listener records its code and message as one string, so the list shows which
        // button produced which report, in order.
        MasterAPI.getInstance().exit((code, msg) -> exits.add(code + " " + msg));
        click(ShadowDialog.getLatestDialog(), "sp_md_other");
        MasterAPI.getInstance().exit((code, msg) -> exits.add(code + " " + msg));
        click(ShadowDialog.getLatestDialog(), "sp_md_confirm");
        // sp_md_other reports code 404 and sp_md_confirm reports code 1, each exactly once.
        assertEquals(Arrays.asList("404 继续游戏", "1 游戏正在退出"), exits);
        // Exiting does not sign the user out.
        assertFalse(MasterAPI.getInstance().getUsername().isEmpty());
    }

    /** A debug build: game_config.properties as shipped, with is_debug=1. */
    @Implements(XCommUtil.class)
    public static class DebugBuild {
        /**
         * Calls the real XCommUtil method through the reflector, then forces is_debug to 1 in the
         * returned map, which therefore has to be mutable.
         */
        @Implementation
        protected static Map<String, String> getAssetPropConfig(Context context, String fileName) {
            Map<String, String> config = reflector(Real.class).getAssetPropConfig(context, fileName);
            config.put("is_debug", "1");
            return config;
        }

        @ForType(XCommUtil.class)
        interface Real {
            @Static
            @Direct
            Map<String, String> getAssetPropConfig(Context context, String fileName);
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument com.sp.sdk.utils, which it does not do by
     * default, so the DebugBuild shadow can replace XCommUtil's method.
     */
    @Test
    @Config(shadows = DebugBuild.class, instrumentedPackages = "com.sp.sdk.utils")
    public void debugUrlEntryLoadsTheTypedUrlAndRefreshReloadsTheGameOnlyOnlineAndUncoversIt() {
        loginAsGuest();
        String game = backend.base() + "game/index.html";
        waitForPage(game);
        // The debug flag shows the URL entry bar over the game.
        assertTrue(activity.findViewById(R.id.ll_url_enter).isShown());
        String typed = backend.base() + "kefu/kefu.html";
        ((EditText) activity.findViewById(R.id.et_url)).setText(typed);
        assertTrue(activity.findViewById(R.id.tv_put_in).performClick());
        waitForPage(typed);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Replays the page-finished callback with no active network, the state in which the
        // refresh button is checked next.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), typed);
        View refresh = activity.findViewById(R.id.refresh_game);
        assertTrue(refresh.performClick());
        // Offline, refresh only shows the no-network toast: the button stays visible and the typed
        // URL stays loaded.
        TestSupport.waitUntil("the no-network toast", 5, () -> ShadowToast.showedToast("网络连接失败,请检查网络设置"));
        assertTrue(refresh.isShown());
        assertEquals(typed, shadowOf(webView()).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(refresh.performClick());
        // Online, refresh reloads the game page rather than the typed URL and hides the button.
        waitForPage(game);
        assertFalse(refresh.isShown());
        View startImage = activity.findViewById(R.id.img_logo);
        // The start image covers the game while it loads.
        assertTrue(startImage.isShown());
        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 50);
        // The cover stays at 50% progress and goes away only at 100%.
        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 100);
        assertFalse(startImage.isShown());
    }
}
