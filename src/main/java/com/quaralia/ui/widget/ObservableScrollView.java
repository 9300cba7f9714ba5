/*
 * Extends ScrollView to forward scroll and over-scroll positions to optional listeners, to drop
 * touch input on request, and to share drags with an outer ScrollView. When a parent is registered
 * and the child is taller than this view, a press makes the parent stop intercepting so this view
 * scrolls. Dragging down at the top, dragging up at the bottom, or releasing hands control back to
 * the parent. onInterceptTouchEvent sees the press first, recording the start Y and the overflow
 * flag that onTouchEvent reads.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 重写ScrollView：
 * 1、返回滚动监听
 * 2、屏蔽触摸滑动
 * 3、屏蔽嵌套的滚动视图
 *
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Cleared by setTouch(false) and reset to true by the next onTouchEvent, so it blocks one
	 * event only.
	 */
	private Boolean touchEnabled = true;// 是否允许滑动
	private ScrollViewListener scrollChangedListener = null;// 滚动监听
	private OverScrolledListener overScrolledListener = null;// 触发弹性滑动监听
	private ScrollView parentScrollView;// 父级的ScrollView
	private int lastTouchY;// 上一次Touch的Y坐标

	/**
	 * Set to true in onInterceptTouchEvent once the child is taller than this view; nothing in
	 * this class sets it back.
	 */
	private boolean childOverflows = false;// 判断子视图高度是否大于自身高度

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置是否允许滑动
	 * 
	 * @param touchEnabled
	 */
	public void setTouch(Boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	/**
	 * 设置父级的ScrollView
	 * 
	 * @param parentScrollView
	 */
	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	/**
	 * 设置滑动监听
	 * 
	 * @param scrollViewListener
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollChangedListener = scrollViewListener;
	}

	/**
	 * 设置弹性滑动监听
	 * 
	 * @param overScrolledListener
	 */
	public void setOverScrolledListener(OverScrolledListener overScrolledListener) {
		this.overScrolledListener = overScrolledListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (overScrolledListener != null) {
			overScrolledListener.updateHeaderOnScroll(this, scrollX, scrollY, clampedX, clampedY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchEnabled) {
			View child = getChildAt(0);
			if (parentScrollView != null) {
				if (childOverflows) {
					if (ev.getAction() == MotionEvent.ACTION_MOVE) {
						// 子视图高度大于自身高度，滑动屏蔽
						int height = child.getMeasuredHeight() - getMeasuredHeight();
						// height is the largest scroll offset. A 1500 px child in a 600 px view
						// gives 900, so scrollY >= 900 means the bottom is reached.
						int scrollY = getScrollY();
						int y = (int) ev.getY();
						// A larger y than last time means the finger moved down, pulling the
						// content toward its top.
						if (lastTouchY < y) {
							if (scrollY <= 0) {
								// 向下滑动，到达顶部，解除屏蔽让父级接管
								setParentScrollAble(true);
								// Returning false leaves this move unconsumed and skips the
								// lastTouchY update below.
								return false;
							} else {
								// 向下滑动，未到达顶部，重新屏蔽让自己处理
								setParentScrollAble(false);
							}
						} else if (lastTouchY > y) {
							if (scrollY >= height) {
								// 向上滑动，到达底部，解除屏蔽让父级接管
								setParentScrollAble(true);
								return false;
							} else {
								// 向上滑动，未到达底部，重新屏蔽让自己处理
								setParentScrollAble(false);
							}
						}
						lastTouchY = y;
					}
				}
			}
			return super.onTouchEvent(ev);
		} else {
			// Returning false for a press means, under normal dispatch, the rest of that gesture
			// is not delivered here.
			touchEnabled = true;
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View child = getChildAt(0);
		// Compares laid-out heights, so before the first layout both are 0 and no overflow is
		// found.
		if (child != null && child.getHeight() > getHeight()) {
			childOverflows = true;
		}
		if (parentScrollView != null && childOverflows) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				lastTouchY = (int) ev.getY();
				setParentScrollAble(false);
				return super.onInterceptTouchEvent(ev);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				setParentScrollAble(true);
			} else {
				ev.getAction();
			}
			return super.onInterceptTouchEvent(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	private void setParentScrollAble(boolean flag) {
		if (parentScrollView != null) {
			// flag true lets the parent intercept again; false stops it for the current gesture.
			parentScrollView.requestDisallowInterceptTouchEvent(!flag);
		}

	}

	/**
	 * 滚动监听接口
	 */
	public interface ScrollViewListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * 弹性滑动监听接口
	 */
	public interface OverScrolledListener {
		void updateHeaderOnScroll(ObservableScrollView scrollView, int scrollX, int scrollY, boolean clampedX, boolean clampedY);
	}

}
