/*
 * Turns the sixteen border keys into one line of text and back. Export walks KEYS in order, so the
 * text always lists them in that order. Import stages every entry in a single editor and commits
 * only when all entries are valid, so one bad entry leaves the stored values unchanged. Keys left
 * out of the text keep their current values.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The border settings as text, "[key:type:value,...]", for the clipboard. The keys are those that
 * PVI_StartActivity gives defaults.
 */
public class SettingsTransfer {
    public static final List<String> KEYS = Arrays.asList("cyclespeed", "bordersize", "bordersizelockscreen",
            "radiusbottom", "radiustop", "enablenotch", "enableimage", "notchwidth", "notchheight", "notchradiustop",
            "notchradiusbottom", "notchfullnessbottom", "imagevisibilitylocked", "imagevisibilityunlocked",
            "imagedesaturationlocked", "imagedesaturationunlocked");
    public final SharedPreferences prefs;

    public SettingsTransfer(Context context) {
        prefs = context.getSharedPreferences("ff.BorderLight.LED.Color.Live.Wallpaper.borderlight", Context.MODE_PRIVATE);
    }

    /** Returns null when a setting is missing or of another type. */
    public String exportSettings() {
        StringBuilder text = new StringBuilder("[");
        Map<String, ?> values = prefs.getAll();
        for (String key : KEYS) {
            Object value = values.get(key);
            // A key with no stored value gives null, which matches neither type, so one absent
            // setting fails the whole export.
            String type = value instanceof Integer ? "int" : value instanceof Boolean ? "boolean" : null;
            if (type == null) {
                return null;
            }
            // A comma goes before every entry but the first, because the length exceeds 1 only
            // once an entry has been added. For example:
            // [cyclespeed:int:10,bordersize:int:20,...].
            text.append(text.length() > 1 ? "," : "").append(key).append(':').append(type).append(':').append(value);
        }
        return text.append(']').toString();
    }

    /** Writes the settings back, or returns false and writes nothing for text it can't read. */
    public boolean importSettings(String text) {
        if (!text.startsWith("[") || !text.endsWith("]")) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // "[]" splits into a single empty entry, which fails the parts check, so empty input
        // returns false. A key given twice keeps its last value.
        for (String entry : text.substring(1, text.length() - 1).split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length != 3 || !KEYS.contains(parts[0])) {
                return false;
            }
            if (parts[1].equals("boolean") && (parts[2].equals("true") || parts[2].equals("false"))) {
                editor.putBoolean(parts[0], Boolean.parseBoolean(parts[2]));
            } else if (parts[1].equals("int") && parts[2].matches("-?\\d{1,9}")) {
                editor.putInt(parts[0], Integer.parseInt(parts[2]));
            } else {
                return false;
            }
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
