/*
 * Drives the BJM main screen, after a password login, into the bid hall by replaying the
 * startMQEJSWebLoader bridge call of its page. It then checks the camera player. Selecting a
 * closed camera in the spinner leaves the player's URL empty. A switchVideoStatus call that marks
 * the same camera open makes it current and loads its RTMP address.
 */
package com.quaralia.app.bjm.view;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.quaralia.app.start.LauncherTestSupport;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The bid hall (BJM_MQ_EJSWebLoader) as a project page opens it, with the cameras of its section.
 */
public class BidHallCamerasTest extends LauncherTestSupport {

    @Test
    public void aClosedCameraPickedInTheListPlaysOnceItIsSwitchedOpen() {
        BJM_MainActivity main = loginToMain("zhangsan", "111111");
        // Each BJM_EJSFragment the main screen hosts gets the call, so the hall opens from
        // whichever one holds the project page.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BJM_EJSFragment) {
                bridgeCall(((BJM_EJSFragment) fragment).getEjsWebView(), "bjmejsapi", "startMQEJSWebLoader",
                        "{\"url\":\"" + server.baseUrl() + "home.html\",\"biaoduanguid\":\"bd-001\"}");
            }
        }
        final BJM_MQ_EJSWebLoader hall = driver.runUntilTop(BJM_MQ_EJSWebLoader.class);
        // The spinner gets its adapter only once the camera list has loaded, so selecting earlier
        // would have nothing to select.
        driver.runUntil(() -> hall.sp.getAdapter() != null);
        // 开标室2号机位 is closed: nothing plays
        hall.sp.setSelection(1);
        driver.run(100);
        assertEquals("", ReflectionHelpers.getField(hall.videoPlayer, "mUrl"));

        bridgeCall(hall.fragment.getEjsWebView(), "bjmejsapi", "switchVideoStatus", "{\"rowguid\":\"cam-002\",\"ioopen\":\"1\"}");
        assertEquals("cam-002", hall.getCurrentRowguid());
        assertEquals("rtmp://127.0.0.1/live/cam-002", ReflectionHelpers.getField(hall.videoPlayer, "mUrl"));
    }
}
