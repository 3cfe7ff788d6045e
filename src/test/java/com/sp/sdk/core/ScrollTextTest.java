/*
 * Drives the post-login announcement end to end against the test backend. Each test sets one
 * notice through backend.setNotice with a type, a text, a link and a start and end time in epoch
 * seconds, logs in as a guest, and then looks for what the SDK shows. Type 1 is checked as a
 * scrolling marquee window, found through the Robolectric window manager shadow. Type 2 is checked
 * as a MainDialog, and a notice whose time has not begun must show neither. In the marquee tests,
 * time is moved on with the main looper's idleFor, so timers fire without real waiting.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.MarqueeTextView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The game announcement after login (MasterAPI.startScrollText / showScrollText). */
public class ScrollTextTest extends AppTest {

    /**
     * Gives epoch seconds, the unit the notice times are passed in; the division truncates, so
     * now() - 60 is a start at least a minute in the past.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The marquee bar among the windows of the game, or null. */
    private View bar() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Searches every view the shadow window manager holds rather than only the activity's
        // content, and takes the first whose tree contains auto_scroll_text.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (in(view, "auto_scroll_text") != null) {
                return view;
            }
        }
        return null;
    }

    private View in(View root, String idName) {
        // Resolves the id from its name at run time through XResourceUtil, so the same lookup
        // works on any root, including a window or a dialog's decor view.
        return root.findViewById(XResourceUtil.getId(activity, idName));
    }

    @Test
    public void announcementScrollsOpensItsLinkAndClosesByButtonThenTimer() {
        backend.setNotice(1, "Maintenance at 3", backend.base() + "game/index.html", now() - 60, now() + 30);
        loginAsGuest();
        TestSupport.waitUntil("the marquee", 10, () -> bar() != null);
        View bar = bar();
        MarqueeTextView text = (MarqueeTextView) in(bar, "auto_scroll_text");
        assertEquals("Maintenance at 3", text.getText().toString());
        // Any change of the scroll offset after one second of looper time counts as scrolling; the
        // direction is not checked.
        int before = text.getScrollX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("scrolls", text.getScrollX() != before);

        assertTrue(in(bar, "goto_webview").performClick());
        // The link button starts an activity whose url extra is the notice link, unchanged.
        assertEquals(backend.base() + "game/index.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        assertTrue(in(bar, "close_marquee").performClick());
        // Closing removes the bar window at once, and the idle that follows checks that the
        // 30-second end timer does not add it back.
        assertNull(bar());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40)); // the timer runs out after the bar was closed
        assertNull(bar());
    }

    @Test
    public void announcementLeavesWhenItsTimeIsUp() {
        backend.setNotice(1, "Soon over", "", now() - 60, now() + 5);
        loginAsGuest();
        TestSupport.waitUntil("the marquee", 10, () -> bar() != null);
        // Six seconds of looper time passes the end set five seconds ahead, so the bar must have
        // removed itself without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(bar());
    }

    @Test
    public void noticeDialogOpensItsLink() {
        backend.setNotice(2, "New season", backend.base() + "game/index.html", now() - 60, now() + 3600);
        loginAsGuest();
        TestSupport.waitUntil("the notice", 10, () -> ShadowDialog.getLatestDialog() instanceof MainDialog);
        MainDialog notice = (MainDialog) ShadowDialog.getLatestDialog();
        assertEquals("New season", ((TextView) in(notice.getWindow().getDecorView(), "sp_md_tip")).getText().toString());
        click(notice, "sp_md_confirm");
        assertFalse(notice.isShowing());
        assertEquals(backend.base() + "game/index.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void nothingOutsideItsTime() {
        backend.setNotice(2, "Not yet", "", now() + 600, now() + 3600);
        loginAsGuest();
        // With no notice due, nothing appears to wait for, so the test waits for the announcement
        // request and then a further second of wall-clock time before checking that neither form
        // was shown.
        TestSupport.waitUntil("the announcement request", 10, () -> backend.uris().contains("/form/item/get/model/game_announcement"));
        long end = System.currentTimeMillis() + 1000; // and a second for its answer
        TestSupport.waitUntil("a second", 5, () -> System.currentTimeMillis() > end);
        // The latest dialog may be an earlier MainDialog that is already closed, so only a showing
        // one fails the check.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MainDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(bar());
    }
}
