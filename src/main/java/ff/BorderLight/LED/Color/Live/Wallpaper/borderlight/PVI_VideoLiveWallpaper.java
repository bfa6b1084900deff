/*
 * Plays a user-chosen video as a live wallpaper. The service creates one VideoEngine per wallpaper
 * instance. Each engine reads its options from two preference files, builds a MediaPlayer on the
 * wallpaper surface when the surface is created, and frees it when the surface goes away. Playback
 * is asynchronous: startPlayback only prepares the player, onPrepared marks it playing and starts
 * it, and later visibility changes pause or resume it. A change to the watched preference file
 * tears the player down and builds a new one, and onDestroy removes the listeners the constructor
 * registered.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Toast;

import unnamed.SettingsObserver;
import unnamed.SurfaceDisplay;

public class PVI_VideoLiveWallpaper extends WallpaperService {
    /**
     * Names the wallpaper's own preference file, which holds the selected video URI.
     */
    public static final String CANONICAL_NAME = PVI_VideoLiveWallpaper.class.getCanonicalName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        // Each call yields a fresh engine, and all three constructor arguments are this same
        // service.
        return new VideoEngine(this, this, this);
    }

    public class VideoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
        public final PVI_VideoLiveWallpaper wallpaperService;
        public Uri videoUri = null;
        public Paint textPaint = null;
        /**
         * Set only by onPrepared and cleared by releasePlayer and onError, so while it is true
         * mediaPlayer holds a prepared player; onVisibilityChanged relies on this.
         */
        public Boolean playing = false;
        /**
         * When true the video keeps running while the wallpaper is hidden; it is read from the
         * appPrefs key offscreen, which defaults to false.
         */
        public Boolean playOffscreen;
        public boolean rotationLocked = false;
        public MediaPlayer mediaPlayer = null;
        public SharedPreferences appPrefs = null;
        public SharedPreferences wallpaperPrefs = null;
        public Boolean loopVideo;
        public Boolean playAudio;
        public SettingsObserver settingsObserver;

        public VideoEngine(PVI_VideoLiveWallpaper wallpaper, PVI_VideoLiveWallpaper videoLiveWallpaper,
                           PVI_VideoLiveWallpaper service) {
            wallpaperService = service;
            wallpaperPrefs = service.getSharedPreferences(CANONICAL_NAME, MODE_PRIVATE);
            // Only changes to this file trigger onSharedPreferenceChanged; appPrefs is re-read at
            // that point but is not itself watched.
            wallpaperPrefs.registerOnSharedPreferenceChangeListener(this);

            appPrefs = getApplicationContext().getSharedPreferences("abc", MODE_PRIVATE);
            // These defaults (loop and audio on, offscreen playback off) apply when a key has
            // never been written.
            loopVideo = appPrefs.getBoolean("loopvideo", true);
            playAudio = appPrefs.getBoolean("playaudio", true);
            playOffscreen = appPrefs.getBoolean("offscreen", false);

            wallpaperPrefs.getBoolean(service.getString(R.string.playoffscreen_pref), false);
            new Handler();
            textPaint = new Paint();
            textPaint.setTextSize(42);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.parseColor("#A646303F"));
            textPaint.setStyle(Paint.Style.STROKE);
            settingsObserver = new SettingsObserver(this, this, null, videoLiveWallpaper);
            // Observes every Settings.System entry, including descendants because of the true
            // flag; onDestroy removes the observer again.
            service.getApplicationContext().getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true, settingsObserver);
        }

        /**
         * @return is rotation locked
         */
        public final boolean isRotationLocked() {
            // Starts at 1, so a missing setting counts as unlocked. An accelerometer_rotation
            // value of 0 means auto-rotate is off and returns true; 1 or any other value returns
            // false.
            int flag = 1;
            try {
                flag = android.provider.Settings.System.getInt(wallpaperService.getContentResolver(), "accelerometer_rotation");
            } catch (android.provider.Settings.SettingNotFoundException e) {
            }
            return flag == 0;
        }

        @SuppressLint("NewApi")
        public void startPlayback() {
            // Nothing plays until a video URI has been stored; a null value skips playback
            // entirely and leaves playing false.
            String uriString = wallpaperPrefs.getString(wallpaperService.getString(R.string.selected_video_uri_pref), null);

            if (uriString != null) {
                try {
                    SurfaceDisplay surfaceDisplay = new SurfaceDisplay(getSurfaceHolder());
                    videoUri = Uri.parse(uriString);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(wallpaperService.getApplicationContext(), videoUri);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setDisplay(surfaceDisplay);
                    // Preparation runs in the background, and playback begins in onPrepared rather
                    // than here.
                    mediaPlayer.prepareAsync();

                    // Muting is set per player, so a changed playAudio takes effect only when
                    // onSharedPreferenceChanged rebuilds the player.
                    if (!playAudio) {
                        mediaPlayer.setVolume(0f, 0f);
                    }

                } catch (Exception e) {
                    // Any failure, such as an unparsable URI or an unreadable source, is only
                    // logged, and the wallpaper stays without video.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stops the player if it is running, releases it and drops the reference, then clears
         * playing; with no player it only clears playing.
         */
        public void releasePlayer() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playing = false;
        }

        /**
         * Check rotation lock and store it if it has changed
         */
        public void updateRotationLock() {
            // Compares the current setting with the cached value and stores it only when it has
            // changed.
            boolean rotationLocked = isRotationLocked();

            if (this.rotationLocked == rotationLocked) {
                return;
            }

            this.rotationLocked = rotationLocked;

        }


        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Loops by restarting the same player; if loopVideo is off or playing has been
            // cleared, the video stays stopped.
            if (playing && loopVideo)
                mp.start();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Undoes both registrations made in the constructor.
            wallpaperPrefs.unregisterOnSharedPreferenceChangeListener(this);
            wallpaperService.getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Cleared first so that onCompletion, which the player may call because this method
            // returns false, does not restart it.
            playing = false;
            mp.reset();
            releasePlayer();
            // Every playback error is reported to the user as an unsupported format.
            Toast.makeText(wallpaperService.getApplicationContext(), "Video format not supported", Toast.LENGTH_SHORT).show();

            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set before start, so later visibility changes may pause or resume this player. A hidden
            // wallpaper starts only with offscreen playback on.
            playing = true;
            if (isVisible() || playOffscreen)
                mp.start();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // A change to any key, whatever its name, reloads all three options from appPrefs and
            // rebuilds the player from the stored URI.
            loopVideo = appPrefs.getBoolean("loopvideo", true);
            playAudio = appPrefs.getBoolean("playaudio", true);
            playOffscreen = appPrefs.getBoolean("offscreen", false);

            releasePlayer();
            startPlayback();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Requests a push-buffer surface again on each size or format change; this setting is
            // deprecated and ignored by newer platform versions.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Each new surface gets its own player, matched by the release in onSurfaceDestroyed.
            startPlayback();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // The player draws to this surface, so it is released together with it.
            releasePlayer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Only a prepared player is touched here; before onPrepared runs, its own isVisible
            // check decides whether to start.
            if (playing) {
                if (visible) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } else {
                    // A hidden wallpaper keeps playing when playOffscreen is true.
                    if (!playOffscreen) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                }
            }
        }
    }
}
