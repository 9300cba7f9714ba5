/*
 * Runs a search over a model built from the activity intent. start clears the message and, when
 * the model's count is -1, shows its module list. submit sends a query tagged with a request
 * number, then draws the resulting menus or a no-result status page. onDestroy drops the view and
 * control so that late callbacks are ignored.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contact.ContactSearch;
import com.quaralia.app.contract.ModuleContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

public class SearchPresenter implements ModuleContract.Presenter {
    /**
     * Only ever grows; it starts at 0, so the first search is number 1.
     */
    private int requestId = 0;
    private ModuleContract.IView view;
    private ModuleContract.Model model;
    private ActivityControl control;

    public SearchPresenter(ActivityControl control, ModuleContract.IView view) {
        this.control = control;
        this.view = view;
        model = new ContactSearch(control.getActivity().getIntent());
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    @Override
    public void start() {
        if (view != null) {
            view.showMessage(null);
        }
        if (model.getCount() == -1 && view != null) {
            view.showModules(model.getModules());
        }
    }

    @Override
    public void submit(String text) {
        // Must run before onDestroy, since the call below reads control without a null check.
        requestId++;
        // the request id comes back in both callbacks so only the latest search updates the page
        model.loadCount(control.getContext(), text, new ResponseCallback<Integer>() {
            @Override
            public void onResponse(Integer data) {
                // For example, after searches 1 and 2, a late reply carrying 1 fails requestId ==
                // data and is dropped.
                if (view != null && control != null && requestId == data) {
                    // Drawing is also skipped when the activity is gone or already finishing.
                    if (control.getActivity() == null || control.getActivity().isFinishing()) {
                        return;
                    }
                    if (model.getMenus().isEmpty()) {
                        control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.search_no_result));
                    } else {
                        control.getStatusPage().hideStatus();
                        view.showMenus(model.getMenus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                // A failed latest search still shows a toast, and shows the no-result page only
                // when no menus are held from earlier, so earlier results stay on screen.
                if (control != null && requestId == errorCode) {
                    if (control.getActivity() == null || control.getActivity().isFinishing()) {
                        return;
                    }
                    control.toast(errorMsg);
                    if (model.getMenus().isEmpty()) {
                        control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.search_no_result));
                    }
                }
            }
        }, requestId);
    }
}
