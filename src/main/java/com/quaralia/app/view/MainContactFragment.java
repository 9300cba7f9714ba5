/*
 * Builds the contacts tab: a pager of contact pages with a row of tab labels and a slider bar
 * under them, plus a nav bar with search and optional offline-contacts buttons. setupTabs picks
 * three fixed contact pages and one or two more pages according to which features the user session
 * enables, then sizes the tab row and slider to that page count. Tapping a label moves the pager,
 * and the pager's page-selected callback animates the slider and recolours the labels, so both
 * ways of changing page share one path. The fragment also listens on the default EventBus between
 * onActivityCreated and onDestroyView and handles the back key when the first page is showing.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.FragmentListAdapter;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainContactFragment extends FrmBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @BindView(R.id.contact_vp)
    ViewPager pagerContainer;
    @BindView(R.id.tv_org)
    TextView tvOrg;
    @BindView(R.id.tv_myou)
    TextView tvMyOU;
    @BindView(R.id.tv_recent)
    TextView tvRecent;
    @BindView(R.id.tv_group)
    TextView tvGroup;
    @BindView(R.id.ll_group)
    LinearLayout llGroup;
    @BindView(R.id.tv_device)
    TextView tvDevice;
    @BindView(R.id.ll_device)
    LinearLayout llDevice;
    @BindView(R.id.view_slide)
    View viewSlide;
    @BindView(R.id.ll_slide)
    LinearLayout llSlide;

    /**
     * Set in setupTabs from the fragments list; cleared in onDestroy.
     */
    public FragmentListAdapter pagerAdapter;
    /**
     * Pager pages in tab order; index i here is pager position i and matches the label tagged i.
     */
    public List<Fragment> fragments = new ArrayList<>();

    /**
     * Creates the fragment with an empty arguments bundle; no arguments are read anywhere in this
     * class.
     */
    public static MainContactFragment newInstance() {
        MainContactFragment fragment = new MainContactFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Sets the layout, registers on the EventBus (undone in onDestroyView) and then builds the
     * tabs, which need the bound views from the layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_main_contact_fragment);
        EventBus.getDefault().register(this);
        setupTabs();
    }

    /**
     * Fills the nav bar and pager; the extra pages depend on the session's features, so the page
     * count is 3 fixed pages plus 2 (qim or ccim), or plus 1 otherwise.
     */
    public void setupTabs() {
        getNbViewHolder().leftText.setVisibility(View.GONE);
        getNbViewHolder().rightImages[0].setImageResource(R.mipmap.img_search_nav_btn);
        getNbViewHolder().rightImages[1].setImageResource(R.mipmap.img_offline_nav_btn);
        getNbViewHolder().rightImages[0].setVisibility(View.VISIBLE);

        // The offline button shows only when the contact_offline string resource is exactly "1";
        // any other value hides it.
        if (!TextUtils.equals(pageControl.getActivity().getString(R.string.contact_offline), "1")) {
            getNbViewHolder().rightImages[1].setVisibility(View.GONE);
        } else {
            getNbViewHolder().rightImages[1].setVisibility(View.VISIBLE);
        }

        setTitle(getString(R.string.tab_contact));
        // Clearing first keeps a second call from adding the pages again behind the old ones.
        fragments.clear();
        fragments.add(ContactFragment.newInstance(0));//部门通讯录
        fragments.add(ContactFragment.newInstance(1));//我的单位
        fragments.add(ContactFragment.newInstance(2));//最近联系人
        // count must equal the final fragments size, since it sets both the tab row weight and the
        // slider width; each branch below adds pages to match it.
        int count = 3;
        if (UserSession.getInstance().isFeatureEnabled("qim") || UserSession.getInstance().isFeatureEnabled("ccim")) {
            count = 5;
            llDevice.setVisibility(View.VISIBLE);
            llGroup.setVisibility(View.VISIBLE);
            fragments.add(ChatGroupFragment.newInstance());//群聊
            fragments.add(ChatDeviceFragment.newInstance());//文件传输助手
        } else if (UserSession.getInstance().isFeatureEnabled("fastmsg")) {
            count = 4;
            llDevice.setVisibility(View.GONE);
            llGroup.setVisibility(View.VISIBLE);
            fragments.add(ChatGroupFragment.newInstance());//群聊
        } else {
            count = 4;
            llDevice.setVisibility(View.GONE);
            llGroup.setVisibility(View.VISIBLE);
            // Without the chat features, the fourth tab holds a contact-group page instead of
            // group chat, so its label is replaced.
            tvGroup.setText(R.string.contact_tab_contactgroup);
            fragments.add(GroupFragment.newInstance());//联系人分组
        }

        // Weight sum equal to the page count gives each visible tab an equal share; slideWidth
        // uses integer division, e.g. a 1080 px screen with 5 tabs gives 216 px per tab.
        llSlide.setWeightSum(count);
        slideWidth = ActivityUtil.getScreenWidth(getContext()) / count;

        // Tags are the pager positions read back in onClick; tvDevice is tagged 4 even when its
        // row is hidden and only 4 pages exist.
        tvOrg.setTag(0);
        tvMyOU.setTag(1);
        tvRecent.setTag(2);
        tvGroup.setTag(3);
        tvDevice.setTag(4);

        tvOrg.setOnClickListener(this);
        tvMyOU.setOnClickListener(this);
        tvRecent.setOnClickListener(this);
        tvGroup.setOnClickListener(this);
        tvDevice.setOnClickListener(this);


        pagerContainer.addOnPageChangeListener(this);
        // A limit of size minus one keeps every page alive at once, e.g. 4 pages give a limit of
        // 3, so switching tabs never rebuilds a page.
        pagerContainer.setOffscreenPageLimit(fragments.size() - 1);
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        pagerContainer.setAdapter(pagerAdapter);
        // Starts on the first page without animation.
        pagerContainer.setCurrentItem(0, false);
    }

    /**
     * Unregisters here to match the registration in onActivityCreated, so a recreated view
     * registers only once.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Drops the adapter and page-control references once the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    /**
     * Reacts only to type 4097 events whose "fragment" extra is this exact instance (compared by
     * reference) and switches the status bar to dark text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent messageEvent) {
        if (4097 == messageEvent.type) {
            if (messageEvent.extras != null && messageEvent.extras.get("fragment") == this) {
                pageControl.setStatusBarDarkFont(true);
            }
        }
    }

    /**
     * Index 0 is the search button and index 1 the offline-contacts button, matching the
     * rightImages set in setupTabs.
     */
    @Override
    public void onNbRight(View rightView, int index) {
        super.onNbRight(rightView, index);
        if (index == 0) {
            SearchActivity.go(getActivity(), false, 0);
        } else if (index == 1) {
            FrmFragmentActivity.go(pageControl.getContext(), OfflineContactFragment.class);
        }
    }

    /**
     * Labels carry their pager position as an Integer tag; views without one are ignored. The
     * pager switches without animation, and onPageSelected then moves the slider.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int position = (int) tag;
            pagerContainer.setCurrentItem(position, false);
        }
    }

    /**
     * Width of one tab in pixels, set in setupTabs; the slider's x offset is this times the
     * selected position.
     */
    public int slideWidth;

    /**
     * 移动滑块。
     */
    public void moveSlide(int position) {
        // Slides the bar to position times slideWidth over 200 ms, e.g. position 3 with a 216 px
        // tab moves it to 648 px.
        ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationX(slideWidth * position).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Labels are disabled while the slider moves so taps during the animation are
                // dropped; both end and cancel turn them back on, so a cut-short animation leaves
                // no tab dead.
                tvOrg.setEnabled(false);
                tvMyOU.setEnabled(false);
                tvRecent.setEnabled(false);
                tvGroup.setEnabled(false);
                tvDevice.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                tvOrg.setEnabled(true);
                tvMyOU.setEnabled(true);
                tvRecent.setEnabled(true);
                tvGroup.setEnabled(true);
                tvDevice.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                tvOrg.setEnabled(true);
                tvMyOU.setEnabled(true);
                tvRecent.setEnabled(true);
                tvGroup.setEnabled(true);
                tvDevice.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Every label is reset to grey first, then only the selected one is turned blue.
        int nodomColor = getResources().getColor(R.color.text_grey);
        int selectedColor = getResources().getColor(R.color.text_blue);
        tvOrg.setTextColor(nodomColor);
        tvMyOU.setTextColor(nodomColor);
        tvRecent.setTextColor(nodomColor);
        tvGroup.setTextColor(nodomColor);
        tvDevice.setTextColor(nodomColor);
        // Positions outside 0 to 4 leave all labels grey.
        switch (position) {
            case 0:
                tvOrg.setTextColor(selectedColor);
                break;
            case 1:
                tvMyOU.setTextColor(selectedColor);
                break;
            case 2:
                tvRecent.setTextColor(selectedColor);
                break;
            case 3:
                tvGroup.setTextColor(selectedColor);
                break;
            case 4:
                tvDevice.setTextColor(selectedColor);
                break;
            default:
                break;
        }
    }

    /**
     * The slider follows only completed page selections, not the drag in progress.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Fires both for swipes and for label taps, so the slider and colours stay in step with the
     * pager.
     */
    @Override
    public void onPageSelected(int position) {
        moveSlide(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Static, so shared by every instance; it is the event type posted when back is pressed on the
     * first page.
     */
    public static int defaultTab = 1;
    /**
     * Static value returned by handleBackKey in that case; false unless other code sets it.
     */
    public static boolean keyHandled = false;

    /**
     * On a back key press while the first page is showing, posts a MessageEvent of type defaultTab
     * and returns keyHandled; on any other page, key or action it returns false.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (pagerContainer.getCurrentItem() == 0) {
                EventBus.getDefault().post(new MessageEvent(defaultTab));
                return keyHandled;
            }
        }
        return false;
    }
}
