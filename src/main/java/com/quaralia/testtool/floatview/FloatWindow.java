/*
 * Shows a small overlay window on top of other apps through WindowManager. The window can be
 * dragged and has two controls: the log button opens the log screen, and the close button turns
 * logging off, removes the window through TestToolController and reports {"isOpen":0} to the
 * static closeCallback. The layout parameters are built once in the constructor and shared with
 * the drag listener, which moves the window by changing x and y and then updating the layout. The
 * showing flag guards against adding the view twice and against updating or removing it when it is
 * not attached.
 */
package com.quaralia.testtool.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.testtool.R;
import com.quaralia.testtool.TestToolController;
import com.quaralia.testtool.plugin.TestToolHandler;
import com.quaralia.testtool.view.EpointTestLogActivity;
import com.google.gson.JsonObject;

/**
 * 调试工具悬浮窗：可拖动，点击打开日志页，关闭按钮关闭调试工具并通知closeCallback
 */
public class FloatWindow {

    /**
     * 悬浮窗被关闭时回调 {"isOpen":0}
     */
    public static ResponseCallback<JsonObject> closeCallback;

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private View view;
    private boolean showing;

    public FloatWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // Android O and later need the overlay type for windows over other apps; older versions
        // use the phone type.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        // The window takes no focus, so key input still goes to the app behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        // Starts at the left edge, one third of the way down; on a screen 1920 pixels tall, y is
        // 640.
        params.y = context.getResources().getDisplayMetrics().heightPixels / 3;
    }

    public void show() {
        if (showing) {
            return;
        }
        // Inflated without a parent because the view becomes the root of its own window; a new
        // view is built each time the window is shown.
        view = LayoutInflater.from(context).inflate(R.layout.testtool_float_window, null);
        View logButton = view.findViewById(R.id.tv_float_log);
        // The drag listener consumes every touch, so the click listener below runs only through
        // the listener's own performClick call.
        logButton.setOnTouchListener(new DragListener());
        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLog();
            }
        });
        view.findViewById(R.id.tv_float_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        windowManager.addView(view, params);
        showing = true;
    }

    public void dismiss() {
        if (showing) {
            windowManager.removeView(view);
            showing = false;
        }
    }

    private void openLog() {
        Intent intent = new Intent(context, EpointTestLogActivity.class);
        intent.putExtra("pageStyle", 2);
        // The context may be the application context, as TestToolController passes it, and
        // starting an activity outside an activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void close() {
        SimpleRequest.NEED_LOG = false;
        TestToolHandler.testToolOpen = false;
        // Dismisses this window and drops the controller's reference before the callback runs, so
        // a callback that calls start gets a new window.
        TestToolController.stop(context);
        if (closeCallback != null) {
            JsonObject result = new JsonObject();
            result.addProperty("isOpen", 0);
            closeCallback.onResponse(result);
        }
    }

    /**
     * 拖动悬浮窗；没有移动时当作点击
     */
    private class DragListener implements View.OnTouchListener {
        /**
         * Moves smaller than this distance on both axes count as a tap rather than a drag.
         */
        private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // The window's position is saved at touch down, and each move sets it to that
                    // start plus the total finger offset. This avoids the drift that adding small
                    // per-event deltas would cause.
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // With a slop of 24 pixels, a 10-pixel wobble is ignored, while a 30-pixel
                    // move starts the drag; after that, even small moves update the position.
                    if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        break;
                    }
                    dragging = true;
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    // Skips the layout update when the window has been removed, since updating a
                    // detached view throws.
                    if (showing) {
                        windowManager.updateViewLayout(view, params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        // A touch with no drag ends as a normal click, which opens the log screen.
                        v.performClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
