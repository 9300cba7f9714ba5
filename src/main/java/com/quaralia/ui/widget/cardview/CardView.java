/*
 * Card built from an inflated layout: a title bar with an optional icon and button, a content
 * frame, a tip line and a bottom row of equal-width action buttons. The constructor inflates
 * frm_card_view into itself and keeps its parts in public fields, so callers can reach them
 * directly or through the ICardView methods, several of which forward to the setters here. Content
 * height is set in pixels by addCardContent or derived from units of UNIT_HEIGHT_DP by
 * parseHeight. attachFragment turns the content frame into a fragment container by giving it the
 * caller's id.
 */
package com.quaralia.ui.widget.cardview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.R;

/**
 * 工作台卡片：标题栏（图标、标题、右侧按钮）、内容区、提示语、底部按钮栏
 */
public class CardView extends LinearLayout implements ICardView {

    /**
     * 内容高度单位（dp）：heightunit为1时的高度
     */
    public static final int UNIT_HEIGHT_DP = 50;

    public View titleLayout;
    public ImageView titleIcon;
    public TextView titleText;
    public TextView titleButton;
    public FrameLayout contentLayout;
    public TextView tipText;
    public LinearLayout actionBar;
    protected CardBean cardBean;

    public interface OnActionButtonClickListener {
        void onActionButtonClick(View v, int which);
    }

    /**
     * 卡片标识，作为其中页面Fragment的tag前缀
     */
    public static class CardBean {
        private final String id;

        public CardBean(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public CardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflating with this as the root attaches the layout's children directly to this vertical
        // LinearLayout, which the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.frm_card_view, this);
        titleLayout = findViewById(R.id.ll_card_title);
        titleIcon = (ImageView) findViewById(R.id.iv_card_icon);
        titleText = (TextView) findViewById(R.id.tv_card_title);
        titleButton = (TextView) findViewById(R.id.tv_card_button);
        contentLayout = (FrameLayout) findViewById(R.id.fl_card_content);
        tipText = (TextView) findViewById(R.id.tv_card_tip);
        actionBar = (LinearLayout) findViewById(R.id.ll_card_action);
    }

    public void setCardTitle(String title, int iconRes) {
        // Showing the title bar here undoes an earlier hideTitleBar. An icon resource of 0 hides
        // the icon.
        titleLayout.setVisibility(VISIBLE);
        titleText.setText(title);
        if (iconRes != 0) {
            titleIcon.setImageResource(iconRes);
            titleIcon.setVisibility(VISIBLE);
        } else {
            titleIcon.setVisibility(GONE);
        }
    }

    public void setTitleAndIcon(String title, String iconUrl) {
        titleLayout.setVisibility(VISIBLE);
        titleText.setText(title);
        // A null or empty URL hides the icon; otherwise Universal Image Loader loads the image in
        // the background with the app's options.
        if (TextUtils.isEmpty(iconUrl)) {
            titleIcon.setVisibility(GONE);
        } else {
            titleIcon.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(iconUrl, titleIcon, AppContext.getImageOptions(0));
        }
    }

    public void setCardButton(String text, OnClickListener listener) {
        titleButton.setText(text);
        titleButton.setOnClickListener(listener);
        // An empty text hides the button, but the listener is still attached to it.
        titleButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void addCardContent(View content, int height) {
        // Only one content view is kept, so earlier ones are removed. height is in pixels or a
        // constant such as WRAP_CONTENT, as parseHeight returns.
        contentLayout.removeAllViews();
        contentLayout.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * 按高度单位换算像素高度，单位不大于0时为自适应高度
     */
    public int parseHeight(float unit) {
        // Units of zero or less give WRAP_CONTENT. Otherwise, unit 2 gives 100 dp, which
        // DensityUtil converts to pixels.
        if (unit <= 0) {
            return LayoutParams.WRAP_CONTENT;
        }
        return DensityUtil.dp2px(getContext(), unit * UNIT_HEIGHT_DP);
    }

    /**
     * 把页面Fragment放入卡片内容区
     */
    protected void attachFragment(AppCompatActivity act, Fragment fragment, int containerId, int index, String tag) {
        // replace needs a view with containerId in the activity's hierarchy, so the content frame
        // takes that id.
        if (contentLayout.getId() != containerId) {
            contentLayout.setId(containerId);
        }
        // commitAllowingStateLoss avoids the exception that commit throws after the activity state
        // is saved, but the transaction may then be lost if that state is restored.
        act.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void setTitle(String text, String imageUrl) {
        setTitleAndIcon(text, imageUrl);
    }

    @Override
    public void hideTitleBar() {
        titleLayout.setVisibility(GONE);
    }

    @Override
    public void setActionButtons(String[] texts, final OnActionButtonClickListener listener) {
        // Old buttons are removed first, so each call replaces the whole set.
        actionBar.removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            TextView button = new TextView(getContext());
            button.setText(texts[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setTextColor(getResources().getColor(R.color.text_blue));
            button.setBackgroundResource(R.drawable.frm_click_item_bg);
            // Copying i into a final local gives each click its own index, 0 for the first text.
            final int which = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onActionButtonClick(v, which);
                    }
                }
            });
            // A width of 0 with weight 1 splits the bar evenly; each button is 40 dp high.
            actionBar.addView(button, new LayoutParams(0, DensityUtil.dp2px(getContext(), 40), 1));
        }
        // An empty array leaves the bar hidden.
        actionBar.setVisibility(texts.length > 0 ? VISIBLE : GONE);
    }

    @Override
    public void hideActionBar() {
        // The tip is hidden together with the bar.
        actionBar.setVisibility(GONE);
        tipText.setVisibility(GONE);
    }

    @Override
    public void showTip(String tip) {
        tipText.setText(tip);
        tipText.setVisibility(VISIBLE);
    }

    @Override
    public void hideTip() {
        tipText.setVisibility(GONE);
    }

    @Override
    public void setTitleButton(String text, OnClickListener listener) {
        setCardButton(text, listener);
    }

    @Override
    public void setContentHeightByUnit(float unit) {
        // The cast expects the frame's parent to give it LinearLayout.LayoutParams, which is what
        // LayoutParams resolves to inside this class; any other params type makes the cast throw.
        LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
        params.height = parseHeight(unit);
        contentLayout.setLayoutParams(params);
    }
}
