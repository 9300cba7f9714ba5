/*
 * Lets a page shown inside a card widget drive that card under the bridge name "card". Unlike the
 * other bridges, each method receives a CardViewController and forwards the page's arguments to
 * it. Most methods report success right away. addActionBtns and setTitleBtn keep the callback and
 * fire it on each click, so a single call can produce many success results.
 */
package com.quaralia.ejs.api;

import android.view.View;

import com.quaralia.core.util.misc.JsonUtil;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ui.widget.cardview.CardView;
import com.quaralia.ui.widget.cardview.CardViewController;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CardView Api 实现
 */
public class CardApi implements IBridgeImpl {

    /**
     * Name under which the bridge exposes these methods to the page.
     */
    public static String RegisterName = "card";

    /**
     * 收起卡片
     */
    public static void hide(CardViewController cardViewController, WebView view, JSONObject object, final Callback callback) {
        cardViewController.hide();
        callback.applySuccess();
    }

    /**
     * 设置标题（标题文字、标题前图标）
     */
    public static void setTitle(final CardViewController cardViewController, final WebView view, final JSONObject object, final Callback callback) {
            // A missing text or imageUrl is passed to the card as an empty string.
            cardViewController.setTitle(object.optString("text"), object.optString("imageUrl"));
            callback.applySuccess();
    }

    /**
     * 隐藏标题
     */
    public static void hideTitleBar(CardViewController cardViewController, WebView view, JSONObject object, Callback callback) {
        cardViewController.hideTitleBar();
        callback.applySuccess();
    }

    /**
     * 增加按钮（支持多个按钮）
     */
    public static void addActionBtns(CardViewController cardViewController, WebView view, JSONObject object, final Callback callback) {
        JSONArray arr = object.optJSONArray("buttonTexts");
        // Fails when "buttonTexts" is absent or the conversion returns null.
        String[] buttonTexts = JsonUtil.toStringArray(arr, null);
        if (arr == null || buttonTexts == null) {
            callback.applyFail("按钮添加失败");
        } else {
            // The call itself reports nothing; each button click sends success with the listener's
            // which value.
            cardViewController.setActionButtons(buttonTexts, new CardView.OnActionButtonClickListener() {
                @Override
                public void onActionButtonClick(View v, int which) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("which", which);
                    callback.applySuccess(map);
                }
            });
        }
    }

    /**
     * 隐藏按钮及其他底部栏
     */
    public static void hideActionBar(CardViewController cardViewController, WebView view, JSONObject object, Callback callback) {
        cardViewController.hideActionBar();
        callback.applySuccess();
    }

    /**
     * 显示提示语
     */
    public static void showTip(CardViewController cardViewController, WebView view, JSONObject object, final Callback callback) {
        cardViewController.showTip(object.optString("tip"));
        callback.applySuccess();
    }

    /**
     * 隐藏提示语
     */
    public static void hideTip(CardViewController cardViewController, WebView view, JSONObject object, final Callback callback) {
        cardViewController.hideTip();
        callback.applySuccess();
    }

    /**
     * 设置标题栏右端按钮（文字）
     */
    public static void setTitleBtn(CardViewController cardViewController, WebView view, final JSONObject object, final Callback callback) {
        // Success is sent only when the title button is clicked, once for each click.
        cardViewController.setTitleButton(object.optString("text"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.applySuccess();
            }
        });
    }

    /**
     * 设置卡片内容器高度
     */
    public static void setContentHeight(CardViewController cardViewController, WebView view, JSONObject object, Callback callback) {
        // "unit" is parsed as a float; empty or unparsable text leaves 0 and fails. For example,
        // "abc" gives 0 and fails, while "1.5" gives setContentHeightByUnit(1.5f).
        String unit = object.optString("unit");
        float f = 0f;
        try {
            f = Float.parseFloat(unit);
        } catch (Exception e) {
        }
        if (f <= 0) {
            callback.applyFail("参数不合法");
        } else {
            cardViewController.setContentHeightByUnit(f);
            callback.applySuccess();
        }

    }
}
