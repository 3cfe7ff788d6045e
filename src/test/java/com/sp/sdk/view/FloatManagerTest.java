/*
 * Exercises the floating ball that appears after a guest login. The tests check where the ball is
 * placed from the backend's buoy settings, that a tap opens a popup menu whose entries start web
 * pages or dialogs, that dragging it to the bottom asks whether to hide it, and that a shake
 * brings it back. Touches are dispatched straight to the ball's view, and the main looper is idled
 * after each one so that posted work runs before the next assertion. All helpers go through
 * FloatManager's shared instance, so they act on the ball of the current activity. openEntry is
 * package-private so other classes in this package can call it.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

public class FloatManagerTest extends AppTest {

    /**
     * Polls until the manager has a layout attached to a window, so callers never get a ball that
     * is not yet on screen. The field is re-read inside the lambda because the layout can appear
     * after loginAsGuest returns.
     */
    private FloatLayout ball() {
        FloatManager manager = FloatManager.getInstance(activity);
        TestSupport.waitUntil("the float ball", 10, () -> manager.floatLayout != null && manager.floatLayout.isAttachedToWindow());
        return manager.floatLayout;
    }

    /**
     * Down time and event time are both the current uptime, and meta state is 0. Idling the main
     * looper afterwards runs whatever the touch posted, such as a popup or dialog, before the
     * caller checks the result.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the float ball (a second after the last tap); returns the popup menu it opens. */
    private static ViewGroup tapBall(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FloatLayout ball = FloatManager.getInstance(activity).floatLayout;
        // A DOWN and an UP at the same point (10, 200), with no MOVE between them, is handled by
        // the ball as a tap rather than a drag.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
        touch(ball, MotionEvent.ACTION_UP, 10, 200);
        // The popup is the application shadow's latest one. If this tap opened nothing, an older
        // popup would be returned, and isShowing catches that only when the older popup has
        // already closed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ViewGroup) popup.getContentView();
    }

    /** Taps the float ball and the popup entry with the given id name, which closes the popup. */
    static void openEntry(Activity activity, String idName) {
        // The id is resolved by name at run time, so idName must name a view in the popup's
        // layout. Otherwise findViewById returns null and isShown throws.
        View entry = tapBall(activity).findViewById(XResourceUtil.getId(activity, idName));
        assertTrue(idName + " is shown", entry.isShown());
        assertTrue(entry.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    private String nextUrl() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // exactly one start. The url extra is the page the web activity was asked to load.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private int id(String name) {
        return XResourceUtil.getId(activity, name);
    }

    @Test
    public void ballShowsAtConfiguredPlaceHalfHidesHidesOnDragAndReturnsOnShake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before login. Without it, getDefaultSensor at the shake
        // step would return null.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        loginAsGuest();
        FloatLayout ball = ball();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // With the default buoy settings the ball is at the left edge (x 0) and 30% down. For
        // example, on an 800-pixel-high screen y is 800 * 30 / 100 = 240.
        assertEquals(0, params.x);
        assertEquals(height * 30 / 100, params.y);
        // The ball must go half-hidden on its own, with no touch, within the wait.
        TestSupport.waitUntil("the half-hide", 5, ball::isHide);

        // A tap opens the left-side menu (the ball's button first); that button closes it.
        ViewGroup menu = tapBall(activity);
        // On the left side, the ball's own button is the menu's first child, and clicking it
        // closes the menu. The right-side test expects it last instead.
        assertEquals(id("ll_float_main_btn"), menu.getChildAt(0).getId());
        assertTrue(menu.getChildAt(0).performClick());

        // Drag to the bottom middle, confirm hiding.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
        // The drag ends at the horizontal middle, 20 pixels above the bottom, which is the drop
        // point that brings up the hide question.
        touch(ball, MotionEvent.ACTION_MOVE, width / 2f, height - 20);
        touch(ball, MotionEvent.ACTION_UP, width / 2f, height - 20);
        // The drop opens a MainDialog, read as the latest dialog right after the UP touch.
        MainDialog ask = (MainDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the ball slides to the edge while the user reads
        click(ask, "sp_md_confirm");
        // Confirming detaches the ball's view from its window.
        assertFalse(ball.isAttachedToWindow());

        // A shake shows it again.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The first reading is a baseline. The second, 100 ms later, moves x and y from 0 to 40
        // while z stays at 9.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 40, 9}).build());
        // ball() waits again for an attached layout, so this passes once the shake has put a ball
        // back on a window.
        assertTrue(ball().isAttachedToWindow());
    }

    @Test
    public void aCancelledHideLeavesTapsToTheMenuAndASecondTapReplacesIt() {
        loginAsGuest();
        FloatLayout ball = ball();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
        touch(ball, MotionEvent.ACTION_MOVE, width / 2f, height - 20);
        touch(ball, MotionEvent.ACTION_UP, width / 2f, height - 20);
        MainDialog ask = (MainDialog) ShadowDialog.getLatestDialog();
        // Choosing the dialog's other button keeps the ball on screen.
        click(ask, "sp_md_other");
        tapBall(activity);
        // The latest dialog is still the same object, so the tap after the cancel opened the menu
        // and not a second hide question.
        assertSame(ask, ShadowDialog.getLatestDialog());

        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup menu = tapBall(activity);
        // Tapping again while the first menu is open dismisses that popup and shows a new one.
        assertFalse(first.isShowing());
        assertTrue(menu.getChildAt(0).performClick());
        // Once the menu is closed, the ball's window width is WRAP_CONTENT again.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ball.getLayoutParams().width);
    }

    @Test
    public void popupEntriesOpenTheirPages() {
        // An absolute gm_url is opened unchanged by the service entry. With the relative value in
        // the next test, the service entry opens the default kefu page instead.
        backend.setConfig("gm_url", backend.base() + "kefu/gm.html");
        loginAsGuest();
        ball();
        openEntry(activity, "ll_float_account");
        UserInfoDialog info = (UserInfoDialog) ShadowDialog.getLatestDialog();
        String account = ((TextView) info.findViewById(id("sp_tv_user_account"))).getText().toString();
        // The account dialog's text must contain the guest's username. Passing the text as the
        // message shows it when the check fails.
        assertTrue(account, info.isShowing() && account.contains(MasterAPI.getInstance().getUsername()));
        info.dismiss();
        openEntry(activity, "ll_float_package");
        // Each web entry consumes one started intent. The gift list's expected url includes
        // game_id 1001 and sdk=3.
        assertEquals(backend.base() + "game_gift/card/list/game_id/1001?sdk=3", nextUrl());
        openEntry(activity, "ll_float_task");
        assertEquals(backend.base() + "api/taskSystem.php?do=taskList", nextUrl());
        openEntry(activity, "ll_float_service");
        assertEquals(backend.base() + "kefu/gm.html", nextUrl());
        openEntry(activity, "ll_float_setting");
        // The setting entry opens an OrderOptionDialog rather than a page.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OrderOptionDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void webAccountAndDefaultServicePageAndHiddenWorkOrders() {
        // work_order 0 is what makes the setting entry GONE, which is checked in the last line.
        backend.setConfig("work_order", "0");
        backend.setConfig("gm_url", "kefu/gm.html");
        loginAsGuest();
        ball();
        // native = 0 takes effect only where a WebView supports H5, and then sign-in is the H5 page: set it as that config does.
        MasterAPI.getInstance().nativeStatus = 0;
        openEntry(activity, "ll_float_account");
        // With nativeStatus 0, the account entry opens the web user center instead of the
        // UserInfoDialog used in the previous test.
        assertEquals(backend.base() + "user/center/index?sdk=3", nextUrl());
        openEntry(activity, "ll_float_service");
        // A relative gm_url is not used by the service entry, which opens kefu.html with sdk=3.
        assertEquals(backend.base() + "kefu/kefu.html?sdk=3", nextUrl());
        // The entry is still in the layout but GONE, so findViewById still finds it.
        assertEquals(View.GONE, tapBall(activity).findViewById(id("ll_float_setting")).getVisibility());
    }

    @Test
    public void rightSideAndTwoThirdsDownWhenTheDistanceIsOutOfRange() {
        backend.setConfig("buoy_location", "right");
        // A distance of 150 is outside the accepted range, so the ball's height falls back to two
        // thirds of the screen.
        backend.setConfig("buoy_distance", "150");
        loginAsGuest();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball().getLayoutParams();
        // Right placement puts x at the full screen width. For y, a height of 800 gives 800 * 2 /
        // 3 = 533 by integer division.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.x);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels * 2 / 3, params.y);
        ViewGroup menu = tapBall(activity);
        // On the right, the ball's own button is the menu's last child, the reverse of the
        // left-side order.
        assertEquals(id("ll_float_main_btn"), menu.getChildAt(menu.getChildCount() - 1).getId());
    }
}
