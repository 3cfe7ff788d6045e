/*
 * Checks MainController before and after init. While init is stuck at the storage permission
 * request, login and pay answer synchronously with 404. After a guest login, a live notice is
 * shown and pushed orders are fetched. setGameData and validUser then report the role and user to
 * the enter_game and valid_user endpoints.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.entity.GameData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MainControllerTest extends AppTest {

    @Test
    public void loginAndPayBeforeInitHasFinishedAnswer404() {
        // The permission request with code 102 is never answered, which keeps init from finishing
        // while login and pay are called.
        controller = TestSupport.launch(false);
        activity = controller.get();
        TestSupport.waitUntil("the storage permission request", 10, () -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        List<String> answers = new ArrayList<>();
        MainController.getInstance().login(result -> answers.add(result.getStatus() + " " + result.getMsg()));
        MainController.getInstance().pay("p1", "Gems", "gems_1", "0.99", order -> answers.add(order.getStatus() + " " + order.getMsg()));
        // Both answers are already present without a wait, so both callbacks ran before their
        // calls returned.
        assertEquals(2, answers.size());
        assertTrue(answers.get(0).startsWith("404 "));
        // Only pay's message is compared in full, against sp_error_code_2; login is checked by its
        // 404 code alone.
        assertEquals("404 " + activity.getString(com.sp.sdk.R.string.sp_error_code_2), answers.get(1));
    }

    @Test
    public void afterLoginTheQueriesAndTheRoleDataReachTheBackend() {
        long now = System.currentTimeMillis() / 1000;
        // A notice that started a minute ago and runs for an hour, so it is live at login.
        backend.setNotice(2, "停服维护公告", backend.base() + "notice", now - 60, now + 3600);
        loginAsGuest();
        TestSupport.waitUntil("the notice", 10, () -> ShadowDialog.getLatestDialog() instanceof MainDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestSupport.visibleControls(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("停服维护公告"));
        assertTrue(backend.uris().contains("/pay/order/get_push_orders"));
        assertFalse(ShadowToast.showedToast("未登录"));
        String user = MasterAPI.getInstance().getUsername();

        GameData role = new GameData();
        role.setServerid("s7");
        role.setRoleId("r1");
        role.setRoleName("Knight");
        role.setLevel("12");
        // Data type 1 sends enter_game and sets the server in MasterAPI's game params.
        MainController.getInstance().setGameData(role, 1);
        TestSupport.waitUntil("enter_game", 10, () -> backend.lastParams("/sdk/enter_game") != null);
        Map<String, String> enter = backend.lastParams("/sdk/enter_game");
        // The first enter_game carries role_level 0 although the role's level is 12.
        assertEquals(user + " s7 Knight 0", enter.get("username") + " " + enter.get("_sid") + " " + enter.get("role") + " " + enter.get("role_level"));
        assertEquals("s7", MasterAPI.getInstance().getGameParams().get_server());

        // Type 2 sends enter_game again, this time with level 12.
        MainController.getInstance().setGameData(role, 2);
        TestSupport.waitUntil("the level", 10, () -> "12".equals(backend.lastParams("/sdk/enter_game").get("role_level")));
        // Type 3 adds no enter_game call: the count at the end is 2, one each from types 1 and 2.
        MainController.getInstance().setGameData(role, 3);
        MainController.getInstance().validUser(user, 1);
        TestSupport.waitUntil("valid_user", 10, () -> backend.lastParams("/sdk/valid_user") != null);
        assertEquals(user, backend.lastParams("/sdk/valid_user").get("username"));
        assertEquals("1", backend.lastParams("/sdk/valid_user").get("valid_user_type"));
        assertEquals(2, Collections.frequency(backend.uris(), "/sdk/enter_game"));
    }
}
