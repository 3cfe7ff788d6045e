/*
 * Checks OverseasLogin's third-party sign-ins against the test backend without running any real
 * sign-in screen. Each test takes the activity-for-result the dialog started and delivers a result
 * Intent back through the activity shadow. A successful answer must close the dialog, post the
 * token to that platform's open_auth path, store the way under LAST_LOGIN_KEY and load the game
 * URL in the main WebView. A cancelled answer must leave the dialog open. The auto-login tests
 * store a way first and expect the dialog to start that way's screen by itself, and one test
 * lowers SDK_INT to check which login broadcasts reach the dialog.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.app.myapp.R;
import com.facebook.AccessToken;
import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** OverseasLogin's Facebook, Google, LINE and Twitter sign-in, answered as the host delivers the sign-in screens' results. */
public class OverseasLoginSignInTest extends AppTest {

    @Test
    public void loginWaysFollowTheServerAndWithoutAnswerShowLineNotTwitter() throws Exception {
        // login_way twitter makes the server's list show Twitter in place of LINE. The waits poll
        // for the icon that should disappear, because the list changes only after the server
        // answers.
        backend.setConfig("login_way", "twitter");
        OverseasLogin dialog = launchToLogin();
        TestSupport.waitUntil("the login ways", 10, () -> !shown(dialog, "iv_line_login"));
        assertTrue(shown(dialog, "iv_facebook_login") && shown(dialog, "iv_google_login") && shown(dialog, "iv_twitter_login"));

        // Stopping the backend before reopening makes the next dialog's request fail, which is
        // what yields the fallback list.
        backend.stop();
        click(dialog, "iv_close");
        // Closing the dialog returns to the start page, and its start_game button opens a new
        // OverseasLogin.
        assertTrue(activity.findViewById(R.id.start_game).performClick());
        OverseasLogin again = (OverseasLogin) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        TestSupport.waitUntil("the fallback login ways", 10, () -> !shown(again, "iv_twitter_login"));
        assertTrue(shown(again, "iv_facebook_login") && shown(again, "iv_google_login") && shown(again, "iv_line_login"));
    }

    @Test
    public void googleCancelIsLoggedThenATokenSignsIn() {
        OverseasLogin dialog = launchToLogin();
        click(dialog, "iv_google_login");
        // A cancelled result with an empty Intent is only logged, under the Google Login tag with
        // the code in the message. No backend call is made and the dialog stays open.
        answer(OverseasLogin.REQUEST_CODE_GOOGLE_LOGIN, Activity.RESULT_CANCELED, new Intent());
        assertTrue(logged("Google Login", "signInResult:failed code=12501"));
        assertTrue(dialog.isShowing());

        click(dialog, "iv_google_login");
        // id_token and id are the extras the dialog reads. id_token must reach the backend
        // unchanged.
        answer(OverseasLogin.REQUEST_CODE_GOOGLE_LOGIN, Activity.RESULT_OK, new Intent().putExtra("id_token", "g-token").putExtra("id", "g1"));
        assertSignedIn(dialog, "google", "id_token", "g-token", OverseasLogin.REQUEST_CODE_GOOGLE_LOGIN);
    }

    @Test
    public void facebookScreenTokenReachesTheCallbackAndSignsIn() {
        OverseasLogin dialog = launchToLogin();
        click(dialog, "iv_facebook_login");
        // A Facebook result carries access_token, user_id and application_id. The access_token
        // value is the one that must reach the backend.
        answer(OverseasLogin.REQUEST_CODE_FACEBOOK_LOGIN, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token")
                .putExtra("user_id", "u1").putExtra("application_id", "app"));
        assertSignedIn(dialog, "facebook", "access_token", "fb-token", OverseasLogin.REQUEST_CODE_FACEBOOK_LOGIN);
    }

    @Test
    public void facebookCurrentTokenIsVerifiedWithoutTheScreen() {
        // A current token that never expires (Long.MAX_VALUE) makes the click skip the sign-in
        // screen. No activity is started for a result, yet the kept token is still posted.
        AccessToken.setCurrentAccessToken(new AccessToken("kept-token", "app", "u1", Long.MAX_VALUE));
        OverseasLogin dialog = launchToLogin();
        click(dialog, "iv_facebook_login");
        // Because nothing was started, this test signs in without calling answer().
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertSignedIn(dialog, "facebook", "access_token", "kept-token", OverseasLogin.REQUEST_CODE_FACEBOOK_LOGIN);
    }

