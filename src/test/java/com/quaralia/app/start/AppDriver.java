package com.quaralia.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays Android's part for the app under Robolectric: starts the manifest's launcher activity, starts every activity
 * the app asks for (its intents resolved through the package manager), keeps the back stack with its lifecycle, and
 * runs the main looper with its clock going along with real time (the backend answers on other threads).
 */
public class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bottom of the back stack comes first and the top last. Every index below relies on that
     * order.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Activities of the stack that are stopped (not in front). */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    /** Classes whose start is only recorded (screens another test looks at). */
    private final Set<String> held = new HashSet<>();
    private final List<String> heldStarts = new ArrayList<>();

    /** From now on the app's requests to start this activity are recorded, not carried out. */
    public void hold(Class<? extends Activity> cls) {
        held.add(cls.getName());
    }

    /** Whether the app asked to start a held activity of this class. */
    public boolean asked(Class<? extends Activity> cls) {
        return heldStarts.contains(cls.getName());
    }

    /** Starts the app as the launcher does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        // The launcher starts the app in a new task, so the intent gets the same flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent);
        // Anything the launcher activity started during its setup is started here, before top() is
        // read.
        follow();
        return top();
    }

    /** Starts an activity of the app as the system does when another app (or a test) asks for it. */
    public Activity start(Intent intent) {
        // This is null for an intent outside the app's package, and such a start is ignored.
        Class<? extends Activity> cls = resolve(intent);
        if (cls == null) {
            return null;
        }
        if (held.contains(cls.getName())) {
            heldStarts.add(cls.getName());
            return null;
        }
        // A clear-task start first finishes and removes every activity on the stack, so the new
        // one ends up alone.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                c.get().finish();
            }
            removeFinished();
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The activity below is paused before the new one is set up and stopped after it, the
        // order Android uses. One that is already stopped is left as it is.
        if (below != null && !stopped.contains(below)) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
        if (below != null && !stopped.contains(below)) {
            below.stop();
            stopped.add(below);
        }
        return controller.get();
    }

    /** The activity on top of the back stack. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            list.add(c.get());
        }
        return list;
    }

    /** The user leaves the app (home) and comes back to it after this long (real time: the app reads the clock). */
    public void awayFor(long millis) {
        // The stack must not be empty here, or this throws.
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        c.pause().stop();
        run(millis);
        c.restart().resume();
        follow();
    }

    /** Runs the app for a while. */
    public void run(long millis) {
        // This is bounded by the wall clock, not by looper time. Backend replies come on other
        // threads in real time, so a loop counted in looper time could end before they arrive.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the app until the condition holds (20 s at most). */
    public void runUntil(Callable<Boolean> condition) {
        // The timeout is 20000 ms of wall clock. The message carries the top activity, the last
        // toast and the screen texts to show where the app stopped.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out; top activity " + top() + ", toast "
                            + ShadowToast.getTextOfLatestToast() + ", texts " + texts());
                }
                step();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until an activity of this class is on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntilTop(final Class<T> cls) {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cls.isInstance(top());
            }
        });
        return (T) top();
    }

    /** Clicks a view of the top activity (or of the dialog it shows) and lets the app react. */
    public void click(int id) {
        View view = find(id);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + top());
        }
        view.performClick();
        // One step lets the click's queued reaction run and puts any activity it started on the
        // stack.
        step();
    }

    public View find(int id) {
        // A showing dialog is searched first, so an id present in both the dialog and the activity
        // gives the dialog's view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View view = dialog.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return top().findViewById(id);
    }

    /** The texts shown on the top activity and on a dialog over it, in screen order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * This walks depth-first in child order. A view that is not visible hides its whole subtree,
     * and blank texts are skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private void step() {
        // In paused looper mode nothing runs unless idled. Each step gives the looper 10 ms and
        // then sleeps 5 ms so other threads can post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        follow();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts what the app asked for and closes what it finished. */
    private void follow() {
        Intent next;
        // This loops because a started activity may start another during its setup. Idling after
        // each start runs what it posted.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        removeFinished();
    }

    private void removeFinished() {
        boolean topGone = false;
        // The walk goes from the top down so that removing by index leaves the entries not yet
        // visited in place.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                // This remembers whether the front activity went, because only then does the new
                // top need resuming.
                topGone |= i == stack.size() - 1;
                stack.remove(i);
                // If the activity was not in the stopped set, it was in front and still needs
                // pausing and stopping before it is destroyed.
                if (!stopped.remove(c)) {
                    c.pause().stop();
                }
                c.destroy();
            }
        }
        if (topGone && !stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            if (stopped.remove(c)) {
                c.restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        String name = null;
        // An explicit component must belong to the app's package. An implicit intent counts only
        // if the package manager resolves it into this app. Everything else gives null.
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
            if (!app.getPackageName().equals(intent.getComponent().getPackageName())) {
                return null;
            }
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                name = info.activityInfo.name;
            }
        }
        if (name == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
