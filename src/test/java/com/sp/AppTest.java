package com.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.facebook.login.LoginManager;
import com.linecorp.linesdk.api.LineApiClient;
import com.sp.h5_game.MainHActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.util.IabHelper;
import com.sp.sdk.utils.ButtonUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.OverseasLogin;
import com.sp.stub.backend.SdkBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;


/**
 * Base of the tests that run the app as a user does: a fresh SDK (its singletons live as long as the test JVM),
 * the backend stand-in on loopback, and the steps every job starts with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SdkBackend backend;
    protected ActivityController<MainHActivity> controller;
    protected MainHActivity activity;

    @Before
    public void freshSdkAndBackend() throws Exception {
        renew(MainController.getInstance());
        renew(MasterAPI.getInstance());
        staticField(OkHttp.class, "okHttp").set(null, null);
        staticField(FloatManager.class, "instance").set(null, null);
        staticField(ButtonUtil.class, "lastButtonId").set(null, -1);
        LoginManager.getInstance().logOut();
        LineApiClient.sessionToken = null;
        IabHelper.paidForTests = false;
        backend = SdkBackend.start();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** Launches MainHActivity (storage granted) and waits for the login dialog. */
    protected OverseasLogin launchToLogin() {
        controller = TestSupport.launch(true);
        activity = controller.get();
        TestSupport.waitUntil("the login dialog", 30, () -> ShadowDialog.getLatestDialog() instanceof OverseasLogin);
        return (OverseasLogin) ShadowDialog.getLatestDialog();
    }

    /** Launches the app and signs in as guest; returns once the SDK has a user. */
    protected OverseasLogin loginAsGuest() {
        OverseasLogin dialog = launchToLogin();
        click(dialog, "rl_guest_login");
        TestSupport.waitUntil("the guest login", 30, () -> !MasterAPI.getInstance().getUsername().isEmpty() && !dialog.isShowing());
        return dialog;
    }

    /** Launches the app on a device with the given H5-capable WebView package and a config that asks for the H5 login page; returns the page's intent once it opens within the given seconds. */
    protected Intent launchToH5Login(PackageInfo webview, int seconds) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webview);
        backend.setConfig("native", "0");
        controller = TestSupport.launch(true);
        activity = controller.get();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil("the H5 login page", seconds, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Constant.LOGIN_H5, next[0].getStringExtra("url"));
        return next[0];
    }

    /** Sends the broadcast from another installed app, as a forged sender would. */
    protected void broadcastFromAnotherApp(Intent intent) throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(activity.getPackageManager()).installPackage(other);
        activity.createPackageContext(other.packageName, 0).sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the view with the given id name inside the dialog, as a tap does. */
    protected void click(android.app.Dialog dialog, String idName) {
        View view = dialog.findViewById(XResourceUtil.getId(dialog.getContext(), idName));
        assertTrue(idName + " is shown", view.isShown());
        assertTrue(view.performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Gives the singleton the state of a freshly made instance (its own listeners, bound to it, stay). The instance
     * itself stays: a static final INSTANCE may be folded into compiled code.
     */
    private static void renew(Object singleton) throws Exception {
        Class<?> type = singleton.getClass();
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(fresh);
            if (value == null || value.getClass().getEnclosingClass() != type) {
                field.set(singleton, value);
            }
        }
    }

    protected static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
