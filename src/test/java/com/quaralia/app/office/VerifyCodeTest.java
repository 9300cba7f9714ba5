/*
 * Checks the verification-code view inside a bare activity. Text entered in its EditText is shown
 * one character per box, and the listener is told complete or incomplete after each change.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.TestApp;
import com.quaralia.app.R;
import com.quaralia.app.widget.verifycode.VerifyCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VerifyCodeTest {

    @Test
    public void sixDigitsFillTheBoxesAndCompleteTheCode() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VerifyCodeView code = new VerifyCodeView(activity);
        activity.setContentView(code);
        final StringBuilder calls = new StringBuilder();
        code.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onComplete() {
                calls.append("complete ");
            }

            @Override
            public void onIncomplete() {
                calls.append("incomplete ");
            }
        });
        // Idling the main looper runs anything posted during setup before the first text is
        // entered.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = code.findViewById(R.id.edit_text_view);

        // The boxes are numbered from zero, so with "2468" tv_0 to tv_3 show 2, 4, 6 and 8, and
        // tv_4 stays empty.
        input.setText("2468");
        assertEquals("4", box(code, R.id.tv_1));
        assertEquals("", box(code, R.id.tv_4));
        // Appending "10" makes six characters, so the last box, tv_5, shows "0".
        input.append("10");
        assertEquals("0", box(code, R.id.tv_5));
        assertEquals("246810", code.getEditContent());
        // Deleting index 5 up to 6 removes only the last character, which empties tv_5.
        input.getText().delete(5, 6);
        assertEquals("", box(code, R.id.tv_5));
        // There is one callback per change: incomplete at four characters, complete at six, and
        // incomplete again at five.
        assertEquals("incomplete complete incomplete ", calls.toString());
    }

    private static String box(VerifyCodeView code, int id) {
        return ((TextView) code.findViewById(id)).getText().toString();
    }
}
