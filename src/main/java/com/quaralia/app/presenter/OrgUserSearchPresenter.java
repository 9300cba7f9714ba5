/*
 * Overrides three steps of OrgPresenterImpl and works on the model and params fields it inherits.
 */
package com.quaralia.app.presenter;

import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.ItemContract;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ui.baseactivity.control.ActivityControl;

import java.util.Map;

public class OrgUserSearchPresenter extends OrgPresenterImpl {

    private ActivityControl control;

    public OrgUserSearchPresenter(ActivityControl control, ItemContract.ItemCallback view) {
        super(control, view);
        this.control = control;
    }

    @Override
    public void addParams() {
        // An empty key_lastSynTime config value shows the empty status page, but params is still
        // appended to the model's items either way.
        if (TextUtils.isEmpty(ConfigStore.getConfigValue("key_lastSynTime"))) {
            if (control != null) {
                control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_user_empty));
            }
        }
        model.getItems().add(params);
    }

    @Override
    public void showEmpty() {
        Map<String, String> topHolder = null;
        if (!model.getItems().isEmpty()) {
            // The last item of the model's list, or null when the list is empty, is handed to
            // saveItem at position 0 with this presenter.
            topHolder = (Map) model.getItems().get(model.getItems().size() - 1);
        }
        model.saveItem(0, topHolder, this);
    }

    @Override
    public void showItem(Map<String, String> data) {
        // A null entry is ignored instead of being passed to saveItem.
        if (data == null) {
            return;
        }
        model.saveItem(0, data, this);
    }
}
