/*
 * Status view that swaps two views supplied by the caller instead of the host's base content:
 * showStatus makes primaryView visible and hides secondaryView, hideStatus does the reverse, and
 * secondaryView may be null.
 */
package com.quaralia.ui.baseactivity.control;

import android.view.View;

public class ContentStatusPage extends StatusView {

    private View primaryView;
    private View secondaryView;

    public ContentStatusPage(ActivityControl host, View primaryView, View secondaryView) {
        super(host);
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        // The inner item is shown once here; after that, visibility is driven only through
        // primaryView, which starts hidden.
        statusItemView.setVisibility(View.VISIBLE);
        hideStatus();
    }

    @Override
    public void showStatus(int icon, String text) {
        setStatusIcon(icon);
        setStatusText(text);
        primaryView.setVisibility(View.VISIBLE);
        if (secondaryView != null) {
            secondaryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideStatus() {
        primaryView.setVisibility(View.GONE);
        if (secondaryView != null) {
            secondaryView.setVisibility(View.VISIBLE);
        }
    }

}
