/*
 * Lets the user walk an organization tree and pick entries from it. orgDataManager holds two
 * lists: getItems() is the breadcrumb path, whose last map is the current level, and
 * getCachedItems() holds the rows of that level. Tapping a row that is not a person adds it to the
 * path. Tapping a breadcrumb or pressing back removes entries from the path. Each change goes
 * through refreshList, which calls loadOrgList to reload the rows. Checked state is kept in the
 * SelectionManager singleton and shown by the bottom bar. In single-select mode the bar is hidden
 * and the first check confirms at once.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.ParentOuAdapter;
import com.quaralia.app.contact.ContactModel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;
import com.quaralia.ui.widget.recyclerview.ScrollListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织结构列表界面。
 */
public class ChooseOrganizationActivity extends FrmBaseActivity
        implements ChooseBottomBar.OnSelectAllListener, ChoosePersonAdapter.OnItemCheckListener{

    private ChooseBottomBar bottomBar;
    /**
     * Created once in setupBreadcrumb over the list from orgDataManager.getItems(), so later
     * changes to the path appear only after notifyDataSetChanged.
     */
    private ParentOuAdapter breadcrumbAdapter;
    @BindView(R.id.rv_parentou)
    RecyclerView orientationRv;
    /**
     * Stays null until the first row load finishes, and loadOrgList checks for this before
     * clearing rows.
     */
    private ChoosePersonAdapter orgAdapter;
    @BindView(R.id.rv_list)
    RecyclerView verticalRv;
    private ContactModel orgDataManager;

    /**
     * True only when the launch extra "isMyOU" equals "1"; the path then starts at the user's own
     * ou taken from UserSession.
     */
    private boolean isMyOu = false;
    /**
     * Set in initData so the onResume that follows onCreate skips the refresh; every onResume
     * clears it at the end.
     */
    private boolean skipResume;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_organization_activity);
        setTitle(getString(R.string.choose_person_title));
        // Views must be set up before initData, because the load callbacks use pageControl's
        // status page, the bottom bar and both RecyclerViews.
        initViews();
        initData();
    }

    public void initViews(){
        getNbViewHolder().rightImages[0].setImageResource(R.mipmap.img_search_nav_btn);
        getNbViewHolder().rightImages[0].setVisibility(View.VISIBLE);
        // This activity is passed in as the select-all listener, so the bar's checkbox calls
        // onSelectAllChanged.
        bottomBar = new ChooseBottomBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        bottomBar.refresh();
        //单选隐藏底bar
        if(SelectionManager.getInstance().singleSelect){
            bottomBar.rootView.setVisibility(View.GONE);
        }
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        orientationRv.setLayoutManager(manager1);
        verticalRv.setLayoutManager(new LinearLayoutManager(this));
        verticalRv.addOnScrollListener(new ScrollListener());


        FrameLayout status_fl = (FrameLayout)findViewById(R.id.fl_status);
        // The status page sits over verticalRv; setupOrgList uses it to show or hide the
        // empty-list image.
        ContentStatusPage contentStatusPage = new ContentStatusPage(pageControl, status_fl, verticalRv);
        status_fl.addView(contentStatusPage.getView());
        pageControl.setStatusPage(contentStatusPage);
        pageControl.onInitFinished();
    }

    public void initData(){
        skipResume = true;
        orgDataManager = new ContactModel(getContext());
        // guid is only filled in the isMyOu branch, so the remote parent-ou load below always
        // receives an empty guid.
        String guid = "";
        isMyOu = TextUtils.equals("1", getIntent().getStringExtra("isMyOU"));
        if(isMyOu){
            guid = UserSession.getInstance().getUserInfo().optString("ouguid");
            Map<String, String> org = new HashMap<>();
            org.put("ouguid", guid);
            org.put("ouname", UserSession.getInstance().getUserInfo().optString("ouname"));
            orgDataManager.getItems().add(org);
        }
        if(!isMyOu){
            //load data from remote
            final String finalGuid = guid;
            // The parent-ou request starts 200 ms later. Both of its callbacks end in
            // setupBreadcrumb, so the breadcrumb bar is built even when the request fails.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    orgDataManager.loadParentOus(finalGuid, new ResponseCallback(){
                        @Override
                        public void onResponse(Object res){
                            setupBreadcrumb();
                        }

                        @Override
                        public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject){
                            toast(s);
                            setupBreadcrumb();
                        }
                    });
                }
            }, 200);
        }
        else{
            setupBreadcrumb();
        }
        // Runs at once without waiting for the delayed parent-ou load, so in non-my-ou mode the
        // path may still be empty and the first row request gets a null breadcrumb.
        loadOrgList();
    }

    @Override
    public void onBackPressed(){
        // With zero or one path entry there is nothing to go up to, so back closes the screen.
        if(orgDataManager.getItems().size() <= 1){
            super.onBackPressed();
        }
        else{
            //倒数第二项的 ouname 为空时，一并移除最后一项
            if(TextUtils.equals(orgDataManager.getItems().get(orgDataManager.getItems().size() - 2).get("ouname"), "")){
                // Example: the path has 3 entries and the entry at index 1 has an empty ouname;
                // indexes 2 and 1 are both removed, leaving 1 entry.
                orgDataManager.getItems().remove(orgDataManager.getItems().size() - 1);
            }
            orgDataManager.getItems().remove(orgDataManager.getItems().size() - 1);

            refreshList();
        }
    }

    @Override
    public void onSelectAllChanged(boolean checked){
        if(checked){
            // Only the rows of the current level are selected or unselected; then the list and the
            // confirm button are redrawn.
            SelectionManager.getInstance().selectAll(orgDataManager.getCachedItems());
        }
        else{
            SelectionManager.getInstance().unselectAll(orgDataManager.getCachedItems());
        }
        orgAdapter.notifyDataSetChanged();
        bottomBar.updateConfirmButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one onNbRight uses for the search screen. An OK result there is
        // passed on with this activity's own launch intent, and this screen closes too.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    private void setupBreadcrumb(){
        if(breadcrumbAdapter == null){
            Map<String, String> org = new HashMap<>();
            // A default root entry is added only if nothing filled the path. In my-ou mode it is
            // the user's ou; otherwise it has an empty guid and the top-ou label.
            if(orgDataManager.getItems().isEmpty()){
                if(isMyOu){
                    org.put("ouguid", UserSession.getInstance().getUserInfo().optString("ouguid"));
                    org.put("ouname", UserSession.getInstance().getUserInfo().optString("ouname"));
                }
                else{
                    org.put("ouguid", "");
                    org.put("ouname", getString(R.string.org_topou));
                }
                orgDataManager.getItems().add(org);
            }
            breadcrumbAdapter = new ParentOuAdapter(getContext(), orgDataManager.getItems());
            breadcrumbAdapter.setOnItemClickListener(new ItemClickListener(){
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View view, int i){
                    List<Map<String, String>> mDatas = orgDataManager.getItems();
                    // Example: 4 crumbs and index 1 tapped gives times = 2, so indexes 3 and 2 are
                    // removed and the tapped crumb becomes the current level. Tapping the last
                    // crumb removes nothing but still reloads.
                    int times = mDatas.size() - i - 1;
                    for(int j = 0; j < times; j++){
                        mDatas.remove(mDatas.size() - 1);
                    }
                    refreshList();
                }
            });
            orientationRv.setAdapter(breadcrumbAdapter);
        }
        else{
            breadcrumbAdapter.notifyDataSetChanged();
        }
    }

    private void setupOrgList(){
        if(orgAdapter == null){
            orgAdapter = new ChoosePersonAdapter(this, orgDataManager.getCachedItems());
            orgAdapter.setItemClickListener(new ItemClickListener(){
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View view, final int i){
                    // Rows with a "userguid" key are people and are only checked, never opened.
                    // Any other row map is appended to the path as is and becomes the next
                    // request's breadcrumb.
                    if(!orgDataManager.getCachedItems().get(i).containsKey("userguid")){
                        orgDataManager.getItems().add(orgDataManager.getCachedItems().get(i));
                        refreshList();
                    }
                }
            });
            orgAdapter.setOnItemCheckListener(this);
            verticalRv.setAdapter(orgAdapter);
        }
        else{
            orgAdapter.notifyDataSetChanged();
        }

        if(orgDataManager.getCachedItems().isEmpty()){
            pageControl.getStatusPage()
                    .showStatus(R.mipmap.img_person_none_bg,
                            getContext().getString(R.string.org_user_empty));
        }
        else{
            pageControl.getStatusPage()
                    .hideStatus();
        }
    }

    private void refreshList(){
        breadcrumbAdapter.notifyDataSetChanged();
        // Scrolls to the newest crumb and clears select-all, because the reloaded level starts
        // with a fresh row set.
        orientationRv.smoothScrollToPosition(breadcrumbAdapter.getItemCount() - 1);
        bottomBar.selectAllCheckBox.setChecked(false);
        loadOrgList();
    }

    private void loadOrgList(){
        showLoading();
        if(orgAdapter != null){
            // Old rows are cleared and redrawn before the request, so stale entries do not stay
            // visible while the next level loads.
            orgDataManager.getCachedItems().clear();
            orgAdapter.notifyDataSetChanged();
        }
        Map<String, String> currentBreadCrumb = null;
        if(orgDataManager.getItems() != null && !orgDataManager.getItems().isEmpty()){
            currentBreadCrumb = orgDataManager.getItems().get(orgDataManager.getItems().size() - 1);
        }
        // Success and failure both end in setupOrgList, so the adapter and the empty-status page
        // are updated either way; the response body itself is not read here.
        orgDataManager.saveItem(1, currentBreadCrumb, new ResponseCallback(){
            @Override
            public void onResponse(Object res){
                handleResponse((JsonObject) res);
            }

            public void handleResponse(JsonObject res){
                hideLoading();
                setupOrgList();
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject){
                hideLoading();
                toast(s);
                setupOrgList();
            }
        });
    }

    @Override
    public void onItemChecked(int position, boolean checked, int state){

        // position indexes the current level's rows. In single-select mode the check is followed
        // by a simulated confirm-button click, which finishes the choice at once.
        bottomBar.selectItem(orgDataManager.getCachedItems().get(position), checked, orgAdapter);
        if(SelectionManager.getInstance().singleSelect){
            bottomBar.onClick(bottomBar.confirmButton);
        }
    }

    //右上角的搜索。
    @Override
    public void onNbRight(View target, int tag){
        super.onNbRight(target, tag);
        ChoosePersonSearchActivity.go(this, 0);
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(!skipResume){
            // After returning from another screen, the select-all box and the rows are redrawn
            // from SelectionManager's current state.
            bottomBar.setAllChecked(SelectionManager.getInstance().isAllSelected(orgDataManager.getCachedItems()));

            if(orgAdapter != null){
                orgAdapter.notifyDataSetChanged();
            }
        }
        skipResume = false;
    }

    /**
     *
     * @param context the context to open this activity
     */
    public static void go(Activity context, String param, int requestCode){
        Intent intent = new Intent(context, ChooseOrganizationActivity.class);
        // Pass "1" as param to start from the signed-in user's own ou; any other value starts from
        // the top of the tree.
        intent.putExtra("isMyOU", param);
        context.startActivityForResult(intent, requestCode);
    }


}
