/*
 * One attendance record: its location text and its "date time" string.
 */
package com.quaralia.app.widget.signin;

public class SignInBean {
    public String attendlocation;
    public String attendtime;
}
