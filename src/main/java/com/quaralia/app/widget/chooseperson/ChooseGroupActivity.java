/*
 * Lets the user choose people by group. A RecyclerView first lists groups fetched through the
 * contact.provider.serverOperation plugin path, and tapping a group swaps the same list to that
 * group's members. Group rows are adapter view type 0. Checking a group row fetches its members
 * and then calls addOus or removeOus; checking a member row selects that user. The groups, members
 * and displayList fields hold the data, with displayList the one the adapter renders.
 * showingMembers records which level is shown, so back returns from members to groups before
 * leaving.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;
import com.quaralia.ui.widget.recyclerview.ScrollListener;
import com.quaralia.ui.widget.recycler.BaseRecyclerAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择群组
 */

public class ChooseGroupActivity extends FrmBaseActivity implements ChooseBottomBar.OnSelectAllListener, ChoosePersonAdapter.OnItemCheckListener, BaseRecyclerAdapter.ItemClickListener {
    @BindView(R.id.rv)
    RecyclerView rv;


    private ChoosePersonAdapter adapter;
    private ChooseBottomBar bottomActionBar;
    /**
     * 1 asks the provider for public groups and members; any other value sends an empty type.
     */
    private int type = 0;
    private Gson gson;

    /**
     * The last loaded group list; loadGroupMembers indexes into it by adapter position.
     */
    private List<Map<String, String>> groups = new ArrayList<>();
    private List<Map<String, String>> members = new ArrayList<>();
    /**
     * The list given to the adapter. It is refilled in place from groups or members and then
     * notified, so the adapter is built only once.
     */
    private List<Map<String, String>> displayList = new ArrayList<>();
    /**
     * True while member rows are shown. It decides whether back returns to groups and whether
     * select-all is shown.
     */
    private boolean showingMembers = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_group_activity);
        setTitle(getString(R.string.choose_person_title));

        initView();
        initData();
    }

    public void initView() {
        type = getIntent().getIntExtra("type", 0);

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addOnScrollListener(new ScrollListener());
        FrameLayout flStatus = (FrameLayout) findViewById(R.id.fl_status);
        ContentStatusPage contentStatusPage = new ContentStatusPage(pageControl, flStatus, rv);
        flStatus.addView(contentStatusPage.getView());
        pageControl.setStatusPage(contentStatusPage);
        bottomActionBar = new ChooseBottomBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        if (SelectionManager.getInstance().singleSelect) {
            bottomActionBar.rootView.setVisibility(View.GONE);
        }
        pageControl.initPageStatus();
    }

    public void initData() {
        gson = new Gson();

        // Loading starts 200 ms later, posted on the main thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGroups();
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Select-all visibility follows showingMembers.
        bottomActionBar.setSelectAllShownAndRefresh(showingMembers);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        int itemViewType = adapter.getItemViewType(position);
        // Only group rows (view type 0) respond to a tap, by opening that group's member list.
        if (itemViewType == 0) {
            loadGroupMembers(position, 0);
        }
    }

    @Override
    public void onItemChecked(int position, boolean isChecked, int type) {
        // Group rows pass loadType 1 when checked and 2 when unchecked; member rows go straight to
        // the bottom bar.
        int itemViewType = adapter.getItemViewType(position);
        if (itemViewType == 0) {
            loadGroupMembers(position, isChecked ? 1 : 2);
        } else {
            bottomActionBar.selectUser(displayList.get(position), isChecked);
            // In single-select mode the first checked user confirms the choice at once.
            if (SelectionManager.getInstance().singleSelect) {
                bottomActionBar.onClick(bottomActionBar.confirmButton);
            }
        }
    }

    @Override
    public void onNbBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While members are shown, back returns to the group list instead of closing the screen.
        if (backToGroups()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onSelectAllChanged(boolean isSelectAll) {
        if (isSelectAll) {
            // Adds or removes every row currently in displayList.
            SelectionManager.getInstance().addUsers(displayList);
        } else {
            SelectionManager.getInstance().removeUsers(displayList);
        }

        bottomActionBar.updateConfirmButton();
        adapter.notifyDataSetChanged();
    }

    /**
     * Restores the group rows kept in groups, hides any empty-member status and hides select-all.
     * Returns false when already at group level, so the caller closes the screen.
     */
    public boolean backToGroups() {
        if (showingMembers && adapter != null) {
            displayList.clear();
            displayList.addAll(groups);
            adapter.notifyDataSetChanged();

            showingMembers = false;
            pageControl.getStatusPage().hideStatus();
            bottomActionBar.setSelectAllShown(showingMembers);
            bottomActionBar.updateSelectAllView();
            return true;
        }
        return false;
    }

    private void loadGroups() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupList");
        params.put("type", type == 1 ? "public" : "");
        PluginRegistry.getInstance().invokeByPath(getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                hideLoading();

                List<Map<String, String>> resultList = gson.fromJson(object.getAsJsonArray("grouplist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                // Copies group keys to ouname, ouguid and usercount, e.g. {groupname: A,
                // objectguid: g1, addresscount: 5} also gains ouname A, ouguid g1 and usercount 5.
                // A null result becomes an empty list.
                if (resultList != null) {
                    for (Map<String, String> item : resultList) {
                        if (item.containsKey("groupname")) {
                            item.put("ouname", item.get("groupname"));
                        }
                        if (item.containsKey("objectguid")) {
                            item.put("ouguid", item.get("objectguid"));
                        }
                        if (item.containsKey("addresscount")) {
                            item.put("usercount", item.get("addresscount"));
                        }
                    }
                } else {
                    resultList = new ArrayList<>();
                }

                groups.clear();
                groups.addAll(resultList);
                displayList.clear();
                displayList.addAll(resultList);

                // With no groups only the empty status is shown. The adapter is created on the
                // first non-empty load and only notified after that.
                if (groups.isEmpty()) {
                    pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, "暂无分组");
                } else {
                    if (adapter == null) {
                        // Built over displayList with the {ouname} template, which is why group
                        // entries get an ouname copy above.
                        adapter = new ChoosePersonAdapter(getContext(), displayList, "{ouname}");
                        adapter.setShowCheckBox(false);
                        adapter.setItemClickListener(ChooseGroupActivity.this);
                        adapter.setOnItemCheckListener(ChooseGroupActivity.this);
                        rv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String error, @Nullable JsonObject errorData) {
                hideLoading();

                pageControl.getStatusPage().showStatus(1);
                toast(error);
            }
        });
    }

    /**
     * 加载分组详细信息
     */
    private void loadGroupMembers(final int position, final int loadType) {
        //加载分组详细信息
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupMemberList");
        if (type == 1) {
            params.put("type", "public");
        } else {
            params.put("type", "");
        }
        // position indexes groups, so it holds only while group rows are displayed. Both callers
        // pass it only for view type 0 rows.
        params.put("groupguid", groups.get(position).get("groupguid"));
        PluginRegistry.getInstance().invokeByPath(getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject object) {
                hideLoading();

                List<Map<String, String>> resultList;
                // A missing or non-array userlist yields an empty member list.
                if (object.get("userlist") instanceof JsonArray) {
                    resultList = gson.fromJson(object.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                } else {
                    resultList = new ArrayList<>();
                }
                // objectname and objectguid are copied to displayname and userguid, e.g.
                // {objectname: Li, objectguid: u7} gains displayname Li and userguid u7.
                for (Map<String, String> item : resultList) {
                    if (item.containsKey("objectname")) {
                        item.put("displayname", item.get("objectname"));
                    }
                    if (item.containsKey("objectguid")) {
                        item.put("userguid", item.get("objectguid"));
                    }
                }

                // 1: 自动全选，0：点击显示成员，2：自动恢复
                if (loadType == 0) {
                    // Switches to member level: members and displayList take the result, and the
                    // status page shows an empty-member notice when there are none.
                    showingMembers = true;
                    members.clear();
                    members.addAll(resultList);
                    displayList.clear();

                    displayList.addAll(members);
                    adapter.notifyDataSetChanged();

                    if (members.isEmpty()) {
                        pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, getString(R.string.org_member_empty));
                    } else {
                        pageControl.getStatusPage().hideStatus();
                    }
                    // Select-all becomes visible now that member rows are shown.
                    bottomActionBar.setSelectAllShown(showingMembers);
                    bottomActionBar.updateSelectAllView();
                } else if (loadType == 1) {
                    // 勾选，完成当前全选所有人
                    SelectionManager.getInstance().addOus(displayList);
                    // For loadType 1 and 2 the list stays at group level; only the selection and
                    // the bottom bar change.
                    bottomActionBar.updateConfirmButton();
                } else if (loadType == 2) {
                    // 取消，恢复
                    SelectionManager.getInstance().removeOus(displayList);
                    bottomActionBar.refresh();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String error, @Nullable JsonObject errorData) {
                hideLoading();

                // On failure the list and level stay as they were; only loading is hidden and the
                // error shown.
                toast(error);
            }
        });
    }


    /**
     * initView reads type back; pass 1 for public groups.
     */
    public static void go(Activity activity, int type, int requestCode) {
        Intent i = new Intent(activity, ChooseGroupActivity.class);
        i.putExtra("type", type);

        activity.startActivityForResult(i, requestCode);
    }
}
