/*
 * Binds five view fields of SearchActivity from a source view and clears them on unbind: the
 * result title row, result panel, prompt panel, module block and module grid. The result list,
 * footer and search record views are not bound here, because SearchActivity.initViews looks those
 * up itself. A second unbind throws because target is already null.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        target.llResultTitle = Utils.findRequiredViewAsType(source, R.id.ll_result_title, "field 'llResultTitle'", LinearLayout.class);
        target.resultParentView = Utils.findRequiredView(source, R.id.sv_result, "field 'resultParentView'");
        target.promptParentView = Utils.findRequiredView(source, R.id.ll_prompt, "field 'promptParentView'");
        target.canSearhModuleView = Utils.findRequiredView(source, R.id.ll_module, "field 'canSearhModuleView'");
        target.rvModule = Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'rvModule'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.llResultTitle = null;
        target.resultParentView = null;
        target.promptParentView = null;
        target.canSearhModuleView = null;
        target.rvModule = null;
    }
}
