/*
 * Delegates each SurfaceHolder method to the wrapped holder and returns its result unchanged; only
 * setKeepScreenOn does nothing. Callbacks added through the wrapper are registered on the wrapped
 * holder, so they fire for that surface's events.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The holder handed to MediaPlayer.setDisplay: it passes every call on to the wallpaper's
 * holder, except setKeepScreenOn, which a wallpaper's holder refuses.
 */
public class SurfaceDisplay implements SurfaceHolder {
    /**
     * The wrapped holder; the wrapper keeps no surface state of its own.
     */
    public final SurfaceHolder holder;

    public SurfaceDisplay(SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void addCallback(Callback callback) {
        holder.addCallback(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        holder.removeCallback(callback);
    }

    @Override
    public boolean isCreating() {
        return holder.isCreating();
    }

    @Override
    public void setType(int type) {
        holder.setType(type);
    }

    @Override
    public void setFixedSize(int width, int height) {
        holder.setFixedSize(width, height);
    }

    @Override
    public void setSizeFromLayout() {
        holder.setSizeFromLayout();
    }

    @Override
    public void setFormat(int format) {
        holder.setFormat(format);
    }

    /**
     * Ignored, so a request to keep the screen on has no effect and raises no error.
     */
    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Canvas lockCanvas() {
        return holder.lockCanvas();
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return holder.lockCanvas(dirty);
    }

    @Override
    public Canvas lockHardwareCanvas() {
        return holder.lockHardwareCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public Rect getSurfaceFrame() {
        return holder.getSurfaceFrame();
    }

    @Override
    public Surface getSurface() {
        return holder.getSurface();
    }
}
