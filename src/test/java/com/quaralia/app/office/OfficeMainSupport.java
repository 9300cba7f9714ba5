package com.quaralia.app.office;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.contact.InitModel;
import com.quaralia.app.start.LauncherTestSupport;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The office main screen (4-tab MainActivity) after a login through the plugin path: the app params as the splash
 * loads them, sso.provider getToken and contact.provider getUserInfo against the backend stand-in.
 */
public abstract class OfficeMainSupport extends LauncherTestSupport {

    /** Records the answer a plugin action gave. */
    public static class Answer implements ResponseCallback<JsonObject> {
        public boolean done;
        public JsonObject response;
        public String message;

        @Override
        public void onResponse(JsonObject response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onFailure(int httpCode, String message, JsonObject errResponse) {
            this.message = message == null ? "failed " + httpCode : message;
            done = true;
        }
    }

    /** FileProvider keeps the roots it read, under an earlier test's directories: read them again. */
    @org.junit.Before
    public void freshFileProviderRoots() {
        java.util.Map<?, ?> roots = org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache");
        roots.clear();
    }

    protected MainActivity loginToOfficeMain(String loginId, String password) {
        Application app = RuntimeEnvironment.getApplication();
        Intent page = new Intent(app, FrmFragmentActivity.class).putExtra("fragmentClass", Fragment.class.getName());
        FrmFragmentActivity splash = Robolectric.buildActivity(FrmFragmentActivity.class, page).setup().get();
        final Answer params = new Answer();
        new InitModel(splash.pageControl).loadCacheSize(app, new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                params.done = true;
            }

            @Override
            public void onFailure(int httpCode, String message, JsonObject errResponse) {
                params.onFailure(httpCode, message, errResponse);
            }
        });
        ok(params);
        ok(invoke("sso.provider.serverOperation", "method", "getToken", "loginid", loginId, "password", password,
                "encrypttype", "0"));
        Answer user = ok(invoke("contact.provider.serverOperation", "method", "getUserInfo"));
        UserSession.getInstance().setUserInfo(user.response.toString());
        UserSession.getInstance().setLogin(true);
        splash.finish();
        driver.start(new Intent(app, MainActivity.class).putExtra("fromLogin", 1));
        return driver.runUntilTop(MainActivity.class);
    }

    protected Answer invoke(String path, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        PluginRegistry.getInstance().invokeByPath(RuntimeEnvironment.getApplication(), path, params, answer);
        return answer;
    }

    protected Answer ok(final Answer answer) {
        driver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.done;
            }
        });
        assertTrue(answer.message, answer.message == null);
        return answer;
    }

    protected static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the bottom tab of the main screen with this title. */
    protected void openTab(MainActivity main, String title) {
        clickText(main.findViewById(R.id.ll_tab), title);
    }

    /** The view of the main screen's fragment of this class (the first, or the one whose "type" argument is given). */
    protected View fragmentView(FragmentActivity activity, Class<? extends Fragment> cls, int type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment) && (type < 0 || fragment.getArguments() == null
                    || fragment.getArguments().getInt("type", -1) == type)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " on " + activity);
    }

    /** Clicks the first visible view under root showing exactly this text (or its clickable parent). */
    protected void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no \"" + text + "\" in " + texts(root), view != null);
        View clickable = view;
        while (!clickable.isClickable() && clickable != root && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        driver.run(50);
    }

    /** Runs the app until the view under root shows this text. */
    protected void waitForText(final View root, final String text) {
        driver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(root, text) != null;
            }
        });
    }

    protected static java.util.List<String> texts(View root) {
        java.util.List<String> list = new java.util.ArrayList<>();
        collect(root, list);
        return list;
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks the view under root showing this text and answers the intent the app asked the system to start. */
    protected Intent clickForIntent(View root, String text) {
        View view = findText(root, text);
        assertTrue("no \"" + text + "\" in " + texts(root), view != null);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Android hands the result of an activity started for a result back to the activity that started it. */
    protected void deliverResult(Activity from, Activity to) {
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(from);
        org.robolectric.Shadows.shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        driver.run(50);
    }

    /** Types into the edit text with this id on the top activity. */
    protected void typeText(int id, String text) {
        ((android.widget.EditText) driver.find(id)).setText(text);
        driver.run(50);
    }

    /** The main screen's fragment of this class. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " on " + activity);
    }

    /** Picks the item at this position of the list dialog on screen. */
    protected void chooseInListDialog(int position) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.AbsListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        driver.run(50);
    }

    private static android.widget.AbsListView findList(View view) {
        if (view instanceof android.widget.AbsListView) {
            return (android.widget.AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.AbsListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
