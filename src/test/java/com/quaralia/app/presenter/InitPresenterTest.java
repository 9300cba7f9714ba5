/*
 * Drives InitPresenter against the test backend and records, through Route, which screen each
 * cache callback would lead to. The first test waits for the session to initialize, then advances
 * the paused main looper so the delayed callback runs, and checks the downloaded configuration.
 * The second test stops the server and expects the exit callback with its message.
 */
package com.quaralia.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaralia.app.BackendTestSupport;
import com.quaralia.app.contract.CacheContract;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.misc.UserSession;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

public class InitPresenterTest extends BackendTestSupport {

    /** Records where InitActivity would go. */
    static class Route implements CacheContract.CacheCallback {
        /**
         * Name of the route the last callback chose; null means no callback has run yet, which
         * both tests poll or assert on.
         */
        String to;
        String message;

        @Override
        public void onCacheLoaded(String cacheData) {
            to = "exit";
            // The callback's text is kept so the failure test can compare the message shown before
            // exiting.
            message = cacheData;
        }

        @Override
        public void onClearStart() {
            to = "main";
        }

        @Override
        public void onClearEnd() {
            to = "login";
        }

        @Override
        public void onCacheError(String error) {
            to = "page";
        }
    }

    @Test
    public void freshInstallDownloadsTheAppConfigAndReachesLogin() {
        final Route route = new Route();
        new InitPresenter(page(null), route).start();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().isInitialized();
            }
        });
        // The session is ready but the route is still null: the presenter's callback sits on the
        // paused main looper and has not run yet.
        assertNull(route.to);

        // Advancing 3 s of looper time runs tasks posted with up to that delay, including the one
        // that ends in onClearEnd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("login", route.to);
        assertEquals(server.baseUrl(), ConfigStore.getConfigValue("oauth-rest-url"));
        assertEquals("quaralia-mobile", ConfigStore.getConfigValue("oauth-client-id"));
        assertEquals(server.baseUrl(), UserSession.getInstance().getBusinessRestUrl());
        assertTrue(ConfigStore.getConfigValue("entermenuparams").contains("menu-scan"));
    }

    @Test
    public void withoutTheServerInitEndsInTheExitDialogInsteadOfLogin() throws Exception {
        server.stop();
        Route route = new Route();
        new InitPresenter(page(null), route).start();
        // At most 25 rounds: each sleeps 50 ms of real time so backend threads can fail, then
        // advances 1 s of looper time. That is about 1.25 s real and 25 s virtual before the
        // assert.
        for (int i = 0; i < 25 && route.to == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("exit", route.to);
        assertEquals("初始化失败，即将退出", route.message);
    }
}
