/*
 * Runs a keyword search for contacts through the contact plugin provider and keeps the latest page
 * of results for the screen to read. The intent's TAG extra chooses the mode. When TAG is absent
 * (-1), the searchable modules are loaded and sorted at construction; TAG 1 sends searches to the
 * local provider instead of the server. loadCount hands off to doSearch, whose reply replaces the
 * stored results before the caller's callback fires, so getMenus is current only after onResponse.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.contract.ModuleContract;
import com.quaralia.app.module.ModuleDao;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearch implements ModuleContract.Model {

    private List<ModuleBean> modules = new ArrayList<>();
    private List<Map<String, String>> results = new ArrayList<>();
    private Gson gson = new Gson();

    /**
     * Copy of the TAG extra, -1 when the intent lacks it; getCount returns this value, not a
     * result count.
     */
    private int tag;

    public ContactSearch(Intent intent) {
        tag = intent.getIntExtra("TAG", -1);
        if (tag == -1) {
            modules.addAll(ModuleDao.getSearchableModules());
            // Sorting uses ModuleBean's natural ordering.
            Collections.sort(modules);
        }
    }

    @Override
    public int getCount() {
        return tag;
    }

    @Override
    public List<ModuleBean> getModules() {
        return modules;
    }

    @Override
    public List<Map<String, String>> getMenus() {
        return results;
    }

    @Override
    public void loadCount(Context context, String query, ResponseCallback<Integer> callback, int size) {
        doSearch(context, query, callback, size);
    }

    private void doSearch(Context context, String query, final ResponseCallback<Integer> callback, final int size) {
        Map<String, String> args = new HashMap<>();
        args.put("method", "searchContactsWithKeyword");
        args.put("keyword", query);
        // Always requests the first page, sized by getPageSize, so at most 50 matches are asked
        // for.
        args.put("currentpageindex", "1");
        args.put("pagesize", "" + getPageSize());
        // tag 1 searches the local contacts, anything else the server
        PluginRegistry.getInstance().invokeActionWithData(context, "contact", "provider",
                tag == 1 ? "localOperation" : "serverOperation", args, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                List<Map<String, String>> list = gson.fromJson(response.getAsJsonArray("infolist"),
                        new TypeToken<List<Map<String, String>>>() {
                        }.getType());
                // A missing infolist makes Gson return null; treating it as empty clears the old
                // results instead of leaving the previous search on screen.
                if (list == null) {
                    list = new ArrayList<>();
                }
                results.clear();
                results.addAll(list);
                if (callback != null) {
                    // Reports the caller's size argument back, not the number of matches; the
                    // matches themselves are in results.
                    callback.onResponse(size);
                }
            }

            @Override
            public void onFailure(int error, @Nullable String errMsg, @Nullable JsonObject object) {
                if (callback != null) {
                    // Passes size in the first argument here too, so the provider's own error code
                    // is not forwarded.
                    callback.onFailure(size, errMsg, object);
                }
            }
        });
    }

    public int getPageSize() {
        return 50;
    }
}
