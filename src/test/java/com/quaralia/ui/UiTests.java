package com.quaralia.ui;

import android.app.Dialog;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaralia.core.data.ScanHistoryStore;
import com.quaralia.core.storage.ConfigDatabase;
import com.quaralia.core.util.misc.UserSession;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the ui tests: a fresh logged-in user, idling the main looper, touches, dialog buttons. */
public final class UiTests {

    private UiTests() {
    }

    /** Forgets the singletons of the previous test and logs a user in. */
    public static void login(String loginId, String displayName) {
        // Both stores keep their singleton in a static field named "instance", read by reflection,
        // so renaming it fails only at run time. The old helper is closed before it is dropped, so
        // its database is not left open when the next test's store opens.
        for (Class<?> store : new Class<?>[]{ConfigDatabase.class, ScanHistoryStore.class}) {
            SQLiteOpenHelper old = ReflectionHelpers.getStaticField(store, "instance");
            if (old != null) {
                old.close();
            }
            ReflectionHelpers.setStaticField(store, "instance", null);
        }
        // The session is only dropped; getInstance then builds a new one.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        // The JSON is built by concatenation, so loginId and displayName must not contain quotes
        // or backslashes.
        UserSession.getInstance().setUserInfo("{\"loginid\":\"" + loginId + "\",\"displayname\":\"" + displayName + "\"}");
        UserSession.getInstance().setLogin(true);
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, such as posted work and shown dialogs, so that
        // later assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a pattern on a 3x3 LockPatternView: touches the centres of the given cells in order. */
    public static void drawPattern(View view, int... cells) {
        // Every event of the gesture shares this down time, as one touch sequence needs.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, t, action, cells[i]);
        }
        // The UP repeats the last cell so the finger lifts where it ended. An empty cells array
        // throws here.
        touch(view, t, MotionEvent.ACTION_UP, cells[cells.length - 1]);
        idle();
    }

    private static void touch(View view, long time, int action, int cell) {
        // Cells are numbered row by row, 0 to 8. For example, cell 5 on a 300x300 view gives x =
        // (2 + 0.5) * 100 = 250 and y = (1 + 0.5) * 100 = 150. The view must already be laid out,
        // or every touch lands at 0,0.
        float x = (cell % 3 + 0.5f) * view.getWidth() / 3f;
        float y = (cell / 3 + 0.5f) * view.getHeight() / 3f;
        MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The list (choices) inside the dialog shown last. */
    public static ListView latestDialogList() {
        // This throws NullPointerException when no dialog has been shown yet.
        return findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first: returns the first ListView in child order, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a view of the dialog shown last. */
    public static void clickInLatestDialog(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An id that is not in the dialog makes findViewById return null, and the click then
        // throws.
        dialog.findViewById(viewId).performClick();
        idle();
    }
}
