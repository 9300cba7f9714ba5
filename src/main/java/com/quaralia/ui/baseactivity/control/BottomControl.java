/*
 * Describes the navigation bar control that a page uses, which the header comment places at the
 * top of the page despite the type's name. It covers the bar's view and its views held in
 * NbViewHolder, the title and its icon, showing the bar and its back button, colors, and the
 * divider line. The nested Callback collects the bar's click and search events for one listener,
 * and SearchListener alone carries the search events.
 */
package com.quaralia.ui.baseactivity.control;

import android.view.View;
import android.widget.TextView;

import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.NbImageView;
import com.quaralia.ui.widget.NbTextView;

/**
 * 页面顶部导航栏
 */
public interface BottomControl {

    View getView();

    NbViewHolder getViewHolder();

    void setTitle(String title);

    /**
     * 标题右侧图标
     */
    void setTitleIcon(boolean show, int resId);

    void hide();

    void show();

    void hideNbBack();

    void showNbBack();

    /**
     * @param colorRes 背景颜色资源，0为透明
     */
    void setNbBackground(int colorRes);

    void setTitleColor(int colorRes);

    void setButtonColor(int colorRes);

    void hideLine();

    /**
     * 重新应用颜色设置
     */
    void refresh();

    interface SearchListener {
        void onNbSearch(String keyword);

        void onNbSearchClear();
    }

    interface Callback extends SearchListener {
        void onNbLeft(View view);

        void onNbTitle(View view);

        /**
         * The index tells which of the right-side buttons was pressed.
         */
        void onNbRight(View view, int index);

        void onNbBack();
    }

    /**
     * Public fields give direct access to the bar's views; the right side holds arrays of image
     * and text buttons.
     */
    class NbViewHolder {
        public View nbRoot;
        public View nbBg;
        public View line;
        public TextView tvTitle;
        public NbImageView leftImage;
        public DrawableText leftText;
        public NbImageView[] rightImages;
        public NbTextView[] rightTexts;
    }
}
