package com.quaralia.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.ReleaseInstall;
import com.quaralia.app.bjm.view.BJM_ChooseActivity;
import com.quaralia.app.bjm.view.BJM_LoginActivity;
import com.quaralia.app.bjm.view.BJM_MainActivity;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ejs.view.webview.EJSChromeClient;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import backend.BackendServer;

/**
 * The app as the manifest declares it (AppApplication, the launcher activity), installed with the release
 * certificate, against the backend stand-in in this JVM; the user has granted the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReleaseInstall.class, qualifiers = "w360dp-h640dp")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class LauncherTestSupport {

    protected BackendServer server;
    protected AppDriver driver;

    @Before
    public void startBackend() {
        server = BackendServer.start(0, "stubs/server/seed.json");
        UserSession.getInstance().setPlatformUrl(server.baseUrl() + "EMP7_cs/rest/client/");
        Application app = RuntimeEnvironment.getApplication();
        // the device's id (Robolectric leaves ANDROID_ID empty)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver = new AppDriver();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Fresh start to the BJM main screen: privacy agreement, password login with a user of the server's data. */
    protected BJM_MainActivity loginToMain(String loginId, String password) {
        driver.launch();
        driver.runUntilTop(BJM_ChooseActivity.class);
        driver.click(R.id.bt_commit);
        driver.click(R.id.ll_passwordlogin);
        driver.runUntilTop(BJM_LoginActivity.class);
        type(R.id.et_loginid, loginId);
        type(R.id.et_pwd, password);
        driver.click(R.id.btn_login);
        return driver.runUntilTop(BJM_MainActivity.class);
    }

    /** A bridge call of the page in this web view (Robolectric runs no JavaScript: its prompt is played here). */
    protected static void bridgeCall(EJSWebView page, String module, String method, String params) {
        ((EJSChromeClient) page.getWebChromeClient()).onJsPrompt(page, "",
                "EpointJSBridge://" + module + ":4001/" + method + "?" + params, "", new JsPromptResult() {
                    @Override
                    public void confirm(String result) {
                    }

                    @Override
                    public void confirm() {
                    }

                    @Override
                    public void cancel() {
                    }
                });
    }

    protected void type(int id, String text) {
        ((EditText) driver.find(id)).setText(text);
    }

    protected Activity top() {
        return driver.top();
    }

    /** The page the app opened in its web page screen: the title the backend stand-in serves at its address. */
    protected String openedPageTitle() throws IOException {
        EJSWebLoader page = driver.runUntilTop(EJSWebLoader.class);
        String url = ((EJSBean) page.getIntent().getSerializableExtra("bean")).pageUrl;
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            String html = in.next();
            return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        }
    }
}
