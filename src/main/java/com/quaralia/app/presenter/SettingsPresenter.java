/*
 * Builds and handles the general settings screen. start hands the groups from CacheSettings to the
 * view, and addGroups turns each group of item maps into a card of inflated rows separated by
 * dividers. Each row's clickable area is tagged with its ITEM_TAG or ITEM_TEXT and routes clicks
 * to onClick. onClick compares the tag with localized strings to open the notification or
 * incoming-call setting screens, clear caches, open the chat plugin's settings page, or confirm
 * logout. onDestroy drops view and control, after which the guarded methods do nothing.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contact.CacheSettings;
import com.quaralia.app.contract.GroupTreeContract;
import com.quaralia.app.oa.config.OaPushManager;
import com.quaralia.app.oa.view.OA_NotificationSettingActivity;
import com.quaralia.app.push.PushManager;
import com.quaralia.app.view.ComingCallSettingActivity;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsPresenter implements View.OnClickListener, GroupTreeContract.Presenter {
    private ActivityControl control;
    private GroupTreeContract.IView view;
    private GroupTreeContract.Model model;

    /**
     * Left inset, in pixels, of the dividers between rows of one card.
     */
    private int marginLr;
    /**
     * Bottom margin, in pixels, separating consecutive cards.
     */
    private int itemSpacing;

    /**
     * control must be non-null here, because the model and both dimensions are read from its
     * context.
     */
    public SettingsPresenter(ActivityControl control, GroupTreeContract.IView view) {
        this.control = control;
        this.view = view;
        model = new CacheSettings(control.getContext());
        marginLr = control.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_personal_item_marginlr);
        itemSpacing = control.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing);
    }

    @Override
    public void start() {
        if (view != null)
            view.showGroups(model.getGroups());
    }

    @Override
    public void onDestroy() {
        if (view != null)
            view = null;
        if (control != null)
            control = null;
    }

    @Override
    public void addGroups(LinearLayout contentView, List<List<Map<String, String>>> groups) {
        // Nothing is added once the presenter is destroyed or when groups is null. Empty or null
        // groups are skipped one by one inside addCardGroup.
        if (control == null || groups == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            addCardGroup(contentView, groups.get(i));
        }
    }

    public void clearCache() {
        // The image cache is measured separately from the rest. totalSize adds the app cache
        // directory to PathUtil's cache, so with 2048 bytes in the directory and 1024 from
        // PathUtil the prompt shows formatSize(3072) as the second figure.
        long imageCacheSize = FileUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        long webCacheSize = FileUtil.getFolderSize(new File(control.getContext().getCacheDir().getAbsolutePath()));
        long totalSize = webCacheSize + PathUtil.getCacheSize();
        DialogHelper
                .showConfirmDialog(control.getContext(), control.getContext().getString(R.string.set_clear_cache),
                        String.format(control.getContext().getString(R.string.set_clear_cache_prompt), FileUtil.formatSize(imageCacheSize),
                                FileUtil.formatSize(totalSize)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming clears the image loader's memory and disk caches, the
                                // PathUtil cache, the app cache directory and the two WebView
                                // database files before reporting success.
                                ImageLoader.getInstance().clearMemoryCache();
                                ImageLoader.getInstance().clearDiskCache();
                                PathUtil.clearCache();
                                FileUtil.deleteFile(new File(control.getContext().getCacheDir().getAbsolutePath()));
                                control.getContext().deleteDatabase("webview.db");
                                control.getContext().deleteDatabase("webviewCache.db");
                                control.toast(control.getContext().getString(R.string.set_clear_cache_success));
                                // The tip view is found by the tag that addCardGroup sets, the
                                // clear-cache row text plus "_tip". This relies on that row having
                                // been built with a non-empty ITEM_TIP. Its text is then reset to
                                // "0B".
                                TextView textView = (TextView) control.getRootView()
                                        .findViewWithTag(control.getContext().getString(R.string.set_clear_cache) + "_tip");
                                textView.setText("0B");
                            }
                        }, null);
    }

    @Override
    public void onClick(View v) {
        // The tag is the row's ITEM_TAG or ITEM_TEXT, both strings. A row only matches a branch
        // when that tag equals the current locale's string for the entry.
        String tag = (String) v.getTag();
        if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_notification))) {
            OA_NotificationSettingActivity.go(control.getContext());
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.coming_call_title))) {
            ComingCallSettingActivity.go(control.getContext());
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_clear_cache))) {
            clearCache();
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.set_im_chat))) {
            // Asks the plugin named by the model's title to open its settings page through the
            // provider action, with method goSetting. A failure is toasted if the presenter is
            // still attached.
            Map<String, String> data = new HashMap<>();
            data.put("method", "goSetting");
            PluginRegistry.getInstance().invokeActionWithData(control.getContext(), model.getTitle(), "provider", "openNewPage",
                    data, new ResponseCallback() {
                        @Override
                        public void onResponse(Object returnMsg) {
                            onSettingResult((JsonObject) returnMsg);
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                            if (control != null)
                                control.toast(errorMsg);
                        }

                        public void onSettingResult(JsonObject jsonObject) {

                        }
                    });
        } else if (control != null && TextUtils.equals(tag, control.getContext().getString(R.string.user_btn_logout))) {
            DialogHelper.showConfirmDialog(control.getContext(), control.getContext().getString(R.string.prompt),
                    control.getContext().getString(R.string.user_quit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout clears the push user and unregisters push for the current
                            // userguid before AppContext.logout runs.
                            OaPushManager.getInstance().updateUser(control.getActivity(), "");
                            String user_guid = UserSession.getInstance().getUserInfo().optString("userguid");
                            // 解注册推送
                            PushManager.getInstance().with(control.getActivity().getApplicationContext()).unregister(user_guid);
                            AppContext.getInstance().logout(control.getContext());
                        }
                    }, null);
        }
    }

    private void addCardGroup(LinearLayout view, List<Map<String, String>> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Card layout: a full-width divider on top, an inset divider before every row but the
        // first, and a full-width divider at the bottom. Three items yield seven children.
        LayoutInflater inflater = LayoutInflater.from(control.getContext());

        LinearLayout card = new LinearLayout(control.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, itemSpacing);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setLayoutParams(lp);
        card.addView(createDivider(true));

        for (int i = 0; i < items.size(); i++) {
            Map<String, String> map = items.get(i);
            View item = inflater.inflate(R.layout.wpl_card_item_adapter, null);
            if (i != 0) {
                card.addView(createDivider(false));
            }
            String text = map.get("ITEM_TEXT");
            TextView TVtext = (TextView) item.findViewById(R.id.tv_text);
            TVtext.setText(text);
            // The logout row is styled as an action: red text, arrow hidden, and text centered in
            // its RelativeLayout.
            if (TextUtils.equals(control.getContext().getString(R.string.user_btn_logout), text)) {
                TVtext.setTextColor(Color.RED);
                // 隐藏箭头，居中显示。
                View arrow = item.findViewById(R.id.iv_right);
                arrow.setVisibility(View.GONE);
                RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams) TVtext.getLayoutParams();
                textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            // Only rows with a tip get one. Its "<ITEM_TEXT>_tip" tag lets clearCache find and
            // reset it.
            if (!TextUtils.isEmpty(map.get("ITEM_TIP"))) {
                TextView TVTips = (TextView) item.findViewById(R.id.tv_tips);
                TVTips.setText(map.get("ITEM_TIP"));
                TVTips.setTag(map.get("ITEM_TEXT") + "_tip");
            }

            View v_btn = item.findViewById(R.id.rl_btn);
            // ITEM_TAG, when present, takes precedence over the display text as the click tag, so
            // onClick can match rows whose label differs from the tag.
            if (!TextUtils.isEmpty(map.get("ITEM_TAG"))) {
                v_btn.setTag(map.get("ITEM_TAG"));
            } else {
                v_btn.setTag(map.get("ITEM_TEXT"));
            }
            v_btn.setOnClickListener(this);
            v_btn.setBackgroundResource(R.drawable.frm_click_listitem_bg);

            card.addView(item);
        }
        card.addView(createDivider(true));

        view.addView(card);
    }

    /**
     * Dividers are 1 pixel high and full width; inner dividers get the marginLr left inset.
     */
    private View createDivider(boolean hasMarginLr) {
        LinearLayout divider = new LinearLayout(control.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (!hasMarginLr) {
            lp.setMargins(marginLr, 0, 0, 0);
        }
        divider.setLayoutParams(lp);
        divider.setBackgroundResource(R.color.line);
        return divider;
    }
}
