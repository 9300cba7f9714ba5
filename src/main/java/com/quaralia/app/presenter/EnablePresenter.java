/*
 * Lists groups from the model and toggles a per-group flag. refresh shows loading and loads the
 * groups; 200 ms after a successful response it hides loading and shows them, while a failure
 * hides loading at once and shows a toast. load sends setNoDisturb for one position and redraws
 * the list from the model if that fails. release cancels the delayed redraw and drops the view and
 * control, after which the callbacks do nothing.
 */
package com.quaralia.app.presenter;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.quaralia.app.contact.MsgTypeList;
import com.quaralia.app.contract.ContactListContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.util.Map;

public class EnablePresenter implements ContactListContract.Presenter {
    private ContactListContract.View2 view;
    private ContactListContract.Model model;
    private ActivityControl control;
    /**
     * Created on the first refresh and reused after that; once release sets it to null, the
     * response callback skips the delayed redraw.
     */
    private Handler handler;

    public EnablePresenter(ContactListContract.View2 view, ActivityControl control) {
        this.view = view;
        this.control = control;
        model = new MsgTypeList(control.getContext());
    }

    @Override
    public void refresh() {
        if (control != null) {
            control.showLoading();
        }
        if (handler == null) {
            handler = new Handler();
        }
        model.loadGroups(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                if (handler == null) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null && view != null) {
                            control.hideLoading();
                            view.showGroups(model.getGroups());
                        }
                    }
                }, 200);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                if (control != null) {
                    control.hideLoading();
                    control.toast(errorMsg);
                }
            }
        });
    }

    @Override
    public void load(Boolean o, int position) {
        // position indexes model.getGroups() directly, so it must fall within the list the view
        // was given.
        Map<String, Object> group = (Map) model.getGroups().get(position);
        // A group counts as enabled only when it has an isenable entry that parses to 1; a missing
        // key or any other value gives false.
        Boolean isenable = group.containsKey("isenable") && ParseUtil.toInt(group.get("isenable")) == 1;
        // The request goes out only when that flag and o compare equal with ==, and only while
        // control is set.
        if (isenable == o && control != null) {
            control.showLoading();
            model.setNoDisturb(o, position, new ResponseCallback() {
                @Override
                public void onResponse(Object data) {
                    if (control != null) {
                        control.hideLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                    if (control != null && view != null) {
                        control.hideLoading();
                        // On failure the groups are redrawn from the model so the switch shows the
                        // model's state again; on success nothing changes on screen beyond hiding
                        // loading.
                        view.showGroups(model.getGroups());
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }
}
