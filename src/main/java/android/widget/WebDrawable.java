/*
 * Drawable that paints an image handed to it through the ImageReceiveListener callback. The
 * constructor passes a non-empty URL and itself to WebImageUtil.vist; receive then stores the
 * result, or the default drawable when the result is null, and forwards the call to an optional
 * extra listener. Until a drawable is stored, draw paints nothing and only remembers that it was
 * asked to draw, so receive knows a redraw is needed. With a ScaleToFit the image is mapped from
 * its intrinsic size into the bounds by a matrix; without one it is stretched to the bounds.
 */
package android.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.pelritix.util.WebImageUtil;

/**
 *
 * 通过WebImageUtil加载图片显示在View中
 */
public class WebDrawable extends Drawable implements WebImageUtil.ImageReceiveListener {
    /**
     * Set only by a draw call made while no image was stored; receive takes a non-null value as
     * the sign that invalidateSelf is worth calling.
     */
    private Canvas mCanvas;
    private Drawable defDrawable;
    private Drawable mDrawable;
    private Matrix.ScaleToFit mScaleToFit;

    private WebImageUtil.ImageReceiveListener listener;

    public WebDrawable(String url, Matrix.ScaleToFit scaleToFit) {
        this(url, null, scaleToFit);
    }

    public WebDrawable(String url) {
        this(url, null, null);
    }

    public WebDrawable(String url, Drawable def) {
        this(url, def, null);
    }

    public WebDrawable(String url, Drawable def, Matrix.ScaleToFit scaleToFit) {
        defDrawable = def;
        mScaleToFit = scaleToFit;
        if (url != null && !"".equals(url))
            WebImageUtil.vist(url, this);
    }

    public WebImageUtil.ImageReceiveListener getImageReceiveListener() {
        return listener;
    }

    public void setImageReceiveListener(WebImageUtil.ImageReceiveListener listener) {
        this.listener = listener;
    }

    public void draw(android.graphics.Canvas canvas) {

        if (mDrawable != null) {
            canvas.save();
            if (mScaleToFit != null) {
                // Example: intrinsic 100x50 into bounds 200x200 with CENTER scales both axes by 2
                // and shifts the image down 50 pixels to centre it.
                Matrix matrix = new Matrix();
                RectF src = new RectF(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
                RectF dst = new RectF(0, 0, getBounds().width(), getBounds().height());
                mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
                matrix.setRectToRect(src, dst, mScaleToFit);
                canvas.concat(matrix);
            } else
                mDrawable.setBounds(getBounds());
            mDrawable.draw(canvas);
            canvas.restore();
        } else {
            mCanvas = canvas;
        }
    }

    public Matrix.ScaleToFit getScaleToFit() {
        return mScaleToFit;
    }

    public void setScaleToFit(Matrix.ScaleToFit scaleToFit) {
        mScaleToFit = scaleToFit;
    }

    /**
     * Alpha and color filter reach only an already stored drawable; calls made before an image
     * arrives are not kept.
     */
    public void setAlpha(int alpha) {
        if (mDrawable != null)
            mDrawable.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        if (mDrawable != null)
            mDrawable.setColorFilter(cf);
    }

    public int getOpacity() {
        // Returns 0, which is PixelFormat.UNKNOWN, until an image is stored.
        return mDrawable != null ? mDrawable.getOpacity() : 0;
    }

    public void receive(String url, Drawable result) {
        if (listener != null)
            listener.receive(url, result);
        // The extra listener is told before the stored drawable changes; a null result with no
        // default leaves nothing to draw.
        if (result != null)
            mDrawable = result;
        else
            mDrawable = defDrawable;
        if (mCanvas != null)
            invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable != null ? mDrawable.getIntrinsicWidth() : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable != null ? mDrawable.getIntrinsicHeight() : super.getIntrinsicHeight();
    }
}
