/*
 * Runs a settings screen whose model is built from the activity intent. Two flags, getUserId()
 * equal to 1 and getStatus() equal to 0, reach the view through onSaveResult. start syncs once
 * right away, shows loading, then schedules loadSettings 200 ms later on the handler, which hides
 * loading and redraws. The two toggles send a request only when the requested state differs from
 * the model's, and redraw from the model when the request fails. onSubmit and onCancel close the
 * activity with different result codes, and onReset cancels pending work and drops the view and
 * control.
 */
package com.quaralia.app.presenter;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contact.MsgTypeSettings;
import com.quaralia.app.contract.ProfileContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MsgSettingPresenter implements ProfileContract.ProfileView {
    private ProfileContract.ProfileCallback view;
    private ProfileContract.ProfileModel model;
    private ActivityControl control;

    /**
     * Used only to delay loadSettings; onReset clears it and cancels that delayed call.
     */
    private Handler handler;

    public MsgSettingPresenter(ActivityControl control, ProfileContract.ProfileCallback view) {
        this.control = control;
        this.view = view;
        model = new MsgTypeSettings(control.getContext().getApplicationContext(), control.getActivity().getIntent());
    }

    @Override
    public void start() {
        if (handler == null) {
            handler = new Handler();
        }
        model.syncProfile(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (view != null) {
                    // This first result only redraws; the loading indicator stays up until
                    // loadSettings finishes.
                    view.onSaveResult(model.getUserId() == 1, model.getStatus() == 0);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                if (control != null) {
                    control.toast(errorMsg);
                }
            }
        });

        if (control != null) {
            control.showLoading();
        }
        // If onReset runs before the 200 ms delay ends, it removes this runnable and loadSettings
        // never starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 200);
    }

    private void refresh() {
        model.loadSettings(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (control != null && view != null) {
                    control.hideLoading();
                    view.onSaveResult(model.getUserId() == 1, model.getStatus() == 0);
                }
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
    public void onSubmit() {
        if (control != null) {
            control.showLoading();
        }
        model.loadProfile(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (control != null) {
                    control.hideLoading();
                    EventBus.getDefault().post(new MessageEvent(18432));
                    control.getActivity().setResult(Activity.RESULT_OK);
                    control.getActivity().finish();
                }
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
    public void setSaveEnabled(Boolean o) {
        // Reads as (getUserId() == 1) != o. For example, a current value of 1 counts as true, so
        // asking for true sends nothing and asking for false calls setNotify.
        if (model.getUserId() == 1 != o) {
            if (control != null) {
                control.showLoading();
            }
            model.setNotify(o, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    if (control != null) {
                        control.hideLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                    if (control != null && view != null) {
                        control.hideLoading();
                        control.toast(errorMsg);
                        // Redraws from the model so the toggle returns to the state the model
                        // holds; on success nothing is redrawn, leaving the view as the user set
                        // it.
                        view.onSaveResult(model.getUserId() == 1, model.getStatus() == 0);
                    }
                }
            });
        }
    }

    @Override
    public void setEditable(Boolean o) {
        // The same check for the second flag, where a getStatus() of 0 counts as true. A status of
        // 0 with o false, or any other status with o true, sends updateProfile.
        if (model.getStatus() == 0 != o) {
            if (control != null) {
                control.showLoading();
            }
            model.updateProfile(o, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    if (control != null) {
                        control.hideLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                    if (control != null && view != null) {
                        control.hideLoading();
                        control.toast(errorMsg);
                        view.onSaveResult(model.getUserId() == 1, model.getStatus() == 0);
                    }
                }
            });
        }
    }

    @Override
    public void onCancel() {
        if (control != null) {
            control.showLoading();
        }
        model.uploadAvatar(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                if (control != null) {
                    control.hideLoading();
                    control.toast(control.getActivity().getString(R.string.msg_ingnore_all_success));
                    Map<String, Object> params = new HashMap<>();
                    params.put("init", "1");
                    EventBus.getDefault().post(new MessageEvent(16640, params));
                    // Result code 2 differs from the RESULT_OK used by onSubmit, and the event
                    // carrying init set to "1" is posted before the activity finishes.
                    control.getActivity().setResult(2);
                    control.getActivity().finish();
                }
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
    public void onReset() {
        // Teardown: after this, every callback above finds a null control or view and returns
        // without touching the screen.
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
