/*
 * Wraps an Activity's existing content so the user can drag it right from the left edge to close
 * the Activity. attachToActivity moves the decor view's first child into this layout and puts this
 * layout into the decor in its place. onInterceptTouchEvent watches gestures that start in the
 * leftmost tenth of the width and claims horizontal moves. onTouchEvent then scrolls the content
 * with the finger, and on release starts a Scroller animation either back to zero or off the right
 * side. computeScroll steps that animation and finishes the Activity once the content sits a full
 * width or more to the right; a shadow strip is drawn just left of the content.
 */
package com.quaralia.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.quaralia.ui.R;

/**
 * 支持右滑返回上一页的布局
 */
public class SlidingLayout extends FrameLayout {
    /**
     * Drives the settle animation of scrollX; started by scrollBack and scrollOut and stepped
     * frame by frame in computeScroll.
     */
    private Scroller scroller;

    /**
     * Coordinates for the intercept phase; startX keeps the DOWN x so the left-edge test is
     * applied to where the gesture began, not to where the finger is now.
     */
    private int lastX;
    private int lastY;
    private int startX;

    /**
     * Separate coordinates for onTouchEvent, so the two phases do not overwrite each other's last
     * position.
     */
    private int touchStartX;
    private int touchLastX;
    private int touchLastY;

    /**
     * Set by attachToActivity; computeScroll calls finish on it, so attachToActivity must run
     * before a slide can complete.
     */
    private Activity activity;

    private int shadowWidth;
    private Drawable shadowDrawable;

    /**
     * Latched true by the first qualifying horizontal edge move and cleared on UP; once set, every
     * later move follows the finger, even vertical ones.
     */
    private boolean isDragging = false;

    // 是否启用滑动关闭
    private boolean slidingEnabled = true;

    /**
     * Turning sliding off also animates any current offset back to zero, so the content is not
     * left half slid out.
     */
    public void setEnableSlidClose(boolean enable) {
        this.slidingEnabled = enable;
        if (!enable) {
            scrollBack();
        }
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SlidingLayout(Context context) {
        this(context, null);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        scroller = new Scroller(context);
        shadowDrawable = getResources().getDrawable(R.drawable.frm_left_shadow);
        // The density is cast to int before multiplying, e.g. a density of 2.75 gives 2 * 5 = 10
        // pixels.
        shadowWidth = (int) getResources().getDisplayMetrics().density * 5;
    }

    /**
     * Whatever view sits at decor index 0 at call time is reparented, so call this after the
     * Activity's content view is in place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;

        // 旧内容视图，取出并且添加到当前视图中
        ViewGroup decor = (ViewGroup) this.activity.getWindow().getDecorView();
        View child = decor.getChildAt(0);
        // The child is removed from the decor first because a View can have only one parent;
        // adding it while still attached throws IllegalStateException.
        decor.removeView(child);
        addView(child);

        // 新的视图替换成当前视图
        decor.addView(this);
    }

    /**
     * 屏幕右滑时拦截事件，false不拦截，true拦截，拦截后touch时间在自己的ontouch进行处理，不会传递给子view
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // When sliding is off, the FrameLayout default decides and children get their touches as
        // usual.
        if (slidingEnabled) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int dx, dy;
            boolean intercept = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 记录 x y 坐标值
                    lastX = startX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // 清空 x y 坐标值
                    startX = lastX = lastY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dx = x - lastX;
                    dy = y - lastY;
                    // 边缘区域滑动并且左右滑动 拦截
                    if (startX < (getWidth() / 10) && Math.abs(dx) > Math.abs(dy)) {
                        intercept = true;
                    }
                    // Updating the last point on every move makes dx and dy per-event deltas
                    // rather than totals since DOWN.
                    lastX = x;
                    lastY = y;
                    break;
            }
            // True only on the move that passes the test; from then on the framework routes the
            // gesture to onTouchEvent instead of the children.
            return intercept;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 右滑关闭页面，页面跟随手指滑动。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (slidingEnabled) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 记录 x y 坐标值
                    touchStartX = touchLastX = x;
                    touchLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    isDragging = false;
                    // 清空 x y 坐标值
                    touchStartX = touchLastX = touchLastY = 0;
                    // 偏移小于宽度一半，还原  大于一般，关闭
                    if (-getScrollX() < (getWidth() / 2)) {
                        scrollBack();
                    } else {
                        scrollOut();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dX, dY;
                    dX = x - touchLastX;
                    dY = y - touchLastY;
                    // 边缘区域滑动并且左右滑动 跟随滑动
                    if (!isDragging && touchStartX < (getWidth() / 10) && Math.abs(dX) > Math.abs(dY)) {
                        isDragging = true;
                    }
                    if (isDragging) {
                        // 小于0，不跟随滑动
                        int dx = touchLastX - (int) event.getX();
                        // Clamp so the content never moves left of its home position, e.g. scrollX
                        // -10 with dx +30 gives 20 >= 0, so it snaps to 0.
                        if (getScrollX() + dx >= 0) {
                            scrollTo(0, 0);
                        } else {
                            scrollBy(dx, 0);
                        }
                    }
                    touchLastX = x;
                    touchLastY = y;
                    break;
            }
        } else {
            return super.onTouchEvent(event);
        }
        // While sliding is enabled, every event is reported as consumed.
        return true;
    }

    /**
     * 自动回滚
     */
    @Override
    public void computeScroll() {
        // While the Scroller runs, copy its x and schedule the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (-getScrollX() >= getWidth()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn after the children so it sits on top.
        super.dispatchDraw(canvas);
        drawShadow(canvas);
    }

    /**
     * 返回原位
     */
    private void scrollBack() {
        int startX = getScrollX();
        int dx = -getScrollX();
        // Animates from the current scrollX to 0 over 300 ms.
        scroller.startScroll(startX, 0, dx, 0, 300);
        invalidate();
    }

    /**
     * 关闭 滑出
     */
    private void scrollOut() {
        int startX = getScrollX();
        // Targets -(width + shadowWidth) so the shadow leaves too, e.g. width 1080, shadow 10,
        // scrollX -600: dx = 600 - 1080 - 10 = -490, ending at -1090.
        int dx = -getScrollX() - getWidth() - shadowWidth;
        scroller.startScroll(startX, 0, dx, 0, 300);
        invalidate();
    }

    /**
     * 绘制阴影
     */
    private void drawShadow(Canvas canvas) {
        shadowDrawable.setBounds(0, 0, shadowWidth, getHeight());
        canvas.save();
        // Bounds span 0..shadowWidth, and the translate moves them to -shadowWidth..0, just left
        // of the content's edge, so the strip is only visible while the content is scrolled right.
        canvas.translate(-shadowWidth, 0);
        shadowDrawable.draw(canvas);
        canvas.restore();
    }
}
