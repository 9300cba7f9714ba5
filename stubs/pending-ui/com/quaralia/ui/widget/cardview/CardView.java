/*
 * TEMPORARY compile shell for issue 6 (EJS), NOT the real class: issue 3 (ui components) brings the real one in.
 * Only the members the EJS code calls, so that the EJS bridge compiles and its tests run before issue 3 is merged.
 * Delete stubs/pending-ui/ and its compiler execution in pom.xml once issue 3 is merged.
 */
package com.quaralia.ui.widget.cardview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardView extends LinearLayout implements ICardView {
    protected CardBean cardBean;
    public View titleLayout;
    protected TextView titleText;
    protected LinearLayout contentLayout;

    public CardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        titleLayout = titleText;
        addView(titleLayout);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTitleAndIcon(String title, String iconUrl) {
        titleText.setText(title);
    }

    public int parseHeight(float unit) {
        return (int) (unit * 100 * getResources().getDisplayMetrics().density);
    }

    public void addCardContent(View content, int height) {
        contentLayout.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    protected void attachFragment(AppCompatActivity act, Fragment fragment, int containerId, int index, String tag) {
        act.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void setTitle(String text, String imageUrl) {
        titleText.setText(text);
    }

    @Override
    public void hideTitleBar() {
        titleLayout.setVisibility(GONE);
    }

    @Override
    public void setActionButtons(String[] texts, OnActionButtonClickListener listener) {
    }

    @Override
    public void hideActionBar() {
    }

    @Override
    public void showTip(String tip) {
    }

    @Override
    public void hideTip() {
    }

    @Override
    public void setTitleButton(String text, OnClickListener listener) {
    }

    @Override
    public void setContentHeightByUnit(float unit) {
    }

    public interface OnActionButtonClickListener {
        void onActionButtonClick(View v, int which);
    }

    public static class CardBean {
        private String id;

        public CardBean(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
