/*
 * Edits one contact field described by the launching activity's intent. start hands the view the
 * field key and title from the model. submit checks the new text against that key, sends it
 * through model.load, and on success returns the key and text to the caller as the activity
 * result. onDestroy drops the view and control, and each callback checks control before touching
 * the screen, so a response that arrives after teardown changes nothing.
 */
package com.quaralia.app.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contact.PersonalInfoEditor;
import com.quaralia.app.contract.SearchContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ValidateUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ContactEditPresenter implements SearchContract.Presenter {
    private SearchContract.IView view;
    private SearchContract.Model model;
    private ActivityControl control;

    public ContactEditPresenter(ActivityControl control, SearchContract.IView view) {
        this.control = control;
        this.view = view;
        // The model reads its field key and title from the intent of the activity that opened this
        // screen, so that activity must exist when the presenter is built.
        model = new PersonalInfoEditor(control.getActivity().getIntent());
    }

    @Override
    public void start() {
        if (view != null) {
            view.showResult(model.getUrl(), model.getTitle());
        }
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
    public void submit(final String o) {
        // The value from model.getUrl() acts as the field key that picks the format check below.
        String key = model.getUrl();
        // An empty string skips every format check, so an empty value goes straight to the save
        // request.
        if (!"".equals(o)) {
            if (TextUtils.equals(key, "mobile")) {
                if (!ValidateUtil.isMobile(o) && control != null) {
                    control.toast(control.getContext().getString(R.string.user_mobile_format_error));
                    return;
                }
            } else if (TextUtils.equals(key, "telephonehome")) {
                if (!ValidateUtil.isTelephone(o) && !ValidateUtil.isMobile(o) && control != null) {
                    control.toast(control.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            } else if (TextUtils.equals(key, "email")) {
                if (!ValidateUtil.isEmail(o) && control != null) {
                    control.toast(control.getContext().getString(R.string.user_email_format_error));
                    return;
                }
            } else if (!ValidateUtil.isNumber(o) && control != null) {
                control.toast(control.getContext().getString(R.string.user_num_format_error));
                return;
            }
        }
        if (control != null) {
            control.showLoading();
        }
        model.load(control.getContext(), o, new ResponseCallback<JsonElement>() {
            @Override
            public void onResponse(JsonElement data) {
                if (control != null) {
                    control.hideLoading();
                    control.toast(control.getContext().getString(R.string.toast_save_success));
                    // The caller gets the field key under the extra named key and the saved text
                    // under text.
                    Intent intent = new Intent();
                    intent.putExtra("key", model.getUrl());
                    intent.putExtra("text", o);
                    control.getActivity().setResult(Activity.RESULT_OK, intent);
                    control.getActivity().finish();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                if (control != null) {
                    control.hideLoading();
                    // Falls back to the generic save-failed message when the server gives none.
                    control.toast(TextUtils.isEmpty(errorMsg) ? control.getContext().getString(R.string.toast_save_fail) : errorMsg);
                }
            }
        });
    }
}
