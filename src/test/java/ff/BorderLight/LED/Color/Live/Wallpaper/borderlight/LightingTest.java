/*
 * Robolectric tests of the edge-lighting screen and the overlay service it drives. A
 * LightingSettings object on the application context seeds and reads the same stored values the
 * screen uses. Each stored change on the screen is expected to send one intent to
 * PVI_GalaxyLightingService, whose action names what changed. The last test runs that service
 * directly, then draws the overlay window it adds and reads pixels.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity.PVI_LightingActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.wallpaperservice.PVI_GalaxyLightingService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.LightingSettings;

@RunWith(RobolectricTestRunner.class)
public class LightingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The settings object is built on the application context, so values set here are what the
     * screen and service read, and what they store shows up here.
     */
    private final LightingSettings settings = new LightingSettings(context);

    private PVI_LightingActivity open(boolean featureOn) {
        // Overlay permission is granted, and the feature state and opacity are set, before the
        // screen is built.
        ShadowSettings.setCanDrawOverlays(true);
        settings.setEnabled(featureOn);
        settings.setOpacity(100);
        return Robolectric.buildActivity(PVI_LightingActivity.class).setup().get();
    }

    private static String nextServiceAction(PVI_LightingActivity activity) {
        // Pops the next started service, checks that it targets the lighting service, and returns
        // its action.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(PVI_GalaxyLightingService.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }

    private static void release(PVI_LightingActivity activity, SeekBar bar, int progress) {
        bar.setProgress(progress);
        // The listener is called directly because the screen acts when a bar is released, not
        // while it moves.
        activity.seekListener.onStopTrackingTouch(bar);
    }

    @Test
    public void releasedBarsAreStoredAndSentWhileTheFeatureIsOn() {
        PVI_LightingActivity activity = open(true);
        // Stored opacity 100 shows as 80 on the bar, and a release at 60 stores 80, so bar
        // position and stored value differ.
        assertEquals(80, activity.opacitySeekBar.getProgress());
        release(activity, activity.opacitySeekBar, 60);
        assertEquals(80, settings.getOpacity());
        release(activity, activity.seekBarLightingSize, 5000);
        release(activity, activity.widthSeekBar, 12);
        release(activity, activity.speedSeekBar, 1500);
        release(activity, activity.offsetSeekBar, 7);
        assertEquals(5000, settings.getSize());
        assertEquals(12, settings.getWidth());
        // Speed is read through a static getter on the context rather than through the settings
        // object.
        assertEquals(1500, LightingSettings.getSpeed(context));
        assertEquals(7, settings.getOffset());
        activity.seekListener.onStopTrackingTouch(activity.widthSeekBar); // released without a move
        assertEquals(12, settings.getWidth());
        // There are six starts: one for each release above (opacity, size, width, speed and
        // offset), plus the release without a move.
        for (int i = 0; i < 6; i++) {
            assertEquals("ACTION_CHANGE_EDGE_TOOLS", nextServiceAction(activity));
        }
    }

    @Test
    public void featureSwitchGatesTheBarsAndReachesTheService() {
        PVI_LightingActivity activity = open(false);
        release(activity, activity.widthSeekBar, 15);
        // With the feature off, a release only shows this toast. The width keeps its default of 8,
        // and no service starts.
        assertEquals("Enable Feature before ", ShadowToast.getTextOfLatestToast());
        assertEquals(8, settings.getWidth());
        assertNull(shadowOf(activity).getNextStartedService());
        // Turning the feature on stores it and starts the service with the tools action.
        activity.enableToggle.performClick();
        assertTrue(settings.isEnabled());
        assertEquals("ACTION_CHANGE_EDGE_TOOLS", nextServiceAction(activity));
    }

    @Test
    public void edgeTypeRadiosStoreTheTypeAndStartTheService() {
        PVI_LightingActivity activity = open(true);
        assertTrue(activity.edgeRadio.isChecked());
        // Type 2 hides the sub-options, and type 1 below shows them again. Each switch starts the
        // service.
        activity.toolsRadio.performClick();
        assertEquals(2, settings.getEdgeType());
        assertEquals(View.GONE, activity.subOptionsLayout.getVisibility());
        assertEquals("ACTION_CHANGE_EDGE_TYPE", nextServiceAction(activity));
        activity.edgeRadio.performClick();
        assertEquals(1, settings.getEdgeType());
        assertEquals(View.VISIBLE, activity.subOptionsLayout.getVisibility());
        assertEquals("ACTION_CHANGE_EDGE_TYPE", nextServiceAction(activity));
    }

    @Test
    public void chosenColourIsStoredShownAndSentAndACancelChangesNothing() {
        PVI_LightingActivity activity = open(true);
        activity.borderCard.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The test expects progress 255 on child 1 and 0 on child 3 of the picker to give
        // Color.RED.
        ViewGroup picker = (ViewGroup) shadowOf(dialog).getView();
        ((SeekBar) picker.getChildAt(1)).setProgress(255);
        ((SeekBar) picker.getChildAt(3)).setProgress(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button left queued on the main thread before
        // the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, settings.getBorderColor());
        assertEquals(Color.RED, ((ColorDrawable) activity.borderCard.getBackground()).getColor());
        assertEquals("ACTION_CHANGE_EDGE_TOOLS", nextServiceAction(activity));

        int background = settings.getBackgroundColor();
        activity.backgroundCard.performClick();
        // Cancelling leaves the stored background colour alone and starts no service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(background, settings.getBackgroundColor());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void refusedOverlayPermissionTurnsTheFeatureOff() {
        ShadowSettings.setCanDrawOverlays(false);
        settings.setEnabled(true);
        PVI_LightingActivity activity = Robolectric.buildActivity(PVI_LightingActivity.class).setup().get();
        // The stored on state shows at first, and the missing permission makes the screen ask for
        // it.
        assertTrue(activity.enableToggle.isChecked());
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // A cancelled request turns both the switch and the stored setting off.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(activity.enableToggle.isChecked());
        assertFalse(settings.isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serviceShowsTheOverlayFromTheStoredValuesAndRemovesItWhenLightingIsOff() {
        ShadowSettings.setCanDrawOverlays(true);
        settings.setEnabled(true);
        settings.setWidth(10);
        settings.setOffset(5);
        settings.setSize(10000);
        settings.setOpacity(200);
        settings.setBorderColor(Color.RED);
        settings.setBackgroundColor(Color.BLUE);
        Intent intent = new Intent(context, PVI_GalaxyLightingService.class).setAction("ACTION_CHANGE_EDGE_TOOLS");
        // create() followed by startCommand runs the service as it would run for one start
        // request.
        ServiceController<PVI_GalaxyLightingService> controller = Robolectric.buildService(PVI_GalaxyLightingService.class, intent).create().startCommand(0, 1);
        PVI_GalaxyLightingService service = controller.get();
        // The service is expected to run in the foreground and to add exactly one window. That
        // window is an application overlay that ignores touches, so input reaches whatever lies
        // below it.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        View overlay = views.get(0);
        // The overlay is laid out at 200 x 400 by hand before drawing into a bitmap of the same
        // size.
        overlay.layout(0, 0, 200, 400);
        Bitmap frame = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(frame));
        // Alpha 200 in both expected colours is the stored opacity. Red comes from the border
        // colour, blue from the background colour.
        assertEquals(Color.argb(200, 255, 0, 0), frame.getPixel(10, 30));
        assertEquals(Color.argb(200, 0, 0, 255), frame.getPixel(30, 10));
        assertEquals(0, frame.getPixel(2, 200));
        // The middle, and a point 2 px in from the left edge, stay fully transparent.
        assertEquals(0, frame.getPixel(100, 200));

        // With lighting turned off, a second start command with the same intent must remove the
        // overlay.
        settings.setLightingEnabled(false);
        controller.withIntent(intent).startCommand(0, 2);
        assertTrue(windows.getViews().isEmpty());
    }
}
