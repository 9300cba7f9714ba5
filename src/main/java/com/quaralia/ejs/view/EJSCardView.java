/*
 * Hosts an EJS web page inside a card. loadPage adds a container as card content, keys the card by
 * the container's generated view id and shows a web fragment in it. Fragments are tagged
 * cardId:pageUrl, and an old fragment with the same tag is removed before the new one is attached.
 * The nested container caps its measured height when a maximum is set.
 */
package com.quaralia.ejs.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.widget.cardview.CardView;

public class EJSCardView extends CardView {
    /**
     * 卡片页面的视图，在页面加载之前即可设置（如 setParentScrollView）
     */
    public EJSWebView webView;
    private PageContainer pageContainer;

    public EJSCardView(Context context) {
        super(context);
    }

    /**
     * 在卡片中加载页面
     *
     * @param height    内容高度（px），不大于0时随内容
     * @param maxHeight 自动高度时的最大高度（px），不大于0时不限
     */
    public void loadPage(AppCompatActivity act, EJSBean bean, int height, int maxHeight) {
        webView = new EJSWebView(getContext());
        pageContainer = new PageContainer(getContext());
        pageContainer.setId(View.generateViewId());
        pageContainer.maxHeight = maxHeight;
        // A height of 0 or less becomes WRAP_CONTENT, so the page content decides the height,
        // capped by maxHeight in PageContainer.
        addCardContent(pageContainer, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        // cardBean must be set before showFragment, because createFragment returns null without
        // it.
        cardBean = new CardBean(String.valueOf(pageContainer.getId()));
        showFragment(act, bean, pageContainer.getId(), 0);
    }

    /**
     * 内容高度随页面内容，不超过最大高度
     */
    public void setAutoHeight() {
        // Does nothing until loadPage has created the container.
        if (pageContainer != null) {
            ViewGroup.LayoutParams params = pageContainer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pageContainer.setLayoutParams(params);
        }
    }

    public void showFragment(AppCompatActivity act, EJSBean itemBean, int containerId, int index) {
        Fragment fragment = createFragment(act, itemBean, containerId, index);
        if (fragment != null) {
            attachFragment(act, fragment, containerId, index, (cardBean.getId() + ":" + itemBean.pageUrl));
        }
    }

    private Fragment createFragment(AppCompatActivity act, EJSBean itemBean, int containerId, int index) {
        if (act == null || itemBean == null || cardBean == null) {
            return null;
        }
        // Every card page gets pageStyle -1, which overwrites whatever the caller's bean held.
        itemBean.pageStyle = -1;
        String tag = cardBean.getId() + ":" + itemBean.pageUrl;
        FragmentManager manager = act.getSupportFragmentManager();
        Fragment resultFragment = manager.findFragmentByTag(tag);
        // 移除已存在的同名Fragment，再新建
        if (resultFragment != null) {
            // With card id 12 and URL a.html the tag is "12:a.html", so loading the same URL again
            // in the same card replaces the old fragment.
            manager.beginTransaction().remove(resultFragment).commit();
        }
        resultFragment = EJSWebFragment.newInstance(itemBean, containerId, index, this);
        return resultFragment;
    }

    /**
     * 页面容器，可限制最大高度
     */
    private static class PageContainer extends FrameLayout {
        int maxHeight;

        PageContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (maxHeight > 0) {
                // AT_MOST lets content be shorter than maxHeight but never taller: with maxHeight
                // 600 and content 900, the view measures 600. With 0 or less, the parent's spec
                // passes through unchanged.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
