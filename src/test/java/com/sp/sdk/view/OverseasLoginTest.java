/*
 * Covers OverseasLogin's own guest and account flows: the agreement checkbox guard, the delayed
 * auto-login on the next start, the H5 login page choice, and the error toasts for a refused
 * password, closed registration and no network. Most checks count the request paths the backend
 * received, so the numbers of /login and /register calls show what the dialog actually sent.
 * restart ends the activity through its controller and launches a fresh one, then waits for a
 * login dialog that is not the previous one.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.text.SpannedString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.myapp.R;
import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

public class OverseasLoginTest extends AppTest {

    private int count(String uri) {
        // Counts exact path matches in the backend's request list, so each repeated call is
        // counted.
        return Collections.frequency(backend.uris(), uri);
    }

    private boolean shown(Dialog dialog, String idName) {
        // isShown is false when the view or any parent is hidden, so it tells which of the two
        // panels is actually on screen.
        return dialog.findViewById(XResourceUtil.getId(dialog.getContext(), idName)).isShown();
    }

    private void idleFor(int millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Ends MainHActivity and starts it again; returns the new login dialog. */
    private OverseasLogin restart() {
        Dialog old = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        controller = TestSupport.launch(true);
        activity = controller.get();
        // Requiring a dialog other than the old one keeps the previous activity's dialog from
        // being returned before the new one appears.
        TestSupport.waitUntil("the next login dialog", 30, () -> ShadowDialog.getLatestDialog() != old
                && ShadowDialog.getLatestDialog() instanceof OverseasLogin && ShadowDialog.getLatestDialog().isShowing());
        return (OverseasLogin) ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutTheAgreementTheGuestButtonOnlyAsksToTickIt() {
        OverseasLogin dialog = launchToLogin();
        CheckBox agreement = dialog.findViewById(XResourceUtil.getId(activity, "cb_agreement"));
        // The box starts ticked, so one click unticks it.
        agreement.performClick();
        assertFalse(agreement.isChecked());
        click(dialog, "rl_guest_login");
        TestSupport.waitUntil("the toast", 5, () -> ShadowToast.getLatestToast() != null);
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // No /register request is sent while the agreement is unticked.
        assertEquals(0, count("/register"));
    }

    @Test
    public void theNextStartLogsInAsGuestAfterThreeSecondsUnlessTheAccountIsChanged() {
        loginAsGuest();
        // loginAsGuest stored an account, so the new start shows the auto-login panel instead of
        // the manual buttons.
        OverseasLogin dialog = restart();
        assertTrue(shown(dialog, "rl_auto_login"));
        assertFalse(shown(dialog, "ll_manual_login"));
        TextView text = dialog.findViewById(XResourceUtil.getId(activity, "tv_auto_login_username"));
        assertTrue(text.getText().toString().matches("游客登录\\s*登录中..."));
        // At 2.5 s only the first run's /login has been sent. The second is sent after the 3 s
        // delay ends.
        idleFor(2500);
        assertEquals(1, count("/login"));
        TestSupport.waitUntil("the auto-login", 10, () -> count("/login") == 2 && !dialog.isShowing());
        // The auto-login reuses the stored guest, so /register stays at the single call from the
        // first run.
        assertEquals(1, count("/register"));

        OverseasLogin next = restart();
        // Changing account cancels the pending auto-login: five seconds later /login is still 2
        // and the dialog stays open.
        click(next, "tv_change_account");
        assertTrue(shown(next, "ll_manual_login"));
        assertFalse(shown(next, "rl_auto_login"));
        idleFor(5000);
        assertEquals(2, count("/login"));
        assertTrue(next.isShowing());
    }

    @Test
    public void aWebViewAppWithAStyledLabelStillGetsTheH5LoginPage() {
        PackageInfo webview = new PackageInfo();
        webview.packageName = "com.google.android.webview";
        webview.applicationInfo = new ApplicationInfo();
        webview.applicationInfo.packageName = webview.packageName;
        // The WebView package's label is a SpannedString rather than a plain String, and the H5
        // login page must still be chosen.
        webview.applicationInfo.nonLocalizedLabel = new SpannedString("WebView");
        launchToH5Login(webview, 20);
    }

    @Test
    public void aPasswordTheServerRefusesShowsItsMessageAndKeepsTheDialog() {
        loginAsGuest();
        MainController.getInstance().logout();
        View start = activity.findViewById(R.id.start_game);
        TestSupport.waitUntil("the start page", 10, start::isShown);
        Account saved = CommonUtil.getLastLoginAccount();
        // A wrong stored password makes the guest button send credentials the backend refuses.
        saved.setPassword("not-the-password");
        CommonUtil.saveLoginAccount(saved);
        start.performClick();
        TestSupport.waitUntil("the login dialog", 10, () -> ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "rl_guest_login");
        // The toast must carry the server's own message text.
        TestSupport.waitUntil("the error toast", 10, () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals("", MasterAPI.getInstance().getUsername());
    }

    @Test
    public void registerRefusedOrNoNetworkShowTheErrorAndTheManualButtons() throws Exception {
        OverseasLogin dialog = launchToLogin();
        // register_open 0 is set after the dialog has opened, so only the register call is
        // refused. The toast shows the server's message with its error code.
        backend.setConfig("register_open", "0");
        click(dialog, "rl_guest_login");
        TestSupport.waitUntil("the error toast", 10, () -> "暂停注册[ 错误码:4]".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared and the backend is stopped together. showedToast searches
        // every toast shown so far, not only the latest.
        shadowOf(cm).setActiveNetworkInfo(null);
        backend.stop();
        click(dialog, "rl_guest_login");
        TestSupport.waitUntil("the no-network toast", 10, () -> ShadowToast.showedToast("网络连接失败,请检查网络设置"));
        assertTrue(dialog.isShowing());
        assertEquals("", MasterAPI.getInstance().getUsername());
    }
}
