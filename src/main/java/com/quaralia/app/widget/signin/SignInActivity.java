/*
 * Sign-in screen: it shows the server time and date, lists the day's attendance records, and
 * starts a location pick when the sign-in area is tapped. It implements the view side of
 * SignInContract. A SignInPresenterImpl created in onCreate drives it through showTime, showDate,
 * showRecords and showContent, and is destroyed in onDestroy. A tap checks location permission,
 * then opens the map plugin with request code 1. The map page's "resultData" extra comes back
 * through onActivityResult and is handed to the presenter's onLocationResult.
 */
package com.quaralia.app.widget.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.DateUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInActivity extends FrmBaseActivity implements SignInContract.SignInView {

    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.rv_signin)
    RecyclerView rvSignIn;
    @BindView(R.id.ct_layout)
    ConstraintLayout ctLayout;

    private SignInContract.SignInPresenter presenter;
    LinearLayoutManager layoutManager;
    private SignInAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayout(R.layout.wpl_signin_activity);
        initTitleBar();

        // The layout and title bar are set up before the presenter is created and started, because
        // the show* methods it drives dereference that layout's views.
        presenter = new SignInPresenterImpl(pageControl, this);
        presenter.start();
    }

    public void initTitleBar() {

        this.setTitle(getString(R.string.signin_title));
        pageControl.setShadowVisible(false);
        pageControl.getNbBar().setNbBackground(R.color.text_blue);
        pageControl.getNbBar().setTitleColor(R.color.white);
        pageControl.getNbBar().setButtonColor(R.color.white);
        pageControl.getNbBar().refresh();
    }

    @Override
    public void showTime(String dateTime) {

        // Expects "date time" text and shows the part after the first space, e.g. "<date>
        // 08:30:05" shows "08:30:05"; a string without a space throws here.
        tvTime.setText(dateTime.split(" ")[1]);
    }

    @Override
    public void showDate(String dateTime) {

        // The same "date time" string is parsed with the 24-hour pattern, then shown as
        // year-month-day text followed by two spaces and the weekday.
        Date date = DateUtil.parse(dateTime, DateUtil.dateTimeFormat24h);
        tvDate.setText(DateUtil.format3(date, "yyyy年MM月dd日") + "  " + DateUtil.getWeekday(date));
    }

    @Override
    public void showRecords(List<SignInBean> signInBeanList) {


        // An empty or null list makes ctLayout visible; any record hides it.
        if (signInBeanList != null && !signInBeanList.isEmpty()) {
            showContent(false);
        } else {
            showContent(true);
        }
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rvSignIn.setLayoutManager(layoutManager);
        }
        // The adapter is built once around the first list it receives, and later calls only notify
        // it. New data therefore shows only when it lands in that same list object;
        // SignInRepository.fetchRecords refills its records list in place.
        if (adapter == null) {
            adapter = new SignInAdapter(this, signInBeanList);
            rvSignIn.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showContent(boolean show) {
        if (show) {
            ctLayout.setVisibility(View.VISIBLE);
        } else {
            ctLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }

    @OnClick({R.id.ll_sigin})
    public void onClick(View view) {
        // The map opens only on a tap made while location permission is held; otherwise this tap
        // just requests the permission with request code 0 and returns.
        boolean checkSelfPermission = PermissionUtil
                .hasPermissions(pageControl.getActivity(), PermissionUtil.PERMISSIONS_LOCATION);

        if (!checkSelfPermission) {
            PermissionUtil.requestPermissions(pageControl.getActivity(), PermissionUtil.PERMISSIONS_LOCATION, 0);
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("method", "openMap");
            // "requestcode" 1 is the value onActivityResult checks for.
            param.put("requestcode", "1");
            param.put("PAGE_TITLE", getString(R.string.signin_title));

            // The map page returns the chosen location through onActivityResult
            PluginRegistry.getInstance().invokeByPath(this, "baidumap.provider.location", param, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JsonObject) response);
                }

                @Override
                public void onFailure(int status, @Nullable String message, @Nullable JsonObject data) {
                    toast(message);
                }

                public void handleResponse(JsonObject data) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and a non-null Intent reaches the presenter, so a
        // cancelled pick is dropped.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

            String resultData = data.getStringExtra("resultData");
            presenter.onLocationResult(resultData);
        }
    }

    /**
     * Starts the screen with an Intent that carries no extras.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        context.startActivity(intent);
    }
}
