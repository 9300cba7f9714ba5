/*
 * Contract for a page's top bar: exposes its view and sets button text, the background resource,
 * hiding and the right-side click handler.
 */
package com.quaralia.ui.baseactivity.control;

import android.view.View;

public interface TopBarControl {

    public View getView();

    public void setButtonText(int left, String title);

    public void setBackgroundRes(int resid);

    public void hideTopBar();

    public void setRightClickListener(View.OnClickListener rightListener);

}