    @Test
    public void lineCancelIsOnlyLoggedThenSuccessSignsIn() {
        OverseasLogin dialog = launchToLogin();
        // Waiting for the Twitter icon to hide ensures the icon list is final before the LINE icon
        // is clicked.
        TestSupport.waitUntil("the login ways", 10, () -> !shown(dialog, "iv_twitter_login"));
        click(dialog, "iv_line_login");
        answer(OverseasLogin.REQUEST_CODE_LINE_LOGIN, Activity.RESULT_CANCELED, new Intent());
        // A LINE cancel is logged under the ERROR tag with a fixed message, and nothing else
        // happens.
        assertTrue(logged("ERROR", "LINE Login Canceled by user."));
        assertTrue(dialog.isShowing());

        click(dialog, "iv_line_login");
        answer(OverseasLogin.REQUEST_CODE_LINE_LOGIN, Activity.RESULT_OK, new Intent().putExtra("access_token", "line-token"));
        assertSignedIn(dialog, "line", "access_token", "line-token", OverseasLogin.REQUEST_CODE_LINE_LOGIN);
    }

    @Test
    public void twitterCancelLeavesTheDialogThenATokenSignsIn() {
        backend.setConfig("login_way", "twitter");
        OverseasLogin dialog = launchToLogin();
        TestSupport.waitUntil("the login ways", 10, () -> !shown(dialog, "iv_line_login"));
        click(dialog, "iv_twitter_login");
        answer(OverseasLogin.REQUEST_CODE_TWITTER_LOGIN, Activity.RESULT_CANCELED, new Intent());
        assertTrue(dialog.isShowing());
        // lastParams is null because the cancel posted nothing to Twitter's open_auth path.
        assertNull(backend.lastParams("/login/open_auth/!/platform/twitter"));

        click(dialog, "iv_twitter_login");
        answer(OverseasLogin.REQUEST_CODE_TWITTER_LOGIN, Activity.RESULT_OK, new Intent().putExtra("token", "tw-token")
                .putExtra("user_id", 42L).putExtra("user_name", "tweeter"));
        assertSignedIn(dialog, "twitter", "access_token", "tw-token", OverseasLogin.REQUEST_CODE_TWITTER_LOGIN);
    }

