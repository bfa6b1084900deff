/*
 * Typed getters and setters over the private preferences file "lighting". A getter returns its
 * default when nothing is stored. Setters use apply, so a getter called straight afterwards
 * already sees the new value, while the disk write happens later. getSpeed is static so that a
 * view can read it with only a Context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The edge-lighting values, in the preferences file "lighting". Edge type 1 is edge, 2 tools. */
public class LightingSettings {
    public final Context context;
    public final SharedPreferences prefs;

    public LightingSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("lighting", Context.MODE_PRIVATE);
    }

    public static int getSpeed(Context context) {
        // Read on every call, so a speed change reaches an existing view on its next frame. At
        // 1000, LightingView's band takes 2 s per lap.
        return context.getSharedPreferences("lighting", Context.MODE_PRIVATE).getInt("speed", 1000);
    }

    public void setSpeed(int speed) {
        prefs.edit().putInt("speed", speed).apply();
    }

    public int getBorderColor() {
        // Stored as a packed ARGB int; both default colours are opaque.
        return prefs.getInt("bordercolor", 0xFF00E5FF);
    }

    public void setBorderColor(int color) {
        prefs.edit().putInt("bordercolor", color).apply();
    }

    public int getBackgroundColor() {
        return prefs.getInt("backgroundcolor", 0xFFD500F9);
    }

    public void setBackgroundColor(int color) {
        prefs.edit().putInt("backgroundcolor", color).apply();
    }

    /** The lit part, out of 10000 of the edge. */
    public int getSize() {
        // The default 3000 lights 30% of the edge.
        return prefs.getInt("size", 3000);
    }

    public void setSize(int size) {
        prefs.edit().putInt("size", size).apply();
    }

    public int getOpacity() {
        // Used as the paint's alpha, from 0 to 255; the default 255 is fully opaque.
        return prefs.getInt("opacity", 255);
    }

    public void setOpacity(int opacity) {
        prefs.edit().putInt("opacity", opacity).apply();
    }

    public int getWidth() {
        // Width and offset are in dp; LightingView multiplies them by the display density.
        return prefs.getInt("width", 8);
    }

    public void setWidth(int width) {
        prefs.edit().putInt("width", width).apply();
    }

    public int getOffset() {
        return prefs.getInt("offset", 0);
    }

    public void setOffset(int offset) {
        prefs.edit().putInt("offset", offset).apply();
    }

    public boolean isLightingEnabled() {
        return prefs.getBoolean("lighting", true);
    }

    public void setLightingEnabled(boolean enabled) {
        prefs.edit().putBoolean("lighting", enabled).apply();
    }

    public int getEdgeType() {
        // The overlay service shows its window only for type 1.
        return prefs.getInt("edgetype", 1);
    }

    public void setEdgeType(int type) {
        prefs.edit().putInt("edgetype", type).apply();
    }

    /** The feature switch, which the enable toggle stores as "enablen" in the preferences "enablen". */
    public boolean isEnabled() {
        return context.getSharedPreferences("enablen", Context.MODE_PRIVATE).getBoolean("enablen", false);
    }

    public void setEnabled(boolean enabled) {
        context.getSharedPreferences("enablen", Context.MODE_PRIVATE).edit().putBoolean("enablen", enabled).apply();
    }
}
