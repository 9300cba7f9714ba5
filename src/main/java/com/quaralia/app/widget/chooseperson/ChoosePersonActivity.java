/*
 * Entry page for choosing people. It reads the launch options into the shared SelectionManager and
 * offers links to the organization, the user's own department, personal groups, public groups,
 * chat groups and search. It also lists recent contacts that can be checked directly. Child pages
 * are started with REQUEST_CHOOSE; when one returns RESULT_OK, its extras are merged into this
 * page's own intent, which is returned as the result. The bottom bar records selections, and in
 * single-select mode a single check confirms at once.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选人入口页：组织架构、我的部门、我的分组、公共分组、群聊、最近联系人，
 * 各子页面共用 {@link SelectionManager} 中的选择状态。
 * 结果（resultData、groupData、roomData）以 RESULT_OK 带回。
 */
public class ChoosePersonActivity extends FrmBaseActivity implements View.OnClickListener,
        ChooseBottomBar.OnSelectAllListener, ChoosePersonAdapter.OnItemCheckListener {

    /**
     * Every child page shares this request code, so any successful child result confirms this
     * page.
     */
    public static final int REQUEST_CHOOSE = 0;

    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.ll_choose_org)
    View llOrg;
    @BindView(R.id.ll_choose_myou)
    View llMyOu;
    @BindView(R.id.ll_choose_mygroup)
    View llMyGroup;
    @BindView(R.id.ll_choose_publicgroup)
    View llPublicGroup;
    @BindView(R.id.ll_choose_chatgroup)
    View llChatGroup;
    @BindView(R.id.rv_recent)
    RecyclerView rvRecent;

    private ChooseBottomBar bottomBar;
    private ChoosePersonAdapter recentAdapter;
    private final List<Map<String, String>> recentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selection state is set up before the layout and views because initChooseViews reads the
        // single-select and group flags from it. Flags count as set only for the string 1, so
        // absent extras mean false.
        SelectionManager.getInstance().start(TextUtils.equals("1", getIntent().getStringExtra("singleSelect")),
                getIntent().getStringExtra("selectedUsers"), getIntent().getStringExtra("excludedGuids"));
        // go never adds isHideCheckBox or groupEnable, so pages opened through it leave both off.
        SelectionManager.getInstance().setHideCheckBox(TextUtils.equals("1", getIntent().getStringExtra("isHideCheckBox")));
        SelectionManager.getInstance().setGroupEnable(TextUtils.equals("1", getIntent().getStringExtra("groupEnable")));
        setLayout(R.layout.wpl_choose_person_activity);
        setTitle(getString(R.string.choose_person_title));
        initChooseViews();
        loadRecentContacts();
    }

    private void initChooseViews() {
        getNbViewHolder().rightImages[0].setImageResource(R.mipmap.img_search_nav_btn);
        getNbViewHolder().rightImages[0].setVisibility(View.VISIBLE);

        llOrg.setOnClickListener(this);
        llMyOu.setOnClickListener(this);
        llMyGroup.setOnClickListener(this);
        llPublicGroup.setOnClickListener(this);
        llChatGroup.setOnClickListener(this);
        // Chat groups are shown only when groups are enabled and the session reports the given
        // feature key as enabled.
        llChatGroup.setVisibility(SelectionManager.getInstance().isGroupEnable()
                && UserSession.getInstance().isFeatureEnabled("qim|ccim|fastmsg") ? View.VISIBLE : View.GONE);

        bottomBar = new ChooseBottomBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        bottomBar.setSelectAllShown(false);
        bottomBar.refresh();
        //单选隐藏底bar
        if (SelectionManager.getInstance().singleSelect) {
            bottomBar.rootView.setVisibility(View.GONE);
        }

        // Vertical scrolling is turned off and nested scrolling is disabled, so the recent list
        // never scrolls by itself.
        rvRecent.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rvRecent.setNestedScrollingEnabled(false);
        // The adapter shares recentList, so rows are updated by refilling that list and calling
        // notifyDataSetChanged.
        recentAdapter = new ChoosePersonAdapter(this, recentList, "{ouname}");
        recentAdapter.setOnItemCheckListener(this);
        rvRecent.setAdapter(recentAdapter);
        pageControl.onInitFinished();
    }

    /**
     * 最近联系人
     */
    private void loadRecentContacts() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getRecentContacts");
        PluginRegistry.getInstance().invokeByPath(getContext(), "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // The list is emptied before parsing, so a null response, or one without an
                // infolist array, leaves no recent contacts.
                recentList.clear();
                if (object != null && object.get("infolist") instanceof JsonArray) {
                    List<Map<String, String>> list = new Gson().fromJson(object.getAsJsonArray("infolist"),
                            new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                    for (Map<String, String> item : list) {
                        // Entries without a userguid are skipped.
                        if (item.containsKey("userguid")) {
                            recentList.add(item);
                        }
                    }
                }
                recentAdapter.notifyDataSetChanged();
            }

            // Failures are ignored, and the list keeps whatever it showed before.
            @Override
            public void onFailure(int errorCode, @Nullable String errorText, @Nullable JsonObject data) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from a child page, the checks and the confirm button are redrawn from the
        // shared selection, which the child may have changed.
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
        if (bottomBar != null) {
            bottomBar.updateConfirmButton();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == llOrg) {
            ChooseOrganizationActivity.go(this, "0", REQUEST_CHOOSE);
        } else if (v == llMyOu) {
            ChooseOrganizationActivity.go(this, "1", REQUEST_CHOOSE);
        } else if (v == llMyGroup) {
            ChooseGroupActivity.go(this, 0, REQUEST_CHOOSE);
        } else if (v == llPublicGroup) {
            ChooseGroupActivity.go(this, 1, REQUEST_CHOOSE);
        } else if (v == llChatGroup) {
            ChooseChatGroupActvity.go(this, REQUEST_CHOOSE);
        }
    }

    //右上角的搜索
    @Override
    public void onNbRight(View view, int index) {
        super.onNbRight(view, index);
        ChoosePersonSearchActivity.go(this, REQUEST_CHOOSE);
    }

    @Override
    public void onItemChecked(int position, boolean checked, int currentCount) {
        // position indexes recentList because the adapter was built on that list.
        bottomBar.selectUser(recentList.get(position), checked);
        if (SelectionManager.getInstance().singleSelect) {
            // In single-select mode a check confirms at once, through the bottom bar's own confirm
            // handling.
            bottomBar.onClick(bottomBar.confirmButton);
        }
    }

    @Override
    public void onSelectAllChanged(boolean checked) {
    }

    /**
     * 子页面已确定选择：带回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE && resultCode == Activity.RESULT_OK) {
            // Child extras are copied onto this page's launch intent, overwriting keys with the
            // same name, so the result also carries the original launch extras. A result without
            // extras still confirms.
            if (data != null && data.getExtras() != null) {
                getIntent().putExtras(data.getExtras());
            }
            confirmSelection();
        }
    }

    /**
     * 确定选择
     */
    protected void confirmSelection() {
        // The result intent is this page's own intent, holding whatever extras were merged into
        // it.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * @param fragment      发起页面
     * @param singleSelect  是否单选
     * @param selectedUsers 已选人员 JSON 数组
     * @param excludedGuids 不可选人员的 guid JSON 数组
     * @param requestCode   请求码
     */
    public static void go(Fragment fragment, boolean singleSelect, String selectedUsers, String excludedGuids, int requestCode) {
        // Booleans travel as the strings 1 and 0 because onCreate compares the extra to the string
        // 1.
        Intent intent = new Intent(fragment.getContext(), ChoosePersonActivity.class);
        intent.putExtra("singleSelect", singleSelect ? "1" : "0");
        intent.putExtra("selectedUsers", selectedUsers);
        intent.putExtra("excludedGuids", excludedGuids);
        fragment.startActivityForResult(intent, requestCode);
    }
}
