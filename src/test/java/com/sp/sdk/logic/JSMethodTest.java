/*
 * Tests the JSMethod bridge that SPWebviewActivity registers on its WebView under the name Native.
 * Each test opens the H5 login page, and bind then takes the page, its WebView and the bridge from
 * the Robolectric WebView shadow. call sends a request object through wv_data with a fresh
 * callback name, and reads the answer from the javascript: URL the SDK loads back into the
 * WebView. The type field chooses the action. The tests check MasterAPI's user name and the game
 * page load that follows a login, for registration and login, account lists, phone codes, binding,
 * password reset and change, real-name data, ID-card verification and logout.
 */
package com.sp.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.app.myapp.R;
import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The H5 pages' Native object: the SDK's account calls reach the backend and come back to the page. */
public class JSMethodTest extends AppTest {

    /**
     * The page under test; bind replaces it together with web and js whenever another
     * SPWebviewActivity is opened, so the three always refer to the same page.
     */
    private SPWebviewActivity page;
    private WebView web;
    private JSMethod js;
    /**
     * Numbers the callback names cb1, cb2 and so on, so that an answer to an earlier call is never
     * taken for the current one.
     */
    private int calls;

    @Test
    public void h5LoginPageSignsInAndManagesAccounts() throws Exception {
        backend.setConfig("adult_verify", "1"); // an account registered here (type "1") needs no ID-card check
        openH5Login();
        // Type 8 with a name and password answers status 0, and type 6 with the same credentials
        // returns the user object; the login then reaches the app as the game page load.
        assertEquals(0, call("{type:8,username:'bob',password:'pw1'}").getInt("status"));
        assertEquals("bob", call("{type:6,username:'bob',password:'pw1'}").getJSONObject("user").getString("username"));
        waitForTheGame();
        assertEquals("bob", MasterAPI.getInstance().getUsername());
        // The type 7 answer lists the signed-in name; after type 10 and type 9 for bob the name is
        // gone from the answer, and type 12 answers with its message and empties MasterAPI's user
        // name.
        assertTrue(call("{type:7}").toString().contains("\"bob\""));
        assertEquals(0, call("{type:10}").getInt("status"));
        assertFalse(call("{type:9,username:'bob'}").toString().contains("\"bob\""));
        assertEquals("登出成功", call("{type:12}").getString("msg"));
        assertEquals("", MasterAPI.getInstance().getUsername());

        // copy and wv_clipboard both put the given text on the system clipboard.
        js.copy("code-1");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-1", clipboard.getText().toString());
        js.wv_clipboard("bob");
        assertEquals("bob", clipboard.getText().toString());
        // The shadow is told there is history so wv_back has something to go back to; the wait
        // allows the goBack call to happen after wv_back returns.
        shadowOf(web).setCanGoBack(true);
        js.wv_back();
        TestSupport.waitUntil("going back", 5, () -> shadowOf(web).getGoBackInvocations() == 1);
        // closePaymentPage ends with the page finishing.
        js.closePaymentPage("x");
        TestSupport.waitUntil("the page to close", 5, page::isFinishing);
    }

    @Test
    public void phoneCodePasswordAndRealNameCallsReachTheBackend() throws Exception {
        openH5Login();
        // Type 1 asks the backend for a code for the phone, and type 11 logs in with the code the
        // backend generated; the user name then becomes the phone number.
        assertEquals(0, call("{type:1,phone:'13800000001'}").getInt("status"));
        call("{type:11,username:'13800000001',captcha:'" + backend.captcha("13800000001") + "'}");
        TestSupport.waitUntil("the phone login", 10, () -> "13800000001".equals(MasterAPI.getInstance().getUsername()));
        // Type 5 sends a name and ID number, and type 4 binds a second phone in two steps: first
        // the code request, then the code.
        assertEquals(0, call("{type:5,bd_name:'Li',bd_idcard:'110101199001011234'}").getInt("status"));
        assertEquals(0, call("{type:4,binding_phone:'13800000002',step:'1'}").getInt("status"));
        assertEquals("绑定成功", call("{type:4,binding_phone:'13800000002',step:'2',binding_code:'" + backend.captcha("13800000002") + "'}").getString("msg"));
        // The reset at type 2 is given the code the backend holds for the bound phone 13800000002,
        // after type 13 was asked for the account.
        assertEquals(0, call("{type:13,username:'13800000001'}").getInt("status"));
        assertEquals("密码已重置", call("{type:2,username:'13800000001',password:'pw2',code:'" + backend.captcha("13800000002") + "'}").getString("msg"));
        assertEquals("密码修改成功", call("{type:3,old_password:'pw2',password:'pw3'}").getString("msg"));
        // After the password change at type 3 the user name empties, so the test waits for the
        // logout.
        TestSupport.waitUntil("the logout", 5, () -> MasterAPI.getInstance().getUsername().isEmpty());
    }

