/*
 * Shows two message lists, one of module entries and one of IM conversations, plus a banner that
 * reports desktop-client login. onActivityCreated registers with EventBus, wires the views, then
 * builds a ConversationPresenter and starts it. The presenter answers through onMessagesLoaded and
 * onMessagesRefreshed, which build each adapter on first use and only notify it afterwards. Bus
 * events either adjust the status bar or go to the presenter, and type 3001 events toggle the
 * banner; onResume fetches the same login state through a plugin route. The adapters and the
 * lazily created ModuleNavigator are shared across callbacks and dropped in onDestroy.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MessageAdapter;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.app.contract.MessageContract.MessageCallback;
import com.quaralia.app.contract.MessageContract.MessageCallback.MessageClickListener;
import com.quaralia.app.presenter.ConversationPresenter;
import com.quaralia.app.route.ModuleNavigator;
import com.quaralia.app.route.PageUrls;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.NavBarControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.recyclerview.ScrollListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance acts as the refresh listener, the presenter's view and the click and long-click
 * listener for both adapters, so handlers tell the lists apart by adapter reference.
 */
public class MainMessageFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener, MessageCallback, MessageClickListener, ItemClickListener, ItemLongClickListener {
    @BindView(R.id.rv_module)
    RecyclerView rvModule;
    @BindView(R.id.rv_im)
    RecyclerView rvIM;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.parting_line)
    View line;
    @BindView(R.id.ll_pcState)
    LinearLayout pcState;
    @BindView(R.id.line_pcState)
    View linePcState;
    @BindView(R.id.tv_PcState)
    TextView tvPcState;
    /**
     * Set in onActivityCreated; most handlers use it without a null check, so they rely on that
     * having run.
     */
    private MessageContract.MessageView presenter;
    private NavBarControl navControl;
    /**
     * Created on first need, either from a configured search page or from a scan result, and
     * released in onDestroy.
     */
    private ModuleNavigator pcLoginHelper;

    public static MainMessageFragment newInstance() {
        MainMessageFragment fragment = new MainMessageFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_message_fragment);
        EventBus.getDefault().register(this);
        setupViews();
        // The presenter receives pageControl and this fragment as its view; start() begins the
        // first load.
        presenter = new ConversationPresenter(pageControl, this);
        presenter.start();
    }

    public void setupViews() {
        pageControl.getNbBar().hide();
        navControl = new NavBarControl(pageControl);
        navControl.show();
        // With no full-text search value in the config, the native SearchActivity opens; otherwise
        // the configured page opens with a speech flag that is 1 only when the click came from
        // navControl.clearButton.
        navControl.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = ConfigStore.getConfigValue(PageUrls.fullTextSearchKey);
                if (TextUtils.isEmpty(value)) {
                    SearchActivity.go(getActivity(), v == navControl.clearButton);
                } else {
                    if (pcLoginHelper == null) {
                        pcLoginHelper = new ModuleNavigator(pageControl);
                    }
                    // The flag is joined with "&", so the configured value must already carry a
                    // query string; "page?a=b" becomes "page?a=b&ejs_show_speech=0" for a plain
                    // search click.
                    pcLoginHelper.openPage(value + "&ejs_show_speech=" + (v == navControl.clearButton ? 1 : 0), true);
                }
            }
        });
        setTitle(getString(R.string.tab_message));
        swipeRefreshLayout.setOnRefreshListener(this);
        rvModule.setHasFixedSize(true);
        // Both lists have nested scrolling turned off, so they scroll with their parent instead of
        // on their own.
        rvModule.setNestedScrollingEnabled(false);
        rvIM.setHasFixedSize(true);
        rvIM.setNestedScrollingEnabled(false);
        rvModule.addOnScrollListener(new ScrollListener());
        rvIM.addOnScrollListener(new ScrollListener());
    }

    @Override
    public void onMessagesLoaded(List<Map<String, Object>> options) {
        hideLoading();
        onEmpty();
        if (moduleAdapter == null) {
            setupModuleList(options);
        } else {
            moduleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMessagesRefreshed(List<Map<String, Object>> options) {
        hideLoading();
        onEmpty();
        if (imAdapter == null) {
            setupImList(options);
        } else {
            imAdapter.notifyDataSetChanged();
        }
        presenter.setBadgeVisible(false);
    }

    @Override
    public void onError() {
        if (imAdapter != null) {
            imAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        if (adapter == moduleAdapter) {
            presenter.setUnreadCount(position);
        } else if (adapter == imAdapter) {
            presenter.selectTab(position);
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        if (adapter == moduleAdapter) {
            presenter.setTabIndex(position);
        } else if (adapter == imAdapter) {
            presenter.scrollTo(position);
        }
    }

    @Override
    public void onNbRight(View rightView, int index) {
        super.onNbRight(rightView, index);
        presenter.showLoading();
    }

    @Override
    public void showTips(Object message) {
        if (presenter != null && getActivity() instanceof MainPageContract.MainPageNavigator) {
            MainPageContract.MainPageNavigator navigator = (MainPageContract.MainPageNavigator) getActivity();
            navigator.setTips(this, message);
        }
    }

    @Override
    public void onRefresh() {
        presenter.loadMessages();
    }

    @Override
    public void onLoadStart() {
        // The parting line is visible only between onLoadStart and onLoadEnd.
        line.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadEnd() {
        line.setVisibility(View.GONE);
    }

    @Override
    public void onEmpty() {
        // The null check lets this run even when the view is gone.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Delivered on the main thread. Type 4097 darkens the status bar font only when its "fragment"
     * extra is this instance, and any other type, 3001 included, is passed to the presenter first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent messageEvent) {
        if (4097 == messageEvent.type) {
            if (messageEvent.extras != null && messageEvent.extras.get("fragment") == this) {
                pageControl.setStatusBarDarkFont(true);
            }
        } else {
            presenter.registerReceiver(messageEvent);
        }
        if (messageEvent.type == 3001) {
            // String.valueOf turns a missing state into "null", which hides the banner. For
            // example, state "1", mutmobilenoti "0" and devicestring "mac" show "Mac", the login
            // text and ",", followed by the notify text.
            if (messageEvent.extras != null && TextUtils.equals(String.valueOf(messageEvent.extras.get("state")), "1")) {
                String loginPc = getString(R.string.ccim_login_pc);
                String mutMobileNoti = messageEvent.extras.get("mutmobilenoti").toString();
                String mobileNoti = mutMobileNoti.equals("0") ? "," + getString(R.string.ccim_mobile_notify) : "";
                String device = messageEvent.extras.get("devicestring").toString();
                showPcState(device, loginPc, mobileNoti);
            } else {
                hidePcState();
            }
        }
    }

    /**
     * Only "mac" and "web" are capitalised, and other device strings pass through unchanged. The
     * parts are joined with spaces, so an empty mobileNoti leaves a trailing space.
     */
    public void showPcState(String device, String loginPc, String mobileNoti) {
        if (device.equals("mac")) {
            device = "Mac";
        }
        if (device.equals("web")) {
            device = "Web";
        }
        tvPcState.setText(device + " " + loginPc + " " + mobileNoti);
        pcState.setVisibility(View.VISIBLE);
        linePcState.setVisibility(View.VISIBLE);
    }

    public void hidePcState() {
        // The separator line is hidden together with the banner so no stray divider remains.
        pcState.setVisibility(View.GONE);
        linePcState.setVisibility(View.GONE);
    }

    @OnClick({R.id.ll_pcState})
    public void goLogOutPc() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "goLogoutPC");
        PluginRegistry.getInstance().invokeByPath(getContext(), "ccim.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {

            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK passes the picked users' resultData to the room-creation
        // route and shows a toast only on failure. A scan result is handed to the navigator, which
        // is created if needed.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String resultData = data.getStringExtra("resultData");
            Map<String, String> params = new HashMap<>();
            params.put("method", "goCreaterRoom");
            params.put("usersjson", resultData);
            PluginRegistry.getInstance().invokeByPath(getContext(), "qim.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {

                }

                @Override
                public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                    toast(getString(R.string.org_im_create_fail));
                }
            });
        } else if (requestCode == ScanCaptureActivity.requestCode && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra(ScanCaptureActivity.EXTRA_SCAN_RESULT);
            if (pcLoginHelper == null) {
                pcLoginHelper = new ModuleNavigator(pageControl);
            }
            pcLoginHelper.handleQrResult(result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume with a logged-in user, everything is marked read and, if the ccim
        // feature is on, the desktop login state is fetched. isAdded guards against a reply that
        // arrives after the fragment has been detached.
        if (UserSession.getInstance().isLogin()) {
            presenter.markAllRead();
            if (UserSession.getInstance().isFeatureEnabled("ccim")) {
                Map<String, String> params = new HashMap<>();
                params.put("method", "getPCLoginState");
                PluginRegistry.getInstance().invokeByPath(getContext(), "ccim.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        String loginPc = getString(R.string.ccim_login_pc);
                        String state = response.get("state").getAsString();
                        // The mobile-notify suffix and banner text follow the same rule as the
                        // 3001 event path.
                        String mobileNoti = response.get("mutmobilenoti").getAsString().equals("0") ? "," + getString(R.string.ccim_mobile_notify) : "";
                        String device = response.get("devicestring").getAsString();
                        if (state.equals("1")) {
                            showPcState(device, loginPc, mobileNoti);
                        } else {
                            hidePcState();
                        }
                    }

                    @Override
                    public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {

                    }
                });
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registration made in onActivityCreated, so no events reach the fragment
        // after its view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped so a later onMessages callback would rebuild the adapters, and
        // the navigator is released before it is cleared.
        navControl = null;
        if (pcLoginHelper != null) {
            pcLoginHelper.release();
            pcLoginHelper = null;
        }
        if (imAdapter != null) {
            imAdapter = null;
        }
        if (moduleAdapter != null) {
            moduleAdapter = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * Null until setupModuleList receives a non-null list.
     */
    private MessageAdapter moduleAdapter;

    private void setupModuleList(List<Map<String, Object>> options) {
        // A null list leaves the adapter null, so the next onMessagesLoaded tries again. The
        // adapter holds the application context, not the activity.
        if (options != null) {
            rvModule.setLayoutManager(new LinearLayoutManager(getContext()));
            moduleAdapter = new MessageAdapter(getContext().getApplicationContext(), options);
            moduleAdapter.setOnItemClickListener((ItemClickListener) this);
            moduleAdapter.setOnItemLongClickListener((ItemLongClickListener) this);
            rvModule.setAdapter(moduleAdapter);
        }
    }

    private MessageAdapter imAdapter;

    private void setupImList(List<Map<String, Object>> options) {
        if (options != null) {
            // The IM list is made visible only once it has data to show.
            rvIM.setVisibility(View.VISIBLE);
            rvIM.setLayoutManager(new LinearLayoutManager(getContext()));
            imAdapter = new MessageAdapter(getContext().getApplicationContext(), options);
            imAdapter.setOnItemClickListener((ItemClickListener) this);
            imAdapter.setOnItemLongClickListener((ItemLongClickListener) this);
            rvIM.setAdapter(imAdapter);
            rvIM.setVisibility(View.VISIBLE);
        }
    }
}
