/*
 * Exercises the contact plugin against the backend test server after logging in before each test.
 * Organisation data is pulled with the serverOperation sync, full or incremental, and read back
 * through localOperation queries on the local contact store. Two tests check the same data through
 * the ContactDetail and GroupModel classes, including edits made on the server's data and writes
 * that reach it. Every call returns an Answer that has to be awaited before its response is read.
 */
package com.quaralia.contact.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.app.BackendTestSupport;
import com.quaralia.app.contact.ContactDetail;
import com.quaralia.app.contact.GroupModel;
import com.quaralia.core.config.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactPluginTest extends BackendTestSupport {

    @Before
    public void login() {
        // initApp has to run before getToken so the app is set up to reach the server; every test
        // needs the token obtained here.
        initApp();
        assertTrue(getToken("zhangsan", "111111").ok());
    }

    /**
     * A full sync is asked for with issynall set to "1"; leaving the flag out asks for only the
     * changes since the last sync.
     */
    private Answer sync(boolean all) {
        return await(invoke("contact.provider.serverOperation",
                all ? params("method", "synOrganization", "issynall", "1") : params("method", "synOrganization")));
    }

    private Answer local(String... params) {
        return await(invoke("contact.provider.localOperation", params(params)));
    }

    /**
     * Casts the element to JsonArray, so a field that is missing or not an array throws instead of
     * returning an empty list.
     */
    private static List<String> names(JsonElement list, String field) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : (JsonArray) list) {
            names.add(e.getAsJsonObject().get(field).getAsString());
        }
        return names;
    }

    @Test
    public void orgTreeAndUsersAreSyncedAndReadBackByDepartmentAndBySearch() {
        assertTrue(sync(true).ok());
        // A full sync records its time under key_lastSynTime, which later incremental syncs rely
        // on.
        assertFalse(ConfigStore.getConfigValue("key_lastSynTime").isEmpty());

        JsonObject hq = local("method", "getOUAndUserList", "ouguid", "ou-hq").response;
        // Expected lists are compared as strings, so both the members and their order returned by
        // the store are fixed.
        assertEquals("[市场部, 技术部]", names(hq.get("oulist"), "ouname").toString());
        JsonObject dev = local("method", "getOUAndUserList", "ouguid", "ou-dev").response;
        assertEquals("[张三, 陈七]", names(dev.get("userlist"), "displayname").toString());
        // zhangsan also holds a post in the market department
        JsonObject market = local("method", "getOUAndUserList", "ouguid", "ou-market").response;
        assertEquals("[李四, 张三]", names(market.get("userlist"), "displayname").toString());

        // A two-letter keyword finds a user by the initials of the name's pinyin, while a phone
        // number finds a user by mobile with paging.
        JsonObject byPinyin = local("method", "searchContactsWithKeyword", "keyword", "cq").response;
        assertEquals("[陈七]", names(byPinyin.get("infolist"), "displayname").toString());
        JsonObject byPhone = local("method", "searchContactsWithKeyword", "keyword", "13800000002",
                "currentpageindex", "1", "pagesize", "10").response;
        assertEquals("[李四]", names(byPhone.get("infolist"), "displayname").toString());
    }

    @Test
    public void laterSyncAppliesOnlyTheChangesSinceTheLastOne() throws Exception {
        Thread.sleep(1000); // the first sync starts a second after the server's data was made
        assertTrue(sync(true).ok());
        // The pause puts the server-side edit at least a second after the recorded sync time, so
        // the incremental sync counts it as a change.
        Thread.sleep(1000);
        assertTrue(await(invoke("contact.provider.serverOperation",
                params("method", "editPersonalInfo", "key", "title", "value", "架构师"))).ok());

        assertTrue(sync(false).ok());

        JsonObject detail = local("method", "getContactDetailInfo", "userguid", "user-zhangsan").response;
        assertEquals("架构师", detail.get("title").getAsString());
        JsonObject dev = local("method", "getOUAndUserList", "ouguid", "ou-dev").response;
        // After the incremental sync the department still has two users, so re-sending a changed
        // user does not add a duplicate row.
        assertEquals(2, dev.getAsJsonArray("userlist").size());
    }

    @Test
    public void userDetailComesFromTheContactDbThenFromTheServer() {
        assertTrue(sync(true).ok());
        // The detail is read for one user guid; the first load below reads only the synced local
        // DB.
        ContactDetail detail = new ContactDetail(RuntimeEnvironment.getApplication(), "user-zhangsan", null, false);

        assertTrue(await(callback(detail, true)).ok());
        assertEquals("张三", detail.getUserInfo().get("displayname"));
        // The user id comes back as the user's full organisation path joined with slashes.
        assertEquals("夸拉利亚集团/技术部/研发组", detail.getUserId());
        assertEquals("市场部", detail.getMenuItems().get(0).get("secondouname"));

        // The server data is changed under its own lock because the server thread reads the same
        // object while serving requests.
        synchronized (server.data()) {
            server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("mobile", "13900000009");
        }
        assertTrue(await(callback(detail, false)).ok());
        assertEquals("13900000009", detail.getUserInfo().get("mobile"));
        // The secondary post survives the server reload, so the menu items are still built after
        // the user info is replaced.
        assertEquals("市场部", detail.getMenuItems().get(0).get("secondouname"));
        // the server's answer was written back to the contact DB
        assertEquals("13900000009", local("method", "getContactDetailInfo", "userguid", "user-zhangsan")
                .response.get("mobile").getAsString());
    }

    /**
     * Picks loadUserInfo for the local read and logoutRemote for the server read, and returns the
     * Answer without waiting so the caller can await it.
     */
    private static Answer callback(ContactDetail detail, boolean local) {
        Answer answer = new Answer();
        if (local) {
            detail.loadUserInfo(answer);
        } else {
            detail.logoutRemote(answer);
        }
        return answer;
    }

    @Test
    public void contactGroupsAddAndRemoveMembers() {
        GroupModel groups = new GroupModel(RuntimeEnvironment.getApplication());
        assertTrue(await(loadFirst(groups)).ok());
        assertEquals("项目组", groups.getFirstList().get(0).get("groupname"));
        // The nested list is the first group's members followed by a trailing 添加人员 entry, which
        // stays last after every change.
        assertEquals("[陈七, 王五, 添加人员]", objectNames(groups.getNestedList().get(0)));

        // The group to edit is passed through setKeyword before loadNested, which then adds the
        // given user to it.
        groups.setKeyword("grp-project");
        Answer added = new Answer();
        groups.loadNested("user-lisi", added);
        assertTrue(await(added).ok());
        assertEquals("[陈七, 王五, 李四, 添加人员]", objectNames(groups.getNestedList().get(0)));

        Answer removed = new Answer();
        // loadSecondFiltered takes the group and the user to remove from it.
        groups.loadSecondFiltered("grp-project", "user-chenqi", removed);
        assertTrue(await(removed).ok());
        assertEquals("[王五, 李四, 添加人员]", objectNames(groups.getNestedList().get(0)));
        // The server's stored member list is read under its lock to confirm both edits reached it:
        // one member removed, the added one appended.
        synchronized (server.data()) {
            assertEquals("[\"user-wangwu\",\"user-lisi\"]",
                    server.data().getAsJsonArray("groups").get(1).getAsJsonObject().get("members").toString());
        }
    }

    private static Answer loadFirst(GroupModel groups) {
        Answer answer = new Answer();
        groups.loadFirst(answer);
        return answer;
    }

    /**
     * Collects objectname from each member map in order, so the string keeps the list order for
     * comparison.
     */
    private static String objectNames(List<Map<String, String>> members) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> m : members) {
            names.add(m.get("objectname"));
        }
        return names.toString();
    }
}
