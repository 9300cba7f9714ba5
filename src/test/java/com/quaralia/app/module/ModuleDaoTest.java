package com.quaralia.app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.BackendTestSupport;
import com.quaralia.app.api.AppApi;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.misc.UserSession;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ModuleDaoTest extends BackendTestSupport {

    @Test
    public void moduleListIsSavedAndReadBackFromModuleDao() {
        initApp();
        assertTrue(getToken("zhangsan", "111111").ok());
        // The user info must be set by the test, since the token call alone leaves it empty.
        UserSession.getInstance().setUserInfo("{\"loginid\":\"zhangsan\"}");

        // One-element array so the anonymous callback can store the response; await polls it.
        final JsonElement[] modules = new JsonElement[1];
        new SimpleRequest(AppApi.getModuleList(), new ResponseCallback<JsonElement>() {
            @Override
            public void onResponse(JsonElement response) {
                modules[0] = response;
            }

            @Override
            public void onFailure(int httpCode, String message, JsonObject errResponse) {
                // Raised while await runs the looper; await only wraps Exceptions, so this
                // AssertionError passes through and fails the test with the server's message.
                throw new AssertionError(message);
            }
        }).call();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return modules[0] != null;
            }
        });
        // TypeToken keeps the element type, so Gson builds ModuleBean objects rather than maps.
        List<ModuleBean> list = new Gson().fromJson(modules[0], new TypeToken<ArrayList<ModuleBean>>() {
        }.getType());
        ModuleDao.replaceAllModules(list);

        List<String> names = new ArrayList<>();
        for (ModuleBean bean : ModuleDao.getModulesByFav("1")) {
            names.add(bean.modulename);
        }
        // Order and content as the favourite query with "1" returns them, compared through the
        // list's toString.
        assertEquals("[通知公告, 待办事项, 考勤打卡, 扫一扫]", names.toString());
        ModuleBean notice = ModuleDao.getSearchableModules().get(0);
        assertEquals(1, ModuleDao.getSearchableModules().size());
        // Built from server.baseUrl() because the port changes each run.
        assertEquals(server.baseUrl() + "pages/notice.html", notice.loadBean.h5Enter);
        assertEquals("notice", notice.loadBean.tipType);
        ModuleBean signIn = ModuleDao.loadModule("mod-signin");
        assertEquals("com.quaralia.app.widget.signin.SignInActivity", signIn.loadBean.androidEnter);
        assertEquals("[rest-url, key1, key2]", paramNames(signIn));
        assertEquals("scan", ModuleDao.loadModule("mod-scan").loadBean.menukey);
    }

    /**
     * Joins the load entry's parameter names in order, e.g. "[rest-url, key1, key2]".
     */
    private static String paramNames(ModuleBean bean) {
        List<String> names = new ArrayList<>();
        for (com.quaralia.app.bean.ParamBean p : bean.loadBean.params) {
            names.add(p.name);
        }
        return names.toString();
    }
}
