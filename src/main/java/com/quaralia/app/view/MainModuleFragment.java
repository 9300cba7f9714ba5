/*
 * Drives the home module page: a collapsing header with date, slogan and the navigation bar, a
 * shortcut row, a module card and a list of web cards stacked in llContainer inside a scroll view.
 * After onActivityCreated builds the views, CardPresenter calls back into initShortcutMenu,
 * onCardsLoaded and loadCardViews. cardViews maps card ids to their views so later loads can
 * reorder, reuse or drop them. Scroll callbacks reshape the header and switch the bar between a
 * clear and a solid style, tracked in headerCollapsed. EventBus messages and activity results from
 * scanning, card editing and request code 0 feed back into the cards or ModuleNavigator.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardListContract;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.presenter.CardPresenter;
import com.quaralia.app.route.ModuleNavigator;
import com.quaralia.app.widget.modulecard.MenuIconBinder;
import com.quaralia.app.widget.modulecard.ModuleCard;
import com.quaralia.app.widget.modulecard.ModuleCardNoSilde;
import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.misc.DateUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.ObservableScrollView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainModuleFragment extends FrmBaseFragment implements CardListContract.CardListCallback,
        ModuleCard.OnDataChangedListener, ObservableScrollView.ScrollViewListener,
        ObservableScrollView.OverScrolledListener {
    @BindView(R.id.ll_slogan)
    LinearLayout llSloganParent;
    @BindView(R.id.ll_nbbar)
    LinearLayout llNbbarParent;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_week)
    TextView tvWeek;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.sv)
    ObservableScrollView sv;
    @BindView(R.id.view_flag)
    View flag;
    @BindView(R.id.ll_edit_card)
    LinearLayout llEditCard;

    /**
     * True once the scroll passes the flag view and the bar is solid. It is also read by the
     * delayed runnables and by the 4097 message to choose the status bar font.
     */
    private boolean headerCollapsed = false;

    private ModuleNavigator scanHandler;

    /**
     * Maps each card id to the EJSCardView made for it. It is created lazily in loadCardViews and
     * kept across loads, so an existing card is moved rather than rebuilt.
     */
    private Map<String, View> cardViews;
    /**
     * When true, the next OaConstants.defaultRequestCode message only clears it and skips the
     * reload. It starts true and is set true again after card editing.
     */
    private boolean needRefresh = true;

    private CardListContract.CardListView modulePresenter;
    /**
     * Ids of the last loaded cards, each followed by "|", e.g. "a|b|". It is used to prune
     * cardViews.
     */
    private String cardIds = "";

    private MenuIconBinder cardLoader;
    /**
     * Holds only the most recently added module card, which onResume and onActivityResult use.
     */
    private ModuleCard moduleCard;

    /**
     * Filled from the children of ll_shortcut in their order; every child is cast to ImageView.
     */
    private ImageView[] shortcutIcons;

    /**
     * The fragment's arguments are an empty Bundle.
     */
    public static MainModuleFragment newInstance() {
        MainModuleFragment fragment = new MainModuleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here pairs with the unregister in onDestroyView.
        EventBus.getDefault()
                .register(this);
        setLayout(R.layout.wpl_module_fragment);
        initViews();
        // The presenter is made after initViews, since its callbacks use the bound views and
        // shortcutIcons.
        modulePresenter = new CardPresenter(pageControl, this);
        modulePresenter.start();
    }

    public void initViews() {
        LinearLayout shortcutBar = (LinearLayout) findViewById(R.id.ll_shortcut);
        shortcutIcons = new ImageView[shortcutBar.getChildCount()];
        for (int i = 0; i < shortcutIcons.length; i++) {
            shortcutIcons[i] = (ImageView) shortcutBar.getChildAt(i);
        }
        sv.setOverScrolledListener(this);
        sv.setScrollViewListener(this);
        initTitleBar();
        adjustBgHeight();
        ViewHelper.setPivotX(ivBg, 0);

        // On ACTION_DOWN over the flag view, sv's touch flag is cleared. Returning false leaves
        // the event unconsumed, so normal touch handling continues.
        flag.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sv.setTouch(false);
                }
                return false;
            }

        });

    }

    /**
     * 编辑卡片
     */
    @OnClick(R.id.iv_edit_card)
    public void goEditCardActivity() {
        // The MAX_FAV_COUNT constant doubles as the request code, which onActivityResult matches.
        EditCardActivity.startForResult(pageControl.getFragment(), EditCardActivity.MAX_FAV_COUNT);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDate();
        // Rebinds the module card on every resume while a user is logged in.
        if (UserSession.getInstance()
                .isLogin() && moduleCard != null) {
            moduleCard.bindContext();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault()
                .unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases helpers and drops references held by the fragment.
        if (scanHandler != null) {
            scanHandler.release();
            scanHandler = null;
        }
        if (cardViews != null) {
            cardViews.clear();
            cardViews = null;
        }
        if (shortcutIcons != null) {
            shortcutIcons = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        if (modulePresenter != null) {
            modulePresenter.onDestroy();
        }
        if (moduleCard != null) {
            moduleCard.release();
            moduleCard = null;
        }
        if (cardLoader != null) {
            cardLoader.release();
            cardLoader = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with result -1, the value of Activity.RESULT_OK, reloads the module
        // card's data.
        if ((requestCode == 0) && (resultCode == -1) && moduleCard != null) {
            moduleCard.initData();
        } else if (requestCode == ScanCaptureActivity.requestCode && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra(ScanCaptureActivity.EXTRA_SCAN_RESULT);
            if (scanHandler == null) {
                scanHandler = new ModuleNavigator(pageControl);
            }
            scanHandler.handleQrResult(result);
        } else if (requestCode == EditCardActivity.MAX_FAV_COUNT && resultCode == Activity.RESULT_OK) {
            //重新编辑卡片，card列表变化了，重新加载
            int allChildCount = llContainer.getChildCount();
            // Counts the EJSCardView children after index 0, the module card, then removes that
            // many views from the end. This assumes the cards follow every other child: a module
            // card plus 3 cards gives 4 children and 3 counted, so views 1 to 3 are removed.
            int ejsViewCount = 0;
            for (int i = 1; i < allChildCount; i++) {//从1开始,去掉功能模块
                View v = llContainer.getChildAt(i);
                //只统计卡片
                if (v instanceof EJSCardView) {
                    ejsViewCount++;
                }
            }
            llContainer.removeViewsInLayout(allChildCount - ejsViewCount, ejsViewCount);
            // cardViews still maps the removed views, so loadCardViews re-adds those whose ids
            // remain instead of creating them again. Setting needRefresh lets the next
            // defaultRequestCode message skip a second load.
            needRefresh = true;
            loadCardViews(pageControl.getContext());
        }
    }

    @Override
    public void initShortcutMenu() {
        // Binds the menu icons to the shortcut ImageViews collected in initViews.
        cardLoader = new MenuIconBinder(pageControl, shortcutIcons);
        cardLoader.loadMenus();
    }

    @Override
    public void onCardsLoaded(List<CardBean> cards) {
        // A non-null list adds one sliding ModuleCard per entry tagged "module" and shows the edit
        // entry; each addition replaces the moduleCard reference, so only the last one is kept. A
        // null list adds a single non-sliding card and hides the edit entry.
        if (cards != null) {
            for (CardBean cardBean : cards) {
                if (TextUtils.equals("module", cardBean.nativetag)) {
                    addModuleCard();
                }
            }

            llEditCard.setVisibility(View.VISIBLE);
        }
        else {
            addModuleCard("1");
            llEditCard.setVisibility(View.GONE);
        }
    }

    /**
     * 显示模块提光点<br/>
     * 模块角标代码入口
     */
    @Override
    public void onDataChanged(Object data) {
        // Only Integer payloads count. An amount above 0 turns the tip on in the host activity;
        // zero or less turns it off.
        if (getActivity() instanceof MainPageContract.MainPageNavigator && data instanceof Integer) {
            int amount = (int) data;
            ((MainPageContract.MainPageNavigator) getActivity()).setTips(pageControl.getFragment(), amount > 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // A type 4097 message that carries this fragment under "fragment" reapplies the status bar
        // font for the current header state.
        if (4097 == event.type) {
            if (event.extras != null && event.extras.get("fragment") == this) {
                pageControl.setStatusBarDarkFont(headerCollapsed);
            }
        }
        if (event.type == OaConstants.defaultRequestCode) {
            // A load runs only when needRefresh is false, and the flag is then cleared. So the
            // first message after it was set skips the load, and later messages always reload.
            if (!needRefresh) {
                loadCardViews(pageControl.getContext());
            }
            needRefresh = false;

            if (cardViews != null && cardViews.size() > 0) {
                // split drops trailing empty strings, so "a|b|" gives ["a","b"]. An empty cardIds
                // gives [""], so every key is removed.
                String[] cardId = cardIds.split("\\|");

                List<String> list = new ArrayList<String>();
                // Keys are collected in list and removed after the loop, because removing from the
                // HashMap while iterating its entrySet would throw
                // ConcurrentModificationException.
                for (Map.Entry<String, View> entry : cardViews.entrySet()) {

                    String key = entry.getKey();

                    boolean isRemove = false;

                    // isRemove ends true only when no id matches the key; a match breaks out with
                    // false.
                    for (String viewId : cardId) {
                        if (viewId.equals(key)) {
                            isRemove = false;
                            break;
                        }
                        else {
                            isRemove = true;
                        }
                    }
                    if (isRemove) {
                        llContainer.removeView(cardViews.get(key));
                        list.add(key);
                    }

                }
                if (list.size() > 0) {
                    for (String key : list) {
                        cardViews.remove(key);
                    }
                }

            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Ignores the passed deltas and reads the current scroll position, passing scrollX as the
        // ev parameter.
        updateHeaderOnScroll(scrollView, scrollView.getScrollX(), scrollView.getScrollY(), false, false);
    }

    @Override
    public void updateHeaderOnScroll(ObservableScrollView scrollView, int ev, int y, boolean isTouching,
            boolean isFirst) {
        // A negative y from over-scroll is clamped to 0.
        if (y < 0) {
            y = 0;
        }
        int h = ivBg.getHeight();

        // Once y passes the flag height minus 5 px, the bar turns solid with a line, a black title
        // and blue buttons. For example, a flag 200 px tall switches at y 196.
        if (y > flag.getHeight() - 5) {
            pageControl.getNbBar()
                    .setNbBackground(R.color.nbbar_bg);
            pageControl.getNbBar()
                    .getViewHolder().line.setVisibility(View.VISIBLE);

            // 标题文字
            pageControl.getNbBar()
                    .getViewHolder().tvTitle.setTextColor(Color.BLACK);
            // 标题图标
            pageControl.getNbBar()
                    .setButtonColor(R.color.nbbar_bg_blue);

            // The status bar font changes only when the state flips, 200 ms later. The runnable
            // reads headerCollapsed when it runs, so a quick flip back makes both posts apply the
            // latest state.
            if (!headerCollapsed) {
                headerCollapsed = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {

                    @Override
                    public void run() {
                        ((FrmBaseActivity)pageControl.getActivity()).pageControl.setStatusBarDarkFont(headerCollapsed);
                    }
                }, 200);
            }
        }
        else {
            pageControl.getNbBar()
                    .setNbBackground(0);
            pageControl.getNbBar()
                    .hideLine();

            // 标题文字
            pageControl.getNbBar()
                    .getViewHolder().tvTitle.setTextColor(Color.WHITE);
            // 标题图标
            pageControl.getNbBar()
                    .setButtonColor(R.color.white);

            if (headerCollapsed) {
                headerCollapsed = false;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {

                    @Override
                    public void run() {
                        ((FrmBaseActivity)pageControl.getActivity()).pageControl.setStatusBarDarkFont(headerCollapsed);
                    }
                }, 200);

            }
        }

        // The background's scaleY is 1 - y/h, capped at 1 and skipped once negative. For example,
        // h 400 and y 100 give 0.75, and y beyond 400 leaves the last scale. When h is 0 the ratio
        // is infinite or NaN, so nothing is set.
        float alpha = y / (float) h;
        alpha = 1 - alpha;
        if (alpha > 1) {
            alpha = 1;
        }
        if (alpha >= 0) {
            ViewHelper.setScaleY(ivBg, alpha);
        }

        // slogan 渐变消失
        float alpha2 = y / (float) h;
        // The slogan fades twice as fast: y 100 of h 400 gives alpha 0.5. It reaches 0 at y 200,
        // and beyond that the last value stays.
        alpha2 = 1 - 2 * alpha2;
        if (alpha2 > 1) {
            alpha2 = 1;
        }

        if (alpha2 >= 0) {
            ViewHelper.setAlpha(llSloganParent, alpha2);
        }

    }

    /**
     * 添加带滑动的模块卡片
     */
    public void addModuleCard() {
        // "0" selects the sliding ModuleCard.
        addModuleCard("0");
    }

    /**
     * 添加模块卡片，"1" 为不带滑动的模块卡片
     */
    public void addModuleCard(String modulecardId) {
        LinearLayout.LayoutParams params;
        // Both branches use the same margin params, and the card is appended after llContainer's
        // existing children.
        if (TextUtils.equals(modulecardId, "1")) {
            moduleCard = new ModuleCardNoSilde(pageControl, this);
            params = createCardParams();
            moduleCard.setLayoutParams(params);
        }
        else {
            moduleCard = new ModuleCard(pageControl, this);
            params = createCardParams();
            moduleCard.setLayoutParams(params);
        }
        llContainer.addView(moduleCard);
    }

    @Override
    public void loadCardViews(Context context) {
        // Walks the presenter's cards in order and rebuilds cardIds. A card already in cardViews
        // is removed and re-added, so the cards end up in list order after the earlier children.
        if (cardViews == null) {
            cardViews = new HashMap<String, View>();
        }
        List<CardBean> cardBeans = modulePresenter.getCards();
        cardIds = "";
        for (CardBean cardBean : cardBeans) {
            cardIds += cardBean.id + "|";

            if (cardViews.containsKey(cardBean.id)) {
                llContainer.removeView(cardViews.get(cardBean.id));

                // A card with no title is shown only when the needStaticCardKey config value is
                // "1". Otherwise its existing view stays detached but remains in cardViews.
                if (TextUtils.isEmpty(cardBean.title)) {
                    // 如果静态控件，样式用客户端自己，默认有标题，否则不显示，通过隐藏标题控制。
                    if (ConfigStore.getConfigValue(OaConstants.needStaticCardKey)
                            .equals("1")) {
                        llContainer.addView(cardViews.get(cardBean.id));
                    }
                }
                else {
                    llContainer.addView(cardViews.get(cardBean.id));
                }
            }
            else {

                // The same rule applies to new cards: a title, or the config value "1", is needed
                // before an EJSCardView is created and recorded.
                if (!TextUtils.isEmpty(cardBean.title)
                        || (TextUtils.isEmpty(cardBean.title) && ConfigStore.getConfigValue(OaConstants.needStaticCardKey)
                                .equals("1"))) {
                    EJSCardView cardView = new EJSCardView(context);
                    EJSBean ejsBean = new EJSBean(cardBean.pageurl);

                    // 静态的卡片，控件展现不出来，需要特别去赋值一下标题和图标。
                    if (TextUtils.isEmpty(cardBean.title) && TextUtils.isEmpty(cardBean.iconurl)) {
                        cardView.titleLayout.setVisibility(View.GONE);
                    }
                    else {
                        cardView.setTitleAndIcon(cardBean.title, cardBean.iconurl);
                    }

                    // Height and max height are parsed from the bean's strings before the page is
                    // loaded with them.
                    int height = cardView.parseHeight(cardBean.heightunit);
                    int maxheight = cardView.parseHeight(cardBean.maxheight);
                    cardView.loadPage((AppCompatActivity)pageControl.getActivity(), ejsBean, height, maxheight);

                    // 设置父ScrollView，使里面的加载更多不会失效。
                    cardView.webView.setParentScrollView(sv);

                    cardView.setLayoutParams(createCardParams());
                    // 设置自动高度
                    cardView.setAutoHeight();
                    llContainer.addView(cardView);
                    cardViews.put(cardBean.id, cardView);
                }
            }
        }
    }

    @Override
    public Map<String, View> getCardViews() {
        return cardViews;
    }

    /**
     * Shows the date as yyyy-MM-dd plus the weekday. This runs on each resume so the header rolls
     * over to a new day.
     */
    private void updateDate() {
        String date = DateUtil.format3(new Date(), "yyyy-MM-dd");
        String week = DateUtil.getTodayWeekday();
        tvDate.setText(date);
        tvWeek.setText(week);
    }

    /**
     * 初始化TitleBar部分
     */
    private void initTitleBar() {
        setTitle(getString(R.string.app_name)); // 应用名称
        LinearLayout linearLayout = (LinearLayout) pageControl.getRootView()
                .findViewById(R.id.root_layout);
        // The bar view is taken out of root_layout when it is the first child, since a view that
        // already has a parent cannot be added elsewhere. It then sits in llNbbarParent over the
        // header, with a clear background, no back button, and a white title and buttons.
        if (linearLayout.getChildAt(0) == pageControl.getNbBar()
                .getView()) {
            linearLayout.removeViewAt(0);
        }
        llNbbarParent.addView(pageControl.getNbBar()
                .getView());

        pageControl.getNbBar()
                .hideNbBack();
        pageControl.getNbBar()
                .hideLine();
        pageControl.getNbBar()
                .setNbBackground(0);
        pageControl.getNbBar()
                .setButtonColor(R.color.white);
        pageControl.getNbBar()
                .getViewHolder().tvTitle.setTextColor(Color.WHITE);
    }

    /**
     * 根据状态栏高度重设图片高度
     */
    private void adjustBgHeight() {
        // Only in immersive mode, the height becomes the status bar height plus
        // wpl_module_topiv_height, e.g. 60 + 300 = 360 px, so the image reaches under the status
        // bar.
        if (pageControl.isImmersive()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
            int height = pageControl.getStatusBarHeight() + pageControl.getContext()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.wpl_module_topiv_height);
            params.height = height;
            ivBg.setLayoutParams(params);
        }
    }

    /**
     * 创建卡片的 params
     */
    private LinearLayout.LayoutParams createCardParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Cards are full width and content height, with the card spacing as a bottom margin.
        params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing));
        return params;
    }

}
