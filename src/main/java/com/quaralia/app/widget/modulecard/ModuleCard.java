/*
 * Shows the user's favourite modules as swipeable pages in a ViewPager, with a row of small bars
 * under it that marks the current page. The constructor creates a ModuleCardPresenter, registers
 * this card as its listener, builds the views in initView and asks the presenter to load modules
 * in initData. When the presenter reports back through onResult, buildPages cuts
 * controller.getModules() into pages of getFixedColumns() times getSpanCount() items, each drawn
 * by a ModuleCardView, then passes the total tip count to the OnDataChangedListener. Taps on a
 * page item come back to onItemClick, which turns the page-relative position into an index in the
 * full list and opens that module through ModuleNavigator; release cancels pending requests and
 * drops references.
 */
package com.quaralia.app.widget.modulecard;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.route.ModuleNavigator;
import com.quaralia.core.util.task.ResultCallback;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.cardview.CardView;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.viewpager.FilePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块卡片。
 */
public class ModuleCard extends CardView implements ResultCallback, ItemClickListener {
    /**
     * Receives controller.getTotalTips() after every page rebuild; it may be null, and then no one
     * is told.
     */
    public OnDataChangedListener callback;

    public View contentView;
    public LinearLayout pointContainer;
    public ViewPager viewPager;

    public ActivityControl pageControl;
    public ModuleCardPresenter controller;
    public ModuleNavigator moduleLoader;
    public FilePagerAdapter pagerAdapter;

    /**
     * pageControl and controller are assigned before initView and initData run, because initData
     * calls the presenter at once and the manage button reads both fields when clicked.
     */
    public ModuleCard(ActivityControl control, OnDataChangedListener listener) {
        super(control.getContext());
        this.pageControl = control;
        this.callback = listener;
        this.controller = new ModuleCardPresenter();
        this.controller.setListener(this);
        this.moduleLoader = new ModuleNavigator(control);

        initView();
        initData();
    }

