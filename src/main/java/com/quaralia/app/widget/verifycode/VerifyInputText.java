/*
 * An EditText that keeps the caret at the end of its text after each selection change, and
 * swallows a touch-down that comes within 500 ms of the previous one.
 */
package com.quaralia.app.widget.verifycode;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerifyInputText extends AppCompatEditText {

    public VerifyInputText(Context context) {
        super(context);
    }

    public VerifyInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        //始终把光标保持在末尾
        this.setSelection(this.getText().length());
    }

    /**
     * This value is updated on every touch-down, including those that are swallowed.
     */
    private long lastTouchTime=0;//最后触摸的时间

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action==MotionEvent.ACTION_DOWN){
            //此处是防止用户点击起来了又会立即触发，手动防止再次自动点击而加的代码判断。
            long now = System.currentTimeMillis();
            // For example, downs at 1000 and 1300 ms: the second is swallowed and lastTouchTime
            // becomes 1300, so a down at 1900 passes. Taps kept under 500 ms apart are all
            // swallowed.
            if (now-lastTouchTime<500){
                lastTouchTime = now;
                return true;
            }else{
                lastTouchTime = now;
            }
        }

        return super.onTouchEvent(event);
    }
}
