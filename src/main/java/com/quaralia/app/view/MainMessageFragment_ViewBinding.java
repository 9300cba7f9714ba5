/*
 * Connects MainMessageFragment's annotated view fields and its banner click handler to views in
 * the inflated layout. The constructor finds each required view by id and stores it in the
 * fragment; the PC banner view also gets a click listener that calls goLogOutPc. unbind nulls the
 * fields and detaches that listener.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

/**
 * <p>
 * 功能描述: Butter Knife Compiler 注解管理类自动生成，请勿在手动进行修改！ <br>
 */
public class MainMessageFragment_ViewBinding implements Unbinder {
    /**
     * Fragment receiving the views; nulled by unbind to mark the bindings as cleared.
     */
    private MainMessageFragment target;

    /**
     * Kept apart from the fragment field so unbind can still remove the click listener after
     * nulling target.pcState.
     */
    private View pcStateView;

    @UiThread
    public MainMessageFragment_ViewBinding(final MainMessageFragment target, View source) {
        this.target = target;
        target.rvModule = Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'rvModule'", RecyclerView.class);
        target.rvIM = Utils.findRequiredViewAsType(source, R.id.rv_im, "field 'rvIM'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.line = Utils.findRequiredView(source, R.id.parting_line, "field 'line'");
        // One lookup serves both the pcState field and the click binding; the quoted text names
        // both so a missing id reports the two uses.
        View view = Utils.findRequiredView(source, R.id.ll_pcState, "field 'pcState' and method 'goLogOutPc'");
        target.pcState = Utils.castView(view, R.id.ll_pcState, "field 'pcState'", LinearLayout.class);
        pcStateView = view;
        // Debounced, so a quick second tap is ignored rather than calling goLogOutPc twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goLogOutPc();
            }
        });
        target.linePcState = Utils.findRequiredView(source, R.id.line_pcState, "field 'linePcState'");
        target.tvPcState = Utils.findRequiredViewAsType(source, R.id.tv_PcState, "field 'tvPcState'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainMessageFragment target = this.target;
        // A second unbind call fails here because the target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvModule = null;
        target.rvIM = null;
        target.swipeRefreshLayout = null;
        target.line = null;
        target.pcState = null;
        target.linePcState = null;
        target.tvPcState = null;

        // Detaching the listener ends the link from the view back to the fragment through the
        // anonymous class.
        pcStateView.setOnClickListener(null);
        pcStateView = null;
    }
}
