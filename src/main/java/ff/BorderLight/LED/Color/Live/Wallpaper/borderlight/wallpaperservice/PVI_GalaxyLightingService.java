/*
 * Keeps edge lighting on screen as a foreground service. Each start command posts the ongoing
 * low-importance notification and then calls updateOverlay, which adds the LightingView window
 * when every condition holds and removes it once any one fails; sending another start is how a
 * change to those switches takes effect. LightingView redraws on every animation frame, and the
 * LightingSettings getters read the preferences on each call, so colour, size and speed changes
 * appear on the next frame. onDestroy removes the window so that it does not outlive the service.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.wallpaperservice;

import android.animation.ArgbEvaluator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.R;

import unnamed.LightingSettings;
import unnamed.ServiceHelper;

/**
 * Edge lighting: a foreground service that, while the overlay permission is granted, the feature
 * enabled, lighting on and the edge type 1, shows a full-screen overlay that lets touches through,
 * on which a lit band runs round the screen edge. Each start reads LightingSettings again.
 */
public class PVI_GalaxyLightingService extends Service {
    public LightingView overlay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification needs a channel. Creating one that already exists is
            // allowed, so doing this on every start is fine.
            manager.createNotificationChannel(new NotificationChannel("edge_lighting", "Edge lighting", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "edge_lighting");
        } else {
            builder = new Notification.Builder(this);
        }
        // The fixed id 1 means repeated starts update one notification instead of adding more.
        startForeground(1, builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name)).setContentText("Edge lighting").build());
        updateOverlay();
        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent; onStartCommand never reads the intent.
        return START_STICKY;
    }

    public void updateOverlay() {
        LightingSettings settings = new LightingSettings(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (ServiceHelper.isPermissionGranted(this) && settings.isEnabled() && settings.isLightingEnabled() && settings.getEdgeType() == 1) {
            // An existing view is kept and only redrawn, so repeated starts never add a second
            // overlay.
            if (overlay == null) {
                overlay = new LightingView(this, settings);
                // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE
                // serves older versions. NOT_TOUCHABLE passes touches through, and NOT_FOCUSABLE
                // leaves key input to the window below.
                windowManager.addView(overlay, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT));
            }
            overlay.invalidate();
        } else if (overlay != null) {
            windowManager.removeView(overlay);
            // Cleared so a later start can add a fresh view.
            overlay = null;
        }
    }

    @Override
    public void onDestroy() {
        // Without this removal the window would stay attached after the service ends.
        if (overlay != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
            overlay = null;
        }
        super.onDestroy();
    }

    /**
     * A band width wide, offset in from the edge; its lit part, size out of 10000 of the edge,
     * runs round at speed, shading from the border colour at its head to the background colour.
     */
    public static class LightingView extends View {
        /**
         * The lit part is drawn as 24 pieces, each one colour step from head to tail.
         */
        public static final int STEPS = 24;
        public final LightingSettings settings;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final ArgbEvaluator shading = new ArgbEvaluator();
        /**
         * Start time that the head's position is measured from.
         */
        public final long start = SystemClock.uptimeMillis();

        public LightingView(Context context, LightingSettings settings) {
            super(context);
            this.settings = settings;
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            // Width and offset are in dp and are scaled to pixels by density.
            float band = settings.getWidth() * density;
            // Inset to the stroke's centre line: the offset plus half the band, so the band's
            // outer edge lies offset in from the screen edge.
            float inset = settings.getOffset() * density + band / 2;
            Path edge = new Path();
            edge.addRect(inset, inset, getWidth() - inset, getHeight() - inset, Path.Direction.CW);
            // forceClosed makes the measure include the closing side, so length is the whole
            // perimeter.
            PathMeasure measure = new PathMeasure(edge, true);
            float length = measure.getLength();
            // Length of each piece. For example, a perimeter of 6000 px and size 3000 give 1800 px
            // lit, or 75 px per piece.
            float step = length * settings.getSize() / 10000f / STEPS;
            // Elapsed ms × speed / 2,000,000 counts laps; its fraction times length is the head's
            // distance along the edge. At speed 1000 one lap takes 2000 ms.
            float head = (SystemClock.uptimeMillis() - start) * LightingSettings.getSpeed(getContext()) / 2000000f % 1 * length;
            int border = settings.getBorderColor();
            int background = settings.getBackgroundColor();
            int opacity = settings.getOpacity();
            paint.setStrokeWidth(band);
            for (int i = 0; i < STEPS; i++) {
                // Piece 0, next to the head, gets the border colour and piece 23 the background
                // colour, with even shading between them.
                paint.setColor((Integer) shading.evaluate(i / (STEPS - 1f), border, background));
                // setColor also sets the colour's own alpha, so opacity must be set after it to
                // take effect.
                paint.setAlpha(opacity);
                // Pieces run backwards from the head. The double modulo keeps from in [0, length)
                // even when head − step × (i+1) is negative; for example −50 with length 6000
                // gives 5950.
                float from = ((head - step * (i + 1)) % length + length) % length;
                Path part = new Path();
                measure.getSegment(from, Math.min(from + step, length), part, true);
                // A piece that crosses the path's start is split, and the rest is taken from 0.
                // startWithMoveTo keeps the two parts from being joined by a line.
                if (from + step > length) {
                    measure.getSegment(0, from + step - length, part, true);
                }
                canvas.drawPath(part, paint);
            }
            // Requests another frame, so onDraw keeps running and the band keeps moving.
            postInvalidateOnAnimation();
        }
    }
}
