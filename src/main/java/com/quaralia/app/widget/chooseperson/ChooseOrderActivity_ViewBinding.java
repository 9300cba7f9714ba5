/*
 * Fills ChooseOrderActivity's bound view fields from views found under a source view, and releases
 * them in unbind. The constructor looks up each id and fails if a required view is missing or has
 * the wrong type. The quoted field name in each lookup is used in that failure message. unbind
 * works once: target is cleared first, so a second call throws IllegalStateException.
 */
package com.quaralia.app.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.quaralia.app.R;

public class ChooseOrderActivity_ViewBinding implements Unbinder{
    /**
     * Holds the activity between binding and unbind; null means the bindings were already
     * released.
     */
    private ChooseOrderActivity target;

    @UiThread
    public ChooseOrderActivity_ViewBinding(ChooseOrderActivity target, View source){
        this.target = target;

        target.ouRv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.choose_order_ou_rv,
                "field 'ouRv'", RecyclerView.class);
        target.llGroup = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_group, "field 'llGroup'",
                LinearLayout.class);
        target.groupRv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.choose_group_rv, "field 'groupRv'",
                RecyclerView.class);
        target.llRoom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_room, "field 'llRoom'",
                LinearLayout.class);
        target.roomRv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.choose_room_rv, "field 'roomRv'",
                RecyclerView.class);
        target.ouLl = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.choose_order_ou_ll, "field 'ouLl'",
                LinearLayout.class);
        target.selectRv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.choose_order_person_rv,
                "field 'selectRv'", RecyclerView.class);
        target.tvRemind = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tvRemind'",
                TextView.class);
        // remindLine is declared as a plain View, so it is looked up without a type check.
        target.remindLine = butterknife.internal.Utils.findRequiredView(source, R.id.remind_line, "field 'remindLine'");
    }

    @Override
    @CallSuper
    public void unbind(){
        ChooseOrderActivity target = this.target;
        if(target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before the fields makes the check above a one-time guard.
        this.target = null;

        target.ouRv = null;
        target.llGroup = null;
        target.groupRv = null;
        target.llRoom = null;
        target.roomRv = null;
        target.ouLl = null;
        target.selectRv = null;
        target.tvRemind = null;
        target.remindLine = null;
    }
}
