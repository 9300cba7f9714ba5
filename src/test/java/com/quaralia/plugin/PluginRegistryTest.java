/*
 * Exercises PluginRegistry dispatch with a small module registered under the module name test and
 * the provider name provider. Calls go in either as one dotted path or as three separate names,
 * and a recording callback keeps whatever the registry answers. The tests cover a successful echo,
 * the not-found failure for an unknown action or module, and the failure reported when an action
 * throws instead of answering.
 */
package com.quaralia.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class PluginRegistryTest {

    /** Records the last answer given to the caller. */
    static class Answer implements ResponseCallback<JsonObject> {
        /**
         * Set only by onResponse, so it stays null after a failure, and reading it then throws
         * NullPointerException.
         */
        JsonObject response;
        /**
         * Stays 0 until onFailure runs; each failure these tests provoke reports -1.
         */
        int code;
        String message;

        @Override
        public void onResponse(JsonObject response) {
            this.response = response;
        }

        @Override
        public void onFailure(int httpCode, String message, JsonObject errResponse) {
            this.code = httpCode;
            this.message = message;
        }
    }

    /**
     * Declares two named actions: echo answers at once, and broken throws before any answer.
     */
    static class EchoModule extends PluginModule {
        @Override
        protected void registerActions() {
            registerAction("echo", new PluginAction() {
                @Override
                public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                    JsonObject out = new JsonObject();
                    // Copies the word parameter into said; Gson stores a missing word as JSON
                    // null.
                    out.addProperty("said", params.get("word"));
                    callback.onResponse(out);
                }
            });
            registerAction("broken", new PluginAction() {
                @Override
                public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                    throw new IllegalStateException("boom");
                }
            });
        }
    }

    @Test
    public void registeredActionAnswersThroughItsPath() {
        // Each test registers the module itself, so none depends on another test having run first.
        PluginRegistry.getInstance().registerModule("test", "provider", new EchoModule());
        Answer answer = new Answer();
        // The path is the module name, the provider name and the action name joined by dots.
        PluginRegistry.getInstance().invokeByPath(RuntimeEnvironment.getApplication(), "test.provider.echo",
                Collections.singletonMap("word", "hello"), answer);
        assertEquals("hello", answer.response.get("said").getAsString());
    }

    @Test
    public void unknownModuleOrActionAnswersTheRegistryError() {
        PluginRegistry.getInstance().registerModule("test", "provider", new EchoModule());
        Answer answer = new Answer();
        PluginRegistry.getInstance().invokeByPath(RuntimeEnvironment.getApplication(), "test.provider.missing",
                Collections.<String, String>emptyMap(), answer);
        assertEquals(-1, answer.code);
        assertEquals("组件API[test.provider.missing]未找到", answer.message);

        // Reuses answer, so this checks that the second failure overwrote message with a text
        // naming the unknown module's path.
        PluginRegistry.getInstance().invokeByPath(RuntimeEnvironment.getApplication(), "nobody.provider.echo",
                Collections.<String, String>emptyMap(), answer);
        assertEquals("组件API[nobody.provider.echo]未找到", answer.message);
    }

    @Test
    public void actionThatThrowsEndsInFailure() {
        PluginRegistry.getInstance().registerModule("test", "provider", new EchoModule());
        Answer answer = new Answer();
        // invokeAction takes the three names separately; the IllegalStateException from broken
        // comes back as onFailure with -1 and an empty message instead of escaping the call.
        PluginRegistry.getInstance().invokeAction(RuntimeEnvironment.getApplication(), "test", "provider", "broken", answer);
        assertEquals(-1, answer.code);
        assertEquals("", answer.message);
    }
}
