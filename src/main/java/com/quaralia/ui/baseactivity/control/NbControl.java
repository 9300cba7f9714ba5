package com.quaralia.ui.baseactivity.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.NbImageView;
import com.quaralia.ui.widget.NbTextView;

/**
 * 默认导航栏（pageStyle=1）：返回、标题、右侧按钮，颜色取自当前主题
 */
public class NbControl implements BottomControl, View.OnClickListener {

    protected Context context;
    protected BottomControl.Callback listener;
    protected View rootView;
    protected BottomControl.NbViewHolder navBar;

    private int backgroundColorRes;
    private int titleColorRes;
    private int buttonColorRes;

    public NbControl(Context context, BottomControl.Callback listener) {
        this.context = context;
        this.listener = listener;
        ThemeBean theme = ThemeManager.getInstance().getCurrentTheme();
        backgroundColorRes = (Integer) theme.topbarBackground;
        titleColorRes = (Integer) theme.topbarTitleTextColor;
        buttonColorRes = (Integer) theme.topbarButtonTextColor;
        initView();
        if (navBar.leftImage != null) {
            navBar.leftImage.setImageResource((Integer) theme.topbarBackImage);
        }
        refresh();
    }

    public void initView() {
        // LinearLayout parent (the page root) so that the bar keeps its 48dp height
        rootView = LayoutInflater.from(context).inflate(R.layout.frm_nb_style1, new android.widget.LinearLayout(context), false);
        navBar = new BottomControl.NbViewHolder();
        navBar.nbRoot = rootView.findViewById(R.id.nbRoot);
        navBar.nbBg = rootView.findViewById(R.id.nbBg);
        navBar.line = rootView.findViewById(R.id.line);
        navBar.tvTitle = (TextView) rootView.findViewById(R.id.nbTitle);
        navBar.tvTitle.setOnClickListener(this);
        navBar.leftImage = (NbImageView) rootView.findViewById(R.id.nbLeftIv1);
        navBar.leftImage.setOnClickListener(this);
        navBar.leftText = (DrawableText) rootView.findViewById(R.id.nbLeftTv1);
        navBar.leftText.setOnClickListener(this);
        navBar.rightImages = new NbImageView[]{(NbImageView) rootView.findViewById(R.id.nbRightIv1),
                (NbImageView) rootView.findViewById(R.id.nbRightIv2)};
        navBar.rightTexts = new NbTextView[]{(NbTextView) rootView.findViewById(R.id.nbRightTv1)};
        for (View view : navBar.rightImages) {
            view.setOnClickListener(this);
        }
        navBar.rightTexts[0].setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == navBar.leftImage) {
            listener.onNbBack();
        } else if (v == navBar.leftText) {
            listener.onNbLeft(v);
        } else if (v == navBar.tvTitle) {
            listener.onNbTitle(v);
        } else {
            for (int i = 0; i < navBar.rightImages.length; i++) {
                if (v == navBar.rightImages[i]) {
                    listener.onNbRight(v, i);
                    return;
                }
            }
            for (int i = 0; i < navBar.rightTexts.length; i++) {
                if (v == navBar.rightTexts[i]) {
                    listener.onNbRight(v, i);
                    return;
                }
            }
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public BottomControl.NbViewHolder getViewHolder() {
        return navBar;
    }

    @Override
    public void setTitle(String title) {
        if (navBar.tvTitle != null) {
            navBar.tvTitle.setText(title);
        }
    }

    @Override
    public void setTitleIcon(boolean show, int resId) {
        if (navBar.tvTitle != null) {
            navBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? resId : 0, 0);
        }
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNbBack() {
        navBar.leftImage.setVisibility(View.GONE);
    }

    @Override
    public void showNbBack() {
        navBar.leftImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNbBackground(int colorRes) {
        backgroundColorRes = colorRes;
        View bg = navBar.nbBg != null ? navBar.nbBg : navBar.nbRoot;
        bg.setBackgroundColor(colorRes == 0 ? Color.TRANSPARENT : ContextCompat.getColor(context, colorRes));
    }

    @Override
    public void setTitleColor(int colorRes) {
        titleColorRes = colorRes;
        if (navBar.tvTitle != null && colorRes != 0) {
            navBar.tvTitle.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    @Override
    public void setButtonColor(int colorRes) {
        buttonColorRes = colorRes;
        if (colorRes == 0) {
            return;
        }
        int color = ContextCompat.getColor(context, colorRes);
        navBar.leftText.setTextColor(color);
        navBar.leftImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        for (NbTextView text : navBar.rightTexts) {
            text.setTextColor(color);
        }
        for (NbImageView image : navBar.rightImages) {
            image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void hideLine() {
        navBar.line.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        setNbBackground(backgroundColorRes);
        setTitleColor(titleColorRes);
        setButtonColor(buttonColorRes);
    }
}
