/*
 * Login chooser screen that first shows the consent dialog, then starts a certificate login
 * through an external app. Tapping the certificate option fetches link parameters from BJMApiCall
 * and builds a cloudbzt deep link. The link is opened only when some installed activity resolves
 * it. The resulting certificate data arrives as a BjmMessageEvent on the main thread, through
 * EventBus registration held from onCreate to onDestroy. bztLogin joins that data into a
 * star-separated user name and hands it to the presenter. The presenter reports back through the
 * LoginView callbacks, which hide the loading indicator and either enter the main screen or show
 * an error.
 */
package com.quaralia.app.bjm.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.List;

import retrofit2.Call;

import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.bjm.bean.BjmMessageEvent;
import com.quaralia.app.bjm.presenter.BJM_LoginPresenter;
import com.quaralia.app.bjm.restapi.BJMApiCall;
import com.quaralia.app.bjm.util.SecretDialog;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.oa.config.OaLoginPresenter;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BJM_ChooseActivity extends FrmBaseActivity implements LoginContract.LoginView {

    /**
     * Created in onCreate and used by bztLogin, so login cannot start before onCreate has run.
     */
    private LoginContract.Presenter presenter;

    /**
     * Joined into the login user name by bztLogin: certificate data "abc" becomes
     * "abc★ca★TB★EBZB".
     */
    public static final String SPECIAL_SPLITCHAR_STAR = "★";
    public static final String BJM_LoginType = "ca";
    public static final String BJM_UserType = "TB";
    public static final String BJM_PlatformType = "EBZB";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.bjm_chooseactivity);

        presenter = new BJM_LoginPresenter(pageControl, this);

        // Registration is needed for handleLogin to receive events, and it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        pageControl.getNbBar().hide();
        // The consent dialog keeps appearing until it has stored "1" under "secretagree".
        if(!ConfigStore.getConfigValue("secretagree").equals("1")) {
            showSecret();
        }
    }

    public void showSecret() {
        SecretDialog secretDialog = new SecretDialog(this);
        secretDialog.show();
    }

    public void initView() {

    }

    @Override
    public void onCheckFail() {

    }

    @Override
    public void showLastLoginId(String userName) {

    }

    /**
     * Each listed id maps to one switch branch, and the generated view binding attaches the
     * listeners.
     */
    @OnClick({R.id.iv_bztlogin, R.id.ll_passwordlogin, R.id.ll_phonelogin})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bztlogin:
                getQrCode();
                break;
            case R.id.ll_passwordlogin:
                BJM_LoginActivity.go(getContext());
                break;
            case R.id.ll_phonelogin:
                ToastUtil.show(getContext(), "此功能暂未开放!");
                break;
        }
    }

    /**
     * Returns true when at least one installed activity can handle the intent, so a deep link is
     * started only when something can open it.
     */
    boolean checkUrlScheme(Intent intent) {
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }

    public void getQrCode() {
        showLoading("正在打开标证通...");
        Call<ResponseBody> apiCall = BJMApiCall.createCertLoginQrCode();
        // The request is sent only when a call object was created.
        if (apiCall != null) {
            SimpleRequest request = new SimpleRequest(apiCall, new ResponseCallback<JsonElement>() {
                @Override
                public void onResponse(JsonElement data) {
                    hideLoading();
                    // The response must be a JSON object with string "mobile" and "pageno" and an
                    // object "params"; "params" is embedded in the link as JSON text, followed by
                    // this app's package name and title.
                    JsonObject response = (JsonObject)data;
                    String bztDeeplink = "cloudbzt://platformapi/startapp?mobile=" + response.get("mobile").getAsString()
                            + "&pageno=" + response.get("pageno").getAsString() + "&params="
                            + response.get("params").getAsJsonObject().toString() + "&packagename=" + getPackageName() + "&sourceTitle=" + getString(R.string.app_name);
                    Log.i("cloudbzt", bztDeeplink);
                    Uri uri = Uri.parse(bztDeeplink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Clearing the component and the selector means the link is resolved only by
                    // its action and URI.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // startActivity is still wrapped in a catch even after the resolve check; if
                    // the check finds no handler, the user is asked to install the app.
                    if(checkUrlScheme(intent)) {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(getContext(), "请先安装云签标证通！");
                    }

                }

                @Override
                public void onFailure(int errorCode, String msg, @Nullable JsonObject response) {
                    hideLoading();
                    // The code and the message are joined with no separator, so 500 and "error"
                    // display as "500error".
                    ToastUtil.show(getActivity(), errorCode + msg);
                }

            });
            request.call();
        }
    }

    /**
     * MAIN delivery makes the toast and loading calls in bztLogin run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLogin(BjmMessageEvent event) {
        bztLogin(event.getMessage(), BJM_LoginType, BJM_UserType, BJM_PlatformType);
    }

    public void bztLogin(String certData, String loginType, String usertype, String platformType) {
        // 请求登录相关
        if (TextUtils.isEmpty(certData)) {
            ToastUtil.show(getContext(), "未获取到授权信息！");
            return;
        }

        // While a login is in progress, further events are ignored, so duplicate deliveries do not
        // start a second login.
        if (!presenter.isLogining()) {
            showLoading();
            String userName = certData +
                    SPECIAL_SPLITCHAR_STAR + loginType + SPECIAL_SPLITCHAR_STAR + usertype + SPECIAL_SPLITCHAR_STAR + platformType;
            // A fixed device id of "1" is sent with every login.
            String ui_device_guid = "1";
            presenter.startLogin(userName, ui_device_guid, null);
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, BJM_ChooseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoginFail(String msg) {
        hideLoading();
        // The indicator is hidden before the finishing check, so it is cleared even when no toast
        // is shown.
        if (isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            // A generic failure text replaces an empty or null message.
            msg = getString(R.string.login_fail);
        }
        toast(msg);
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();

        // 初始化用户session
        UserSession.getInstance().setLogin(true);

        OaLoginPresenter.enterMain(pageControl, true);
    }

    @Override
    public void onLoginMoreFail() {
        hideLoading();
        // The dialog has only a confirm button, because the second button label is empty.
        DialogHelper.showDialog(pageControl.getContext(), getString(R.string.login_more_fail), null, false,
                getString(R.string.confirm), "", null, null);
    }

}
