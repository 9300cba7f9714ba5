/*
 * Variant of ModuleCard that shows all modules in a single grid with no paging and no indicator.
 * Its initView only sets the title and manage button, so viewPager and pointContainer stay null,
 * and onItemClick then uses the tapped position directly.
 */
package com.quaralia.app.widget.modulecard;

import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.ActivityControl;

public class ModuleCardNoSilde extends ModuleCard {

    public ModuleCardNoSilde(ActivityControl control, OnDataChangedListener listener) {
        super(control, listener);
    }

    @Override
    public void initView() {
        setCardTitle(getContext().getString(R.string.module_fav), R.mipmap.img_apply_common_tag);

        setCardButton(getContext().getString(R.string.manage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleCardManageActivity.start(pageControl.getFragment(), 0, controller.getSpanCount());
            }
        });
    }

    @Override
    public void buildPages() {
        // The column count comes from getPageSize, so fewer modules than the span give fewer,
        // wider columns; for example, 2 modules with a span of 4 give 2 columns.
        int pageSize = getPageSize(controller.getModules().size());
        ModuleCardView cardView = new ModuleCardView(getContext(), pageSize);
        // The minimum height keeps the card from collapsing when there are few or no modules.
        cardView.getView().setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.wpl_module_min_height));
        cardView.bindModules(controller.getModules(), this);
        addCardContent(cardView.getView(), LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
