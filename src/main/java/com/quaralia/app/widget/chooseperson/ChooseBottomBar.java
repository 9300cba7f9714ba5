/*
 * Drives the bottom bar of a person-picking screen: it finds the select-all row, the edit row and
 * the confirm button inside a given root view and mirrors the shared SelectionManager singleton
 * onto them. Callers change the selection through selectItem, selectUser, selectOu or
 * selectSequence. Each of these writes to SelectionManager and then calls refresh, which keeps the
 * confirm label's count and the edit row's visibility in step. Confirming commits the selection
 * asynchronously and, on success, finishes the hosting activity with RESULT_OK. The constructor
 * runs initView at once, so rootView must already contain the four expected child views.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;


import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.DrawableText;
import com.google.gson.JsonObject;

import java.util.Map;

public class ChooseBottomBar implements View.OnClickListener {
    public ActivityControl control;
    public View rootView;

    public LinearLayout selectAllLayout;

    public CheckBox selectAllCheckBox;

    public LinearLayout editLayout;

    public DrawableText confirmButton;

    //全选Listener
    private OnSelectAllListener listener;
    //是否又设置显示selectAll
    private boolean showSelectAll = true;


    public interface OnSelectAllListener {
        void onSelectAllChanged(boolean checked);
    }


    /**
     * The listener may be null; onClick checks for null before calling it.
     */
    public ChooseBottomBar(ActivityControl control, View rootView, OnSelectAllListener listener) {
        this.control = control;
        this.rootView = rootView;
        this.listener = listener;
        initView();
    }

    public void initView() {
        selectAllCheckBox = rootView.findViewById(R.id.choose_person_all_cb);
        selectAllLayout = rootView.findViewById(R.id.ll_chooseall);
        editLayout = rootView.findViewById(R.id.choose_person_edit_ll);
        confirmButton = rootView.findViewById(R.id.choose_person_confirm_dt);

        confirmButton.setClickAnimation(true);

        editLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);


        //底部留出本栏的高度
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this read until the bar has been laid out; read directly, before
                // layout, the height would typically be 0.
                int h = rootView.getHeight();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) control.findViewById(R.id
                        .baseWater).getLayoutParams();
                // The bar's height is added to the baseWater view's current bottom margin rather
                // than replacing it, so that content is not hidden under the bar.
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                        layoutParams.bottomMargin + h);


            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == editLayout) {
            ChooseOrderActivity.go(control.getContext());
        } else if (v == selectAllLayout) {
            // The row flips the checkbox itself and then reports the flipped value, so the
            // listener always receives the new state.
            selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
            if (listener != null) {
                listener.onSelectAllChanged(selectAllCheckBox.isChecked());
            }
        }

        // This check sits outside the if/else chain above; only the confirm button can match it.
        if (v == confirmButton) {
            // Example: with 6 selected and a maximum of 5, only the toast is shown and nothing is
            // committed; with exactly 5 the commit goes ahead.
            if (SelectionManager.getInstance().getSelectedCount() > SelectionManager.getInstance().getMaxCount()) {
                control.toast(control.getContext().getString(R.string.choose_person_more_than_max));
            } else {
                control.showLoading();
                SelectionManager.getInstance().commit(control.getContext(), new ResponseCallback<String>() {
                    @Override
                    public void onResponse(String optString) {
                        control.hideLoading();
                        // The activity's own launch intent is handed back as the result data.
                        control.getActivity().setResult(Activity.RESULT_OK, control.getActivity().getIntent());
                        control.getActivity().finish();
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String error_msg, @Nullable JsonObject error_data) {
                        control.hideLoading();
                        // A null or empty server message falls back to the generic data-error
                        // string.
                        String msg = TextUtils.isEmpty(error_msg) ? control.getContext().getString(R.string
                                .org_user_data_error) : error_msg;
                        control.toast(msg);
                    }
                });
            }


        }
    }


    //公用方法
    public void selectItem(Map<String, String> item, boolean isChecked, RecyclerView.Adapter adapter) {
        // Only the presence of a userguid key decides the branch; any item without that key,
        // whatever else it holds, is passed to selectOu.
        if (item.containsKey("userguid")) {
            selectUser(item, isChecked);
        } else {
            selectOu(item, isChecked, adapter);
        }
    }

    //选择用户
    public void selectUser(Map<String, String> item, boolean isChecked) {
        if (isChecked) {
            SelectionManager.getInstance().addUser(item);
        } else {
            SelectionManager.getInstance().removeUser(item);
        }

        refresh();
    }

    //选择部门
    public void selectOu(Map<String, String> item, boolean isChecked, RecyclerView.Adapter adapter) {
        if (isChecked) {

            SelectionManager.getInstance().addOu(item);
        } else {

            SelectionManager.getInstance().removeOu(item);
        }
        refresh();
    }


    //选择顺序角色
    public void selectSequence(Map<String, String> item, boolean isChecked) {
        if (isChecked) {
            SelectionManager.getInstance().addSequence(item);
        } else {
            SelectionManager.getInstance().removeSequence(item);
        }
        refresh();
    }


    /**
     * This only stores the flag; it takes effect on the next refresh or updateSelectAllView call.
     */
    public void setSelectAllShown(boolean value) {
        this.showSelectAll = value;
    }

    public void setSelectAllShownAndRefresh(boolean value) {
        this.showSelectAll = value;
        updateConfirmButton();
        updateSelectAllView();
    }

    public void refresh() {
        updateConfirmButton();
        updateSelectAllView();
    }


    /**
     * The checkbox is set directly and no listener is told, unlike the row click in onClick;
     * select-all visibility is left as it is.
     */
    public void setAllChecked(boolean value) {
        updateConfirmButton();
        selectAllCheckBox.setChecked(value);
    }

    /**
     * Example: 3 selected with a maximum of 10 shows the confirm label followed by (3/10) in
     * multi-select and (3) in single-select; at 0 the edit row is hidden and the plain label is
     * shown.
     */
    public void updateConfirmButton() {
        int count = SelectionManager.getInstance().getSelectedCount();
        if (count > 0) {
            editLayout.setVisibility(View.VISIBLE);
            if (!SelectionManager.getInstance().singleSelect) {
                confirmButton.setText(control.getContext().getString(R.string.confirm) + "(" + count + "/" +
                        SelectionManager.getInstance().getMaxCount() + ")");
            } else {
                confirmButton.setText(control.getContext().getString(R.string.confirm) + "(" + count + ")");
            }
        } else {
            editLayout.setVisibility(View.GONE);
            confirmButton.setText(control.getContext().getString(R.string.confirm));
        }
    }

    public void updateSelectAllView() {
        //单选，不显示全部选择
        if (SelectionManager.getInstance().singleSelect || showSelectAll == false) {
            selectAllLayout.setVisibility(View.INVISIBLE);
        } else {
            selectAllLayout.setVisibility(View.VISIBLE);
        }

        // This always unchecks select-all, so every refresh after a selection change clears it,
        // even when all items are selected.
        selectAllCheckBox.setChecked(false);
    }


}
