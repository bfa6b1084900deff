/*
 * Draws the border live wallpaper. While visible, each engine redraws about every 16 ms through a
 * handler on the main looper and reads the border preferences afresh on every frame. drawFrame
 * locks the surface and has draw paint a black fill, the optional picked image and the rotating
 * rainbow stroke, then posts the canvas and reschedules itself only while visible. Going
 * invisible, losing the surface and destroying the engine each cancel the pending frame.
 * borderPath builds the stroke's outline from the corner radii and, when enabled, the notch
 * values.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.wallpaperservice;

import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;

import unnamed.ImagePicker;

/**
 * Live wallpaper that draws, frame after frame while visible, a rainbow border along the screen
 * edge (round a notch when enabled) over black or the picked image. Every frame reads the
 * settings that PVI_StartActivity gives defaults, so a change shows on the next frame.
 */
public class PVI_BorderlightWallpaperService extends WallpaperService {
    /**
     * Seven stops with red at both ends, so the sweep gradient has no seam where 360° meets 0°.
     */
    public static final int[] RAINBOW = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    @Override
    public Engine onCreateEngine() {
        return new BorderEngine();
    }

    public class BorderEngine extends Engine {
        public final SharedPreferences prefs = getSharedPreferences("ff.BorderLight.LED.Color.Live.Wallpaper.borderlight", MODE_PRIVATE);
        public final Handler handler = new Handler(Looper.getMainLooper());
        public final Runnable drawRunner = this::drawFrame;
        public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        public Bitmap image;
        /**
         * lastModified of the image file when image was last decoded. It starts at 0, which is
         * also what File.lastModified returns for a file that does not exist, so with no file
         * nothing is decoded and image stays null.
         */
        public long imageStamp;
        public boolean visible;

        public BorderEngine() {
            // Stroke style makes drawPath outline the border instead of filling the whole shape.
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Draws at once so the wallpaper is not stale when shown; drawFrame then keeps the
            // loop going by posting itself.
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        public void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    draw(canvas);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Dropping any pending runner first keeps at most one frame queued, even when
            // onVisibilityChanged calls drawFrame while a post is still waiting.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                // 16 ms gives roughly 60 frames a second. The chain ends once visible turns false.
                handler.postDelayed(drawRunner, 16);
            }
        }

        /** The picked image, decoded again whenever its file changes; null when there is none. */
        public Bitmap loadImage() {
            File file = new ImagePicker().getImageFile(PVI_BorderlightWallpaperService.this);
            // Comparing stamps means the file is decoded only after it changes. A deleted file
            // reports 0, which differs from a real stamp, so image becomes null.
            if (file.lastModified() != imageStamp) {
                imageStamp = file.lastModified();
                image = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
            }
            return image;
        }

        public void draw(Canvas canvas) {
            // The lock state picks which image and size keys apply.
            boolean locked = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isKeyguardLocked();
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            canvas.drawColor(Color.BLACK);
            // The && stops early, so loadImage runs only when enableimage is on; the image field
            // it fills is used just below.
            if (prefs.getBoolean("enableimage", false) && loadImage() != null) {
                String state = locked ? "locked" : "unlocked";
                ColorMatrix desaturation = new ColorMatrix();
                // imagedesaturation is a percentage. 0 keeps full colour (saturation 1) and 100
                // gives grey (saturation 0).
                desaturation.setSaturation(1 - prefs.getInt("imagedesaturation" + state, 0) / 100f);
                imagePaint.setColorFilter(new ColorMatrixColorFilter(desaturation));
                // Converts a percentage to an alpha with integer division: 100 gives 255, and 50
                // gives 127.
                imagePaint.setAlpha(prefs.getInt("imagevisibility" + state, 100) * 255 / 100);
                // A null source rect stretches the whole bitmap over the canvas without keeping
                // its aspect ratio.
                canvas.drawBitmap(image, null, new Rect(0, 0, width, height), imagePaint);
            }
            int size = prefs.getInt(locked ? "bordersizelockscreen" : "bordersize", 20);
            Matrix rotation = new Matrix();
            // The angle in degrees is uptime × cyclespeed, wrapped at 36000 and divided by 100.
            // With the default 10 the gradient turns 0.1° per ms, which is a full turn every 3.6
            // s.
            rotation.setRotate(SystemClock.uptimeMillis() * prefs.getInt("cyclespeed", 10) % 36000 / 100f, width / 2f, height / 2f);
            SweepGradient sweep = new SweepGradient(width / 2f, height / 2f, RAINBOW, null);
            sweep.setLocalMatrix(rotation);
            borderPaint.setShader(sweep);
            borderPaint.setStrokeWidth(size);
            // The stroke is centred on the path, so an inset of half the size puts the whole
            // stroke just inside the screen edge.
            canvas.drawPath(borderPath(width, height, size / 2f), borderPaint);
        }

        /** The edge, moved in by inset: the middle of the border. */
        public Path borderPath(int width, int height, float inset) {
            float top = prefs.getInt("radiustop", 0);
            float bottom = prefs.getInt("radiusbottom", 0);
            Path path = new Path();
            // Starts on the left edge below the top-left corner, so the quad curve rounds that
            // corner using the corner point as its control.
            path.moveTo(inset, inset + top);
            path.quadTo(inset, inset, inset + top, inset);
            if (prefs.getBoolean("enablenotch", false)) {
                // The notch sides are moved out by inset so the stroke's inner edges stay
                // notchwidth apart. For example, width 1080, notchwidth 200 and inset 10 give left
                // 430 and right 650.
                float left = (width - prefs.getInt("notchwidth", 0)) / 2f - inset;
                float right = width - left;
                // The top edge's centre line is at inset, so the notch bottom's centre line sits
                // notchheight below it.
                float depth = prefs.getInt("notchheight", 0) + inset;
                float notchTop = prefs.getInt("notchradiustop", 0);
                float notchBottom = prefs.getInt("notchradiusbottom", 0);
                // The bottom corners' control points lie at the corner when full and on the chord when not.
                float pull = notchBottom * (1 - prefs.getInt("notchfullnessbottom", 0) / 100f);
                // The top notch corners curve out into the top edge, so the line stops notchTop
                // short of the notch side.
                path.lineTo(left - notchTop, inset);
                path.quadTo(left, inset, left, inset + notchTop);
                path.lineTo(left, depth - notchBottom);
                // For example, radius 20 and fullness 50 give pull 10, so both control points sit
                // halfway between the chord and the corner.
                path.cubicTo(left, depth - pull, left + pull, depth, left + notchBottom, depth);
                path.lineTo(right - notchBottom, depth);
                path.cubicTo(right - pull, depth, right, depth - pull, right, depth - notchBottom);
                path.lineTo(right, inset + notchTop);
                path.quadTo(right, inset, right + notchTop, inset);
            }
            // Resumes the top edge after the notch, or runs straight on from the top-left corner
            // when the notch is off.
            path.lineTo(width - inset - top, inset);
            path.quadTo(width - inset, inset, width - inset, inset + top);
            path.lineTo(width - inset, height - inset - bottom);
            path.quadTo(width - inset, height - inset, width - inset - bottom, height - inset);
            path.lineTo(inset + bottom, height - inset);
            path.quadTo(inset, height - inset, inset, height - inset - bottom);
            // Closing joins the bottom-left curve back to the starting point on the left edge.
            path.close();
            return path;
        }
    }
}
