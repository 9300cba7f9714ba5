/*
 * Connects a ConfigActivity to its inflated layout. The constructor looks up five views by id and
 * stores them in the activity's fields, then wires two buttons to the activity's setH5Debug and
 * setDebug methods; unbind reverses all of it. The constructor needs the layout to exist already,
 * and unbind can succeed only once.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.SwitchButton;

public class ConfigActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind. Once it is null the binding counts as cleared, so a second unbind throws.
     */
    private ConfigActivity target;

    private View h5DebugButton;
    private View debugButton;

    @UiThread
    public ConfigActivity_ViewBinding(final ConfigActivity target, View source) {
        this.target = target;

        // Each lookup throws if source has no view with that id or the view is not of the given
        // class. The quoted text names the field in that error.
        target.lvPlatform = Utils.findRequiredViewAsType(source, R.id.lv_platform, "field 'lvPlatform'", ListView.class);
        target.lvPlugin = Utils.findRequiredViewAsType(source, R.id.lv_plugin, "field 'lvPlugin'", ListView.class);
        target.sb = Utils.findRequiredViewAsType(source, R.id.tb_debug, "field 'sb'", SwitchButton.class);
        target.hdebug = Utils.findRequiredViewAsType(source, R.id.tb_h5debug, "field 'hdebug'", SwitchButton.class);
        target.llDebug = Utils.findRequiredViewAsType(source, R.id.ll_debug, "field 'llDebug'", LinearLayout.class);

        h5DebugButton = Utils.findRequiredView(source, R.id.btn_h5debug, "method 'setH5Debug'");
        // The debouncing listener drops a repeated click that arrives before the earlier one has
        // been handled.
        h5DebugButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setH5Debug();
            }
        });

        debugButton = Utils.findRequiredView(source, R.id.btn_debug, "method 'setDebug'");
        debugButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setDebug();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfigActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.lvPlatform = null;
        target.lvPlugin = null;
        target.sb = null;
        target.hdebug = null;
        target.llDebug = null;

        h5DebugButton.setOnClickListener(null);
        h5DebugButton = null;

        debugButton.setOnClickListener(null);
        debugButton = null;
    }
}
