/*
 * Control methods a card exposes to its page and, per its comment, to the card.* JS interface:
 * hiding it, its title bar, action buttons, tip and content height.
 */
package com.quaralia.ui.widget.cardview;

import android.view.View;

/**
 * 卡片对外（JS接口card.*）提供的控制方法
 */
public interface CardViewController {

    void hide();

    void setTitle(String text, String imageUrl);

    void hideTitleBar();

    void setActionButtons(String[] texts, CardView.OnActionButtonClickListener listener);

    void hideActionBar();

    void showTip(String tip);

    void hideTip();

    void setTitleButton(String text, View.OnClickListener listener);

    void setContentHeightByUnit(float unit);
}