    @Test
    public void idCardVerificationFinishesTheBridgeLogin() throws Exception {
        backend.setConfig("adult_verify", "1");
        openH5Login();
        SPWebviewActivity login = page;
        call("{type:1,phone:'13800000003'}");
        // With adult_verify on, the phone login is not completed at once: it starts the ID-card
        // page, and nobody is signed in until verification succeeds.
        Intent verify = phoneLogin("13800000003");
        assertEquals(backend.base() + "special/id_card/", verify.getStringExtra("url"));
        open(verify);
        // A result of 2 closes the verification page, shows its message as a toast, and leaves the
        // login page open with nobody signed in.
        js.onVerifyResult(2, "身份证号码错误");
        TestSupport.waitUntil("the verification page to close", 5, page::isFinishing);
        assertEquals("身份证号码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", MasterAPI.getInstance().getUsername());

        // The login page is bound again so that call and js reach it for the second attempt.
        bind(login);
        call("{type:1,phone:'13800000003'}");
        int sdk = Build.VERSION.SDK_INT;
        // The verification page is set up as on that Android release; SDK_INT is static and shared
        // by every later test, hence the restore in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            open(phoneLogin("13800000003"));
            // another app's forged success reaches neither the verification page nor the login
            broadcastFromAnotherApp(new Intent("action_js_callback_result")
                    .setPackage(activity.getPackageName()).putExtra("type", "idcard_verify").putExtra("status", 0));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The page is still open and nobody is signed in, so the broadcast was not taken as a
        // result.
        assertFalse(page.isFinishing());
        assertEquals("", MasterAPI.getInstance().getUsername());
        // onVerifyResult with 0 closes the verification page and completes the waiting phone
        // login, signing in the phone number.
        js.onVerifyResult(0, "认证成功");
        waitForTheGame();
        assertTrue(page.isFinishing());
        assertEquals("13800000003", MasterAPI.getInstance().getUsername());
    }

    @Test
    public void leavingTheH5LoginPageUnsignedBringsTheStartButtonBack() throws Exception {
        openH5Login();
        View start = activity.findViewById(R.id.start_game);
        // While the H5 login page is up, the game's start button is hidden.
        assertFalse(start.isShown());
        assertTrue(page.findViewById(XResourceUtil.getId(page, "iv_back")).performClick());
        TestSupport.waitUntil("the start button", 5, start::isShown);

        // The start button opens the H5 login page again, with Constant.LOGIN_H5 as its url.
        assertTrue(start.performClick());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constant.LOGIN_H5, again.getStringExtra("url"));
        open(again);
        call("{type:1,phone:'13800000004'}");
        call("{type:11,username:'13800000004',captcha:'" + backend.captcha("13800000004") + "'}");
        waitForTheGame();
        // After a login, finishing the page leaves the start button hidden; idle first runs
        // whatever the finish posted.
        page.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(start.isShown());
    }

    /** The SDK login callback reached the app: it loads the game page. */
    private void waitForTheGame() {
        WebView game = activity.findViewById(R.id.wb_dream_web);
        // The equals call is made on the expected string, so a WebView that has loaded nothing yet
        // (a null URL) just keeps the wait going.
        TestSupport.waitUntil("the game page", 10, () -> backend.base().concat("game/index.html").equals(shadowOf(game).getLastLoadedUrl()));
    }

    private Intent phoneLogin(String phone) {
        // Sent directly rather than through call, because the result here is a started
        // verification activity and not a javascript: callback.
        js.wv_data("{type:11,username:'" + phone + "',captcha:'" + backend.captcha(phone) + "',method_name:'x'}");
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the one-element array keeps it
        // the moment the lambda first sees it.
        TestSupport.waitUntil("the verification page", 10, () -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app on a device with an H5-capable WebView and a config that asks for the H5 login page. */
    private void openH5Login() {
        PackageInfo webview = new PackageInfo();
        webview.packageName = "com.google.android.webview";
        open(launchToH5Login(webview, 30));
    }

    private void open(Intent intent) {
        // setup runs the activity through create, start and resume, so the WebView and its Native
        // interface exist before bind reads them.
        bind(Robolectric.buildActivity(SPWebviewActivity.class, intent).setup().get());
    }

    private void bind(SPWebviewActivity activity) {
        page = activity;
        web = page.findViewById(XResourceUtil.getId(page, "sp_webview"));
        // The bridge is the very object registered as "Native", the same instance the page's
        // script would call.
        js = (JSMethod) shadowOf(web).getJavascriptInterface("Native");
    }

    /** Calls Native.wv_data as the page does; returns what the SDK hands back to the page's callback. */
    private JSONObject call(String data) throws Exception {
        String method = "cb" + (++calls);
        // method_name is overwritten with the fresh callback name, so the data given to call needs
        // none of its own.
        js.wv_data(new JSONObject(data).put("method_name", method).toString());
        String prefix = "javascript:" + method + "(";
        // String.valueOf turns a null URL, before any load, into text the prefix check can run on.
        TestSupport.waitUntil(data, 10, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(prefix));
        String url = shadowOf(web).getLastLoadedUrl();
        // Wrapping the text between the parentheses in brackets and parsing it as a JSON array
        // reads the callback's argument back as a plain string, with its quoting undone.
        String result = new JSONArray("[" + url.substring(prefix.length(), url.length() - 1) + "]").getString(0);
        // A list answer starting with [ is wrapped as {list: ...}, so every result comes back as
        // one JSONObject.
        return new JSONObject(result.startsWith("[") ? "{list:" + result + "}" : result);
    }
}
