/*
 * Checks the first screens. The launcher starts PVI_StartActivity and finishes itself. The start
 * screen stores its default preferences without overwriting values already stored, and its three
 * cards open the border hub, the video list and the lighting screen.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity.EdgeBorderActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity.PVI_LightingActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.splashexit.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensStartHubThatStoresDefaultsOnceAndWhoseCardsOpenTheThreeParts() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PVI_StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        PVI_StartActivity start = Robolectric.buildActivity(PVI_StartActivity.class, next).setup().get();
        SharedPreferences prefs = start.getSharedPreferences("ff.BorderLight.LED.Color.Live.Wallpaper.borderlight", 0);
        // These are the defaults written by the first start: border 20, notch width 158, notch on.
        assertEquals(20, prefs.getInt("bordersize", 0));
        assertEquals(158, prefs.getInt("notchwidth", 0));
        assertTrue(prefs.getBoolean("enablenotch", false));
        prefs.edit().putInt("bordersize", 35).commit();
        // A second start must leave the 35 in place rather than writing the default 20 again.
        Robolectric.buildActivity(PVI_StartActivity.class, next).setup();
        assertEquals(35, prefs.getInt("bordersize", 0));

        ShadowActivity shadow = shadowOf(start);
        // Starts queued while the screen was built are cleared, so each read below sees only the
        // card's own start.
        shadow.clearNextStartedActivities();
        start.edgeCard.performClick();
        assertEquals(EdgeBorderActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        start.videoCard.performClick();
        assertEquals(PVI_Video_List.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        start.lightingCard.performClick();
        assertEquals(PVI_LightingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
