/*
 * Shows a person's avatar, name, department and detail rows, and lets the user change the photo or
 * edit one row. The presenter loads data in onCreate and calls back showInfo and showDetail. When
 * a row asks for editing, the presenter calls showSummary, which opens the edit page for a result.
 * onActivityResult then hands the edited value or the picked photo back to the presenter.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.DetailContract;
import com.quaralia.app.presenter.ContactInfoPresenter;
import com.quaralia.core.util.common.AvatarUtils;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

/**
 * 个人信息：头像、姓名、部门与联系方式；点头像更换照片，点一行修改该项
 */
public class PersonalInfoActivity extends FrmBaseActivity implements DetailContract.View2 {

    /**
     * Request code for the edit page. Photo picks come back with PhotoPicker.REQUEST_CODE instead,
     * so onActivityResult can tell the two apart.
     */
    private static final int REQUEST_EDIT = 1;

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_ouname)
    TextView tvOuName;
    @BindView(R.id.ll_container)
    LinearLayout llContainer;

    private DetailContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_personalinfo_activity);
        setTitle(getString(R.string.personal_info_title));
        pageControl.onInitFinished();
        presenter = new ContactInfoPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void showDetail(Map<String, String> detail) {
        presenter.addRows(llContainer, detail);
    }

    @Override
    public void showInfo(String photoUrl, String displayName, String ouName) {
        tvName.setText(displayName);
        tvOuName.setText(ouName);
        AvatarUtils.showAvatar(ivHead, tvHead, displayName, photoUrl);
    }

    @Override
    public void showSummary(Map<String, String> row, String currentValue) {
        // The row map supplies the edit page's title and the tag of the field being edited; the
        // edited value comes back under REQUEST_EDIT.
        PersonalInfoEditActivity.go(this, row.get("KEY_TITLE"), row.get("KEY_TAG"), currentValue, REQUEST_EDIT);
    }

    /**
     * 更换头像
     */
    @OnClick(R.id.rl_head)
    public void pickPhoto() {
        PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pages and results without data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_EDIT) {
            presenter.addRow(llContainer, data.getStringExtra("key"), data.getStringExtra("text"));
        } else if (requestCode == PhotoPicker.REQUEST_CODE) {
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (photos != null && !photos.isEmpty()) {
                // Only the first picked photo is used, which matches the picker's limit of one.
                presenter.setTitle(photos.get(0));
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.refresh();
        }
        super.onDestroy();
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, PersonalInfoActivity.class));
    }
}
