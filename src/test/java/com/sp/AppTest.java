package com.sp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.facebook.login.LoginManager;
import com.linecorp.linesdk.api.LineApiClient;
import com.sp.h5_game.MainHActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.util.IabHelper;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.OverseasLogin;
import com.sp.stub.backend.SdkBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        renew(MainController.class, "SPGameControllerHolder");
        renew(MasterAPI.class, "SPMasterAPIHolder");
        staticField(OkHttp.class, "okHttp").set(null, null);
        staticField(FloatManager.class, "instance").set(null, null);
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

    /** Clicks the view with the given id name inside the dialog, as a tap does. */
    protected void click(android.app.Dialog dialog, String idName) {
        View view = dialog.findViewById(XResourceUtil.getId(dialog.getContext(), idName));
        assertTrue(idName + " is shown", view.isShown());
        assertTrue(view.performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Gives the singleton in its holder's INSTANCE the state of a fresh instance. The instance itself stays: compiled
     * code may have folded the static final INSTANCE in. Inner-class members (listeners, handlers) stay too, as they
     * belong to that instance.
     */
    private static void renew(Class<?> type, String holder) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        Field instance = Class.forName(type.getName() + "$" + holder, true, type.getClassLoader()).getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object current = instance.get(null);
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            Object value = field.get(fresh);
            if (value == null || !value.getClass().getName().startsWith(type.getName() + "$")) field.set(current, value);
        }
    }

    protected static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
