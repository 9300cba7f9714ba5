/*
 * A module entry that becomes a database row through toContentValues and sorts favourites first,
 * then by descending orderNum.
 */
package com.quaralia.app.bean;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import java.util.List;

public class ModuleBean implements Comparable<ModuleBean> {

    public String moduleguid;
    public String logo = "";
    public String type = "";
    public String forward = "";
    public String modulename;
    public ModuleLoadBean loadBean;
    public List<ParamBean> params;
    public int isFav = 1; //1是用项  0非常用 主要字段
    public int orderNum = 0;
    public int tips = 0; // 待办个数

    /**
     * Builds the row with fixed column keys, storing forward under the key Froward as spelled.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ModuleId", moduleguid);
        values.put("Name", modulename);
        values.put("IconUrl", logo);
        values.put("Type", type);
        values.put("Froward", forward);
        values.put("OrderNum", orderNum);
        values.put("IsFav", isFav);
        values.put("Tips", tips);
        return values;
    }

    /**
     * Puts isFav 1 before 0, and within equal isFav puts the higher orderNum first; e.g. a(1,2)
     * against b(1,5) gives 5-2=3, so b sorts before a.
     */
    @Override
    public int compareTo(@NonNull ModuleBean o) {
        if (o.isFav == isFav) {
            return o.orderNum - orderNum;
        } else {
            return o.isFav - isFav;
        }
    }

    @Override
    public String toString() {
        return "ModuleId:" + moduleguid + " Name:" + modulename + " IconUrl:" + logo + " Type:" + type + " Froward:" + type + " OrderNum:" + orderNum + " Tips:" + tips + " IsFav:" + isFav;
    }
}
