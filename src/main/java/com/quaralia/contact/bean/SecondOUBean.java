/*
 * Holds a user's extra organization post (organization id, title, order number, mark) and maps it
 * to ContentValues by column name.
 */
package com.quaralia.contact.bean;

import android.content.ContentValues;

/**
 * 用户兼任组织（Frame_SecondOU），UserGuid由调用方补充
 */
public class SecondOUBean {

    public String ouguid;
    public String title;
    public String ordernumber;
    public String mark;

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("OuGuid", ouguid);
        values.put("Title", title);
        values.put("OrderNumber", ordernumber);
        values.put("Mark", mark);
        return values;
    }
}
