/*
 * Full-screen guide pager. onCreate sets the layout and calls finishIntro, which hides the status
 * and navigation bars and calls setupPager to attach an image adapter for guidePages. Tapping the
 * last page closes the screen for a logged-in user and opens login otherwise.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.ImagePagerAdapter;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class IntroActivity extends FrmBaseActivity implements ImagePagerAdapter.OnPageClickListener {
    @BindView(R.id.vp)
    ViewPager vp;

    private String[] guidePages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wpl_intro_activity);
        finishIntro();
    }

    public void finishIntro() {
        ActivityUtil.setStatusBarVisible(this, false);
        pageControl.getNbBar().hide();
        setupPager();
    }


    public void setupPager() {
        // The adapter is attached only when guidePages has at least one entry; otherwise the pager
        // stays empty.
        if (guidePages != null && guidePages.length > 0) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(pageControl.getContext(), guidePages);
            adapter.setOnPageClickListener(this);
            vp.setAdapter(adapter);
        }
    }

    @Override
    public void onPageClick(View view, int position) {
        // Only the last page reacts, e.g. with three pages only position 2.
        if (position == guidePages.length - 1) {
            if (UserSession.getInstance().isLogin()) {
                finish();
            } else {
                // Not logged in: the login screen opens and this activity is not finished.
                LoginActivity.go(getContext(), true);
            }
        }
    }

    public static void go(Context act) {
        // Starts a new instance with no extras, from any Context.
        Intent intent = new Intent(act, IntroActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }
}
