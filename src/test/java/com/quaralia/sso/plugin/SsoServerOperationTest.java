/*
 * Runs requests against a local backend to check token handling. An expired token is refreshed
 * after a 403 and the request retried; after the server is restarted from seed data, the refresh
 * is refused and the request ends in 401; and cancelToken through the sso plugin makes the current
 * token unusable.
 */
package com.quaralia.sso.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quaralia.app.BackendTestSupport;
import com.quaralia.contact.api.ContactApi;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.misc.UserSession;

import org.junit.Test;

public class SsoServerOperationTest extends BackendTestSupport {

    private String accessToken() {
        // optString yields an empty string when access_token is absent.
        return UserSession.getInstance().getUserToken().optString("access_token");
    }

    @Test
    public void expiredTokenIsRefreshedOn403AndTheRequestRetried() {
        initApp();
        assertTrue(getToken("zhangsan", "111111").ok());
        String oldToken = accessToken();
        // Makes the backend reject the current token, so the next request gets 403 and triggers
        // the refresh.
        server.expireTokens();

        Answer answer = new Answer();
        new SimpleRequest(ContactApi.getOuListWithUser("ou-dev"), answer).call();

        assertTrue(await(answer).ok());
        assertTrue(answer.response.getAsJsonArray("userlist").toString().contains("user-chenqi"));
        // The refreshed token replaces the old one in the session and is also stored under
        // key_userToken.
        assertNotEquals(oldToken, accessToken());
        assertTrue(ConfigStore.getConfigValue("key_userToken").contains(accessToken()));
    }

    @Test
    public void refreshThatTheServerRefusesEndsTheRequestInFailure() {
        initApp();
        assertTrue(getToken("zhangsan", "111111").ok());
        server.stop();
        // Restarts on the same port so the client reaches the new server, which begins from seed
        // data only.
        server = backend.BackendServer.start(server.port(), "stubs/server/seed.json");

        Answer answer = new Answer();
        new SimpleRequest(ContactApi.getOuListWithUser("ou-dev"), answer).call();

        assertEquals(401, await(answer).code);
        assertFalse(answer.ok());
    }

    @Test
    public void logoutCancelsTheToken() {
        initApp();
        assertTrue(getToken("lisi", "222222").ok());
        Answer before = new Answer();
        // Auto refresh is off, so a rejected token shows up as its raw status instead of being
        // refreshed.
        new SimpleRequest(ContactApi.getDeviceUserInfo(), before).setAutoRefreshToken(false).call();
        assertEquals("user-lisi", await(before).response.get("userguid").getAsString());

        assertTrue(await(invoke("sso.provider.serverOperation", params("method", "cancelToken"))).ok());

        Answer after = new Answer();
        new SimpleRequest(ContactApi.getDeviceUserInfo(), after).setAutoRefreshToken(false).call();
        assertEquals(403, await(after).code);
    }
}
