/*
 * Runs Robolectric tests of the paged list template against a local backend seeded with 30
 * contacts in all. setUp clones the seed's first user 25 times into a temp seed file, starts the
 * server on it, and fetches an OAuth token by password grant, which it stores in the user session
 * so the page's requests are authorised. ContactListPage builds each request from its data
 * source's page size, page index and keyword. The tests drive the page by scrolling or searching,
 * then poll until rows arrive. tearDown stops the server after each test.
 */
package com.quaralia.ui;

import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.component.template.listview.FrmListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class ListTemplateTest {

    /**
     * Retrofit interface for the contact list endpoint; the whole query goes as one form field
     * holding a JSON string.
     */
    interface ContactService {
        @FormUrlEncoded
        @POST("rest/address_getalluserlist_v7")
        Call<ResponseBody> users(@Field("params") String params);
    }

    /**
     * Static because Robolectric constructs ContactListPage itself, so the page reads the server
     * URL that setUp stores here instead of taking it through a constructor; each setUp overwrites
     * it.
     */
    static String baseUrl;

    /** The contacts as a paged list page: the template's only job is paging, the page gives request and rows. */
    public static class ContactListPage extends FrmListActivity {
        @Override
        public BaseAdapter createAdapter() {
            // Wraps the data source's own item list, so rows appended by later pages appear in the
            // same adapter; each row renders through its toString.
            return new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, dataSource.getItems());
        }

        @Override
        public Type getResponseType() {
            // Rows are parsed as a list of string-keyed maps, which is why the tests cast items to
            // Map to read displayname.
            return new TypeToken<List<Map<String, Object>>>() {
            }.getType();
        }

        @Override
        public Call<ResponseBody> createRequest() {
            // Reads the paging state at call time, so after a scroll the same method asks for the
            // next page index, and after a search it carries the new keyword.
            JsonObject params = new JsonObject();
            params.addProperty("pagesize", dataSource.getPageSize());
            params.addProperty("currentpageindex", dataSource.getPageIndex());
            params.addProperty("keyword", dataSource.getKeyword());
            ContactService service = ApiServiceFactory.request(baseUrl, ContactService.class);
            return service.users(params.toString());
        }
    }

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        UiTests.login("zhangsan", "张三");
        // the seed's contacts plus 25 more, so that there are two pages of 20
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray users = seed.getAsJsonArray("users");
        // The first seeded user serves as the model for the extra contacts.
        JsonObject model = users.get(0).getAsJsonObject();
        for (int i = 1; i <= 25; i++) {
            // deepCopy keeps each clone separate; adding properties to the shared model would
            // change every appended entry at once.
            JsonObject user = model.deepCopy();
            // Each clone gets distinct login, id and sequence values and a display name numbered 1
            // to 25, so the 25th clone is the last row of the list.
            user.addProperty("loginid", "user" + i);
            user.addProperty("userguid", "user-" + i);
            user.addProperty("sequenceid", "seq-" + i);
            user.addProperty("displayname", "同事" + i);
            user.addProperty("certdata", "");
            users.add(user);
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), new Gson().toJson(seed).getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(0, file.getPath());
        baseUrl = server.baseUrl();

        // Requests a token with the seed's OAuth client and the password grant; the custom object
        // of the reply becomes the session token for later calls.
        JsonObject oauth = seed.getAsJsonObject("oauth");
        Request login = new Request.Builder().url(baseUrl + "rest/oauth2/token").post(new FormBody.Builder()
                .add("client_id", oauth.get("client_id").getAsString())
                .add("client_secret", oauth.get("client_secret").getAsString())
                .add("grant_type", "password").add("username", "zhangsan").add("password", "111111").build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(login).execute()) {
            JSONObject body = new JSONObject(response.body().string());
            UserSession.getInstance().setUserToken(body.getJSONObject("custom"));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 seconds, running the main looper each round so
     * posted load callbacks run; on timeout it returns silently and leaves the failure to the
     * asserts that follow.
     */
    private static void waitFor(ContactListPage page, int items) throws InterruptedException {
        for (int i = 0; i < 250 && page.dataSource.getItems().size() < items; i++) {
            Thread.sleep(20);
            UiTests.idle();
        }
    }

    @Test
    public void pagesLoadOneAfterTheOtherWhenScrolledToTheEnd() throws Exception {
        ContactListPage page = Robolectric.buildActivity(ContactListPage.class).setup().get();
        waitFor(page, 20);
        int total = page.dataSource.getItems().size();
        assertEquals(20, total);
        // One footer after the first full page of 20, since the template still expects more rows.
        assertEquals(1, page.listView.getFooterViewsCount());

        // Selecting the last row and then reporting an idle scroll state simulates the user
        // scrolling to the end, which makes the template request the next page.
        page.listView.setSelection(page.listView.getCount() - 1);
        UiTests.idle();
        page.onScrollStateChanged(page.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waiting for 21 rows waits for any part of page 2; the asserts then expect all 10
        // remaining rows, 20 + 10 = 30, with the last clone at index 29.
        waitFor(page, 21);
        assertEquals(2, page.dataSource.getPageIndex());
        assertEquals(30, page.dataSource.getItems().size());
        assertEquals("同事25", ((Map) page.dataSource.getItems().get(29)).get("displayname"));
        // the last page is shorter than a page: no "loading more" footer any longer
        assertEquals(0, page.listView.getFooterViewsCount());
    }

    @Test
    public void theNavBarSearchLoadsOnlyTheMatches() throws Exception {
        ContactListPage page = Robolectric.buildActivity(ContactListPage.class).setup().get();
        waitFor(page, 20);
        // The keyword has spaces on both sides, yet exactly one match is expected, so the search
        // must still match despite them.
        page.onNbSearch(" 同事25 ");
        // A loop of its own, since waitFor waits for the list to grow and here it shrinks from 20
        // to 1.
        for (int i = 0; i < 250 && page.dataSource.getItems().size() != 1; i++) {
            Thread.sleep(20);
            UiTests.idle();
        }
        assertEquals(1, page.dataSource.getItems().size());
        assertEquals("同事25", ((Map) page.dataSource.getItems().get(0)).get("displayname"));
    }
}
