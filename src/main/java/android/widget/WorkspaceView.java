/*
 * ViewGroup that places its visible children side by side and switches between them by horizontal
 * scrolling. A drag past the touch slop scrolls the content with the finger; on release a Scroller
 * animates to the child whose left edge is nearest the scroll position, computeScroll steps that
 * animation, and the listener is told which child was chosen. touchState goes READYING, START,
 * DRAGGING, OVER and back to READYING once the snap ends. With animType "3d", drawChild turns each
 * child about the Y axis by an angle proportional to its offset, and children are repositioned
 * only after requestLayout sets the layout flag.
 */
package android.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 支持左右手势滑动切换子容器,并提供3D动画切换效果
 */
public class WorkspaceView extends ViewGroup {
    private final Camera camera = new Camera();
    private final Scroller scroller;
    private View mDefaultScreen;
    /**
     * layout stays true until the next onLayout after requestLayout; locked makes
     * onInterceptTouchEvent leave every event to the children.
     */
    private boolean repeat, locked = false, layout = true;
    private boolean toDefault;// 设了默认屏后待滚到该屏
    private int mScreenCount, touchSlop;
    private String mAnimType;
    private float lastX, lastY, mDegreeDensity;
    private TouchState touchState = TouchState.READYING;
    private ScreenChangerListener listener;


