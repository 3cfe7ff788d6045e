/*
 * Shows that an animation_switch of 1 in the backend config does not affect the start that fetches
 * it. That start saves the switch to preferences, and only the next start launches SplashActivity.
 * The splash shows the sp_splash_img mipmap and finishes after two seconds of main-looper time.
 */
package com.sp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashActivityTest extends AppTest {

    @Test
    public void theSavedAnimationSwitchShowsTheSplashOnTheNextStart() {
        backend.setConfig("animation_switch", "1");
        launchToLogin();
        // No activity is started yet, because the switch is not saved until the config arrives.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // -1 is the default returned while the preference is still absent.
        TestSupport.waitUntil("the saved switch", 10, () -> XPreferenceUtil.getPreference(activity, "animation_switch", -1) == 1);
        // Destroys the first launch before the second one reads the saved switch.
        controller.pause().stop().destroy();

        launchToLogin();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity screen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        ImageView image = (ImageView) content.getChildAt(0);
        assertEquals(XResourceUtil.getMipmapId(screen, "sp_splash_img"), shadowOf(image.getDrawable()).getCreatedFromResId());
        // Advancing the main looper by two seconds runs the splash's delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }
}
