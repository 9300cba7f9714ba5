package com.quaralia.app.office;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.app.BackendTestSupport.Answer;
import com.quaralia.app.R;
import com.quaralia.app.contact.InitModel;
import com.quaralia.app.start.LauncherTestSupport;
import com.quaralia.app.view.GroupFragment;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainContactFragment;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The office main screen (4-tab MainActivity) after a login through the plugin path: the app params as the splash
 * loads them, sso.provider getToken and contact.provider getUserInfo against the backend stand-in.
 */
public abstract class OfficeMainSupport extends LauncherTestSupport {

    /** FileProvider keeps the roots it read, under an earlier test's directories: read them again. */
    @Before
    public void freshFileProviderRoots() {
        // The cache is static and outlives each test, so it is emptied before every test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected MainActivity loginToOfficeMain(String loginId, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // The splash here hosts a plain Fragment and is only needed for its pageControl.
        Intent page = new Intent(app, FrmFragmentActivity.class).putExtra("fragmentClass", Fragment.class.getName());
        FrmFragmentActivity splash = Robolectric.buildActivity(FrmFragmentActivity.class, page).setup().get();
        final Answer params = new Answer();
        // The callback is adapted into an Answer. Only success matters, so the response itself is
        // dropped.
        new InitModel(splash.pageControl).loadCacheSize(app, new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                params.onResponse(null);
            }

            @Override
            public void onFailure(int httpCode, String message, JsonObject errResponse) {
                params.onFailure(httpCode, message, errResponse);
            }
        });
        // The app params must be loaded before the token is asked for.
        ok(params);
        ok(invoke("sso.provider.serverOperation", "method", "getToken", "loginid", loginId, "password", password,
                "encrypttype", "0"));
        Answer user = ok(invoke("contact.provider.serverOperation", "method", "getUserInfo"));
        // The session is filled as a real login would fill it, before MainActivity starts and
        // reads it.
        UserSession.getInstance().setUserInfo(user.response.toString());
        UserSession.getInstance().setLogin(true);
        // The splash is finished so it does not stay beneath the main screen.
        splash.finish();
        driver.start(new Intent(app, MainActivity.class).putExtra("fromLogin", 1));
        return driver.runUntilTop(MainActivity.class);
    }

    protected Answer invoke(String path, String... keyValues) {
        // The arguments are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and with a repeated key the last value wins.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        PluginRegistry.getInstance().invokeByPath(RuntimeEnvironment.getApplication(), path, params, answer);
        return answer;
    }

    protected Answer ok(final Answer answer) {
        // Blocks until the call answers, then fails with the answer's message if it did not
        // succeed.
        driver.runUntil(() -> answer.done);
        assertTrue(answer.message, answer.ok());
        return answer;
    }

    /** Clicks the bottom tab of the main screen with this title. */
    protected void openTab(MainActivity main, String title) {
        clickText(main.findViewById(R.id.ll_tab), title);
    }

    /** 通讯录 -> 分组: the contact groups page. */
    protected View groupsPage(MainActivity main) {
        openTab(main, "通讯录");
        clickText(fragment(main, MainContactFragment.class).getView(), "分组");
        return fragment(main, GroupFragment.class).getView();
    }

    /** The fragment of this class on the activity or nested in one of its fragments. */
    protected <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // The search is depth-first in manager order, and the first match wins.
        for (Fragment fragment : fragments(activity.getSupportFragmentManager())) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " on " + activity);
    }

    /** The view of the activity's (or a nested) fragment of this class whose "type" argument is this one. */
    protected View fragmentView(FragmentActivity activity, Class<? extends Fragment> cls, int type) {
        for (Fragment fragment : fragments(activity.getSupportFragmentManager())) {
            // Every fragment of cls reached here must have arguments. With the -1 default, a
            // missing type never matches a non-negative one.
            if (cls.isInstance(fragment) && fragment.getArguments().getInt("type", -1) == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " on " + activity);
    }

    /** The manager's fragments, each followed by the fragments it hosts. */
    private List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            all.add(fragment);
            all.addAll(fragments(fragment.getChildFragmentManager()));
        }
        return all;
    }

    /** Clicks the first visible view under root showing exactly this text (or its clickable parent). */
    protected void clickText(View root, String text) {
        // The 50 ms run lets the click's posted work happen.
        clickable(root, text).performClick();
        driver.run(50);
    }

    /** Clicks the view under root showing this text and answers the intent the app asked the system to start. */
    protected Intent clickForIntent(View root, String text) {
        // The looper is not run, and getNextStartedActivity takes the recorded intent off the
        // queue. It is null if nothing was started.
        clickable(root, text).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View clickable(View root, String text) {
        View view = findText(root, text);
        assertTrue("no \"" + text + "\" in " + texts(root), view != null);
        // The climb stops at root, or where the parent is not a View. The view returned may then
        // be one that isn't clickable.
        while (!view.isClickable() && view != root && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Runs the app until the view under root shows this text. */
    protected void waitForText(View root, String text) {
        driver.runUntil(() -> findText(root, text) != null);
    }

    protected void typeText(int id, String text) {
        ((EditText) driver.find(id)).setText(text);
        driver.run(50);
    }

    /** Android hands the result of an activity started for a result back to the activity that started it. */
    protected void deliverResult(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(from);
        // The request intent passed back is the started activity's own intent.
        shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        driver.run(50);
    }

    /** Picks the item at this position of the list dialog on screen. */
    protected void chooseInListDialog(int position) {
        AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        // The row view comes from the adapter, and its position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        driver.run(50);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first, and root itself counts, so the first match in tree order is returned, or
        // null.
        if (cls.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static View findText(View view, String text) {
        // Hidden subtrees are skipped, so a GONE or INVISIBLE text never matches. The text must
        // equal the trimmed text exactly.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Only visible, non-blank texts are collected, trimmed and in depth-first order. This is the
     * form the list assertions compare against.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
                texts.add(((TextView) view).getText().toString().trim());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
