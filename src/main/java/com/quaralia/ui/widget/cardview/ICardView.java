package com.quaralia.ui.widget.cardview;

/**
 * 页面所在的卡片
 */
public interface ICardView extends CardViewController {
}
