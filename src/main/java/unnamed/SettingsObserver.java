package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.PVI_VideoLiveWallpaper;

/** Watches the system settings; a change makes the video engine check the rotation lock again. */
public class SettingsObserver extends ContentObserver {
    public final PVI_VideoLiveWallpaper.VideoEngine engine;

    public SettingsObserver(PVI_VideoLiveWallpaper.VideoEngine engine, PVI_VideoLiveWallpaper.VideoEngine listener,
                            Handler handler, PVI_VideoLiveWallpaper service) {
        super(handler);
        this.engine = engine;
    }

    @Override
    public void onChange(boolean selfChange) {
        engine.updateRotationLock();
    }
}