    public void initView() {
        // Inflated without a parent and then added to the card by addCardContent with a
        // WRAP_CONTENT height, so the layout's root parameters are not used.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.wpl_module_card, null);
        pointContainer = (LinearLayout) contentView.findViewById(R.id.ll_point);
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_module);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recolours the indicator bars: the bar at the selected index gets text_blue and
                // every other bar gets line. This relies on drawPageIndicator adding one bar per
                // page; with one page there are no bars and the loop does nothing.
                for (int i = 0; i < pointContainer.getChildCount(); i++) {
                    if (i == position) {
                        pointContainer.getChildAt(i).setBackgroundResource(R.color.text_blue);
                    } else {
                        pointContainer.getChildAt(i).setBackgroundResource(R.color.line);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setCardTitle(getContext().getString(R.string.module_fav), R.mipmap.img_apply_common_tag);

        setCardButton(getContext().getString(R.string.manage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the manage screen with request code 0 and the presenter's current span
                // count, so the edit grids use the same number of columns as this card.
                ModuleCardManageActivity.start(pageControl.getFragment(), 0, controller.getSpanCount());
            }
        });

        addCardContent(contentView, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onResult(Object modules) {
        buildPages();
        if (callback != null) {
            callback.onDataChanged(controller.getTotalTips());
        }
    }

    /**
     * Only stores the value on the presenter; the pages keep their old layout until buildPages
     * runs again.
     */
    public void setSpanCount(int spanCount) {
        controller.setSpanCount(spanCount);

    }

    public void initData() {
        controller.loadModules();
    }

    public void bindContext() {
        controller.loadCards(pageControl.getContext().getApplicationContext());
    }

    public void buildPages() {
        // The current page is read before the adapter is replaced so that, after the rebuild, the
        // user stays on the same page.
        int curPos = 0;
        if (viewPager != null) {
            curPos = viewPager.getCurrentItem();
        }

        int pageCount = getPageCount();
        List<FilePagerAdapter.BasePage> pages = new ArrayList<FilePagerAdapter.BasePage>();
        if (pageCount > 0) {
            for (int i = 0; i < pageCount; i++) {
                List<ModuleBean> pageItems = getPageItems(i);
                int size = controller.getSpanCount();
                //只有一页时，模块按页面大小均分展示
                if (pageCount == 1) {
                    size = getPageSize(pageItems.size());
                }

                ModuleCardView cardView = new ModuleCardView(getContext(), size);
                cardView.setGravity(pageCount == 1 ? Gravity.CENTER : Gravity.TOP);
                cardView.bindModules(pageItems, this);
                pages.add(cardView);
            }
        }

        pagerAdapter = new FilePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive off screen. For 0 or 1 pages the value is below 1, and ViewPager
        // falls back to its default limit of 1.
        viewPager.setOffscreenPageLimit(pageCount - 1);
        viewPager.setCurrentItem(curPos);
        drawPageIndicator(pageCount, curPos);
    }

    /**
     * Draws one 5 dp by 2 dp bar per page with a 3 dp gap after each bar except the last,
     * highlighting curPos. Nothing is drawn when there are 0 or 1 pages.
     */
    public void drawPageIndicator(int pageSize, int curPos) {
        pointContainer.removeAllViews();
        if (pageSize > 1) {
            int width = DensityUtil.dp2px(pageControl.getContext(), 5.0F);
            int height = DensityUtil.dp2px(pageControl.getContext(), 2.0F);
            int margin = DensityUtil.dp2px(pageControl.getContext(), 3.0F);

            for (int i = 0; i < pageSize; i++) {
                LinearLayout pointView = new LinearLayout(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                if (i == curPos) {
                    pointView.setBackgroundResource(R.color.text_blue);
                } else {
                    pointView.setBackgroundResource(R.color.line);
                }
                if (i != pageSize - 1) {
                    layoutParams.setMargins(0, 0, margin, 0);
                }
                pointView.setLayoutParams(layoutParams);
                pointContainer.addView(pointView);
            }
        }
    }

    /**
     * Returns one page's slice. With 2 fixed columns and a span of 4, a page holds 8 items; page 1
     * of 10 modules is start 8 and end 16, which is clipped to 10. The slice is copied into a new
     * list so the page does not hold a subList view of the presenter's list.
     */
    public List<ModuleBean> getPageItems(int pageIndex) {
        int itemSpanSize = controller.getFixedColumns() * controller.getSpanCount();
        int startPos = pageIndex * itemSpanSize;
        int endPos = startPos + itemSpanSize;
        endPos = endPos > controller.getModules().size() ? controller.getModules().size() : endPos;
        return new ArrayList<ModuleBean>(controller.getModules().subList(startPos, endPos));
    }

    /**
     * Returns count when it is between 1 and the span minus 1, and otherwise the span. A span of 4
     * gives 2 for 2 items, and 4 for 0 or 6 items.
     */
    public int getPageSize(int count) {
        int pageSize = controller.getSpanCount();
        pageSize = count < pageSize && count > 0 ? count : pageSize;
        return pageSize;
    }

    /**
     * Rounds up: 10 modules at 8 per page gives 10/8 = 1, and since 8 < 10 the result becomes 2.
     * An empty list gives 0 pages. The product of columns and span must be positive, or the
     * division throws.
     */
    public int getPageCount() {
        int spanSize = controller.getFixedColumns() * controller.getSpanCount();
        int modulesSize = controller.getModules().size();
        int pageCount = modulesSize / spanSize;
        if (pageCount * spanSize < modulesSize) {
            pageCount += 1;
        }
        return pageCount;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        if (pageControl.getActivity().isFinishing() || controller.getModules() == null) return;
        if (viewPager != null) {
            int itemSpanSize = controller.getFixedColumns() * controller.getSpanCount();
            int pos = viewPager.getCurrentItem() * itemSpanSize + position;
            moduleLoader.openModule(controller.getModules().get(pos).loadBean);
        } else {
            moduleLoader.openModule(controller.getModules().get(position).loadBean);
        }
    }

    /**
     * Cancels request and tipRequest only when they have been executed and not yet cancelled. It
     * then detaches the presenter's listener so a late result cannot reach this card. Any later
     * call that uses controller or pageControl will fail, because both are null afterwards.
     */
    public void release() {
        if (controller != null) {
            if (controller.request != null && controller.request.isExecuted() && !controller.request.isCanceled()) {
                controller.request.cancel();
            }

            if (controller.tipRequest != null && controller.tipRequest.isExecuted() && !controller.tipRequest.isCanceled()) {
                controller.tipRequest.cancel();
            }
            if (controller.listener != null) {
                controller.listener = null;
            }
            controller = null;
        }

        if (pointContainer != null) {
            pointContainer.removeAllViews();
            pointContainer = null;
        }

        if (contentView != null) {
            contentView = null;
        }

        if (pageControl != null) {
            pageControl = null;
        }
    }

    /**
     * Called from onResult with the presenter's total tip count.
     */
    public interface OnDataChangedListener {
        void onDataChanged(Object data);
    }
}
