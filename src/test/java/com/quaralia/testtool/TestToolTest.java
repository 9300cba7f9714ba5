/*
 * Drives the test tool plugin's operation action, the floating window it shows and the log page
 * that window opens, all with overlay permission reported as granted. Opening the tool adds one
 * floating view; its log button starts EpointTestLogActivity, whose list is filled from the
 * process's own log and filtered by the search bar keyword. Because lines arrive asynchronously,
 * helpers keep idling the main looper and sleeping until an expected line appears. tearDown stops
 * the tool and resets the static close callback, the log stream and NEED_LOG, so later tests start
 * from the tool switched off.
 */
package com.quaralia.testtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.TestApp;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.testtool.adapter.LogAdapter;
import com.quaralia.testtool.floatview.FloatWindow;
import com.quaralia.testtool.logcat.LogLine;
import com.quaralia.testtool.view.EpointTestLogActivity;
import com.quaralia.ui.baseactivity.control.SearchNbControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * testtool.provider.operation, the floating window and the log viewer it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TestToolTest {

    /**
     * Keeps only success bodies; a failure leaves response null, so callers that read a field then
     * throw.
     */
    static class Answer implements ResponseCallback<JsonObject> {
        JsonObject response;

        @Override
        public void onResponse(JsonObject response) {
            this.response = response;
        }

        @Override
        public void onFailure(int code, String message, JsonObject errResponse) {
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reports overlay permission as granted, so the tool can add its floating view.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Stops copying android.util.Log output to standard output, which awaitOwnLog switched on.
        ShadowLog.stream = null;
        TestToolController.stop(app);
        FloatWindow.closeCallback = null;
        SimpleRequest.NEED_LOG = false;
    }

    /**
     * Calls the operation action with only a method name and returns its success body, or null on
     * failure.
     */
    private JsonObject call(String method) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        Answer answer = new Answer();
        PluginRegistry.getInstance().invokeByPath(app, "testtool.provider.operation", params, answer);
        return answer.response;
    }

    private List<View> floatingViews() {
        // Lists the views added through the application's WindowManager, which is where the
        // floating window is placed.
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Opens the tool, taps the floating button and builds the log page it starts. */
    private ActivityController<EpointTestLogActivity> openLogPage() {
        assertEquals(1, call("openTestTool").get("isOpen").getAsInt());
        assertEquals(1, floatingViews().size());
        // There is exactly one floating view, so its log button is tapped there.
        floatingViews().get(0).findViewById(R.id.tv_float_log).performClick();
        // The log page is started from the application context, so its Intent is read from the
        // application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        // The button must pass pageStyle 2; reading the default 0 would mean the extra was never
        // set.
        assertEquals(2, started.getIntExtra("pageStyle", 0));
        ActivityController<EpointTestLogActivity> controller =
                Robolectric.buildActivity(EpointTestLogActivity.class, started).setup();
        // the search bar reports the keyword it was filled with after 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    private static List<String> lines(EpointTestLogActivity activity) {
        // Reads the adapter's items, not bound child views, so lines count even though the list is
        // never laid out.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_main_recyclerview);
        List<String> out = new ArrayList<>();
        for (LogLine line : ((LogAdapter) list.getAdapter()).getItems()) {
            out.add(line.getContent());
        }
        return out;
    }

    private static boolean anyContains(List<String> lines, String text) {
        for (String line : lines) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Drives the main looper until the log list shows a line containing text. */
    private static List<String> awaitLine(EpointTestLogActivity activity, String text) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, idling the main looper each round so posted
        // updates reach the adapter; returns the whole list at the moment the text first appears.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> lines = lines(activity);
            if (anyContains(lines, text)) {
                return lines;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no line with " + text + " in " + lines(activity));
    }

    /** Waits until the reader reads the process's own log (there is no logcat binary here). */
    private static void awaitOwnLog() throws Exception {
        Class<?> appLog = Class.forName("com.quaralia.testtool.logcat.AppLog");
        // Polls AppLog's static installed flag for up to 500 × 10 ms, about 5 s, before any test
        // line is logged.
        for (int i = 0; i < 500 && !(Boolean) ReflectionHelpers.getStaticField(appLog, "installed"); i++) {
            Thread.sleep(10);
        }
        // android.util.Log goes to standard output, as with -Drobolectric.logging=stdout
        ShadowLog.stream = System.out;
    }

    @Test
    public void logViewListsFiltersAndClearsLines() throws Exception {
        ActivityController<EpointTestLogActivity> controller = openLogPage();
        EpointTestLogActivity activity = controller.get();
        awaitOwnLog();

        // Three sources: an OkHttp tag, an H5Log tag and plain standard output; only the first
        // matches the default keyword.
        Log.d("OkHttp", "--> GET http://127.0.0.1/frame/getUserInfo");
        Log.i("H5Log", "page loaded: index.html");
        System.out.println("plain output from the app");

        // default keyword: OkHttp
        List<String> shown = awaitLine(activity, "getUserInfo");
        assertFalse(anyContains(shown, "page loaded"));
        assertFalse(anyContains(shown, "plain output"));

        // filter: type a keyword into the search bar
        SearchNbControl nb = (SearchNbControl) activity.pageControl.getNbBar();
        // The field must take focus from the click before the keyword is typed.
        nb.keyWordEdit.performClick();
        assertTrue(nb.keyWordEdit.isFocused());
        nb.keyWordEdit.setText("H5Log");
        // Enter submits the typed keyword, after which only H5Log lines are listed.
        nb.keyWordEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shown = awaitLine(activity, "page loaded");
        assertFalse(anyContains(shown, "getUserInfo"));

        // clear: the nav bar's right button
        assertEquals("清除", nb.getViewHolder().rightTexts[0].getText().toString());
        // Clearing empties the list at once; the toast confirming it is waited for separately
        // below.
        nb.getViewHolder().rightTexts[0].performClick();
        assertTrue(lines(activity).isEmpty());
        // Up to 500 rounds of 20 ms, idling the looper each time so the posted toast can appear.
        for (int i = 0; i < 500 && !"清除完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(activity.isFinishing());

        Log.i("H5Log", "after clear");
        // reading again from the start shows only what came after the clear
        controller.pause().resume();
        shown = awaitLine(activity, "after clear");
        // page loaded was logged before the clear, so it must stay hidden after reading again.
        assertFalse(anyContains(shown, "page loaded"));
    }

    @Test
    public void moduleListOffersTheSixFiltersAndApplyingOneFilters() throws Exception {
        EpointTestLogActivity activity = openLogPage().get();
        awaitOwnLog();
        System.out.println("module list check");

        // tapping the search field opens the module grid
        ((SearchNbControl) activity.pageControl.getNbBar()).keyWordEdit.performClick();
        View prompt = activity.findViewById(R.id.ll_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // Lets the grid's pending adapter updates run before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_module);
        // Measures and lays out the grid by hand at 1080 pixels wide, so getChildCount reflects
        // the bound module entries.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_module_name)).getText().toString());
        }
        // Pins all six entries and their order; index 3 is System.out.
        assertEquals("[OkHttp, H5Log, AppLog, System.out, com.quaralia.mqttshell.EpointMqttClientServiceImpl, "
                + "com.quaralia.im.mqtt]", names.toString());

        // Choosing a module hides the prompt and fills the search field with that module's name.
        grid.getChildAt(3).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals("System.out", ((SearchNbControl) activity.pageControl.getNbBar()).keyWordEdit.getText().toString());
        List<String> shown = awaitLine(activity, "module list check");
        // The newest line comes last, and a System.out line carries the I/ level and tag before
        // its text.
        assertTrue(shown.toString(), shown.get(shown.size() - 1).endsWith("I/System.out: module list check"));
    }

    @Test
    public void closingTheFloatingWindowSwitchesTheToolOffAndTellsTheCaller() {
        Answer closed = new Answer();
        Map<String, String> params = new HashMap<>();
        params.put("method", "setCloseCallBack");
        // Leaves a close callback registered; closed gets its response only once the window is
        // closed.
        PluginRegistry.getInstance().invokeByPath(app, "testtool.provider.operation", params, closed);

        assertEquals(1, call("openTestTool").get("isOpen").getAsInt());
        // Opening the tool also turns on request logging through SimpleRequest.NEED_LOG.
        assertTrue(SimpleRequest.NEED_LOG);
        assertEquals(1, call("getIsOpenTestTool").get("isOpenTestTool").getAsInt());

        // The close button answers the registered callback with isOpen 0, removes the floating
        // view and turns request logging off again.
        floatingViews().get(0).findViewById(R.id.tv_float_close).performClick();
        assertEquals(0, closed.response.get("isOpen").getAsInt());
        assertTrue(floatingViews().isEmpty());
        assertFalse(SimpleRequest.NEED_LOG);
        assertEquals(0, call("getIsOpenTestTool").get("isOpenTestTool").getAsInt());
    }
}
