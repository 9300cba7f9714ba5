/*
 * Holds the latest message of one message type and converts it into a row for the local
 * Frame_Message table.
 */
package com.quaralia.message.bean;

import android.content.ContentValues;

import com.google.gson.Gson;

/**
 * 消息类型的最新一条消息
 */
public class MessageBean {
    public String messageguid;
    public String typeid;
    public String typename;
    public String moduleguid;
    public String sendtime;
    public String fromusername;
    /**
     * Stored as a JSON string column; a null pushinfo gives a null column.
     */
    public PushInfoBean pushinfo;
    public int istop;
    /**
     * 未读数
     */
    public int tips;
    /**
     * 是否提醒（免打扰为0），默认提醒
     */
    public int isenable = 1;

    /**
     * Frame_Message 表的一行
     */
    public ContentValues toContentValues() {
        // Column names differ from the field names; for example, messageguid goes to MessageId and
        // isenable goes to IsNotify.
        ContentValues values = new ContentValues();
        values.put("MessageId", messageguid);
        values.put("TypeId", typeid);
        values.put("TypeName", typename);
        values.put("ModuleId", moduleguid);
        values.put("PushInfo", pushinfo == null ? null : new Gson().toJson(pushinfo));
        values.put("Sendtime", sendtime);
        values.put("FromUsername", fromusername);
        values.put("IsTop", istop);
        values.put("Tips", tips);
        values.put("IsNotify", isenable);
        return values;
    }
}
