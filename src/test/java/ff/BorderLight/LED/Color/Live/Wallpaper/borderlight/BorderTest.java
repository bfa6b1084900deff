/*
 * Robolectric tests of the border wallpaper and its settings screens. The hub's cards are checked
 * by the intents they start. The wallpaper engine is checked by drawing single 400 x 800 frames
 * and reading pixels, with preferences changed between draws. The main, image and notch settings
 * screens are checked by moving their bars and toggles and reading the same preference file back.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.SeekBar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity.EdgeBorderActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity.PVI_ImageSettingsActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity.PVI_MainSettingsActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity.PVI_NotchSettingsActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.wallpaperservice.PVI_BorderlightWallpaperService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.ImagePicker;

@RunWith(RobolectricTestRunner.class)
public class BorderTest {
    /**
     * This is the preference file the screens write and the engine draws from; tests read and
     * write it directly.
     */
    private static final String PREFS = "ff.BorderLight.LED.Color.Live.Wallpaper.borderlight";

    /**
     * Puts the ad flag back to false after every test, so only the test that turns it on runs with
     * it.
     */
    @After
    public void noAdFlag() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("is_start_fbinter", false));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0);
    }

    /**
     * Each call takes the next queued start off the shadow, so consecutive calls see consecutive
     * starts.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hubCardsSetTheBorderWallpaperAndOpenSettingsAndNotchSettings() {
        EdgeBorderActivity hub = Robolectric.buildActivity(EdgeBorderActivity.class).setup().get();
        hub.wallpaperCard.performClick();
        Intent preview = shadowOf(hub).getNextStartedActivity();
        // The wallpaper card opens the system live-wallpaper picker with this app's wallpaper
        // service set as the component extra.
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", preview.getAction());
        ComponentName component = preview.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(PVI_BorderlightWallpaperService.class.getName(), component.getClassName());
        hub.settingsCard.performClick();
        assertEquals(PVI_MainSettingsActivity.class.getName(), nextScreen(hub));
        hub.notchCard.performClick();
        assertEquals(PVI_NotchSettingsActivity.class.getName(), nextScreen(hub));
    }

    @Test
    public void withTheAdFlagSettingsOpenOnceTheAdFails() {
        // The flag is set before the hub is built, so the screen sees it from the start. The test
        // expects settings to open anyway and the loading dialog to be closed once no ad comes.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("is_start_fbinter", true));
        EdgeBorderActivity hub = Robolectric.buildActivity(EdgeBorderActivity.class).setup().get();
        hub.settingsCard.performClick();
        assertEquals(PVI_MainSettingsActivity.class.getName(), nextScreen(hub));
        assertFalse(hub.loadingDialog.isShowing());
    }

    private static int colour(boolean locked, int x, int y) {
        // Each call gets a fresh service and engine, with the keyguard set locked or unlocked
        // first, so each pixel comes from one new frame drawn from the preferences as they stand.
        PVI_BorderlightWallpaperService service = Robolectric.setupService(PVI_BorderlightWallpaperService.class);
        shadowOf((KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(locked);
        Bitmap frame = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        ((PVI_BorderlightWallpaperService.BorderEngine) service.onCreateEngine()).draw(new Canvas(frame));
        return frame.getPixel(x, y);
    }

    private static boolean lit(int colour) {
        // Lit means some channel is above 200. Pure red (255, 0, 0) counts; mid grey (128, 128,
        // 128) does not.
        return Math.max(Color.red(colour), Math.max(Color.green(colour), Color.blue(colour))) > 200;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void frameDrawsTheBorderFromTheStoredSettings() {
        // Building the start screen stores the default preferences the frames below are drawn
        // from.
        Robolectric.buildActivity(PVI_StartActivity.class).setup();
        // Only the lock-screen size changes; the unlocked border keeps its default, and the checks
        // at x = 40 below tell the two apart.
        prefs().edit().putInt("bordersizelockscreen", 60).commit();
        assertTrue(lit(colour(false, 5, 400)));
        assertTrue(lit(colour(false, 395, 400)));
        // The middle of the frame stays black, so nothing is drawn inside the border.
        assertEquals(Color.BLACK, colour(false, 200, 400));
        // the notch, 158 x 80, centred: the border runs below it, not along the top
        assertTrue(lit(colour(false, 200, 90)));
        assertEquals(Color.BLACK, colour(false, 200, 40));
        // At x = 40 the unlocked border has ended, but the locked one, sized 60, still covers that
        // point.
        assertEquals(Color.BLACK, colour(false, 40, 400));
        assertTrue(lit(colour(true, 40, 400)));

        // With the notch off, the border runs along the top edge and the spot below the notch goes
        // dark.
        prefs().edit().putBoolean("enablenotch", false).commit();
        assertTrue(lit(colour(false, 200, 5)));
        assertEquals(Color.BLACK, colour(false, 200, 90));

        // the colours still turn from frame to frame after 37 days up
        ShadowSystemClock.advanceBy(Duration.ofDays(37));
        // 37 days is 3,196,800,000 ms, more than an int holds (2,147,483,647). One 16 ms step
        // later, the same edge pixel must have changed colour.
        int before = colour(false, 5, 400);
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        assertNotEquals(before, colour(false, 5, 400));
    }

    private static Uri redImage() throws Exception {
        // Writes a 10 x 10 opaque red PNG to a temp file and hands it back as a file URI. PNG is
        // lossless, so the quality of 100 has no effect.
        File file = File.createTempFile("picked", ".png");
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageBackgroundTakesTheLockedOrUnlockedVisibilityAndDesaturation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The image is stored through ImagePicker before the preferences that enable it are
        // written.
        new ImagePicker().saveImage(redImage(), context);
        // Unlocked: 40% visible, no desaturation. Locked: fully visible and fully desaturated.
        prefs().edit().putBoolean("enableimage", true).putInt("imagevisibilityunlocked", 40).putInt("imagedesaturationunlocked", 0)
                .putInt("imagevisibilitylocked", 100).putInt("imagedesaturationlocked", 100).commit();
        int unlocked = colour(false, 200, 400);
        // Red over black at 40% gives 255 x 0.4 = 102, within 2. Green stays 0 because nothing is
        // desaturated.
        assertEquals(102, Color.red(unlocked), 2);
        assertEquals(0, Color.green(unlocked));
        int locked = colour(true, 200, 400);
        // Fully desaturated red becomes grey, so all three channels agree within 2. Being above 30
        // shows it is still drawn.
        assertTrue(Color.red(locked) > 30);
        assertEquals(Color.red(locked), Color.green(locked), 2);
        assertEquals(Color.red(locked), Color.blue(locked), 2);
    }

    /**
     * Sets the bar from code rather than by a drag; the screens are expected to store the value
     * all the same.
     */
    private static void slide(Activity activity, int id, int value) {
        ((SeekBar) activity.findViewById(id)).setProgress(value);
    }

    @Test
    public void mainSettingsStoreBarsAndTogglesAndTheImageToggleAsksForAnImage() throws Exception {
        PVI_MainSettingsActivity settings = Robolectric.buildActivity(PVI_MainSettingsActivity.class).setup().get();
        slide(settings, R.id.lighting_speed, 31);
        slide(settings, R.id.border_size, 32);
        slide(settings, R.id.border_size_lockscreen, 33);
        slide(settings, R.id.radius_bottom, 34);
        slide(settings, R.id.radius_top, 35);
        settings.findViewById(R.id.enable_notch_toggle).performClick();
        assertEquals(31, prefs().getInt("cyclespeed", 0));
        assertEquals(32, prefs().getInt("bordersize", 0));
        assertEquals(33, prefs().getInt("bordersizelockscreen", 0));
        assertEquals(34, prefs().getInt("radiusbottom", 0));
        assertEquals(35, prefs().getInt("radiustop", 0));
        assertTrue(prefs().getBoolean("enablenotch", false));

        settings.findViewById(R.id.enable_image_toggle).performClick();
        // The image toggle first asks for an image through a chooser and leaves enableimage false
        // until one comes back.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertFalse(prefs().getBoolean("enableimage", false));
        // Delivering the picked image turns enableimage on and leaves an image stored for
        // ImagePicker to find.
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(redImage()));
        assertTrue(prefs().getBoolean("enableimage", false));
        assertTrue(new ImagePicker().hasImage(settings));

        settings.findViewById(R.id.notch_settings).performClick();
        assertEquals(PVI_NotchSettingsActivity.class.getName(), nextScreen(settings));
        settings.findViewById(R.id.image_settings).performClick();
        assertEquals(PVI_ImageSettingsActivity.class.getName(), nextScreen(settings));
    }

    @Test
    public void imageSettingsStoreBarsAndThePickedImage() throws Exception {
        PVI_ImageSettingsActivity settings = Robolectric.buildActivity(PVI_ImageSettingsActivity.class).setup().get();
        slide(settings, R.id.imagevisibilityLockedSeekBar, 61);
        slide(settings, R.id.imagevisibilityUnlockedSeekBar, 62);
        slide(settings, R.id.imagedesaturationLockedSeekBar, 63);
        slide(settings, R.id.imagedesaturationUnlockedSeekBar, 64);
        assertEquals(61, prefs().getInt("imagevisibilitylocked", 0));
        assertEquals(62, prefs().getInt("imagevisibilityunlocked", 0));
        assertEquals(63, prefs().getInt("imagedesaturationlocked", 0));
        assertEquals(64, prefs().getInt("imagedesaturationunlocked", 0));

        settings.findViewById(R.id.selectimage_an).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // A file that does not exist counts as a failed pick and leaves enableimage off.
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.png"))));
        assertFalse(prefs().getBoolean("enableimage", false));
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(redImage()));
        assertTrue(prefs().getBoolean("enableimage", false));
        File kept = new ImagePicker().getImageFile(settings);
        // The stored file's length is kept to show that the failed re-pick below leaves the file
        // untouched.
        long keptLength = kept.length();

        // a re-pick whose read breaks off keeps the image that was there
        Uri cut = Uri.parse("content://picker/cut.png");
        // left starts at 10, so read() returns ten zero bytes and the eleventh call throws.
        shadowOf(settings.getContentResolver()).registerInputStream(cut, new InputStream() {
            int left = 10;

            public int read() throws IOException {
                if (left-- <= 0) throw new IOException("cut off");
                return 0;
            }
        });
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(cut));
        assertEquals(keptLength, kept.length());
    }

    @Test
    public void notchSettingsStoreTheirBars() {
        PVI_NotchSettingsActivity settings = Robolectric.buildActivity(PVI_NotchSettingsActivity.class).setup().get();
        // The test expects each bar's progress to be stored under its own notch key.
        slide(settings, R.id.notchwidthSeekBar, 171);
        slide(settings, R.id.notchheightSeekBar, 72);
        slide(settings, R.id.notchradiustopSeekBar, 73);
        slide(settings, R.id.notchradiusbottomSeekBar, 74);
        slide(settings, R.id.notchfullnessbottomSeekBar, 75);
        assertEquals(171, prefs().getInt("notchwidth", 0));
        assertEquals(72, prefs().getInt("notchheight", 0));
        assertEquals(73, prefs().getInt("notchradiustop", 0));
        assertEquals(74, prefs().getInt("notchradiusbottom", 0));
        assertEquals(75, prefs().getInt("notchfullnessbottom", 0));
        // The back button finishes the screen.
        settings.backButton.performClick();
        assertTrue(settings.isFinishing());
    }
}
