/*
 * An image view that draws its image shifted by a drag offset and scaled about the view centre,
 * and lets the user drag it while dragging is enabled. Touch moves change the offset directly; on
 * release a Scroller animates the offset back inside the bounds from computeLimits, and
 * computeScroll copies each scroller step into the offset and redraws. setZoom changes the scale
 * and pulls the offset back in when zooming out.
 */
package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 支持图片移动、放大
 */
public class ZoomImageView extends WebImageView {
    /**
     * zoom 1 means no scaling; lastX and lastY keep the previous touch point so each move adds
     * only the distance since the last event.
     */
    private float zoom = 1, translateX, translateY, lastX, lastY;
    private Scroller mScroller;
    private boolean mDragable;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public ZoomImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        canvas.translate(translateX, translateY);
        // Scaling pivots on the view centre (half the measured size), so zoom grows the image
        // outward from the middle.
        canvas.scale(zoom, zoom, getMeasuredWidth() >> 1, getMeasuredHeight() >> 1);
        super.onDraw(canvas);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With dragging off or no image, the base class handles the event and this view keeps its
        // normal click behaviour.
        if (!mDragable || this.getDrawable() == null)
            return super.onTouchEvent(event);
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                translateX += event.getX() - lastX;
                translateY += event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int toX = (int) translateX, toY = (int) translateY;

                if (zoom > 1f) {
                    Limits limits = computeLimits(zoom);
                    // Without a usable image or view size there are no bounds, so the offset stays
                    // where the finger left it and nothing animates.
                    if (limits == null)
                        break;
                    if (translateX < limits.minX)
                        toX = limits.minX;
                    else if (translateX > limits.maxX)
                        toX = limits.maxX;
                    if (translateY < limits.minY)
                        toY = limits.minY;
                    else if (translateY > limits.maxY)
                        toY = limits.maxY;
                } else {
                    // At zoom 1 or below the image fits the view, so it springs back to centre.
                    toX = toY = 0;
                }

                int dx = (int) (toX - translateX);
                int dy = (int) (toY - translateY);

                // The duration is twice the larger distance in milliseconds, e.g. dx -30 and dy 10
                // give 60 ms.
                mScroller.startScroll((int) translateX, (int) translateY, dx, dy, Math.max(Math.abs(dx), Math.abs(dy)) * 2);
                invalidate();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private Limits computeLimits(float z) {
        if (getDrawable() == null)
            return null;
        int dwidth = getDrawable().getIntrinsicWidth();
        int dheight = getDrawable().getIntrinsicHeight();
        if (dwidth <= 0 || dheight <= 0)
            return null;
        int vwidth = getMeasuredWidth();
        int vheight = getMeasuredHeight();
        if (vwidth <= 0 || vheight <= 0)
            return null;

        // The fit-inside factor times z. Example: a 200x100 image in a 400x400 view at z 2 gives
        // min(4, 8) = 4, an 800x400 image, an X range of ±200 and a Y range of 0.
        float scale = Math.min(vwidth * z / dwidth, vheight * z / dheight);
        int widthDiff = Math.abs((int) (dwidth * scale) - vwidth) >> 1;
        int heightDiff = Math.abs((int) (dheight * scale) - vheight) >> 1;

        Limits limit = new Limits();
        limit.maxX = widthDiff;
        limit.minX = -widthDiff;
        limit.maxY = heightDiff;
        limit.minY = -heightDiff;

        return limit;
    }

    @Override
    public void computeScroll() {
        // While the animation runs, invalidate leads to another computeScroll, which repeats until
        // the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            translateX = mScroller.getCurrX();
            translateY = mScroller.getCurrY();
            invalidate();
        }
        super.computeScroll();
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float z) {
        if (z <= 1) {
            translateY = translateX = 0;
        } else if (z < zoom) {
            Limits limits = computeLimits(z);
            if (limits != null) {
                if (translateX < limits.minX)
                    translateX = limits.minX;
                else if (translateX > limits.maxX)
                    translateX = limits.maxX;
                if (translateY < limits.minY)
                    translateY = limits.minY;
                else if (translateY > limits.maxY)
                    translateY = limits.maxY;
            }
        }
        zoom = z;
        invalidate();
    }

    public boolean isDragable() {
        return mDragable;
    }

    public void setDragable(boolean b) {
        mDragable = b;
    }

    class Limits {
        int maxX, maxY;
        int minX, minY;
    }
}
