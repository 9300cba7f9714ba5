/*
 * Organization record whose string fields getContentValues copies into a ContentValues keyed by
 * table column names, with counts, order numbers and flags kept as strings.
 */
package com.quaralia.contact.bean;

import android.content.ContentValues;

/**
 * 组织（Frame_OU）
 */
public class OUBean {

    public String ouguid;
    public String fullouname;
    public String ouname;
    public String parentouguid;
    public String haschilduser;
    public String haschildou;
    public String ordernum;
    public String usercount;

    public ContentValues getContentValues() {
        // Null fields are put as null, so a write stores NULL in those columns.
        ContentValues values = new ContentValues();
        values.put("OuGuid", ouguid);
        values.put("FullOuName", fullouname);
        values.put("OuName", ouname);
        values.put("ParentOuGuid", parentouguid);
        values.put("HasChildUser", haschilduser);
        values.put("HasChildOu", haschildou);
        values.put("OrderNum", ordernum);
        values.put("UserCount", usercount);
        return values;
    }
}
