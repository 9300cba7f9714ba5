/*
 * Drives the current user's own profile screen. It shows cached session data at once, fetches the
 * detail record and then re-syncs the user info, builds tappable contact rows, saves a new value
 * and handles quitting. start shows loading and calls loadDetail; whichever way that ends,
 * loadUserInfo runs 200 ms later on the handler, and its callbacks hide the loading indicator.
 * Rows carry their data map as the view tag, which addRow and the click listener read back.
 * refresh is the teardown: it cancels pending handler work and drops the view and control.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contact.PhotoUpdater;
import com.quaralia.app.contract.DetailContract;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactInfoPresenter implements DetailContract.Presenter {
    private DetailContract.View2 view;
    private DetailContract.Model model;
    private ActivityControl control;

    /**
     * Created lazily in start and cleared in refresh; once it is null, no follow-up user info sync
     * is scheduled.
     */
    private Handler handler;

    public ContactInfoPresenter(ActivityControl control, DetailContract.View2 view) {
        this.control = control;
        this.view = view;
        model = new PhotoUpdater(control.getContext().getApplicationContext());
    }

    @Override
    public void start() {
        if (control != null) {
            control.showLoading();
        }
        // Fills the header from the session's stored user info before any network result arrives.
        showUserInfo();
        if (handler == null) {
            handler = new Handler();
        }
        model.loadDetail(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (view != null) {
                    view.showDetail(model.getDetail());
                }
                // The user info sync is chained after the detail load with a 200 ms delay and also
                // runs on failure, so the loading shown in start is hidden by loadUserInfo rather
                // than here.
                if (handler != null) handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUserInfo();
                    }
                }, 200);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                if (control != null) {
                    control.toast(errorMsg);
                }
                if (handler != null) handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUserInfo();
                    }
                }, 200);
            }
        });
    }

    @Override
    public void refresh() {
        if (handler != null) {
            // Removing all callbacks and messages cancels a pending loadUserInfo, so no sync
            // starts after the screen is torn down.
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

    /**
     * On success it hides loading and redraws the header and detail only while both control and
     * view are attached; the failure path needs only control to hide loading and toast.
     */
    private void loadUserInfo() {
        model.syncUserInfo(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (control != null && view != null) {
                    control.hideLoading();
                    showUserInfo();
                    view.showDetail(model.getDetail());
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
    public void addRows(final LinearLayout view, Map<String, String> info) {
        // Builds five rows in fixed order, each pairing a title string with the info key whose
        // value it shows; these keys are what addRow later matches on.
        List<Map<String, String>> rows = new ArrayList<>();
        // Nothing is built or rendered once control is gone, which also keeps renderItems from
        // reading a null control.
        if (control != null) {
            rows.add(buildItem(control.getContext().getString(R.string.contact_mobile_num), info, "mobile"));
            rows.add(buildItem(control.getContext().getString(R.string.contact_office_num), info, "telephoneoffice"));
            rows.add(buildItem(control.getContext().getString(R.string.contact_short_num), info, "shortmobile"));
            rows.add(buildItem(control.getContext().getString(R.string.contact_home_num), info, "telephonehome"));
            rows.add(buildItem(control.getContext().getString(R.string.contact_mail_address), info, "email"));
            renderItems(view, rows);
        }
    }

    @Override
    public void start3() {
        DialogHelper.showConfirmDialog(
                control.getContext(),
                control.getContext().getString(R.string.prompt),
                control.getContext().getString(R.string.user_quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the positive button quits the app through AppContext; no listener
                        // is given for the other button.
                        if (control != null) {
                            AppContext.getInstance().quit((Context) control.getContext());
                        }
                    }
                },
                null
        );
    }

    @Override
    public void setTitle(final String content) {
        if (control != null) {
            control.showLoading();
        }
        // Sends the new content through model.update. On success it redraws the header and detail
        // from the model; on failure it shows the server's message or a fallback.
        model.update(content, new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                if (control != null && view != null) {
                    control.hideLoading();
                    control.toast(control.getContext().getString(R.string.user_change_success));
                    showUserInfo();
                    view.showDetail(model.getDetail());
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                if (control != null) {
                    control.hideLoading();
                    control.toast(TextUtils.isEmpty(errorMsg) ? control.getContext().getString(R.string.user_change_fail) : errorMsg);
                }
            }
        });
    }

    @Override
    public void addRow(LinearLayout view, String key, String row) {
        // Updates the text of one already rendered row in place without rebuilding the list.
        if (TextUtils.isEmpty(key) || view == null) {
            return;
        }

        for (int i = 0; i < view.getChildCount(); i++) {
            Object tag = view.getChildAt(i).getTag();
            // Rows built from null info have no KEY_TAG, so they never match here; the first row
            // whose tag key matches is updated and the search stops.
            if (tag != null && TextUtils.equals(key, ((Map<String, String>) tag).get("KEY_TAG"))) {
                TextView value = (TextView) view.getChildAt(i).findViewById(R.id.tv_value);
                value.setText(row);
                return;
            }
        }
    }

    private void showUserInfo() {
        JSONObject userInfo = UserSession.getInstance().getUserInfo();
        if (view != null) {
            // optString gives an empty string for a missing field, so an absent name shows as
            // blank instead of failing.
            view.showInfo(UserSession.getInstance().getUserPhotoUrl(), userInfo.optString("displayname"), userInfo.optString("ouname"));
        }
    }

    private void renderItems(LinearLayout layout, List<Map<String, String>> list) {
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(control.getContext());
        for (int i = 0; i < list.size(); i++) {
            View itemView = inflater.inflate(R.layout.wpl_textinfo_signline_adapter, null);
            View top = itemView.findViewById(R.id.toplien);
            View middle = itemView.findViewById(R.id.middlelien);
            View bottom = itemView.findViewById(R.id.bottomlien);
            TextView title = (TextView) itemView.findViewById(R.id.tv_title);
            final DrawableText content = (DrawableText) itemView.findViewById(R.id.tv_value);
            // Divider lines: the first row shows the top line, every other row the middle one, and
            // the last row also gets the bottom line. With five rows that is top on row 0, middle
            // on rows 1 to 4 and bottom on row 4; a single row gets top and bottom.
            if (i == 0) {
                top.setVisibility(View.VISIBLE);
            } else {
                middle.setVisibility(View.VISIBLE);
            }
            if (i == list.size() - 1) {
                bottom.setVisibility(View.VISIBLE);
            }
            String itemtitle = list.get(i).get("KEY_TITLE");
            String itemcontent = list.get(i).get("KEY_INFO");
            // The whole row map is the tag, so click handling and addRow can recover the title,
            // value and key from the view alone.
            itemView.setTag(list.get(i));
            title.setText(itemtitle);
            content.setText(itemcontent);
            content.setDrawable(R.mipmap.img_arrows_btn, 3, -1, -1);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until the model has a detail record. The value passed on is
                    // the row's current text, which addRow may have changed since rendering.
                    if (model.getDetail() != null) {
                        if (v.getTag() != null) {
                            DrawableText info = (DrawableText) v.findViewById(R.id.tv_value);
                            if (view != null) {
                                view.showSummary((Map<String, String>) v.getTag(), info.getText().toString());
                            }
                        }
                    }
                }
            });
            layout.addView(itemView);
        }
    }

    /**
     * Builds one row map. When data or key is null, the value is empty and no KEY_TAG is set; when
     * the key is simply absent from data, the value is null.
     */
    private Map<String, String> buildItem(String title, Map<String, String> data, String key) {
        Map<String, String> ret = new HashMap<>();
        ret.put("KEY_TITLE", title);
        if (data != null && key != null) {
            ret.put("KEY_INFO", data.get(key));
            ret.put("KEY_TAG", key);
        } else {
            ret.put("KEY_INFO", "");
        }
        return ret;
    }
}
