/*
 * Sends real Retrofit calls through SimpleRequest to a local BackendServer and checks what reaches
 * the ResponseCallback. PlatformService declares three endpoints in the app's request convention,
 * and Answer records the result and sets done, which call waits on through Loop.until. setUp
 * clears the config and session singletons and starts a seeded server for each test, and tearDown
 * stops it. The tests cover a success and a failure answer, and a multipart upload whose progress
 * and stored bytes are checked.
 */
package com.quaralia.core.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quaralia.Loop;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.storage.ConfigDatabase;
import com.quaralia.core.util.misc.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class SimpleRequestTest {

    /** The app's service convention: one form field "params" holding JSON, posted to base + path. */
    interface PlatformService {
        @FormUrlEncoded
        @POST("getAppParams")
        Call<ResponseBody> getAppParams(@Field("params") String params);

        @FormUrlEncoded
        @POST("oauth2/token")
        Call<ResponseBody> token(@FieldMap Map<String, String> fields);

        @Multipart
        @POST("uploadattach_v7")
        Call<ResponseBody> uploadAttach(@Part MultipartBody.Part file);
    }

    /**
     * done is set in both callbacks so that call stops waiting on success and on failure alike.
     */
    static class Answer implements ResponseCallback<JsonObject> {
        JsonObject data;
        String error;
        boolean done;

        @Override
        public void onResponse(JsonObject response) {
            data = response;
            done = true;
        }

        @Override
        public void onFailure(int httpCode, String message, JsonObject errResponse) {
            error = message;
            done = true;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private PlatformService service;

    @Before
    public void setUp() {
        // Both singletons are cleared so that a token or config left by another test does not
        // affect the requests here.
        ReflectionHelpers.setStaticField(ConfigDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        server = BackendServer.start(0, "stubs/server/seed.json");
        // The base URL is read back from the started server and has rest/ appended, which the
        // relative paths in PlatformService resolve against.
        service = ApiServiceFactory.request(server.baseUrl() + "rest/", PlatformService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The answer is returned only after done is set, so its fields are never read while the
     * request is still in flight.
     */
    private Answer call(Call<ResponseBody> call) throws Exception {
        final Answer answer = new Answer();
        new SimpleRequest(call, answer).call();
        Loop.until(() -> answer.done);
        return answer;
    }

    @Test
    public void customDataOrStatusTextReachTheCallback() throws Exception {
        Answer ok = call(service.getAppParams("{\"appguid\":\"quaralia-app-0001\"}"));
        assertTrue(ok.data.getAsJsonObject("commonparams").has("business-rest-url"));

        Answer failed = call(service.getAppParams("{\"appguid\":\"no-such-app\"}"));
        // The failure message is used as the assertion message, so an empty text is reported when
        // it fails.
        assertTrue(failed.error, failed.error.length() > 0);
    }

    @Test
    public void uploadReportsProgressAndTheServerKeepsTheFile() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("client_id", "quaralia-mobile");
        form.put("client_secret", "quaralia-secret");
        form.put("scope", "user");
        form.put("grant_type", "password");
        form.put("username", "zhangsan");
        form.put("password", "111111");
        Answer token = call(service.token(form));
        // The token answer is turned from Gson into an org.json JSONObject because setUserToken
        // takes that type.
        UserSession.getInstance().setUserToken(new JSONObject(token.data.toString()));

        File file = tmp.newFile("report.txt");
        byte[] content = new byte[50000];
        for (int i = 0; i < content.length; i++) {
            // Each byte cycles through 'a' to 'z' by index; for example byte 27 is 'a' + 1, 'b'.
            // The repeating content makes any shifted or truncated copy fail the array comparison.
            content[i] = (byte) ('a' + i % 26);
        }
        Files.write(file.toPath(), content);
        CountingRequestBody body = CountingRequestBody.fromFile(ApiServiceFactory.OCTET_MEDIA_TYPE, file);
        // An array is used so the lambda can store values; it keeps the written and total counts
        // from the listener's latest call.
        final long[] progress = new long[2];
        body.setProgressListener((written, total) -> {
            progress[0] = written;
            progress[1] = total;
        });
        Answer upload = call(service.uploadAttach(MultipartBody.Part.createFormData("file", "report.txt", body)));

        // Both counts equal 50000 only if the final progress call reported the whole file written.
        assertEquals(content.length, progress[0]);
        assertEquals(content.length, progress[1]);
        String url = upload.data.get("url").getAsString();
        // The stored copy is fetched with a separate plain OkHttpClient from the URL the upload
        // returned, and compared byte by byte with the content.
        byte[] kept = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        assertArrayEquals(content, kept);
    }
}
