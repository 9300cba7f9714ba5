/*
 * Turns a drag across a 3-by-3 grid of dots into an ordered list of dot indices and draws it.
 * onTouchEvent hit-tests each touch point with cellAt, appends hits through addCell, which also
 * joins a skipped middle dot, and then redraws. onDraw reads the same cells list, plus the last
 * finger position, to paint rings, filled centres, connecting lines and a trailing line to the
 * finger. A new ACTION_DOWN clears the old pattern, and ACTION_UP hands the listener a copy of the
 * list. setWrong changes only the colour, until clearPattern or the next touch resets it.
 */
package com.quaralia.ui.component.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaralia.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势绘制控件，点的序号0-8从左到右、从上到下
 */
public class LockPatternView extends View {

    /**
     * onPatternStart fires on every ACTION_DOWN, after the old pattern is cleared.
     * onPatternComplete fires on ACTION_UP, and only when at least one dot was hit.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Integer> cells);
    }

    /**
     * Holds indices 0-8 in the order they were connected; addCell keeps them free of duplicates.
     */
    private final List<Integer> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean wrong;
    private boolean inputEnabled = true;
    /**
     * Holds the finger position from the last move. -1 means no trailing line, which onDraw checks
     * with touchX >= 0.
     */
    private float touchX = -1;
    private float touchY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * When false, onTouchEvent returns false, so touches are not consumed and the drawn pattern
     * stays as it is.
     */
    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    /**
     * 以错误样式（红色）显示当前手势
     */
    public void setWrong(boolean wrong) {
        this.wrong = wrong;
        invalidate();
    }

    public void clearPattern() {
        cells.clear();
        wrong = false;
        touchX = touchY = -1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Forces a square. With an unspecified height, getSize may be meaningless, so the width is
        // used; otherwise the shorter side wins, so a 1080x800 spec gives 800x800.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellCenterX(int cell) {
        float cellWidth = getWidth() / 3f;
        // The column is cell % 3. In a 300px-wide view, cell 5 is column 2 and centres at 2*100+50
        // = 250.
        return (cell % 3) * cellWidth + cellWidth / 2;
    }

    private float cellCenterY(int cell) {
        float cellHeight = getHeight() / 3f;
        return (cell / 3) * cellHeight + cellHeight / 2;
    }

    private float hitRadius() {
        // The same radius serves for hit-testing and for the drawn ring: 35% of a third of the
        // shorter side, which is 35px for a 300px view.
        return Math.min(getWidth(), getHeight()) / 3f * 0.35f;
    }

    private int cellAt(float x, float y) {
        float radius = hitRadius();
        // The first dot in range is returned. In a square view, neighbouring centres are one cell
        // apart and 2*0.35 < 1, so hit circles never overlap and the scan order does not matter.
        for (int i = 0; i < 9; i++) {
            float dx = x - cellCenterX(i);
            float dy = y - cellCenterY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    private void addCell(int cell) {
        if (cell < 0 || cells.contains(cell)) {
            return;
        }
        if (!cells.isEmpty()) {
            // 跨过中间点时，中间点一并连上
            int last = cells.get(cells.size() - 1);
            // A dot lies exactly between two others when both the row sum and the column sum are
            // even. From 0 to 8 the sums are 2 and 2, so middle = 1*3+1 = 4. From 0 to 2 the
            // middle is 1. From 0 to 5 the row sum is 1, which is odd, so nothing is inserted.
            int rowSum = cell / 3 + last / 3;
            int colSum = cell % 3 + last % 3;
            if (rowSum % 2 == 0 && colSum % 2 == 0) {
                int middle = rowSum / 2 * 3 + colSum / 2;
                if (!cells.contains(middle)) {
                    cells.add(middle);
                }
            }
        }
        cells.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        // Every handled action ends by redrawing and returning true, so the view keeps receiving
        // the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternStart();
                }
                // touchX is still -1 after clearPattern, so no trailing line is drawn until the
                // first move.
                addCell(cellAt(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                addCell(cellAt(event.getX(), event.getY()));
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The release point is added as well, then the trailing line is dropped. If no dot
                // was touched, no onPatternComplete follows the onPatternStart.
                addCell(cellAt(event.getX(), event.getY()));
                touchX = touchY = -1;
                if (!cells.isEmpty() && listener != null) {
                    // A copy is passed so the listener's list survives the next clearPattern.
                    listener.onPatternComplete(new ArrayList<>(cells));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = hitRadius();
        // Selected rings, dots and lines are red after setWrong(true) and blue otherwise;
        // unselected rings use the line colour.
        int color = getResources().getColor(wrong ? R.color.text_red : R.color.text_blue);
        // The stroke is a sixth of the radius, for example about 5.8px for a 35px radius.
        paint.setStrokeWidth(radius / 6);
        for (int i = 0; i < 9; i++) {
            boolean selected = cells.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(selected ? color : getResources().getColor(R.color.line));
            canvas.drawCircle(cellCenterX(i), cellCenterY(i), radius, paint);
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cellCenterX(i), cellCenterY(i), radius / 3, paint);
            }
        }
        paint.setColor(color);
        // Lines join consecutive entries in list order, including any inserted middle dots.
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(cellCenterX(cells.get(i - 1)), cellCenterY(cells.get(i - 1)),
                    cellCenterX(cells.get(i)), cellCenterY(cells.get(i)), paint);
        }
        if (!cells.isEmpty() && touchX >= 0) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(cellCenterX(last), cellCenterY(last), touchX, touchY, paint);
        }
    }
}
