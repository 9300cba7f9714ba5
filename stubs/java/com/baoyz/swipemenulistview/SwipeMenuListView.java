/*
 * Stand-in for baoyongzhang SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenuListView
 * (com.baoyz.swipemenulistview:library 1.3.0, not served by Maven Central): a ListView whose rows get a menu
 * from the SwipeMenuCreator; swiping a row to the left shows its menu buttons (swiping right hides them),
 * a tap on a button calls OnMenuItemClickListener.onMenuItemClick(position, menu, index).
 * Rows whose menu stays empty are shown as the adapter made them.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Wraps the adapter so each row given menu items shows its buttons after a mostly horizontal
 * leftward swipe ends on it, and hides them after a rightward one; the library slides the row with
 * the finger and animates it, while this stub only switches the buttons' visibility when the
 * finger lifts.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mOpenPosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private final int mTouchSlop;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mDownPosition != INVALID_POSITION && Math.abs(dx) > mTouchSlop * 3 && Math.abs(dx) > Math.abs(dy) * 2) {
                    int position = dx < 0 ? mDownPosition : INVALID_POSITION;
                    if (position != mOpenPosition) {
                        mOpenPosition = position;
                        invalidateViews();
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 为每行加上菜单按钮的适配器
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View content = mAdapter.getView(position, null, parent);
            final SwipeMenu menu = new SwipeMenu(getContext());
            menu.setViewType(mAdapter.getItemViewType(position));
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            if (menu.getMenuItems().isEmpty()) {
                return content;
            }
            MenuRow row = new MenuRow(getContext());
            row.bind(content, menu, position, position == mOpenPosition);
            return row;
        }

        /**
         * The library passes the wrapped adapter's view types through and reuses rows; this stub
         * rebuilds every row, asking the adapter for a fresh view with a null convertView.
         */
        @Override
        public int getItemViewType(int position) {
            // 行视图有两种形态（带不带菜单），不复用
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(android.database.DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(android.database.DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    /**
     * 一行：原内容 + 菜单按钮（左滑后显示）
     */
    private class MenuRow extends LinearLayout {
        private final LinearLayout menuLayout;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(HORIZONTAL);
        }

        void bind(View newContent, final SwipeMenu menu, final int position, boolean open) {
            addView(newContent, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                d item = menu.getMenuItem(i);
                TextView button = new TextView(getContext());
                button.setText(item.c());
                button.setGravity(Gravity.CENTER);
                Drawable background = item.e();
                if (background != null) {
                    button.setBackground(background);
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here a listener that returns true closes the menu, and a missing
                        // listener also closes it; in the library the return value works the other
                        // way round, with false closing the menu and true keeping it open.
                        boolean close = mOnMenuItemClickListener == null
                                || mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (close) {
                            mOpenPosition = INVALID_POSITION;
                            invalidateViews();
                        }
                    }
                });
                int width = item.f() > 0 ? item.f() : ViewGroup.LayoutParams.WRAP_CONTENT;
                menuLayout.addView(button, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            addView(menuLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            menuLayout.setVisibility(open ? VISIBLE : GONE);
        }
    }
}
