/*
 * Loads organisation contacts in one of three modes, chosen by the "type" fragment argument: 0
 * starts from the top unit, 1 from the user's own unit, and 2 loads everything with loadAll. The
 * shared params map holds the current unit id and name and is added to the model's item list at
 * start. All model calls report back to this object as a ResponseCallback. onResponse then decides
 * through checkEmptyState whether the view gets the items or the empty page. clearAll drops the
 * view and control, and the callbacks check for null afterwards.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contact.ContactModel;
import com.quaralia.app.contract.ItemContract;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class OrgPresenterImpl implements ItemContract.ItemView, ResponseCallback {

    private final int type;
    /**
     * Current unit id and name. start clears and fills it, and onResponse writes the same values
     * again for types 0 and 1.
     */
    Map<String, String> params = new HashMap();
    public ItemContract.ItemModel model;
    private ItemContract.ItemCallback view;
    private ActivityControl control;

    public OrgPresenterImpl(ActivityControl control, ItemContract.ItemCallback view) {
        this.control = control;
        this.view = view;
        model = new ContactModel(control.getContext().getApplicationContext());
        // Read once from the fragment arguments, with 0 when the argument is missing; type 2 never
        // fills params.
        type = control.getFragment().getArguments().getInt("type", 0);
    }

    @Override
    public void start() {
        params.clear();
        if (type == 0) {
            // An empty unit id, together with the localized top-unit name, stands for the top of
            // the tree.
            params.put("ouguid", "");
            params.put("ouname", control.getContext().getString(R.string.org_topou));
        } else if (type == 1) {
            params.put("ouguid", UserSession.getInstance().getUserInfo().optString("ouguid"));
            params.put("ouname", UserSession.getInstance().getUserInfo().optString("ouname"));
        }
        addParams();
    }


    @Override
    public void clearAll() {
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    /**
     * Adds the params map as an entry to the model's item list.
     */
    public void addParams() {

        model.getItems().add(params);

    }

    @Override
    public void showEmpty() {

        // Type 2 loads all items; the other types call saveItem with the last entry in getItems(),
        // or null if the list is empty.
        if (type == 2) {
            model.loadAll(this);

        } else {
            Map<String, String> item = null;
            if (!model.getItems().isEmpty()) {
                item = (Map<String, String>) model.getItems().get(model.getItems().size() - 1);
            }
            model.saveItem(1, item, this);
        }
    }

    @Override
    public void refresh() {

        // Only type 2 reloads here; types 0 and 1 do nothing on refresh.
        if (type == 2) {
            model.loadAll(this);
        }
    }

    @Override
    public void showItem(Map<String, String> params) {

        // A null map is ignored; otherwise the given unit goes to saveItem with the same first
        // argument as showEmpty.
        if (params == null) {
            return;
        }
        model.saveItem(1, params, this);
    }

    @Override
    public void setCount(final int position) {

        if (control != null) {
            DialogHelper.showListDialog(control.getContext(), "", true, new String[]{control.getContext().getString(R.string.delete), control.getContext().getString(R.string.contact_show_detail)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    if (which == 0) {
                        // Option 0 calls loadPage with the position, and option 1 opens the detail
                        // page using the "userguid" of the cached item at that position.
                        model.loadPage(position, OrgPresenterImpl.this);

                    } else if (which == 1) {
                        ContactDetailActivity.go(control.getContext(), (String) model.getCachedItems().get(position).get("userguid"));
                    }

                }
            });
        }

    }


    @Override
    public void onResponse(Object response) {

        // Results that arrive while the activity is finishing are dropped.
        if (control != null && control.getActivity().isFinishing()) {
            return;
        }
        if (view != null) {
            if (type == 0) {
                params.put("ouguid", "");
                params.put("ouname", control.getContext().getString(R.string.org_topou));

            } else if (type == 1) {
                params.put("ouguid", UserSession.getInstance().getUserInfo().optString("ouguid"));
                params.put("ouname", UserSession.getInstance().getUserInfo().optString("ouname"));
            }
            // For types 0 and 1 the view gets both item lists when data exists, and onItemsRemoved
            // with the item list when the cached list is empty. onLoading is called in every case
            // where a view exists.
            if (checkEmptyState()) {
                if (type == 0 || type == 1) {
                    view.onItemsAndGroupsLoaded(model.getItems(), model.getCachedItems());
                } else if (type == 2) {
                    view.onItemsLoaded(model.getCachedItems());
                }

            } else {
                if (type == 0 || type == 1) {
                    view.onItemsRemoved(model.getItems());
                }
            }
            view.onLoading();
        }

    }

    @Override
    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {

        if (control != null && view != null) {
            view.onLoading();
            // Shows the empty page if nothing is cached, then a toast with the server message or a
            // default text when that message is empty.
            checkEmptyState();
            control.toast(TextUtils.isEmpty(errorMsg) ? control.getContext().getString(R.string.toast_data_get_error) : errorMsg);
        }

    }


    /**
     * Returns false and shows the empty-state page with a text for the mode when the cached list
     * is empty. Otherwise it hides the page and returns true, and it also returns true when
     * control is null.
     */
    private boolean checkEmptyState() {
        if (control != null) {
            if ((type == 0 || type == 1) && model.getCachedItems().isEmpty()) {
                control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_user_empty));
                return false;
            } else if (type == 2 && model.getCachedItems().isEmpty()) {
                control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_recent_empty));
                return false;
            } else {
                control.getStatusPage().hideStatus();
            }
        }
        return true;
    }

    @Override
    public int getCount() {

        // Returns the mode value 0, 1 or 2, not a number of items.
        return type;
    }

}
