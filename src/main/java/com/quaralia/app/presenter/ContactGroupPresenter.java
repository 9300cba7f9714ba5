/*
 * Runs a two-tab contact-group screen. Tab 0 shows groups with their members as nested lists, and
 * tab 1 shows a second list with its own nested groups; a GroupModel holds all these lists and the
 * ResultCallback view receives them. The presenter is itself the ResponseCallback for tab loads
 * and for adding chosen people, so onResponse decides between the empty-status page and a data
 * push. Dialog actions (new group, rename, delete group, delete member) call the model with their
 * own callbacks, toast the outcome and redraw tab 0. currentTab selects which lists every branch
 * reads.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.contract.ResultContract;
import com.quaralia.app.contact.GroupModel;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class ContactGroupPresenter implements ResultContract.ResultView, ResponseCallback {

    private ActivityControl pageControl;
    private ResultContract.ResultCallback groupView;
    private ResultContract.ResultModel groupModel;

    /**
     * Index of the visible tab. Only 0 and 1 are handled: any other value makes loads and list
     * pushes do nothing, and the empty check treats it as non-empty.
     */
    private int currentTab = 0;

    public ContactGroupPresenter(ActivityControl activityControl, ResultContract.ResultCallback resultCallback) {
        this.pageControl = activityControl;
        this.groupView = resultCallback;
        // The presenter creates and owns its model, so every list read below comes from this one
        // instance.
        this.groupModel = new GroupModel(activityControl.getContext());
    }

    @Override
    public void start() {
        showLoading();
    }

    @Override
    public void setFlag(int code, boolean refresh) {
        // Selecting the tab already shown does nothing, so onResultCode fires only on a real
        // change and gets the old index before the new one is stored.
        if (currentTab == code) {
            return;
        }
        groupView.onResultCode(currentTab, code);
        currentTab = code;
        // With refresh, a new load starts and its result reaches onResponse, which checks the
        // empty state itself. Without refresh, only the lists already cached are checked.
        if (refresh) {
            pageControl.getStatusPage().hideStatus();
            showLoading();
        } else {
            checkEmptyState();
        }
        // The view gets the model's current lists right away. After a refresh load, onResponse
        // pushes them again.
        switch (currentTab) {
            case 0:
                groupView.onDataLoaded(groupModel.getFirstList(), groupModel.getNestedList());
                break;
            case 1:
                groupView.onDataRefreshed(groupModel.getSecondList(), groupModel.getGroups());
                break;
        }
    }

    /**
     * 加载数据
     */
    @Override
    public void showLoading() {
        // Both loaders report back to this presenter's onResponse or onFailure.
        if (currentTab == 0) {
            groupModel.loadFirst(this);
        } else if (currentTab == 1) {
            groupModel.loadSecond(this);
        }
    }

    /**
     * 增加新的分组
     */
    @Override
    public void finishView() {
        // Dialog that creates a group. Input is capped at 50 characters and trimmed before it is
        // checked.
        final EditText input = new EditText(pageControl.getContext());
        input.setHint("请输入分组名称");
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});// 限制输入框长度

        DialogHelper.showViewDialog(pageControl.getContext(), "新建分组", true, input, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = input.getText().toString().trim();
                // A name that is blank after trimming sends no request.
                if (TextUtils.isEmpty(content)) {
                    pageControl.toast("名称不能为空");
                    return;
                }
                pageControl.showLoading();
                // search receives the new name. On success the empty state is checked again, so
                // the first group hides the placeholder, and the tab 0 lists are pushed.
                groupModel.search(content, new ResponseCallback() {
                    @Override
                    public void onResponse(Object object) {
                        pageControl.toast("新建成功");
                        checkEmptyState();
                        groupView.onDataLoaded(groupModel.getFirstList(), groupModel.getNestedList());
                        pageControl.hideLoading();
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                        // Falls back to a fixed message when the server sends none.
                        errorMsg = TextUtils.isEmpty(errorMsg) ? "新建失败" : errorMsg;
                        pageControl.toast(errorMsg);
                        pageControl.hideLoading();
                    }
                });
            }
        }, null);
    }

    @Override
    public void updateRange(int parentPos, int childPos) {
        String guid;
        // Tab 0 reads the nested member lists and any other tab reads getGroups. Both are indexed
        // as [parentPos][childPos], and each entry is a map holding "objectguid".
        if (currentTab == 0) {
            // 分组内成员
            guid = groupModel.getNestedList().get(parentPos).get(childPos).get("objectguid");
        } else {
            // 联系人
            guid = groupModel.getGroups().get(parentPos).get(childPos).get("objectguid");
        }
        // The guid "add" marks the placeholder cell for adding, not a real contact.
        if (TextUtils.equals(guid, "add")) {
            // 添加联系人或添加联系组
            List<Map<String, String>> nestedList = groupModel.getNestedList().get(parentPos);
            // Collects the group's current member guids, skipping the placeholder. For example,
            // entries a, add, b give the JSON text ["a","b"], which goes to the chooser.
            JsonArray array = new JsonArray();
            for (Map<String, String> nested : nestedList) {
                if ("add".equals(nested.get("objectguid"))) {
                    continue;
                }
                array.add(nested.get("objectguid"));
            }
            // The group's guid is given to the model before the chooser opens. The chooser's
            // answer arrives later in handleResult.
            groupModel.setKeyword(groupModel.getFirstList().get(parentPos).get("groupguid"));
            ChoosePersonActivity.go(pageControl.getFragment(), false, null, array.toString(), 0);
        } else {
            //跳转详情
            ContactDetailActivity.go(pageControl.getContext(), guid);
        }
    }

    @Override
    public void setRange(int parentPos, int childPos) {
        // A childPos below zero addresses the group row itself and offers rename or delete. Any
        // other value addresses one member.
        if (childPos < 0) {
            final Map<String, String> group = groupModel.getFirstList().get(parentPos);
            final String groupname = group.get("groupname");
            final String groupguid = group.get("groupguid");
            // 群组修改,删除
            DialogHelper.showListDialog(pageControl.getContext(), groupname, true, new String[]{"修改名称", "删除分组"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes the option array: 0 is rename, 1 is delete.
                    if (which == 0) {
                        // 重命名分组
                        renameGroup(groupguid, groupname);
                    } else if (which == 1) {
                        // 删除分组
                        deleteGroup(groupguid, groupname);
                    }
                }
            });
        } else {
            // Member row. The "add" placeholder gets no delete dialog.
            Map<String, String> groups = groupModel.getNestedList().get(parentPos).get(childPos);
            final String guid = groups.get("objectguid");
            final String groupguid = groups.get("groupguid");
            final String content = groups.get("objectname");
            // 成员删除
            if (!"add".equals(guid)) {
                // 确认是否进行删除操作
                DialogHelper.showConfirmDialog(pageControl.getContext(), "删除成员", "确认是否删除" + content + "?", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pageControl.showLoading();
                        // loadSecondFiltered gets the group guid and the member guid. On success
                        // tab 0 is redrawn without an empty-state check.
                        groupModel.loadSecondFiltered(groupguid, guid, new ResponseCallback() {
                            @Override
                            public void onResponse(Object object) {
                                pageControl.toast("删除成功");
                                groupView.onDataLoaded(groupModel.getFirstList(), groupModel.getNestedList());
                                pageControl.hideLoading();
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                                errorMsg = TextUtils.isEmpty(errorMsg) ? "删除失败" : errorMsg;
                                pageControl.toast(errorMsg);
                                pageControl.hideLoading();
                            }
                        });
                    }
                }, null);
            }
        }
    }

    /**
     * 处理联系组选择联系人之后的关联操作
     */
    @Override
    public void handleResult(int resultCode, Intent data) {
        // Result code 0 is treated as success. resultData is expected to be a JSON array of maps
        // that carry "userguid".
        if (resultCode == 0 && null != data) {
            String resultdata = data.getStringExtra("resultData");
            if (!TextUtils.isEmpty(resultdata)) {
                pageControl.showLoading();
                // Gson throws JsonSyntaxException on malformed text; nothing here catches it.
                List<Map<String, String>> list = new Gson().fromJson(resultdata, new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (null != list) {
                    // Builds a list where each guid ends with a semicolon. For example, u1 and u2
                    // give "u1;u2;", and a map without "userguid" adds "null;".
                    String users = "";
                    for (Map<String, String> guids : list) {
                        users += guids.get("userguid") + ";";
                    }
                    // The result returns to this presenter's onResponse, which redraws the current
                    // tab.
                    groupModel.loadNested(users, this);
                }
            }
        }
    }

    @Override
    public void onResponse(Object object) {
        // Shared end point for tab loads and member adds. Data is pushed only when the current
        // tab's list is non-empty, and the refresh indicator is stopped on every call.
        pageControl.hideLoading();
        if (checkEmptyState()) {
            if (currentTab == 0) {
                groupView.onDataLoaded(groupModel.getFirstList(), groupModel.getNestedList());
            } else if (currentTab == 1) {
                groupView.onDataRefreshed(groupModel.getSecondList(), groupModel.getGroups());
            }
        }
        groupView.stopRefreshing();
    }

    @Override
    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
        // A failure shows its message and then reuses the success path, so cached lists are still
        // shown and refreshing stops.
        pageControl.toast(errorMsg);
        onResponse(null);
    }

    /**
     * 重命名分组
     */
    private void renameGroup(final String guid, final String groupName) {
        // groupName must not be null, since its length is used to put the cursor at the end of the
        // prefilled text.
        final EditText input = new EditText(pageControl.getContext());
        input.setText(groupName);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        input.setSelection(groupName.length());

        DialogHelper.showViewDialog(pageControl.getContext(), "修改名称", true, input, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = input.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    pageControl.toast("名称不能为空");
                    return;
                }
                pageControl.showLoading();
                // searchBy gets the group guid and the trimmed new name. On success tab 0 is
                // redrawn.
                groupModel.searchBy(guid, content, new ResponseCallback() {
                    @Override
                    public void onResponse(Object object) {
                        pageControl.toast("修改成功");
                        groupView.onDataLoaded(groupModel.getFirstList(), groupModel.getNestedList());
                        pageControl.hideLoading();
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                        errorMsg = TextUtils.isEmpty(errorMsg) ? "修改失败" : errorMsg;
                        pageControl.toast(errorMsg);
                        pageControl.hideLoading();
                    }
                });
            }
        }, null);
    }

    /**
     * 删除分组
     */
    private void deleteGroup(final String guid, String groupName) {
        // 确认是否删除
        DialogHelper.showConfirmDialog(pageControl.getContext(), "删除分组", "确认是否删除" + groupName + "?", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pageControl.showLoading();
                // loadSecondBy gets only the group guid. On success a deletion is reported and tab
                // 0 is redrawn.
                groupModel.loadSecondBy(guid, new ResponseCallback() {
                    @Override
                    public void onResponse(Object object) {
                        pageControl.toast("删除成功");
                        groupView.onDataLoaded(groupModel.getFirstList(), groupModel.getNestedList());
                        pageControl.hideLoading();
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                        errorMsg = TextUtils.isEmpty(errorMsg) ? "删除失败" : errorMsg;
                        pageControl.toast(errorMsg);
                        pageControl.hideLoading();
                    }
                });
            }
        }, null);
    }


    /**
     * Returns false and shows the "no members" placeholder when the current tab's top-level list
     * is empty. Otherwise it hides the status page and returns true.
     */
    private boolean checkEmptyState() {
        if ((currentTab == 0 && groupModel.getFirstList().isEmpty()) || (currentTab == 1 && groupModel.getSecondList().isEmpty())) {
            pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, "无分组人员");
            return false;
        } else {
            pageControl.getStatusPage().hideStatus();
            return true;
        }
    }

}
