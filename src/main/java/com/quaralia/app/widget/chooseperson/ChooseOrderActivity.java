/*
 * Shows what SelectionManager currently holds (ou entries, groups, rooms and people), each in its
 * own section, and lets the user clear the whole selection. onCreate builds the adapters over the
 * singleton's lists first. setupViews then attaches them and calls updateVisibility, so the
 * adapters must exist before the views are wired. updateVisibility hides each section whose list
 * is empty and shows a status page when all four are empty. The navigation-bar clear button asks
 * for confirmation before emptying the lists and refreshing all four adapters.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.recyclerview.ScrollListener;

/*
 * 已选择的人员、部门列表。
 */
public class ChooseOrderActivity extends FrmBaseActivity{
    @BindView(R.id.remind_line)
    View remindLine;
    @BindView(R.id.choose_order_ou_rv)
    RecyclerView ouRv;
    @BindView(R.id.ll_group)
    LinearLayout llGroup;
    @BindView(R.id.choose_group_rv)
    RecyclerView groupRv;
    @BindView(R.id.ll_room)
    LinearLayout llRoom;
    @BindView(R.id.choose_room_rv)
    RecyclerView roomRv;
    @BindView(R.id.choose_order_ou_ll)
    LinearLayout ouLl;
    @BindView(R.id.choose_order_person_rv)
    RecyclerView selectRv;
    @BindView(R.id.tv_remind)
    TextView tvRemind;
    /**
     * Backed directly by SelectionManager's personList, so changes made to that list elsewhere
     * show here after notifyDataSetChanged.
     */
    private SelectedPersonAdapter personAdapter;
    private SelectedOuAdapter ouAdapter;
    private ChooseGroupAdapter groupAdapter;
    /**
     * Reuses ChooseGroupAdapter, but over roomList instead of groupList.
     */
    private ChooseGroupAdapter roomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_order_activity);
        setTitle(getString(R.string.choose_person_checked));
        // Must run before setupViews, which hands these adapters to the RecyclerViews and to the
        // ItemTouchHelper.
        initAdapters();
        setupViews();
    }

    private void setupViews(){
        // rightTexts[0] becomes the clear button; its taps arrive in onNbRight.
        getNbViewHolder().rightTexts[0].setText(getString(R.string.clear));
        getNbViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
        // Each list's layout manager reports that it cannot scroll vertically, so none of these
        // RecyclerViews scrolls vertically on its own.
        ouRv.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically(){
                return false;
            }
        });
        ouRv.setAdapter(ouAdapter);

        groupRv.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically(){
                return false;
            }
        });
        groupRv.setAdapter(groupAdapter);

        roomRv.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically(){
                return false;
            }
        });
        roomRv.setAdapter(roomAdapter);

        selectRv.addOnScrollListener(new ScrollListener());
        selectRv.setHasFixedSize(true);
        selectRv.setNestedScrollingEnabled(false);
        selectRv.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically(){
                return false;
            }
        });
        selectRv.setAdapter(personAdapter);
        // The callback gets the same personList that personAdapter displays, so touch gestures and
        // the visible rows work on one shared list.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(
                new ChooseItemTouchCallback(SelectionManager.getInstance().personList, personAdapter));
        mItemTouchHelper.attachToRecyclerView(selectRv);
        // Visibility is computed once here; onNbRight recomputes it after a clear.
        updateVisibility();
        pageControl.onInitFinished();
    }

    private void initAdapters(){
        personAdapter = new SelectedPersonAdapter(this, SelectionManager.getInstance().personList);
        ouAdapter = new SelectedOuAdapter(this);
        groupAdapter = new ChooseGroupAdapter(this, SelectionManager.getInstance().groupList);
        roomAdapter = new ChooseGroupAdapter(this, SelectionManager.getInstance().roomList);
    }

    //根据所选列表是否有值控制各区域的显示
    public void updateVisibility(){
        // Sizes are never negative, so each "<= 0" test is an emptiness check. For example, if
        // only personList has one entry, ouLl, llGroup and llRoom are hidden, tvRemind and
        // remindLine are shown, and the last block is skipped.
        if(SelectionManager.getInstance().ouList.size() <= 0){
            ouLl.setVisibility(View.GONE);
        }
        else{
            ouLl.setVisibility(View.VISIBLE);
        }

        if(SelectionManager.getInstance().groupList.size() <= 0){
            llGroup.setVisibility(View.GONE);
        }
        else{
            llGroup.setVisibility(View.VISIBLE);
        }

        if(SelectionManager.getInstance().roomList.size() <= 0){
            llRoom.setVisibility(View.GONE);
        }
        else{
            llRoom.setVisibility(View.VISIBLE);
        }

        if(SelectionManager.getInstance().personList.size() <= 0){
            tvRemind.setVisibility(View.GONE);
            remindLine.setVisibility(View.GONE);
        }
        else{
            tvRemind.setVisibility(View.VISIBLE);
            remindLine.setVisibility(View.VISIBLE);
        }

        // The status page appears only when all four lists are empty; the remind views are hidden
        // again here as part of that state.
        if(SelectionManager.getInstance().ouList.size() <= 0 && SelectionManager.getInstance().personList.size() <= 0
                && SelectionManager.getInstance().groupList.size() <= 0
                && SelectionManager.getInstance().roomList.size() <= 0){
            tvRemind.setVisibility(View.GONE);
            remindLine.setVisibility(View.GONE);
            pageControl.getStatusPage()
                    .showStatus(R.mipmap.img_person_none_bg,
                            pageControl.getContext().getString(R.string.choose_person_empty));
        }
    }

    /**
     * 清空按钮的确认操作。
     */
    @Override
    public void onNbRight(View target, int tag){
        super.onNbRight(target, tag);
        // Clearing happens only in this positive-button listener; the trailing null passes no
        // listener for the other button.
        DialogHelper.showConfirmDialog(this, getString(R.string.confirm),
                getString(R.string.choose_person_confrim_clear), true, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        SelectionManager.getInstance().ouList.clear();
                        // personList is not cleared directly; resetState is called for it, and
                        // personAdapter is still refreshed below.
                        SelectionManager.getInstance().resetState();
                        SelectionManager.getInstance().groupList.clear();
                        SelectionManager.getInstance().roomList.clear();
                        // Runs after every list is emptied, so it takes the all-empty branch and
                        // shows the status page.
                        updateVisibility();
                        personAdapter.notifyDataSetChanged();
                        ouAdapter.notifyDataSetChanged();
                        groupAdapter.notifyDataSetChanged();
                        roomAdapter.notifyDataSetChanged();
                    }
                }, null);
    }


    /**
     * This is the method to display this activity.
     *
     * @param context the context to open this activity
     */
    public static void go(Context context){
        // Carries no extras; the activity reads everything it shows from SelectionManager.
        Intent intent = new Intent(context, ChooseOrderActivity.class);
        context.startActivity(intent);
    }
}
