/*
 * Plain holder for a theme identifier and the top bar colours and images, typed as Object so each
 * can hold any value form.
 */
package com.quaralia.ui.baseactivity.control;

public class ThemeBean {
    public String themeId;
    public Object topbarBackground;
    public Object topbarTitleTextColor;
    public Object topbarButtonTextColor;
    public Object topbarBackImage;
    public Object otherImage;
    public Object otherImage2;
}
