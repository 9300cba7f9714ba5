/*
 * Keeps the history presenter's loading and tap handling and replaces only the long-press menu.
 * The menu always offers delete, and adds a second entry (R.string.msg_info_read) when the item's
 * status text has no "1". Delete goes through model.loadTab and the second entry through
 * model.loadPage. Each success hides the loader and posts an event with code 16640 rather than
 * updating the view directly, and each failure shows a toast.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.TabContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MessageTypePresenter extends MessageHistoryPresenter {

    public MessageTypePresenter(ActivityControl control, TabContract.TabCallback view) {
        super(control, view);
    }

    @Override
    public void setTabCount(final int position) {
        // Nothing is shown for an out-of-range position or after control has been cleared.
        if (position < model.getItems().size() && control != null) {
            Map<String, Object> msg    = model.getItems().get(position);
            // A missing status counts as "0". String.valueOf accepts any type, so an Integer 1
            // becomes "1". Any status containing "1", such as "1" or "10", gets the delete-only
            // menu; "0" gets both entries.
            String              status = "0";
            if (msg.containsKey("status")) {
                status = String.valueOf(msg.get("status"));
            }
            String[] itemNames;
            if (status.contains("1")) {
                itemNames = new String[]{control.getContext().getString(R.string.delete)};
            }
            else { // 没有已读的
                itemNames = new String[]{control.getContext().getString(R.string.delete), control.getContext().getString(R.string.msg_info_read)};
            }

            DialogHelper.showListDialog(control.getContext(), itemNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The loader appears before the choice is checked. which is the list index: 0
                    // is delete, 1 is the second entry.
                    if (control != null) {
                        control.showLoading();
                    }
                    if (which == 0) {
                        model.loadTab(position, new ResponseCallback() {
                            @Override
                            public void onResponse(Object Object) {
                                if (control != null) {
                                    control.hideLoading();
                                }
                                // The event has no extras in the delete case.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(16640));
                            }

                            @Override
                            public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {
                                if (control != null) {
                                    control.hideLoading();
                                    control.toast(errorMsg);
                                }
                            }
                        });
                    }
                    else if (which == 1) {
                        model.loadPage(position, new ResponseCallback() {
                            @Override
                            public void onResponse(Object Object) {
                                if (control != null) {
                                    control.hideLoading();
                                }
                                Map<String, Object> map = new HashMap<>();
                                // The extras map gets "init"="1" only when the model reports
                                // exactly one item after the call; otherwise the event carries an
                                // empty map.
                                if (model.getTabCount() == 1) {
                                    map.put("init", "1");
                                }
                                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(16640, map));
                            }

                            @Override
                            public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {
                                if (control != null) {
                                    control.hideLoading();
                                    control.toast(errorMsg);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
