/*
 * Base for tests that run the app against a backend started in the same JVM. Before each test it
 * closes and clears the app's singleton databases, session and download objects, starts
 * BackendServer from a seed file and points UserSession's platform URL at it; after the test the
 * server is stopped. Subclasses call initApp, getToken or invoke, whose answers arrive on the main
 * looper, and wait for them with await, which runs that looper until a condition holds.
 */
package com.quaralia.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownload;
import com.quaralia.TestApp;
import com.quaralia.app.contact.InitModel;
import com.quaralia.app.module.ModuleDbHelper;
import com.quaralia.contact.db.DatabaseHelper;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.storage.ConfigDatabase;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.sso.auth.SsoAuthManager;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.ui.baseactivity.control.ActivityControl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Backend stand-in in this JVM, plugins loaded from plugin_provider, the app's singletons fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class BackendTestSupport {

    /**
     * A new server is started for each test; its baseUrl() is what tests build expected URLs from.
     */
    protected BackendServer server;

    /** Records the answer a callback got. */
    public static class Answer implements ResponseCallback<JsonObject> {
        /**
         * Set by either callback, so it means an answer came, not that it succeeded.
         */
        public boolean done;
        public JsonObject response;
        public int code;
        public String message;

        @Override
        public void onResponse(JsonObject response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onFailure(int httpCode, String message, JsonObject errResponse) {
            this.code = httpCode;
            this.message = message;
            done = true;
        }

        /**
         * True when a callback ran and no failure code or message was recorded; onResponse leaves
         * code at 0 and message null.
         */
        public boolean ok() {
            return done && code == 0 && message == null;
        }
    }

    @Before
    public void startBackend() {
        // Each open helper is closed before its instance field is cleared, so the next getInstance
        // opens a fresh database instead of reusing the previous test's.
        for (Class<?> db : new Class<?>[]{ConfigDatabase.class, DatabaseHelper.class, ModuleDbHelper.class}) {
            android.database.sqlite.SQLiteOpenHelper open = ReflectionHelpers.getStaticField(db, "instance");
            if (open != null) {
                open.close();
            }
        }
        ReflectionHelpers.setStaticField(ConfigDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        ReflectionHelpers.setStaticField(SsoAuthManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ModuleDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ModuleDbHelper.class, "loginId", "");
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        // Port 0 lets the server take any free port, so the address differs between runs.
        server = BackendServer.start(0, "stubs/server/seed.json");
        // Has to follow the start, since the base URL is only known then; all platform requests in
        // the test go to this server.
        UserSession.getInstance().setPlatformUrl(server.baseUrl() + "EMP7_cs/rest/client/");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper, its clock going along with real time, until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) {
        // Each round advances the main looper's clock by 10 ms, running what background threads
        // posted there, then sleeps 10 ms of real time so those threads can progress. An exception
        // from the condition becomes an AssertionError; after 10 s the test fails.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /**
     * Returns the same Answer so calls can be chained, as getToken does.
     */
    public static Answer await(final Answer answer) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.done;
            }
        });
        return answer;
    }

    /** A page of the app (FrmFragmentActivity holding an empty fragment) whose control presenters can use. */
    protected ActivityControl page(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A plain support Fragment gives the page no content of its own; setup() takes the
        // activity through create, start and resume before its pageControl is returned.
        intent.putExtra("fragmentClass", "android.support.v4.app.Fragment");
        return Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup().get().pageControl;
    }

    /** App init as InitPresenter runs it: the app params into ConfigStore. */
    protected void initApp() {
        Answer answer = new Answer();
        new InitModel(page(null)).loadCacheSize(RuntimeEnvironment.getApplication(), answer);
        // Checks the message directly instead of ok(), so a failure is caught even if it reports
        // code 0.
        assertTrue(await(answer).done && answer.message == null);
    }

    /** Password login through sso.provider.serverOperation. */
    protected Answer getToken(String loginId, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getToken");
        params.put("loginid", loginId);
        params.put("password", password);
        // Values go as strings, including the encryption type; the call is awaited before
        // returning.
        params.put("encrypttype", "0");
        return await(invoke("sso.provider.serverOperation", params));
    }

    protected Answer invoke(String path, Map<String, String> params) {
        Answer answer = new Answer();
        // Returns at once; the Answer is not complete until the caller awaits it.
        PluginRegistry.getInstance().invokeByPath(RuntimeEnvironment.getApplication(), path, params, answer);
        return answer;
    }

    protected static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Reads arguments in pairs: params("a", "1", "b", "2") gives {a=1, b=2}; a repeated key
        // keeps its last value and an odd count throws on the final key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
