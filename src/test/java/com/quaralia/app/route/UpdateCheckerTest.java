/*
 * Checks UpdateChecker's comparison by faking the installed versionName in Robolectric's package
 * manager, requesting the server's update info and waiting for the answer before reading
 * hasNewVersion.
 */
package com.quaralia.app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.quaralia.app.BackendTestSupport;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.net.ResponseCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class UpdateCheckerTest extends BackendTestSupport {

    private UpdateChecker check(String installedVersion) {
        // Overwrites the versionName that the package manager reports for this app, so the checker
        // reads the given installed version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .versionName = installedVersion;
        UpdateChecker checker = new UpdateChecker(page(null));
        // A one-element array because the anonymous callback can only capture effectively final
        // locals; await polls it.
        final boolean[] answered = new boolean[1];
        checker.requestUpdate(new ResponseCallback<UpdateBean>() {
            @Override
            public void onResponse(UpdateBean response) {
                answered[0] = true;
            }

            @Override
            public void onFailure(int httpCode, String message, JsonObject errResponse) {
                // A failure answer throws instead of setting the flag.
                throw new AssertionError(message);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[0];
            }
        });
        return checker;
    }

    @Test
    public void updateCheckComparesTheInstalledVersionWithTheServers() {
        // The served version is newer than 1.0.0 and not newer than 2.0.0 under the checker's
        // comparison.
        assertTrue(check("1.0.0").hasNewVersion());
        assertFalse(check("2.0.0").hasNewVersion());
    }
}