    @Test
    public void belowAndroid13OnlyThisAppsSignInResultsReachTheDialog() throws Exception {
        // SDK_INT is a static field seen by every later test, so its value is saved here and
        // restored in finally.
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API level 32.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            OverseasLogin dialog = launchToLogin();
            // The broadcast names this app's package but comes from another app. Its login_result
            // is a complete success payload, so the open dialog and empty username show it was not
            // acted on.
            broadcastFromAnotherApp(new Intent("com.sp.loginpage").setPackage(activity.getPackageName()).putExtra("Native", "google_verify_result")
                    .putExtra("login_result", "{status:0,session_id:'s',user:{username:'someone',token:'t'}}"));
            assertTrue(dialog.isShowing());
            assertEquals("", MasterAPI.getInstance().getUsername());

            // A real Google result afterwards still signs in, so ignoring the broadcast left the
            // dialog usable.
            click(dialog, "iv_google_login");
            answer(OverseasLogin.REQUEST_CODE_GOOGLE_LOGIN, Activity.RESULT_OK, new Intent().putExtra("id_token", "g-token"));
            assertSignedIn(dialog, "google", "id_token", "g-token", OverseasLogin.REQUEST_CODE_GOOGLE_LOGIN);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void nvshenLoginCarriesTheCpUid() throws Exception {
        // The controller is launched directly instead of through launchToLogin, so isNvshen is set
        // before the test waits for the login dialog.
        controller = TestSupport.launch(true);
        activity = controller.get();
        MainController.getInstance().isNvshen = true;
        TestSupport.waitUntil("the login dialog", 30, () -> ShadowDialog.getLatestDialog() instanceof OverseasLogin);
        OverseasLogin dialog = (OverseasLogin) ShadowDialog.getLatestDialog();
        click(dialog, "iv_google_login");
        answer(OverseasLogin.REQUEST_CODE_GOOGLE_LOGIN, Activity.RESULT_OK, new Intent().putExtra("id_token", "n-token"));
        WebView web = activity.findViewById(R.id.wb_dream_web);
        // In this mode the login result reaches the game page as evaluated JavaScript, so the wait
        // is on the WebView's last script rather than on a loaded URL.
        TestSupport.waitUntil("the game's login result", 30, () -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertTrue(backend.uris().contains("/user/cp_user/show"));
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script.startsWith("loginSuccess("));
        // The script has the form loginSuccess(arg). substring(13, length - 1) drops the 13
        // characters of "loginSuccess(" and the closing parenthesis. Wrapping the rest in brackets
        // lets JSONArray parse the argument as a JSON string literal, whose content is then parsed
        // as the result object.
        JSONObject result = new JSONObject(new JSONArray("[" + script.substring(13, script.length() - 1) + "]").getString(0));
        assertFalse(result.optString("old_openid").isEmpty());
        // old_openid must be non-empty and differ from the new username.
        assertNotEquals(result.getString("username"), result.getString("old_openid"));
    }

    @Test
    public void autoLoginRepeatsGoogle() {
        assertAutoLogin(OverseasLogin.REQUEST_CODE_GOOGLE_LOGIN);
    }

    @Test
    public void autoLoginRepeatsFacebook() {
        assertAutoLogin(OverseasLogin.REQUEST_CODE_FACEBOOK_LOGIN);
    }

    @Test
    public void autoLoginRepeatsLine() {
        assertAutoLogin(OverseasLogin.REQUEST_CODE_LINE_LOGIN);
    }

    @Test
    public void autoLoginRepeatsTwitter() {
        assertAutoLogin(OverseasLogin.REQUEST_CODE_TWITTER_LOGIN);
    }

    /** The stored way shows the auto-login panel and, 3 s later, starts that way's sign-in screen. */
    private void assertAutoLogin(int way) {
        // The request code itself is stored as the remembered way, under the same key
        // assertSignedIn reads back after a sign-in.
        XPreferenceUtil.savePreference(org.robolectric.RuntimeEnvironment.getApplication(), OverseasLogin.LAST_LOGIN_KEY, way);
        OverseasLogin dialog = launchToLogin();
        assertTrue(shown(dialog, "rl_auto_login"));
        ShadowActivity shadow = shadowOf(activity);
        // Right after launch nothing has been started yet, which shows the sign-in screen comes
        // only after a delay.
        assertNull(shadow.peekNextStartedActivityForResult());
        TestSupport.waitUntil("the auto login", 10, () -> shadow.peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult consumes the start, and its request code identifies
        // which way was launched.
        assertEquals(way, shadow.getNextStartedActivityForResult().requestCode);
    }

    /** Takes the sign-in screen the app started and answers it as the host does. */
    private void answer(int requestCode, int resultCode, Intent data) {
        // The started screen is consumed here, so each answer must follow the click that started
        // it, and its request code must match the way being answered.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // receiveResult delivers resultCode and data to the activity as the result for that
        // started Intent. Idling then runs the work the result posts.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog closed, the backend verified the token, the way is stored and the game page loads. */
    private void assertSignedIn(Dialog dialog, String platform, String field, String token, int way) {
        // Waits up to 30 for both conditions: the dialog closed and a username set.
        TestSupport.waitUntil(platform + " sign-in", 30, () -> !dialog.isShowing() && !MasterAPI.getInstance().getUsername().isEmpty());
        // The value is read under the given field on the platform's open_auth path. For Twitter
        // that field is access_token, even though the Intent extra was named token.
        assertEquals(token, backend.lastParams("/login/open_auth/!/platform/" + platform).get(field));
        assertEquals(way, (int) XPreferenceUtil.getPreference(activity, OverseasLogin.LAST_LOGIN_KEY, 0));
        // The expected URL is read from game_config.properties in the assets, so this check
        // follows whatever that file holds.
        String gameUrl = XCommUtil.getAssetPropConfig(activity, "game_config.properties").get("game_url");
        WebView web = activity.findViewById(R.id.wb_dream_web);
        TestSupport.waitUntil("the game page", 10, () -> gameUrl.equals(shadowOf(web).getLastLoadedUrl()));
    }

    private static boolean shown(Dialog dialog, String idName) {
        // Checks the view's own visibility flag rather than isShown, so the result does not depend
        // on its parents. An id missing from the layout makes findViewById return null and this
        // line throw.
        return dialog.findViewById(XResourceUtil.getId(dialog.getContext(), idName)).getVisibility() == View.VISIBLE;
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only a whole message under the given tag counts; a substring does not.
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
