/*
 * One main-page tab: its title, the fragment it shows, and the selected and unselected image ids.
 */
package com.quaralia.app.bean;

import android.support.v4.app.Fragment;

public class MainPageBean {
    public String title;
    public Fragment fragment;
    public int selectedImageId;
    public int unselectedImageId;
}
