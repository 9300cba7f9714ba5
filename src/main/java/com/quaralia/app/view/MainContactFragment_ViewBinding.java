/*
 * Connects MainContactFragment's annotated view fields to views in the inflated layout, and clears
 * them again. The constructor finds each required view by id in the source view and stores it in
 * the matching field; unbind sets the same fields back to null.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

/**
 * <p>
 * 功能描述: Butter Knife Compiler 注解管理类自动生成，请勿在手动进行修改！ <br>
 */
public class MainContactFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled; nulled by unbind to mark the bindings as cleared.
     */
    private MainContactFragment target;

    @UiThread
    public MainContactFragment_ViewBinding(MainContactFragment target, View source) {
        this.target = target;
        // Each lookup fails at once with the quoted field name if the id is absent from the
        // layout; viewSlide is kept as a plain View, while the others are cast to their declared
        // types.
        target.viewSlide = Utils.findRequiredView(source, R.id.view_slide, "field 'viewSlide'");
        target.llSlide = Utils.findRequiredViewAsType(source, R.id.ll_slide, "field 'llSlide'", LinearLayout.class);
        target.tvOrg = Utils.findRequiredViewAsType(source, R.id.tv_org, "field 'tvOrg'", TextView.class);
        target.tvMyOU = Utils.findRequiredViewAsType(source, R.id.tv_myou, "field 'tvMyOU'", TextView.class);
        target.tvRecent = Utils.findRequiredViewAsType(source, R.id.tv_recent, "field 'tvRecent'", TextView.class);
        target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'tvGroup'", TextView.class);
        target.llGroup = Utils.findRequiredViewAsType(source, R.id.ll_group, "field 'llGroup'", LinearLayout.class);
        target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tv_device, "field 'tvDevice'", TextView.class);
        target.llDevice = Utils.findRequiredViewAsType(source, R.id.ll_device, "field 'llDevice'", LinearLayout.class);
        target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.contact_vp, "field 'pagerContainer'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainContactFragment target = this.target;
        // A second unbind call fails here because the target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewSlide = null;
        target.llSlide = null;
        target.tvOrg = null;
        target.tvMyOU = null;
        target.tvRecent = null;
        target.tvGroup = null;
        target.llGroup = null;
        target.tvDevice = null;
        target.llDevice = null;
        target.pagerContainer = null;
    }
}
