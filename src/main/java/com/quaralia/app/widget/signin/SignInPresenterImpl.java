/*
 * Drives the sign-in screen. start() cancels any running tick task, asks the model to upload
 * cached records, then fetches the current datetime from the model. On a reply it shows the time
 * and date, schedules a one-second TickTask on the shared Timer and fetches records 200 ms later.
 * The TickTask hands each tick to the Handler, which advances the model's clock and redraws it.
 * onLocationResult submits a location and reports the outcome in a single reused Dialog, and
 * destroy() cancels the Timer and sets it to null, which the datetime callback checks before
 * scheduling.
 */
package com.quaralia.app.widget.signin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SignInPresenterImpl implements SignInContract.SignInPresenter {

    private SignInContract.SignInView view;

    private ActivityControl activityControl;

    private SignInContract.SignInModel model;

    /**
     * Holds the task most recently scheduled on the timer, so that start() can cancel it before it
     * schedules a new one.
     */
    private TimerTask tickTask;

    /**
     * Runs as a daemon thread. destroy() cancels it and sets it to null, and it is never
     * recreated, so the presenter cannot tick again after that.
     */
    private Timer timer = new Timer(true);

    /**
     * Tied to the looper of the thread that builds the presenter. TickTask runs on the Timer
     * thread and only posts message 1 here, so the model and view are touched on that looper. Each
     * message moves the model's clock forward by one step and shows the new time.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    model.advanceTime();
                    view.showTime(model.getCurrentDatetime());
                    break;
                default:
                    break;
            }
        }
    };

    private Dialog dialog;

    public SignInPresenterImpl(ActivityControl activityControl, SignInContract.SignInView view) {
        this.view = view;
        this.activityControl = activityControl;
        // The model is built from the activity's context and the Intent that launched it.
        model = new SignInRepository(activityControl.getContext(), activityControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        // Without this cancel, a second call to start() would leave two tasks on the same timer
        // and the clock would advance twice per second.
        if (tickTask != null) {
            tickTask.cancel();
        }
        model.uploadCachedRecords();
        loadSignInInfo();
    }

    class TickTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }


    private void loadSignInInfo() {
        activityControl.showLoading();
        model.fetchDatetime(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                // If destroy() ran before the reply arrived, the timer is null and scheduling on
                // it would throw, so the callback stops here.
                if (timer == null) {
                    return;
                }
                if (result != null) {
                    view.showTime(result.toString());
                    view.showDate(result.toString());
                    tickTask = new TickTask();
                    // The first tick comes after 1000 ms and then one every 1000 ms.
                    timer.schedule(tickTask, 1000, 1000);

                    // The loading indicator stays up during this 200 ms wait; loadRecords hides it
                    // when records return or the request fails.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRecords();
                        }
                    }, 200);

                } else {
                    // With a null result no tick task is started and no records are fetched; only
                    // the loading indicator is hidden.
                    activityControl.hideLoading();
                }
            }

            @Override
            public void onFailure(int responseCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                activityControl.hideLoading();
                activityControl.toast(errorMsg);
            }
        });
    }

    private void loadRecords() {
        model.fetchRecords(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                activityControl.hideLoading();
                boolean isEmpty = true;
                // A result whose string form is "" counts as empty, and so does an empty list. For
                // example, a list of 3 items gives showContent(false) followed by showRecords with
                // those items.
                if (result != null && !TextUtils.equals(result.toString(), "")) {
                    List checkinModelList = (List) result;
                    if (checkinModelList.size() != 0) {
                        isEmpty = false;
                        view.showContent(isEmpty);
                        view.showRecords(checkinModelList);
                        return;
                    }
                }
                view.showContent(isEmpty);
            }

            @Override
            public void onFailure(int responseCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                activityControl.hideLoading();
                activityControl.toast(errorMsg);
                // On failure the screen shows its empty state as well as the toast.
                view.showContent(true);
            }
        });
    }

    @Override
    public void destroy() {
        // Call this only once, because timer is null afterwards and a second call would
        // dereference it.
        timer.cancel();
        timer = null;
    }

    @Override
    public void onLocationResult(final String location) {
        model.submitLocation(location, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                // The model's local records are shown right away. When the activity is not
                // finishing, the records are fetched again from the server after the dialog opens.
                view.showRecords(model.getRecords());
                Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                //判断是否有震动
                if (vibrator != null) {
                    vibrator.vibrate(400);
                }
                if (!activityControl.getActivity().isFinishing()) {
                    showResultDialog(true,1);
                    loadRecords();
                }
            }

            @Override
            public void onFailure(int responseCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (!activityControl.getActivity().isFinishing()) {
                    // The response code is passed on as the offline flag; only code 1 adds the
                    // offline message to the failure dialog.
                    showResultDialog(false,responseCode);
                }
            }
        });
    }

    /**
     * The Dialog is created once and reused. If it is already showing, it is dismissed before a
     * freshly inflated layout replaces its content.
     */
    private void showResultDialog(boolean isSuccess,int offline) {
        if (dialog == null) {
            dialog = new Dialog(activityControl.getContext(), R.style.epoint_dialog);
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        View contentV = LayoutInflater.from(activityControl.getContext()).inflate(R.layout.wpl_signin_image_dialog, null);
        TextView tv_title = contentV.findViewById(R.id.tv_title);
        TextView tv_message = contentV.findViewById(R.id.tv_message);
        ImageView iv = contentV.findViewById(R.id.iv);
        android.widget.Button btn = contentV.findViewById(R.id.btn);
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentV, contentParams);
        dialog.setCancelable(true);
        if (isSuccess){
            iv.setImageResource(R.mipmap.img_succeed_checkin);
            tv_title.setText(activityControl.getContext().getString(R.string.signin_success));
            tv_title.setTextColor(activityControl.getContext().getResources().getColor(R.color.text_blue));
            tv_message.setVisibility(View.GONE);
        }else{
            iv.setImageResource(R.mipmap.img_failure_checkin);
            tv_title.setText(activityControl.getContext().getString(R.string.signin_fail));
            tv_title.setTextColor(Color.parseColor("#dc4e79"));

            // For any other code, tv_message keeps the visibility set in the freshly inflated
            // layout.
            if (offline == 1){
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(activityControl.getContext().getString(R.string.signin_offline));
            }
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(contentV);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            // The dialog is 80% of the screen width; on a 1080 px screen, 0.8 × 1080 gives a width
            // of 864 px.
            attributes.width = (int) (0.8 * ActivityUtil.getScreenWidth(activityControl.getContext()));
            dialogWindow.setAttributes(attributes);
        }
        dialog.show();
    }
}
