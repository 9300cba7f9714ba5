/*
 * Opens a web module from the workbench, then calls two custom plugin actions the way its page
 * would. One action saves the screen to the album and the other returns a check code. Native
 * graphics mode makes drawing produce real pixels, which the non-empty album file depends on.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.quaralia.app.BackendTestSupport.Answer;
import com.quaralia.app.R;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.ejs.view.EJSWebLoader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotPluginTest extends OfficeMainSupport {

    /** A module's web page asks the oacustomplugin (through the EJS bridge) to save the screen to the album. */
    @Test
    public void aWebPageSavesItsScreenToTheAlbumAndGetsACheckCode() {
        MainActivity main = loginToOfficeMain("zhangsan", "111111");
        openTab(main, "工作台");
        View modules = fragment(main, MainModuleFragment.class).getView().findViewById(R.id.vp_module);
        waitForText(modules, "通知公告");
        clickText(modules, "通知公告");
        driver.runUntilTop(EJSWebLoader.class);
        // The short run lets the web page finish starting before the plugin is called.
        driver.run(300);

        Answer saved = ok(invoke("oacustomplugin.oacustomprovider.screenCaptureandShareAction",
                "method", "savePhotosAlbum", "islong", "0", "longheight", "0"));
        assertEquals("1", saved.response.get("a").getAsString());
        // The capture is expected at this fixed file name under the camera folder of external
        // storage; any non-zero length counts as saved.
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/epointoa.jpg");
        assertTrue(album.length() > 0);

        Answer code = ok(invoke("oacustomplugin.oacustomprovider.createCheckCodeAction", "method", "create"));
        // The code must be exactly 64 hex digits, the length of a hex-encoded 256-bit value. The
        // full response is printed if it does not match.
        assertTrue(code.response.toString(), code.response.get("result").getAsString().matches("[0-9a-fA-F]{64}"));
    }
}
