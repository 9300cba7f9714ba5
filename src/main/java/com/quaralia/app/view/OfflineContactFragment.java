/*
 * Builds the offline contact screen: two ContactListFragment pages (types 0 and 1) in a pager with
 * tabs, plus nav-bar buttons for search and sync. A sync goes through the plugin registry's
 * contact.provider.serverOperation path. On success it posts a MessageEvent of type 16641, which
 * makes each ContactListFragment reset to its empty state. If the config store has no
 * key_lastSynTime value, the screen asks to sync at once and finishes the activity if the user
 * declines.
 */
package com.quaralia.app.view;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.adapter.FragmentListAdapter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OfflineContactFragment extends MainContactFragment {
    @Override
    public void setupTabs() {
        findViewById(R.id.ll_recent).setVisibility(View.GONE);
        setTitle(R.string.offline_contact_title);
        getNbViewHolder().rightImages[0].setImageResource(R.mipmap.img_search_nav_btn);
        getNbViewHolder().rightImages[0].setVisibility(View.VISIBLE);
        getNbViewHolder().rightImages[1].setImageResource(R.mipmap.img_sync_nav_btn);
        getNbViewHolder().rightImages[1].setVisibility(View.VISIBLE);
        // Pages are added in the same order as the tags later given to tvOrg (0) and tvMyOU (1).
        fragments.add(ContactListFragment.newInstance2(0));
        fragments.add(ContactListFragment.newInstance2(1));
        llSlide.setWeightSum(2);
        // Each of the two tabs takes half the screen width, matching the weight sum of 2.
        slideWidth = ActivityUtil.getScreenWidth(getContext()) / 2;
        tvOrg.setTag(0);
        tvMyOU.setTag(1);
        tvOrg.setOnClickListener(this);
        tvMyOU.setOnClickListener(this);
        pagerContainer.addOnPageChangeListener(this);
        // With two pages the limit is 1, so the page not in view is kept rather than destroyed.
        pagerContainer.setOffscreenPageLimit(fragments.size() - 1);
        pagerAdapter = new FragmentListAdapter(getActivity().getSupportFragmentManager(), fragments);
        pagerContainer.setAdapter(pagerAdapter);
        pagerContainer.setCurrentItem(0, false);
        // A missing or empty key_lastSynTime triggers the prompt. The positive choice starts a
        // sync and the negative one finishes the host activity.
        if (TextUtils.isEmpty(ConfigStore.getConfigValue("key_lastSynTime"))) {
            DialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt),
                    pageControl.getContext().getString(R.string.offline_org_syn_now),
                    true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            syncOrganization();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pageControl.getActivity().finish();
                        }
                    }
            );
        }
    }

    @Override
    public void onNbRight(View view, int position) {
        // Position 0 is the search image and position 1 the sync image, as set in setupTabs.
        if (position == 0) {
            SearchActivity.go(getActivity(), false, 1);
        } else if (position == 1) {
            //同步组织数据
            syncOrganization();
        }
    }

    public void syncOrganization() {
        showLoading(getString(R.string.org_issyning));
        Map<String, String> params = new HashMap<>();
        params.put("method", "synOrganization");
        params.put("issynall", "1");
        PluginRegistry.getInstance().invokeByPath(pageControl.getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                hideLoading();
                toast(pageControl.getActivity().getString(R.string.org_syn_success));
                // Reaches both ContactListFragment pages, which reset to their empty state when
                // they see this type.
                EventBus.getDefault().post(new MessageEvent(16641));
            }

            @Override
            public void onFailure(int errorCode, @Nullable String error, @Nullable JsonObject errorData) {
                hideLoading();
                // Shows the provider's error text when present, otherwise the generic sync-failure
                // string.
                toast(TextUtils.isEmpty(error) ? pageControl.getActivity().getString(R.string.org_syn_fail) : error);
            }
        });
    }

}
