/*
 * Shows contact groups in an expandable list with two tabs, "my" (tag 0) and "public" (tag 1),
 * driven by ContactGroupPresenter. The presenter answers through ResultCallback. onDataLoaded
 * fills the my-groups adapter and onDataRefreshed the public one. onResultCode slides the tab
 * indicator and recolours the tabs, and stopRefreshing ends the spinner. The swipe-refresh spinner
 * doubles as a busy flag: tab clicks, child clicks and long-click actions are ignored while it
 * spins. Each adapter is built once and reused, and the list is swapped between the two.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.GroupedContactAdapter;
import com.quaralia.app.contract.ResultContract;
import com.quaralia.app.presenter.ContactGroupPresenter;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;
import com.quaralia.ui.widget.DrawableText;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;
import java.util.Map;

public class GroupFragment extends FrmBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, ResultContract.ResultCallback {

    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.view_slide)
    View viewSlide;
    @BindView(R.id.tv_my)
    TextView tvMy;
    @BindView(R.id.tv_public)
    TextView tvPublic;
    @BindView(R.id.ll_create)
    View llCreate;
    @BindView(R.id.tv_create)
    DrawableText tvCreate;

    /**
     * Receives every user action; set in onActivityCreated, so it is null before then.
     */
    private ResultContract.ResultView presenter;

    /**
     * Half the screen width: the distance the indicator moves for each step between tabs.
     */
    private int slideDistance;

    /**
     * Built from the first my-groups data with false as last argument; publicGroupAdapter is built
     * from the first public data with true.
     */
    private GroupedContactAdapter myGroupAdapter;
    private GroupedContactAdapter publicGroupAdapter;

    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        args.putInt("pageStyle", -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_group_fragment);

        // initViews looks up fl_status in this layout, so it has to run after setLayout.
        initViews();

        // The spinner starts before the presenter, so the first load shows progress and blocks
        // clicks until stopRefreshing.
        swipeRefreshLayout.setRefreshing(true);

        presenter = new ContactGroupPresenter(pageControl, this);
        presenter.start();
    }

    public void initViews() {
        slideDistance = ActivityUtil.getScreenWidth(getContext()) / 2;
        // onClick reads these tags back as the tab flag.
        tvMy.setTag(0);
        tvPublic.setTag(1);

        tvCreate.setClickAnimation(true);

        elv.setOnChildClickListener(this);
        elv.setOnScrollListener(this);
        tvMy.setOnClickListener(this);
        tvPublic.setOnClickListener(this);
        tvCreate.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_status);
        // The status page sits in fl_status and is registered with pageControl, so status pages
        // for this screen cover elv.
        ContentStatusPage contentStatusPage = new ContentStatusPage(pageControl, frameLayout, elv);
        frameLayout.addView(contentStatusPage.getView());
        pageControl.setStatusPage(contentStatusPage);
    }

    @Override
    public void onClick(View view) {

        // Every click is dropped while a refresh runs, the create button included.
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }
        if (view == tvCreate) {
            presenter.finishView();
        } else if (view.getTag() instanceof Integer) {
            int flag = (int) view.getTag();
            // True only on the first switch to public, when no public adapter exists yet, so the
            // spinner runs while that data loads; later switches reuse the adapter.
            boolean isSwitchToPublic = (flag == 1 && publicGroupAdapter == null);
            if (isSwitchToPublic) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // The create bar is shown only on the "my" tab.
            llCreate.setVisibility((flag == 0) ? View.VISIBLE : View.GONE);
            presenter.setFlag(flag, isSwitchToPublic);
        }
    }


    @Override
    public void onRefresh() {
        presenter.showLoading();
    }

    @Override
    public void onDataLoaded(@NonNull List<Map<String, String>> groupVos, @NonNull List<List<Map<String, String>>> userVos) {
        // Long clicks work only while my groups are shown; onDataRefreshed removes the listener
        // for the public list.
        elv.setOnItemLongClickListener(this);
        if (myGroupAdapter == null) {
            myGroupAdapter = new GroupedContactAdapter(getContext(), groupVos, userVos, false);
            elv.setAdapter(myGroupAdapter);
        } else {
            // The list may be showing the public adapter, so it is swapped back before notifying.
            if (elv.getAdapter() != myGroupAdapter) {
                elv.setAdapter(myGroupAdapter);
            }
            myGroupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataRefreshed(@NonNull List<Map<String, String>> groupVos, @NonNull List<List<Map<String, String>>> userVos) {
        elv.setOnItemLongClickListener(null);
        if (publicGroupAdapter == null) {
            publicGroupAdapter = new GroupedContactAdapter(getContext(), groupVos, userVos, true);
            elv.setAdapter(publicGroupAdapter);
        } else {
            if (elv.getAdapter() != publicGroupAdapter) {
                elv.setAdapter(publicGroupAdapter);
            }
            publicGroupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResultCode(int level, int groupLevel) {

        // The same level means no tab change, so nothing moves or changes colour.
        if (level == groupLevel) {
            return;
        }

        // Moves the indicator by slideDistance times the level difference: from 0 to 1 it slides
        // right by half the screen, from 1 to 0 it slides left. Both tabs are disabled for the 100
        // ms animation, so no second switch starts mid-move.
        ViewPropertyAnimator.animate(viewSlide).setDuration(100).translationXBy(slideDistance * (groupLevel - level)).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tvMy.setEnabled(false);
                tvPublic.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvMy.setEnabled(true);
                tvPublic.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                tvMy.setEnabled(true);
                tvPublic.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        int testColor = getResources().getColor(R.color.text_grey);
        int testColor2 = getResources().getColor(R.color.text_blue);

        // Both tabs turn grey first, then the switch colours the selected one blue; a groupLevel
        // other than 0 or 1 leaves both grey.
        tvMy.setTextColor(testColor);
        tvPublic.setTextColor(testColor);

        switch (groupLevel) {
            case 0:
                swipeRefreshLayout.setEnabled(true);
                tvMy.setTextColor(testColor2);
                break;
            case 1:
                swipeRefreshLayout.setEnabled(true);
                tvPublic.setTextColor(testColor2);
                break;
        }
    }

    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View group, int groupPosition, int childPosition, long children) {
        // Child clicks reach the presenter only when no refresh is running; returning false keeps
        // the list's default handling.
        if (!swipeRefreshLayout.isRefreshing()) {
            presenter.updateRange(groupPosition, childPosition);
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!swipeRefreshLayout.isRefreshing()) {
            // Row views carry their group and child positions in tags tag1 and tag2; the long
            // click is consumed (true) even while refreshing.
            int groupPosition = (int) view.getTag(R.id.tag1);
            int childPosition = (int) view.getTag(R.id.tag2);
            presenter.setRange(groupPosition, childPosition);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are passed to the presenter.
        if (resultCode == Activity.RESULT_OK) {
            presenter.handleResult(requestCode, intent);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View child = view.getChildAt(0);
        // Pull-to-refresh is allowed only when the list is at its very top: first item at position
        // 0 with its top edge at 0, or no children. Otherwise a downward drag scrolls the list
        // instead of refreshing.
        if (firstVisibleItem == 0 && (child == null || child.getTop() == 0)) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
