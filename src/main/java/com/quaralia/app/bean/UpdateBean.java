/*
 * Update data: version name, message, url, and a must flag that defaults to 0.
 */
package com.quaralia.app.bean;

public class UpdateBean {
    public String versionname;
    public String message;
    public String url;
    public int must = 0;
}
