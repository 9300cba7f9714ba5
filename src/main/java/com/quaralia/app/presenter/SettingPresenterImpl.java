/*
 * Builds and handles the personal settings page. start sends the session's displayname, ouname and
 * photo URL to the view, then the model's chart data. showChart lays out each inner list of item
 * maps as a card group of inflated rows with dividers, tags each row's button and registers this
 * object as its click listener. onClick compares that tag with localized strings to open the
 * business card or feedback web page, or the file manager, security settings, feedback, about or
 * settings screen. refreshChart clears the view and control references, after which showChart and
 * onClick do nothing.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contact.MinePresenter;
import com.quaralia.app.contract.ChartContract;
import com.quaralia.app.route.PageUrls;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.FeedbackActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.SecuritySettingActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPresenterImpl implements View.OnClickListener, ChartContract.ChartView {

    private ActivityControl control;

    private ChartContract.ChartCallback view;

    private ChartContract.ChartModel model;

    public SettingPresenterImpl(ActivityControl control, ChartContract.ChartCallback view) {
        this.control = control;
        this.view = view;

        model = new MinePresenter(control.getContext().getApplicationContext());

        // Read once at construction. itemMarginLr indents the dividers between rows, and
        // cardSpacing is the bottom gap after each group.
        itemMarginLr = control.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_personal_item_marginlr);
        cardSpacing = control.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing);
    }

    @Override
    public void start() {
        String name = UserSession.getInstance().getUserInfo().optString("displayname");
        String title = UserSession.getInstance().getUserInfo().optString("ouname");
        String cache = UserSession.getInstance().getUserPhotoUrl();

        if (view != null) {
            view.onSelectionChanged(name, title, cache);
            // The header is filled before the chart data is handed over.
            view.onDataLoaded(model.getChartData());
        }
    }

    @Override
    public void refreshChart() {

        if (view != null) {
            view = null;
        }

        if (control != null) {
            control = null;
        }
    }

    private int itemMarginLr;

    private int cardSpacing;

    @Override
    public void showChart(LinearLayout view, List<List<Map<String, String>>> chartMap) {
        // Inside this method view is the LinearLayout parameter, so the presenter's own callback
        // has to be reached as this.view.
        if (chartMap != null && control != null && this.view != null) {
            for (List<Map<String, String>> group : chartMap) {
                addCardGroup(view, group);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the row's ITEM_TAG, or its ITEM_TEXT when that is empty, as set in
        // addCardGroup.
        String tag = (String)v.getTag();
        // This is a separate if, not part of the else-if chain below, so the business card check
        // runs before the other tags are compared.
        if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_myCard))) {
            // my busicard.
            Map<String, String> paraMap = new HashMap<>();
            String baseUrl = UserSession.getInstance().getPlatformUrl();
            // Keeps the platform URL up to and including the first "EMP7" and appends the card
            // path; for example, "a/EMP7/b" becomes "a/EMP7" plus businessCardUrl.
            String url = baseUrl.substring(0, baseUrl.indexOf("EMP7") + "EMP7".length()) + PageUrls.businessCardUrl;
            paraMap.put("pageurl", url);
            PluginRegistry.getInstance().invokeByPath(control.getContext(), "ejs.provider.openNewPage", paraMap, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                }

                @Override
                public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {
                    if (control != null) {
                        control.toast(errorMsg);
                    }
                }
            });
        }
        if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_myfile))) {
            FileManageActivity.go(control.getContext());
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_account_save))) {
            SecuritySettingActivity.go(control.getContext());
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.feedback_title))) {
            // compareTo compares the version strings character by character, so "7.3" takes the
            // web page and "7.1" falls back to the native feedback screen.
            if (UserSession.getInstance().getPlatformVersion().compareTo("7.2") >= 0) {
                // 新建意见反馈界面
                Map<String, String> paraMap = new HashMap<>();
                String baseUrl = UserSession.getInstance().getPlatformUrl();
                // The added 7 equals the length of "EMP7_cs", so the prefix ends right after that
                // marker.
                String url = baseUrl.substring(0, baseUrl.indexOf("EMP7_cs") + 7) + PageUrls.feedbackUrl;
                paraMap.put("pageurl", url);
                PluginRegistry.getInstance().invokeByPath(control.getContext(), "ejs.provider.openNewPage", paraMap, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {
                        if (control != null) {
                            control.toast(errorMsg);
                        }
                    }
                });
            } else if (control != null) {
                FeedbackActivity.go(control.getContext());
            }
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.about_title))) {
            AboutActivity.go(control.getContext());
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_title))) {
            SettingActivity.go(control.getContext());
        }
    }

    private void addCardGroup(LinearLayout rootView, List<Map<String, String>> cardData) {
        // A null or empty group adds no views at all, so no stray dividers appear.
        if (cardData == null || cardData.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(control.getContext());
        LinearLayout group = new LinearLayout(control.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, cardSpacing);

        group.setOrientation(LinearLayout.VERTICAL);
        group.setLayoutParams(lp);

        // Full-width dividers close the top and bottom of each group. Inset dividers go only
        // between rows, which is why the first row (i == 0) gets none.
        group.addView(createDivider(true));

        for (int i = 0; i < cardData.size(); i++) {
            Map<String, String> item = cardData.get(i);
            View userView = inflater.inflate(R.layout.wpl_card_item_adapter, null);
            if (i != 0) {
                group.addView(createDivider(false));
            }


            ImageView icon = (ImageView) userView.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            // ITEM_ICON must hold a drawable resource id as a decimal string; parseInt throws if
            // it is missing or not numeric.
            icon.setImageResource(Integer.parseInt(item.get("ITEM_ICON")));

            TextView textView = (TextView) userView.findViewById(R.id.tv_text);
            textView.setText(item.get("ITEM_TEXT"));

            // The tip view keeps its layout default unless a non-empty tip is given.
            if (!TextUtils.isEmpty(item.get("ITEM_TIP"))) {
                TextView tipView = (TextView) userView.findViewById(R.id.tv_tips);
                tipView.setText(item.get("ITEM_TIP"));
            }

            View btnView = userView.findViewById(R.id.rl_btn);
            // onClick matches this tag against string resources, so ITEM_TAG, or ITEM_TEXT when it
            // is empty, must equal one of those strings for the tap to do anything.
            if (!TextUtils.isEmpty(item.get("ITEM_TAG"))) {
                btnView.setTag(item.get("ITEM_TAG"));
            } else {
                btnView.setTag(item.get("ITEM_TEXT"));
            }

            btnView.setOnClickListener(this);
            btnView.setBackgroundResource(R.drawable.frm_click_listitem_bg);

            group.addView(userView);
        }

        group.addView(createDivider(true));

        rootView.addView(group);
    }

    private View createDivider(boolean isFullDivider) {
        LinearLayout divider = new LinearLayout(control.getContext());
        // The divider is one pixel high. Inset dividers get a left margin of itemMarginLr, while
        // full dividers run edge to edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (!isFullDivider) {
            params.setMargins(itemMarginLr, 0, 0, 0);
        }
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.color.line);
        return divider;
    }
}
