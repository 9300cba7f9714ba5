/*
 * Contact-list row with public string fields and a Comparable sort on ordernumber.
 */
package com.quaralia.contact.bean;

import com.quaralia.core.util.misc.ParseUtil;

/**
 * 通讯录列表中的人员，按排序号从大到小排列
 */
public class UserBean implements Comparable<UserBean> {

    public String userguid;
    public String loginid;
    public String displayname;
    public String ordernumber;
    public String title;
    public String photourl;
    public String pinyininitials;
    public String sequenceid;
    public String ouname;
    public String baseouname;
    public String ouguid;

    @Override
    public int compareTo(UserBean other) {
        // Both order numbers are parsed with 0 as the fallback, and other minus this puts larger
        // numbers first; e.g. this 3 and other 5 gives 2, so this sorts after other.
        return ParseUtil.toIntWithDefault(other.ordernumber, 0) - ParseUtil.toIntWithDefault(ordernumber, 0);
    }
}
