/*
 * Drives the main tabbed screen. start runs either the forced-password check or the update check,
 * then asks the navigator to show the model's pages at the model's current index. setupPages loads
 * tabs, chains into loadPageData, and ends by scheduling a message on mainHandler 500 ms later;
 * that message posts refresh events and, the first time only, an event naming the current page's
 * fragment. The canRequest flag blocks a second load until the handler or a failure reopens it.
 * Push registration and the cache-size load are throttled by second-resolution timestamps stored
 * in ConfigStore, and callbacks test control or mainHandler for null because onDestroy clears
 * them.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contact.HomePresenter;
import com.quaralia.app.contact.InitModel;
import com.quaralia.app.contract.CacheContract;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.app.oa.config.OaLoginPresenter;
import com.quaralia.app.oa.config.OaPushManager;
import com.quaralia.app.route.UpdateChecker;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPresenter implements MainPageContract.MainPageView {

    private ActivityControl                   control;
    /**
     * Set to null in onDestroy, so each use in this class is guarded by a null check.
     */
    private MainPageContract.MainPageNavigator view;
    private MainPageContract.MainPageModel    model;

    public MainPresenter(ActivityControl control, MainPageContract.MainPageNavigator view) {
        this.control = control;
        this.view = view;
        // The tab model is built from the launching activity's intent, so that intent must exist
        // when the presenter is created.
        model = new HomePresenter(control.getActivity().getIntent());
        // Used only by syncUserInfo for the throttled cache-size load.
        appStateModel = new InitModel(control);
    }

    @Override
    public void start() {
        // Sets a static flag shared with the login presenter; nothing in this class clears it.
        OaLoginPresenter.isRunning = true;
        // Exactly one of the two checks runs. When the tabs changed, only the forced-password
        // check runs and the update check is skipped. The pages are shown in either case.
        if (model.isTabsChanged()) {
            checkForceModifyPwd();
        }
        else {
            showGuide();
        }

        if (view != null) {
            view.showPageFragment(model.getPages(), model.getCurrentIndex());
        }
    }

    @Override
    public void onDestroy() {
        // Dropping pending messages keeps a delayed refresh from reaching the model after
        // teardown. Setting the field to null makes the later load callbacks skip scheduling,
        // because they test mainHandler before using it.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (guide != null) {
            guide.release();
            guide = null;
        }
        if (view != null) {
            view = null;
        }

        if (control != null) {
            control = null;
        }
    }

    @Override
    public MainPageBean getPage(int position) {
        // Returns null for an empty or missing page list and for any out-of-range position; for
        // example, position 3 with three pages gives null.
        if (model.getPages() != null && position >= 0 && position < model.getPages().size()) {
            return model.getPages().get(position);
        }
        else {
            return null;
        }
    }

    private UpdateChecker           guide;
    /**
     * true means setupPages may start a network round. It is cleared when a round starts and set
     * again by the handler message or by a tab or title load failure.
     */
    private boolean                 canRequest      = true;
    /**
     * One-shot flag: the first handled message clears it, so the current-page event is sent once
     * per presenter.
     */
    private boolean                 needPageSwitch  = true;
    private CacheContract.CacheModel appStateModel;


    public void showGuide() {
        // Kept in a field so that onDestroy can release it.
        guide = new UpdateChecker(control);
        guide.setShowProgress(true);
        // Progress is shown while checking, but no toast appears when the app is already up to
        // date.
        guide.setToastIfNoUpdate(false);
        guide.checkUpdate();
    }

    public void checkForceModifyPwd() {
        String forceModifyPwd = UserSession.getInstance().getUserInfo().optString("forcemodifypwd");
        // Only "1" or "true", in any letter case, sends the user to change the password; an empty
        // or other value does nothing.
        if ("1".equals(forceModifyPwd) || "true".equalsIgnoreCase(forceModifyPwd)) {
            if (view != null) {
                view.goModifyPwd();
            }
        }
    }

    @Override
    public void setPages(List<MainPageBean> pages, int currentIndex) {
        // Persists the given pages and index through the model without reloading anything.
        model.saveTabs(pages, currentIndex);
    }

    @Override
    public void setupPages() {
        // 是否需要加载数据
        if (canRequest && control != null) {
            canRequest = false;
            // Goes to the network unless all three hold: the tabs changed, they are editable, and
            // the handler is still alive. For example, changed=true, editable=true and a live
            // handler only schedules the refresh message.
            if (!model.isTabsChanged() || !model.isEditable() || mainHandler == null) {
                // On success the chain continues to page titles. canRequest stays false until the
                // handler message runs.
                model.loadTabs(control.getContext(), new ResponseCallback() {
                    @Override
                    public void onResponse(Object Object) {
                        if (control != null) {
                            loadPageData();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {
                        // Reopening the gate lets the next setupPages retry.
                        canRequest = true;
                        showLoginExpired(errorMsg);
                    }
                });
            }
            else {
                mainHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
        if (control != null) {
            // Icons load on every call, whatever canRequest is. Only a 401 failure is surfaced to
            // the user; other failures and successes are ignored.
            model.loadPageIcons(control.getActivity(), new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {
                    if (statusCode == 401) {
                        showLoginExpired(errorMsg);
                    }
                }

                @Override
                public void onResponse(Object Object) {

                }
            });
        }
        // Runs on every setupPages call, independent of the tab-loading gate.
        syncUserInfo();
    }

    private void syncUserInfo() {
        if (!TextUtils.isEmpty(ConfigStore.getConfigValue(OaConstants.lastPushRegisterKey))) {
            // The stamp holds whole seconds since the epoch. For example, a stamp 100 s older than
            // now gives an interval of 100, which is over 90, so the user is registered again.
            int     lastRegisterTime    = Integer.parseInt(ConfigStore.getConfigValue(OaConstants.lastPushRegisterKey));
            // The zero padding only shapes the stored string; parseInt turns it back into the
            // plain seconds value.
            int     currentTime         = Integer.parseInt(String.format("%010d", System.currentTimeMillis() / 1000));
            int     timeInterval        = currentTime - lastRegisterTime;

            // The new stamp is written before registering, so repeated calls within 90 s skip
            // registration.
            if (timeInterval > 90) {//大于90s更新
                ConfigStore.setConfigValue(OaConstants.lastPushRegisterKey, String.format("%010d", System.currentTimeMillis() / 1000));
                String userGuid = UserSession.getInstance().getUserInfo().optString("userguid");
                OaPushManager.getInstance().register(control.getContext().getApplicationContext(), userGuid);
            }
        }
        else {
            // With no stamp stored yet, registration always happens and the first stamp is saved.
            ConfigStore.setConfigValue(OaConstants.lastPushRegisterKey, String.format("%010d", System.currentTimeMillis() / 1000));
            String userGuid = UserSession.getInstance().getUserInfo().optString("userguid");
            OaPushManager.getInstance().register(control.getContext().getApplicationContext(), userGuid);
        }

        // The cache load runs only when a stamp already exists; this method never writes
        // lastAppConfigKey.
        if (!TextUtils.isEmpty(ConfigStore.getConfigValue(OaConstants.lastAppConfigKey))) {
            int     lastConfig  = Integer.parseInt(ConfigStore.getConfigValue(OaConstants.lastAppConfigKey));
            int     currentTime = Integer.parseInt(String.format("%010d", System.currentTimeMillis() / 1000));
            int     timeInterval = currentTime - lastConfig;

            // Runs once at least 30 s have passed, so exactly 30 qualifies.
            if (timeInterval >= 30) {
                appStateModel.loadCacheSize(control.getContext(), new ResponseCallback() {
                    @Override
                    public void onResponse(Object Object) {
                        // On success an event carrying defaultRequestCode is broadcast; failures
                        // are ignored.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(OaConstants.defaultRequestCode));
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {

                    }
                });
            }
        }
    }

    /**
     * Reached only after loadTabs succeeds while control is set. A title failure other than 401
     * still schedules the refresh, so pages are shown even without titles.
     */
    private void loadPageData() {
        model.loadPageTitles(control.getContext(), new ResponseCallback() {
            @Override
            public void onResponse(Object Object) {
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessageDelayed(0, 500);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {
                // Reopening the gate lets a later setupPages call try again.
                canRequest = true;
                if (statusCode == 401 && control != null) {
                    showLoginExpired(errorMsg);
                }
                else if (mainHandler != null) {
                    mainHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });
    }

    private void showLoginExpired(String errorMsg) {
        // Clearing the login flag before showing the dialog means that only the first expired
        // response shows it; later calls find isLogin false and return.
        if (UserSession.getInstance().isLogin() && control != null) {
            UserSession.getInstance().setLogin(false);
            // The dialog cannot be dismissed (false). It falls back to the login_expire text when
            // errorMsg is empty, and confirming triggers reLogin.
            DialogHelper.showConfirmDialog(control.getContext(), control.getContext()
                            .getString(R.string.prompt), (TextUtils.isEmpty(errorMsg) ? control.getContext()
                            .getString(R.string.login_expire) : errorMsg),
                            false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FrmApplication.getInstance().reLogin((Context) control.getContext());
                                }
                            }
            );
        }
    }

    // 通知页面刷新，首次时再切换到当前页
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 is handled. It posts an event with code 4098 and reopens canRequest,
            // which ends the round that setupPages started.
            if (msg.what == 0) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(4098));
                canRequest = true;
                if (needPageSwitch) {
                    needPageSwitch = false;
                    // The model's current index must be valid for its page list, otherwise get
                    // throws here.
                    MainPageBean pageBean = model.getPages().get(model.getCurrentIndex());
                    MessageEvent event = new MessageEvent(4097);
                    Map<String, Object> map = new HashMap<>();
                    map.put("fragment", pageBean.fragment);
                    event.extras = map;
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                }
            }
        }
    };
}
