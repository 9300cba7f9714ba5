/*
 * Stores and reads the module list and each module's key/value parameters in two tables of the
 * per-user database that ModuleDbHelper opens. replaceAllModules rewrites both tables in one go,
 * while updateOrderAndFav and updateTips patch single columns by ModuleId. loadModule and
 * getModulesByFav rebuild ModuleBean objects and then read each module's parameter rows. They sort
 * those rows by key into a ModuleLoadBean, and getEnterMenus applies the same sorting to menus
 * parsed from a JSON config value. getSearchableModules finds modules through their "can-search"
 * parameter and reloads each one through loadModule.
 */
package com.quaralia.app.module;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.app.bean.MenuBean;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.bean.ModuleLoadBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.core.config.ConfigStore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Every database method is static synchronized, so they all share the lock on ModuleDao.class and
 * run one at a time.
 */
public class ModuleDao {

    /**
     * 更新多个模块的排序和是否为常用模块
     *
     * @param moudles
     */
    public static synchronized long updateOrderAndFav(List<ModuleBean> moudles) {
        // Returns 1 once the updates are committed and -1 for a null or empty list; an id with no
        // matching row updates nothing and goes unreported.
        long reNum = -1;
        if (moudles != null && moudles.size() > 0) {

            SQLiteDatabase db = ModuleDbHelper.getInstance()
                    .getWritableDatabase();
            // The transaction makes the updates all-or-nothing: an exception skips
            // setTransactionSuccessful, so endTransaction rolls everything back.
            db.beginTransaction();
            try {
            for (int i = 0; i < moudles.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("OrderNum", moudles.get(i).orderNum);
                cv.put("IsFav", moudles.get(i).isFav);
                db.update("Frame_Module", cv, "ModuleId=?",
                        new String[]{moudles.get(i).moduleguid});
            }
            reNum = 1;
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return reNum;
    }

    /**
     * 替换所有模块
     *
     * @param moudles 模块集合
     */
    public static synchronized long replaceAllModules(List<ModuleBean> moudles) {
        // A null list returns -1 and leaves the tables untouched, but an empty list still clears
        // both tables and returns 1.
        long reNum = -1;
        if (moudles != null) {

            SQLiteDatabase db = ModuleDbHelper.getInstance()
                    .getWritableDatabase();
            db.beginTransaction();
            try {
            // Both tables are emptied first so that parameters of modules missing from the new
            // list do not linger; a failure later rolls these deletes back too.
            db.delete("Frame_Module", null, null);
            db.delete("Frame_ModuleParam", null, null);
            if (moudles.size() > 0) {
                for (int i = 0; i < moudles.size(); i++) {
                    ModuleBean bean = moudles.get(i);
                    // The caller's beans get their orderNum overwritten with descending positions:
                    // with 3 modules, indices 0, 1, 2 get 3, 2, 1, so the descending sort in
                    // getModulesByFav returns them in list order.
                    bean.orderNum = moudles.size() - i;
                    // SQLiteDatabase.insert returns -1 instead of throwing on a ModuleId
                    // primary-key conflict, so a repeated id keeps the first row, while the
                    // repeat's parameters are still inserted below.
                    db.insert("Frame_Module", null, bean.toContentValues());
                    String moduleguid = moudles.get(i).moduleguid;
                    List<ParamBean> params = moudles.get(i).params;
                    // A module with null params gets no parameter rows.
                    if (params != null) {
                        for (ParamBean paramBean : params) {
                            ContentValues cv = new ContentValues();
                            cv.put("ModuleId", moduleguid);
                            cv.put("Key", paramBean.name);
                            cv.put("Value", paramBean.value);
                            db.insert("Frame_ModuleParam", null, cv);
                        }
                    }
                }
            }
            reNum = 1;
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        return reNum;
    }

    /**
     * 更新模块的Tips
     *
     * @param module 模块对象
     */
    public static synchronized long updateTips(ModuleBean module) {
        // Returns the number of rows that update changed, which is 0 for an unknown id, or -1 when
        // module is null.
        long reNum = -1;
        if (module != null) {

            SQLiteDatabase db = ModuleDbHelper.getInstance()
                    .getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Tips", module.tips);
            reNum = db.update("Frame_Module", cv, "ModuleId=?",
                    new String[]{module.moduleguid});
        }
        return reNum;
    }

    /**
     * 获取模块信息
     *
     * @param moduleId 模块Id
     */
    public static synchronized ModuleBean loadModule(String moduleId) {
        // The column order of this SELECT fixes the indexes 0 to 7 read below.
        SQLiteDatabase db = ModuleDbHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT ModuleId,Name,IconUrl,Type,Froward,OrderNum,IsFav,Tips FROM Frame_Module WHERE ModuleId=?",
                new String[]{moduleId});
        ModuleBean moudle = null;
        if (cursor.moveToNext()) {

            moudle = new ModuleBean();
            moudle.moduleguid = cursor.getString(0);
            moudle.modulename = cursor.getString(1);
            moudle.logo = cursor.getString(2);
            moudle.type = cursor.getString(3);
            moudle.forward = cursor.getString(4);
            // Each column is read as a string first, so NULL or empty text leaves the bean's
            // default value instead of being parsed as a number; Tips is a TEXT column turned into
            // an int by getInt.
            if (!TextUtils.isEmpty(cursor.getString(5))) {
                moudle.orderNum = cursor.getInt(5);
            }
            if (!TextUtils.isEmpty(cursor.getString(6))) {
                moudle.isFav = cursor.getInt(6);
            }
            if (!TextUtils.isEmpty(cursor.getString(7))) {
                moudle.tips = cursor.getInt(7);
            }

            // The parameter query runs on the same database while the outer cursor is still open.
            Cursor cursorParam = db
                    .rawQuery(
                            "SELECT Key,Value FROM Frame_ModuleParam WHERE ModuleId=?",
                            new String[]{moudle.moduleguid});
            ModuleLoadBean loadBean = new ModuleLoadBean();
            List<ParamBean> load_params = new ArrayList<>();
            List<ParamBean> params = new ArrayList<>();
            // Every row goes into params. "rest-url" fills restUrl and also stays in load_params,
            // the other six known keys only fill their field, and unknown keys go only to
            // load_params. Example: rows rest-url=a, can-search=1 and x=y give restUrl "a",
            // canSearch "1" and load_params [rest-url, x]. When a key repeats, the last row sets
            // the field.
            while (cursorParam.moveToNext()) {
                ParamBean bean = new ParamBean(cursorParam.getString(0),
                        cursorParam.getString(1));
                params.add(bean);
                if (TextUtils.equals("rest-url", bean.name)) {
                    loadBean.restUrl = bean.value;
                    load_params.add(bean);
                } else if (TextUtils.equals("h5-enter", bean.name)) {
                    loadBean.h5Enter = bean.value;
                } else if (TextUtils.equals("android-enter", bean.name)) {
                    loadBean.androidEnter = bean.value;
                } else if (TextUtils.equals("can-search", bean.name)) {
                    loadBean.canSearch = bean.value;
                } else if (TextUtils.equals("search-url", bean.name)) {
                    loadBean.searchUrl = bean.value;
                } else if (TextUtils.equals("tip-type", bean.name)) {
                    loadBean.tipType = bean.value;
                } else if (TextUtils.equals("menukey", bean.name)) {
                    loadBean.menukey = bean.value;
                } else {
                    load_params.add(bean);
                }
            }
            cursorParam.close();
            loadBean.params = load_params;
            moudle.loadBean = loadBean;
            moudle.params = params;

        }
        // moudle stays null when no row has this moduleId.
        cursor.close();
        return moudle;
    }

    /**
     * 根据是否常用按orderNum获取模块集合
     *
     * @param isFav isFav
     */
    public static synchronized List<ModuleBean> getModulesByFav(String isFav) {
        // isFav is bound as text, matching the TEXT type of the IsFav column, and rows come back
        // sorted by OrderNum, highest first.
        SQLiteDatabase db = ModuleDbHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT ModuleId,Name,IconUrl,Type,Froward,OrderNum,IsFav,Tips FROM Frame_Module WHERE IsFav=? Order By OrderNum desc",
                new String[]{isFav});
        List<ModuleBean> modules = new ArrayList<>();
        while (cursor.moveToNext()) {
            ModuleBean moudle = new ModuleBean();
            moudle.moduleguid = cursor.getString(0);
            moudle.modulename = cursor.getString(1);
            moudle.logo = cursor.getString(2);
            moudle.type = cursor.getString(3);
            moudle.forward = cursor.getString(4);
            if (!TextUtils.isEmpty(cursor.getString(5))) {
                moudle.orderNum = cursor.getInt(5);
            }
            // Unlike the columns around it, IsFav is read here without the emptiness check.
            moudle.isFav = cursor.getInt(6);
            if (!TextUtils.isEmpty(cursor.getString(7))) {
                moudle.tips = cursor.getInt(7);
            }

            // One parameter query runs per module row, sorted into fields and lists the same way
            // as in loadModule.
            Cursor cursorParam = db.rawQuery(
                    "SELECT Key,Value FROM Frame_ModuleParam WHERE ModuleId=?",
                    new String[]{moudle.moduleguid});
            ModuleLoadBean loadBean = new ModuleLoadBean();
            List<ParamBean> load_params = new ArrayList<>();
            List<ParamBean> params = new ArrayList<>();
            while (cursorParam.moveToNext()) {
                ParamBean bean = new ParamBean(cursorParam.getString(0),
                        cursorParam.getString(1));
                params.add(bean);
                if (TextUtils.equals("rest-url", bean.name)) {
                    loadBean.restUrl = bean.value;
                    load_params.add(bean);
                } else if (TextUtils.equals("h5-enter", bean.name)) {
                    loadBean.h5Enter = bean.value;
                } else if (TextUtils.equals("android-enter", bean.name)) {
                    loadBean.androidEnter = bean.value;
                } else if (TextUtils.equals("can-search", bean.name)) {
                    loadBean.canSearch = bean.value;
                } else if (TextUtils.equals("search-url", bean.name)) {
                    loadBean.searchUrl = bean.value;
                } else if (TextUtils.equals("tip-type", bean.name)) {
                    loadBean.tipType = bean.value;
                } else if (TextUtils.equals("menukey", bean.name)) {
                    loadBean.menukey = bean.value;
                } else {
                    load_params.add(bean);
                }
            }
            cursorParam.close();
            loadBean.params = load_params;
            moudle.loadBean = loadBean;
            moudle.params = params;

            modules.add(moudle);
        }
        cursor.close();
        return modules;
    }

    /**
     * 从配置项 entermenuparams 解析入口菜单及其参数
     */
    public static List<MenuBean> getEnterMenus() {
        // Not synchronized, and it touches no database: its only input is the config value.
        List<MenuBean> menuBeans = new ArrayList<>();
        String entermenuparams = ConfigStore.getConfigValue("entermenuparams");
        // A missing or empty config value returns an empty list.
        if (!TextUtils.isEmpty(entermenuparams)) {
            // Text that is not valid JSON makes the parser throw, and valid JSON that is not an
            // array falls through to the empty list.
            JsonElement arrayJson = new JsonParser().parse(entermenuparams);
            if (arrayJson instanceof JsonArray) {
                JsonArray array = arrayJson.getAsJsonArray();
                Gson gson = new Gson();
                // Gson fills each MenuBean, including its params list, from the objects in the
                // array.
                menuBeans = gson.fromJson(array, new TypeToken<ArrayList<MenuBean>>() {
                }.getType());
                for (MenuBean menuBean : menuBeans) {
                    // Menus without params keep loadBean unset.
                    if (menuBean.params != null) {
                        ModuleLoadBean loadBean = new ModuleLoadBean();
                        List<ParamBean> load_params = new ArrayList<>();
                        // Same key sorting as in loadModule, except that there is no separate full
                        // params list here, because menuBean.params already holds every entry.
                        for (ParamBean bean : menuBean.params) {
                            if (TextUtils.equals("rest-url", bean.name)) {
                                loadBean.restUrl = bean.value;
                                load_params.add(bean);
                            } else if (TextUtils.equals("h5-enter", bean.name)) {
                                loadBean.h5Enter = bean.value;
                            } else if (TextUtils.equals("android-enter", bean.name)) {
                                loadBean.androidEnter = bean.value;
                            } else if (TextUtils.equals("can-search", bean.name)) {
                                loadBean.canSearch = bean.value;
                            } else if (TextUtils.equals("search-url", bean.name)) {
                                loadBean.searchUrl = bean.value;
                            } else if (TextUtils.equals("tip-type", bean.name)) {
                                loadBean.tipType = bean.value;
                            } else if (TextUtils.equals("menukey", bean.name)) {
                                loadBean.menukey = bean.value;
                            } else {
                                load_params.add(bean);
                            }
                        }
                        loadBean.params = load_params;
                        menuBean.loadBean = loadBean;
                    }
                }
            }
        }
        return menuBeans;
    }

    /**
     * 获取可以搜索的模块
     */
    public static synchronized List<ModuleBean> getSearchableModules() {
        // Module ids come from the parameter table, so only modules with a stored "can-search" row
        // are considered.
        SQLiteDatabase db = ModuleDbHelper.getInstance().getWritableDatabase();
        List<ModuleBean> searchableModules = new ArrayList<>();

        Cursor cursor = db.rawQuery(
                "SELECT ModuleId FROM Frame_ModuleParam WHERE Key=? AND Value=?",
                new String[]{"can-search", "1"});
        while (cursor.moveToNext()) {
            // loadModule takes the class lock again, which works because Java locks are reentrant.
            // A null result (no module row) is skipped, and a module with several matching rows is
            // added once per row.
            ModuleBean module = loadModule(cursor.getString(0));
            if (module != null) {
                searchableModules.add(module);
            }
        }
        cursor.close();

        return searchableModules;

    }

}