    public WorkspaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            mAnimType = attrs.getAttributeValue(null, "animType");
            repeat = attrs.getAttributeBooleanValue(null, "repeat", false);
        }
        scroller = new Scroller(getContext());
        touchSlop = ViewConfiguration.getTouchSlop();
    }

    public WorkspaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkspaceView(Context context) {
        this(context, null);
    }

    public void setOnScreenChangeListener(ScreenChangerListener listener) {
        this.listener = listener;
    }

    public String getAnimType() {
        return mAnimType;
    }

    public void setAnimType(String mAnimType) {
        this.mAnimType = mAnimType;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                // The container's own specs are passed unchanged, so a child's layout params are
                // not applied when measuring it.
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout) {
            // 在容器改变布局时,根据容器子View的个数重新布局各个子View在容器中的位置.
            mScreenCount = 0;
            int left = 0, top = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child == null || GONE == child.getVisibility())
                    continue;
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                child.layout(left, top, left + width, top + height);
                // Jumps without animation to the default screen on the first layout after
                // setDefaultScreen, or whenever the layout changes.
                if ((toDefault || changed) && child.equals(mDefaultScreen))
                    scrollTo(left, top);
                left += width;
                mScreenCount++;
            }

            // Example: 3 screens 480 wide give 360/4/480 = 0.1875 degrees per pixel, so a
            // neighbour one width away turns 90 degrees; with 6 screens it turns 60. The floor of
            // 4 keeps that neighbour within 90 degrees.
            mDegreeDensity = 360f / Math.max(mScreenCount, 4) / getMeasuredWidth();
            layout = false;
            toDefault = false;
        } else {
            // Without a pending requestLayout, children keep the positions given by the last full
            // layout.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child == null || GONE == child.getVisibility())
                    continue;
                child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        }
    }

    public void setDefaultScreen(View v) {
        mDefaultScreen = v;
        toDefault = true;
        requestLayout();
    }

    public View getDefaultScreen() {
        return mDefaultScreen;
    }

    public void scrollToView(View view) {
        if (view != null && view.getParent().equals(this)) {
            int delta = view.getLeft() - getScrollX();
            // Duration is 2 ms per pixel, so a 480-pixel move takes 960 ms; the listener is called
            // when the scroll starts, not when it ends.
            scroller.startScroll(getScrollX(), getScrollY(), delta, 0, Math.abs(delta) * 2);
            invalidate();
            if (listener != null) {
                listener.onChanged(this, view);
            }
        }
    }

    // 通过child在renderView上调整,来重新绘制
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result;
        if (AnimType._3D.equals(mAnimType)) {
            float degree = (child.getLeft() - getScrollX()) * mDegreeDensity;
            // A child turned more than 90 degrees is skipped and not drawn.
            if (Math.abs(degree) > 90) result = false;
            else {
                // The hinge is the child's left edge when it lies right of the scroll position and
                // its right edge otherwise, at half the container height.
                final int centerX = getScrollX() < child.getLeft() ? child.getLeft() : child.getRight();
                final int centerY = getMeasuredHeight() / 2;
                final Matrix matrix = new Matrix();
                canvas.save();

                camera.save();
                camera.rotateY(degree);
                camera.getMatrix(matrix);
                camera.restore();
                // Moving the origin to the hinge before the rotation and back after it makes the
                // child turn about the hinge rather than the canvas origin.
                matrix.preTranslate(-centerX, -centerY);
                matrix.postTranslate(centerX, centerY);
                canvas.concat(matrix);

                result = super.drawChild(canvas, child, drawingTime);
                canvas.restore();
            }
        } else result = super.drawChild(canvas, child, drawingTime);
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) return false;
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal movement beyond the slop starts a drag unless vertical movement also
                // exceeds it, so vertical gestures stay with the children; with a slop of 10, a
                // move of 20 across and 5 down starts a drag, while 20 and 12 does not.
                if (touchState != TouchState.DRAGGING) {
                    int xDiff = (int) Math.abs(ev.getX() - lastX);
                    int yDiff = (int) Math.abs(ev.getY() - lastY);
                    if (xDiff > touchSlop) result = true;
                    if (yDiff > touchSlop) result = false;
                    if (result) touchState = TouchState.DRAGGING;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchState = TouchState.START;
                // A new touch stops a running snap animation.
                if (!scroller.isFinished()) scroller.abortAnimation();
                lastX = ev.getX();
                lastY = ev.getY();
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (touchState == TouchState.DRAGGING) {
                    touchState = TouchState.OVER;
                    View view = getCurrentView();
                    if (view == null) break;

                    // Example: scroll 600 with children at 0, 480 and 960 snaps to 480, a delta of
                    // -120 over 240 ms.
                    int delta = view.getLeft() - getScrollX();
                    scroller.startScroll(getScrollX(), getScrollY(), delta, 0, Math.abs(delta) * 2);
                    invalidate();
                    if (listener != null) {
                        listener.onChanged(this, view);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Runs the same slop test when moves reach this view directly; when it starts a
                // drag, lastX still holds the DOWN position, so the first step also covers the
                // slop distance.
                if (touchState != TouchState.DRAGGING) onInterceptTouchEvent(event);
                if (touchState == TouchState.DRAGGING) {
                    // A finger moving left gives a positive delta and brings later children into
                    // view; no bounds are applied.
                    int deltaX = (int) (lastX - event.getX());
                    lastX = event.getX();
                    int toX = getScrollX() + deltaX;
                    scrollTo(toX, 0);
                }
                break;
        }
        return true;
    }

    public View getCurrentView() {
        int index = getCurrentViewIndex();
        return (index >= 0 && index <= (getChildCount() - 1)) ? getChildAt(index) : null;
    }

    /**
     * Returns a child index, where GONE children count in the numbering but are never chosen; -1
     * when no child is visible, and ties keep the earlier child because the comparison is strict.
     */
    public int getCurrentViewIndex() {
        int index = -1;
        int cX = getScrollX();
        int dx = Integer.MAX_VALUE;
        View v;
        for (int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);
            if (v == null || v.getVisibility() == View.GONE) continue;
            int d = Math.abs(v.getLeft() - cX);
            if (d < dx) {
                index = i;
                dx = d;
            }
        }
        return index;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (getScrollX() == scroller.getCurrX()) postInvalidate();
        } else if (touchState == TouchState.OVER) touchState = TouchState.READYING;
        super.computeScroll();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean flag) {
        locked = flag;
    }

    @Override
    public void requestLayout() {
        // Marks that the next onLayout must place every child again and recount the screens.
        layout = true;
        super.requestLayout();
    }

    public enum TouchState {
        READYING(0x00), START(0x01), DRAGGING(0x02), OVER(0x04);
        final int value;
        Drawable d;

        TouchState(int i) {
            value = i;
        }
    }

    public static final class AnimType {
        public static final String NORMAL = "normal";
        public static final String _3D = "3d";
    }

    /**
     * Called with this container and the target child whenever a snap or scrollToView begins.
     */
    public interface ScreenChangerListener {
        void onChanged(ViewGroup parent, View v);
    }
}
