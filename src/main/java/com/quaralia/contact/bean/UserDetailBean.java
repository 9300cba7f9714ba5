/*
 * Full user profile that ServerOperation fills from response JSON with Gson, matching its
 * lowercase field names; getContentValues maps the scalar fields to table column names for a
 * database write.
 */
package com.quaralia.contact.bean;

import android.content.ContentValues;

import java.util.List;

/**
 * 人员详细信息（Frame_User）
 */
public class UserDetailBean {

    public String userguid;
    public String loginid;
    public String displayname;
    public String ouguid;
    public String ouname;
    public String baseouname;
    public String ordernumber;
    public String title;
    public String telephoneoffice;
    public String telephonehome;
    public String mobile;
    public String email;
    public String sex;
    public String fax;
    public String postaladdress;
    public String postalcode;
    public String sequenceid;
    public String shortmobile;
    public String photourl;
    public String pinyininitials;
    // 兼任组织
    public List<SecondOUBean> secondoulist;

    /**
     * All 20 string fields are put, nulls included; secondoulist is left out, so secondary posts
     * are not covered by this map.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("UserGuid", userguid);
        values.put("LoginId", loginid);
        values.put("DisplayName", displayname);
        values.put("OuGuid", ouguid);
        values.put("BaseOuName", baseouname);
        values.put("OuName", ouname);
        values.put("OrderNumber", ordernumber);
        values.put("Title", title);
        values.put("Telephoneoffice", telephoneoffice);
        values.put("Telephonehome", telephonehome);
        values.put("Mobile", mobile);
        values.put("Email", email);
        values.put("Sex", sex);
        values.put("Fax", fax);
        values.put("PostalAddress", postaladdress);
        values.put("PostalCode", postalcode);
        values.put("SequenceId", sequenceid);
        values.put("ShortMobile", shortmobile);
        values.put("PinYinInitials", pinyininitials);
        values.put("PhotoUrl", photourl);
        return values;
    }
}
