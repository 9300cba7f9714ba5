/*
 * ButterKnife binder for MainModuleFragment. The constructor looks up each view by id in source
 * and assigns it to the fragment's fields, and it wires iv_edit_card to goEditCardActivity. unbind
 * undoes all of this and may run only once.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.ObservableScrollView;

public class MainModuleFragment_ViewBinding implements Unbinder {
    private MainModuleFragment target;

    /**
     * Kept so that unbind can clear its click listener.
     */
    private View ivEditCard;

    @UiThread
    public MainModuleFragment_ViewBinding(final MainModuleFragment target, View source) {
        this.target = target;

        // Each lookup fails through ButterKnife when the id is missing or the view has another
        // type; the text names the field in that error.
        target.llSloganParent = Utils.findRequiredViewAsType(source, R.id.ll_slogan, "field 'llSloganParent'",
                LinearLayout.class);
        target.llNbbarParent = Utils.findRequiredViewAsType(source, R.id.ll_nbbar, "field 'llNbbarParent'",
                LinearLayout.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvWeek'", TextView.class);
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'",
                LinearLayout.class);
        target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ObservableScrollView.class);
        target.flag = Utils.findRequiredView(source, R.id.view_flag, "field 'flag'");
        target.llEditCard = Utils.findRequiredViewAsType(source, R.id.ll_edit_card, "field 'llEditCard'",
                LinearLayout.class);

        ivEditCard = Utils.findRequiredView(source, R.id.iv_edit_card, "method 'goEditCardActivity'");
        // DebouncingOnClickListener drops repeat clicks that arrive before the first one is
        // handled, so one tap opens the edit screen once.
        ivEditCard.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goEditCardActivity();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MainModuleFragment target = this.target;
        // A second unbind throws, because target is cleared by the first.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llSloganParent = null;
        target.llNbbarParent = null;
        target.tvDate = null;
        target.tvWeek = null;
        target.ivBg = null;
        target.llContainer = null;
        target.sv = null;
        target.flag = null;
        target.llEditCard = null;

        // Detaches the click listener so that the view no longer refers to the fragment.
        ivEditCard.setOnClickListener(null);
        ivEditCard = null;
    }
}
