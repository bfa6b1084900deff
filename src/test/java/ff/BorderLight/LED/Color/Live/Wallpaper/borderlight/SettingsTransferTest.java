/*
 * Tests that settings go out to the clipboard and come back from it. Export writes a bracketed
 * list of name:type:value entries. Import accepts that list, or a marker prefix followed by a
 * Base64 Java-serialized HashMap. Any input it cannot fully use must leave the stored values alone
 * and show a failure toast.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity.PVI_MainSettingsActivity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTransferTest {
    private PVI_MainSettingsActivity settings;
    private SharedPreferences prefs;
    private ClipboardManager clipboard;

    @Before
    public void openSettings() {
        // The start screen stores the defaults, bordersize 20 and radiustop 96, that assertRefused
        // expects to survive.
        Robolectric.buildActivity(PVI_StartActivity.class).setup();
        settings = Robolectric.buildActivity(PVI_MainSettingsActivity.class).setup().get();
        prefs = settings.getSharedPreferences("ff.BorderLight.LED.Color.Live.Wallpaper.borderlight", 0);
        clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * With null the clipboard keeps what it has; it is still empty in the first refused case.
     */
    private void importText(String text) {
        if (text != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("settings", text));
        }
        settings.findViewById(R.id.import_settings).performClick();
    }

    /**
     * Builds the second import format: ObjectOutputStream bytes in standard Base64, with the
     * marker prefix in front.
     */
    private static String serialized(HashMap<String, Object> map) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(map);
        }
        return "BORDERLIGHT_SET" + Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    @Test
    public void exportedSettingsImportBackFromTheClipboard() {
        settings.findViewById(R.id.export_settings).performClick();
        assertEquals("Settings copied to clipboard!", ShadowToast.getTextOfLatestToast());
        String exported = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Entries look like bordersize:int:20 inside square brackets.
        assertTrue(exported.startsWith("[") && exported.contains("bordersize:int:20") && exported.contains("enablenotch:boolean:true"));

        // Changing the values after export shows that the import really restores them.
        prefs.edit().putInt("bordersize", 77).putBoolean("enablenotch", false).commit();
        settings.findViewById(R.id.import_settings).performClick();
        assertEquals("Settings successfully imported from clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals(20, prefs.getInt("bordersize", 0));
        assertTrue(prefs.getBoolean("enablenotch", false));
    }

    @Test
    public void serializedMapImports() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bordersize", 55);
        map.put("enablenotch", false);
        importText(serialized(map));
        assertEquals("Settings successfully imported from clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals(55, prefs.getInt("bordersize", 0));
        assertFalse(prefs.getBoolean("enablenotch", true));
    }

    /**
     * Both stored values must keep their defaults. So a list whose first entry parses, such as
     * bordersize:int:7 before a bad one, must write nothing.
     */
    private void assertRefused(String text, String message) {
        importText(text);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(20, prefs.getInt("bordersize", 0));
        assertEquals(96, prefs.getInt("radiustop", 0));
    }

    @Test
    public void unreadableClipboardsChangeNothing() throws Exception {
        assertRefused(null, "Failed to import settings!");
        // Text in neither format gets its own message. The other cases are a non-number int, an
        // unknown key, a Date in the serialized map, and a marker followed by text that is not
        // Base64.
        assertRefused("hello", "Clipboard does not contain Borderlight settings!");
        assertRefused("[bordersize:int:7,radiustop:int:seven]", "Failed to import settings!");
        assertRefused("[bordersize:int:7,wallpaper:int:1]", "Failed to import settings!");
        HashMap<String, Object> map = new HashMap<>();
        map.put("bordersize", 7);
        map.put("radiustop", new Date());
        assertRefused(serialized(map), "Failed to import settings!");
        assertRefused("BORDERLIGHT_SET###", "Failed to import settings!");
    }
}
