/*
 * Builds a custom search header for an EJS web page and forwards the header's user actions to page
 * JavaScript through loadUrl("javascript:...") calls. onActivityCreated replaces the page's
 * default navigation bar with the inflated header, wires its buttons and the keyword field, then
 * enlarges it for an immersive status bar. The keyword field triggers headSearchTap() on focus and
 * headSearchValue(...) on Enter, and shows or hides the clear icon as text changes. showCancel and
 * setFilterBtn switch the header's right side between a cancel label and a filter icon, and
 * newZTBInstance builds the fragment's argument bundle.
 */
package com.quaralia.app.bjm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.ImmersiveUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebFragment;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.NbImageView;

public class BJM_EJSFragment extends EJSWebFragment implements View.OnKeyListener {
    LinearLayout root,topLinearLayout;
    ImageView iv_head,iv_voice;
    EditText etKeyWord;
    DrawableText nbRightTv1;
    NbImageView nbRightIv1;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        root = (LinearLayout) pageControl.findViewById(R.id.root_layout);
        // The default bar is removed only when it sits first in root, so the custom header added
        // at index 0 below takes its place rather than stacking above it.
        if(root.getChildAt(0) ==pageControl.getNbBar().getView()){
            root.removeViewAt(0);
        }

        View View = LayoutInflater.from(getContext()).inflate(R.layout.bjm_ejsfragment, null);
        topLinearLayout = View.findViewById(R.id.nbRoot);

        nbRightTv1 = View.findViewById(R.id.nbRightTv1);
        iv_voice = View.findViewById(R.id.iv_voice);
        iv_head = View.findViewById(R.id.iv_head);

        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置
                Intent intent = new Intent(getActivity(), BJM_SettingActivity.class);
                startActivity(intent);

            }
        });
        // This listener reads etKeyWord when it is clicked, which is after the field is assigned
        // further down in this method.
        iv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空
                etKeyWord.setText("");
            }
        });
        nbRightTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                getEjsWebView().loadUrl("javascript:appCancel()");//appCancel
            }
        });
        // 搜索
        etKeyWord = View.findViewById(R.id.etKeyWord);
        etKeyWord.setOnKeyListener(this);
        etKeyWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    getEjsWebView().loadUrl("javascript:headSearchTap()");
                }
            }
        });
        etKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // iv_voice acts as the clear button here, so it is visible only while the field
                // holds text; setSearchText and the clear click both pass through this check.
                if(s.length() == 0){
                    iv_voice.setVisibility(View.GONE);
                }else {
                    iv_voice.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 筛选
        nbRightIv1 = View.findViewById(R.id.nbRightIv1);
        nbRightIv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEjsWebView().loadUrl("javascript:showFilter()");//showFilter
            }
        });
        root.addView(topLinearLayout, 0);
        // 设置沉浸上高度
        changeImmerHeight();
    }

    /**
     * Stores the bean under "bean" and a resolved "pageStyle" in the arguments.
     */
    public static BJM_EJSFragment newZTBInstance(EJSBean ejsBean) {
        BJM_EJSFragment navframe = new BJM_EJSFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("bean", ejsBean);
        int pageStyle = ejsBean.pageStyle;
        // A non-empty ejs_pagestyle query parameter overrides the bean's pageStyle, with the
        // bean's value passed as the parse fallback; for example, a bean style of 1 and a URL
        // ending in "?ejs_pagestyle=2" give 2.
        Uri uri = Uri.parse(ejsBean.pageUrl);
        if (uri != null) {
            String pageStyleStr = uri.getQueryParameter("ejs_pagestyle");
            if (!TextUtils.isEmpty(pageStyleStr)) {
                pageStyle = ParseUtil.toIntWithDefault(pageStyleStr, pageStyle);
            }
        }
        arg.putInt("pageStyle", pageStyle);
        navframe.setArguments(arg);
        return navframe;
    }




    private void changeImmerHeight() {
        if (pageControl.isImmersive()) {
            // The resize applies only when the page is immersive and the device is on API 23 or
            // later, or runs Flyme or MIUI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || ImmersiveUtil.isFlymeOs() || ImmersiveUtil.isMiuiOs()) {

                int statusBarHeight = pageControl.getStatusBarHeight();
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) topLinearLayout.getLayoutParams();
                // Height becomes the nav bar dimension plus the status bar height, and the same
                // amount is added to the top padding so the controls sit below the status bar;
                // with a 48px bar and a 24px status bar the header is 72px tall with 24px more top
                // padding. Each call adds the padding again, so it runs once per created view.
                linearParams.height = getResources().getDimensionPixelSize(R.dimen.frm_nb_bg_height) + statusBarHeight;
                topLinearLayout.setLayoutParams(linearParams);
                topLinearLayout.setPadding(topLinearLayout.getPaddingLeft(), topLinearLayout.getPaddingTop() + statusBarHeight, topLinearLayout.getPaddingRight(), topLinearLayout.getPaddingBottom());
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        getEjsWebView();

    }



    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is acted on; the matching key-up is not.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            // 隐藏软键盘
            ActivityUtil.hideSoftInput(etKeyWord);
            // 搜搜事件
            String searchText = etKeyWord.getText().toString().trim();
            if(!TextUtils.isEmpty(searchText)){
                // escape the text for a single-quoted JavaScript string
                String escapedText = searchText.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                getEjsWebView().loadUrl("javascript:headSearchValue('"+escapedText+"')");// headSearchValue
            }
            // Enter is consumed even when the trimmed text is empty, while every other key returns
            // false so the field handles normal typing.
            return true;
        }
        return false;
    }

    public void showCancel() {
        nbRightTv1.setVisibility(View.VISIBLE);
        nbRightIv1.setVisibility(View.GONE);
    }
    /**
     * Moving focus onto the web view takes it away from etKeyWord, and the keyboard is closed
     * through the field's window token.
     */
    public void setFilterBtn() {
        nbRightIv1.setVisibility(View.VISIBLE);
        nbRightTv1.setVisibility(View.GONE);

        getEjsWebView().setFocusable(true);
        getEjsWebView().setFocusableInTouchMode(true);
        getEjsWebView().requestFocus();

        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(etKeyWord.getWindowToken(),0);
        }
    }
    public void setSearchText(String text) {
        etKeyWord.setText(text);
    }
}
