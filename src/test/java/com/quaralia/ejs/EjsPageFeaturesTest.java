/*
 * Covers page features that do not go through the prompt API. These are the chrome client's file
 * chooser and confirm dialog, file downloads through okdownload, screen shots, and a card view
 * that hosts an EJSWebFragment inside another activity. Most tests open a page with EjsPage and
 * use call(). The card test wraps the fragment it finds with EjsPage.of, since no loader activity
 * exists there. The download test needs the backend server plus Robolectric setup for okdownload's
 * provider and for free storage.
 */
package com.quaralia.ejs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.quaralia.TestApp;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ejs.view.EJSWebFragment;
import com.quaralia.ejs.view.webview.EJSChromeClient;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EjsPageFeaturesTest {

    @Test
    public void fileInputOfThePagePicksAFile() {
        EjsPage page = EjsPage.open("http://127.0.0.1:8089/home.html");
        // A one-element array holder, so the anonymous callback can store the picked URIs for the
        // assertion below.
        final Uri[][] picked = {null};
        ((EJSChromeClient) page.webView.getWebChromeClient()).onShowFileChooser(page.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);

        ShadowActivity shadow = shadowOf(page.activity);
        Intent chooser = shadow.peekNextStartedActivityForResult().intent;
        // The chooser is a plain ACTION_GET_CONTENT intent started for a result.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri file = Uri.parse("content://com.example.files/report.pdf");
        // Returns a single data URI as the picker's result.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // The callback gets a one-element array holding exactly that URI.
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void downloadThroughOkdownload() throws Exception {
        // as on a device: okdownload's provider gives it the context, and the storage has free space
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Registers block count, free blocks and available blocks for the root path, so a
        // free-space check sees nonzero space.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        BackendServer server = BackendServer.start(0, "stubs/server/seed.json");
        try {
            EjsPage page = EjsPage.open("http://127.0.0.1:8089/home.html");
            // The answer comes through call(), so the test waits until the bridge answers with the
            // downloaded file's path.
            JSONObject answer = page.call("io", "downloadFile", "{\"url\":\"" + server.baseUrl()
                    + "attach/att-manual\",\"fileName\":\"manual.txt\",\"type\":\"doc\",\"isBackground\":\"1\"}");
            assertEquals(answer.toString(), 1, answer.optInt("code"));
            File file = new File(answer.optJSONObject("result").optString("filePath"));
            // The saved file takes the fileName passed in the call.
            assertEquals("manual.txt", file.getName());
            // The content is checked against the start of the stub attachment's text, read as
            // UTF-8.
            assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("夸拉利亚移动办公 使用手册"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void cardPageDrivesItsCard() {
        // A plain support Fragment as fragmentClass only gives the card an activity to live in.
        FrmFragmentActivity activity = Robolectric.buildActivity(FrmFragmentActivity.class,
                new Intent().putExtra("fragmentClass", Fragment.class.getName())).setup().get();
        EJSCardView card = new EJSCardView(activity);
        // The card is set as the activity's layout, so the fragment it creates is attached to this
        // activity.
        activity.setLayout(card);
        card.loadPage(activity, new EJSBean("http://127.0.0.1:8089/card_todo.html"), 300, 0);
        // loadPage creates the card's web view at once. The fragment is only committed when the
        // main looper runs, just below.
        assertNotNull(card.webView);
        shadowOf(Looper.getMainLooper()).idle();

        EJSWebFragment fragment = null;
        // Scans the activity's fragments for the EJSWebFragment that loadPage added. If there are
        // several, the last one found is kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EJSWebFragment) {
                fragment = (EJSWebFragment) f;
            }
        }
        // The fragment must point back at this card and share the card's own web view.
        assertSame(card, fragment.getCardView());
        assertSame(card.webView, fragment.getEjsWebView());
        // EjsPage.of wraps the fragment without an activity, so only bridge calls and URL checks
        // are used on it.
        EjsPage page = EjsPage.of(fragment);
        assertEquals("http://127.0.0.1:8089/card_todo.html", page.lastLoadedUrl());

        // card.hide answers success and hides the card view, making it GONE.
        assertEquals(1, page.call("card", "hide", "{}").optInt("code"));
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void jsConfirmIsTrueWhenConfirmed() {
        EjsPage page = EjsPage.open("http://127.0.0.1:8089/home.html");
        // Records which result method the dialog calls, so the test can check that none is called
        // before the click.
        final StringBuilder answer = new StringBuilder();
        ((EJSChromeClient) page.webView.getWebChromeClient()).onJsConfirm(page.webView, page.webView.getUrl(), "删除？",
                new JsResult() {
                    @Override
                    public void cancel() {
                        answer.append("false");
                    }

                    @Override
                    public void confirm() {
                        answer.append("true");
                    }
                });
        // Empty here means the confirm dialog is still open and no choice has been made.
        assertEquals("", answer.toString());
        // Clicking the positive button must call confirm() on the result.
        ShadowDialog.getLatestDialog().findViewById(com.quaralia.ui.R.id.btn_positive).performClick();
        assertEquals("true", answer.toString());
    }

    @Test
    public void screenShotSavesTheVisiblePage() {
        EjsPage page = EjsPage.open("http://127.0.0.1:8089/home.html");
        // captureType 0 is the variant under test, matching the test name's "visible page". The
        // result's picPath points to the saved image.
        JSONObject answer = page.call("io", "screenShot", "{\"captureType\":0}");
        assertEquals(answer.toString(), 1, answer.optInt("code"));
        // A nonzero file length shows that an image was actually written.
        assertTrue(new File(answer.optJSONObject("result").optString("picPath")).length() > 0);
    }
}
