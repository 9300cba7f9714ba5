/*
 * Opens a fresh EJS page through EjsPage for each test and replays the page's JavaScript prompts
 * into each bridge namespace. page.call sends a prompt and waits for its answer. page.prompt
 * instead returns the call's port and leaves the answer to waitAnswer. Tests use prompt when an
 * answer comes only after another screen returns a result or an event fires. Answers are JSON
 * objects carrying a code (1 on success, 0 when refused or unknown), a msg and a result object.
 * Tests that need the network start their own BackendServer on a free port and stop it in finally.
 */
package com.quaralia.ejs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.quaralia.TestApp;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.quaralia.ui.component.filechoose.presenter.FileChooseManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A page's prompt reaches each API namespace, and the page gets the answer on the port of the call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EjsBridgeTest {
    private EjsPage page;

    @Before
    public void openPage() {
        // Each test starts from a newly opened page at this address.
        page = EjsPage.open("http://127.0.0.1:8089/home.html");
    }

    /**
     * Success is code 1; the whole answer is the assertion message, so a failing call shows the
     * page's error text.
     */
    private static void assertSuccess(JSONObject answer) {
        assertEquals(answer.toString(), 1, answer.optInt("code"));
    }

    @Test
    public void navigatorSetsTheTitle() {
        assertSuccess(page.call("navigator", "setTitle", "{\"title\":\"待办\"}"));
        assertEquals("待办", page.fragment.getNbViewHolder().tvTitle.getText().toString());
    }

    @Test
    public void pageOpensAPageAndGetsItsResultOnThePort() {
        // The page is opened for a result, so the same port answers twice: once when the new page
        // opens, and again with the closed page's resultData.
        String port = page.prompt("page", "open", "{\"pageUrl\":\"http://127.0.0.1:8089/todo.html\"}");
        assertSuccess(page.waitAnswer(port));
        ShadowActivity shadow = shadowOf(page.activity);
        Intent opened = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(EJSWebLoader.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/todo.html", ((EJSBean) opened.getSerializableExtra("bean")).pageUrl);

        // the opened page closes with page.close {resultData}
        shadow.receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("resultData", "{\"id\":7}"));
        JSONObject result = page.waitAnswer(port);
        assertEquals(7, result.optJSONObject("result").optJSONObject("resultData").optInt("id"));
    }

    @Test
    public void ioSelectFileAnswersThePathsOfTheChosenFiles() throws Exception {
        String port = page.prompt("io", "selectFile", "{}");
        ShadowActivity shadow = shadowOf(page.activity);
        Intent opened = shadow.peekNextStartedActivityForResult().intent;
        // The chooser is built from the intent the page itself started, so its result answers the
        // page's own request.
        FileChoose2Activity chooser = Robolectric.buildActivity(FileChoose2Activity.class, opened).setup().get();
        File[] files = {File.createTempFile("plan", ".doc"), File.createTempFile("notes", ".txt")};
        for (File file : files) {
            // Files are picked through the chooser's shared manager; the answer lists their paths
            // in the order they were picked.
            FileChooseManager.getInstance().selectFile(file);
        }
        chooser.findViewById(R.id.choose_file_confirm_dt).performClick();
        // The chooser's own result code and intent are replayed to the page as the result of its
        // request.
        shadow.receiveResult(opened, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        JSONArray paths = page.waitAnswer(port).optJSONObject("result").optJSONArray("resultData");
        assertEquals(2, paths.length());
        assertEquals(files[0].getAbsolutePath(), paths.getString(0));
        assertEquals(files[1].getAbsolutePath(), paths.getString(1));
    }

    @Test
    public void runtimeCopiesToTheClipboard() {
        assertSuccess(page.call("runtime", "clipboard", "{\"text\":\"abc\"}"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clip item holds the text the page asked to copy.
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void uiShowsAToast() {
        assertSuccess(page.call("ui", "toast", "{\"message\":\"已保存\"}"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceGivesTheScreenSize() {
        JSONObject answer = page.call("device", "getScreenInfo", "{}");
        assertSuccess(answer);
        // pixel has the form width*height, for example 1080*1920; only that shape is checked, not
        // the numbers.
        assertTrue(answer.toString(), answer.optJSONObject("result").optString("pixel").matches("\\d+\\*\\d+"));
    }

    @Test
    public void storageKeepsAnItem() {
        assertSuccess(page.call("storage", "setItem", "{\"city\":\"苏州\"}"));
        // getItem takes an array of keys and answers each key as a field of result.
        JSONObject answer = page.call("storage", "getItem", "{\"key\":[\"city\"]}");
        assertEquals("苏州", answer.optJSONObject("result").optString("city"));
    }

    @Test
    public void utilCreatesAQrCode() {
        JSONObject answer = page.call("util", "createQRCode", "{\"qrCodeStr\":\"quaralia\",\"size\":200}");
        assertSuccess(answer);
        // The QR image comes back as a JPEG data URI that a page can use directly.
        assertTrue(answer.optJSONObject("result").optString("img").startsWith("data:image/jpeg;base64,"));
    }

    @Test
    public void ioGivesTheFileSize() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes("UTF-8"));
        }
        JSONObject answer = page.call("io", "getFileSize", "{\"path\":\"" + file.getAbsolutePath() + "\"}");
        // The five UTF-8 bytes give size 5, answered as a string.
        assertEquals("5", answer.optJSONObject("result").optString("size"));
    }

    @Test
    public void ioDeletesAndCopiesOnlyInTheAppStorage() throws Exception {
        // Only the download directory counts as app storage here: the file in the cache directory
        // is neither copied nor deleted, those calls answer code 0, and the file stays in place.
        File downloaded = new File(PathUtil.getDownloadDir("doc"), "a.txt");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.txt");
        for (File file : new File[]{downloaded, cached}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("hello".getBytes("UTF-8"));
            }
        }
        File copy = new File(downloaded.getParent(), "c.txt");
        assertSuccess(page.call("io", "copyFile", "{\"path\":\"" + downloaded + "\",\"newPath\":\"" + copy + "\"}"));
        assertEquals(5, copy.length());
        assertEquals(0, page.call("io", "copyFile", "{\"path\":\"" + cached + "\",\"newPath\":\"" + copy + "\"}").optInt("code"));
        assertEquals(0, page.call("io", "deleteFile", "{\"path\":\"" + cached + "\"}").optInt("code"));
        assertTrue(cached.exists());
        assertSuccess(page.call("io", "deleteFile", "{\"path\":\"" + downloaded + "\"}"));
        assertFalse(downloaded.exists());
    }

    @Test
    public void streamFetchesAUrl() {
        // Port 0 lets the server take a free port; baseUrl carries the port it got.
        BackendServer server = BackendServer.start(0, "stubs/server/seed.json");
        try {
            JSONObject answer = page.call("stream", "fetch",
                    "{\"url\":\"" + server.baseUrl() + "home.html\",\"method\":\"GET\"}");
            assertSuccess(answer);
            // The fetched data is the body of the page the server serves.
            assertTrue(answer.optJSONObject("result").optString("data").contains("工作台"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void streamUploadsAFileWithItsContentType() throws Exception {
        BackendServer server = BackendServer.start(0, "stubs/server/seed.json");
        try {
            JsonObject oauth = server.data().getAsJsonObject("oauth");
            // A password grant against the server's token endpoint, using the seeded client id and
            // secret; the custom object of the reply becomes the session token, so the upload runs
            // as a logged-in user.
            Response login = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "oauth2/token")
                    .post(new FormBody.Builder().add("grant_type", "password").add("username", "zhangsan")
                            .add("password", "111111").add("client_id", oauth.get("client_id").getAsString())
                            .add("client_secret", oauth.get("client_secret").getAsString()).build()).build()).execute();
            JSONObject token = new JSONObject(login.body().string()).getJSONObject("custom");
            UserSession.getInstance().setUserToken(token);
            // Registers a type for the txt extension, so the upload can derive text/plain from the
            // file name.
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("会议纪要".getBytes("UTF-8"));
            }

            JSONObject answer = page.call("stream", "uploadFile", "{\"url\":\"" + server.baseUrl() + "\",\"path\":\""
                    + file.getAbsolutePath() + "\",\"attachFileName\":\"note.txt\"}");
            String guid = answer.optJSONObject("result").optString("attachGuid");
            // Locks the same data object the server writes into, so the search sees the stored
            // upload whole.
            synchronized (server.data()) {
                for (JsonElement f : server.data().getAsJsonArray("files")) {
                    if (guid.equals(f.getAsJsonObject().get("attachguid").getAsString())) {
                        assertEquals("text/plain", f.getAsJsonObject().get("contenttype").getAsString());
                        return;
                    }
                }
            }
            // Reached only when no stored file carries the answered attachGuid.
            throw new AssertionError("not uploaded: " + answer);
        } finally {
            server.stop();
        }
    }

    @Test
    public void eventOnClickBackGoesToThePageInsteadOfClosingIt() {
        // Registering answers nothing at once; the answer comes on the port given in the
        // parameters, 3500, when the event fires.
        String port = page.prompt("event", "registerEvent", "{\"key\":\"OnClickBack\",\"port\":\"3500\"}");
        assertTrue(page.noAnswer());
        assertEquals(1, page.call("event", "isRegisterEvent", "{\"key\":\"OnClickBack\"}")
                .optJSONObject("result").optInt("isRegister"));

        // With OnClickBack registered, back is sent to the page as the event and the screen stays
        // open.
        page.activity.onBackPressed();
        assertSuccess(page.waitAnswer("3500"));
        assertFalse(page.activity.isFinishing());
    }

    @Test
    public void authGivesTheAccessToken() throws Exception {
        UserSession.getInstance().setUserToken(new JSONObject("{\"access_token\":\"tok-1\"}"));
        JSONObject answer = page.call("auth", "getToken", "{}");
        assertEquals("tok-1", answer.optJSONObject("result").optString("access_token"));
    }

    @Test
    public void audioRecordsUntilStopped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertSuccess(page.call("audio", "startRecord", "{\"fileName\":\"memo\"}"));
        // The clock moves three seconds between start and stop, so the answered duration is 3.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        JSONObject result = page.call("audio", "stopRecord", "{}").optJSONObject("result");
        assertEquals(3, result.optInt("duration"));
        assertTrue(result.optString("path"), result.optString("path").endsWith("memo.m4a"));
    }

    @Test
    public void unregisteredApiOrMethodAnswersAnError() {
        // An unknown namespace sets the prompt's return value and also answers code 0 with the
        // same message on the port; an unknown method of a known namespace does the same with its
        // own message.
        String port = page.prompt("nosuch", "any", "{}");
        assertEquals("nosuch未注册", page.promptValue);
        JSONObject answer = page.waitAnswer(port);
        assertEquals(0, answer.optInt("code"));
        assertEquals("nosuch未注册", answer.optString("msg"));

        port = page.prompt("device", "nosuch", "{}");
        assertEquals("device.nosuch未找到", page.promptValue);
        assertEquals("device.nosuch未找到", page.waitAnswer(port).optString("msg"));
    }
}
