/*
 * Opens an activity whose only content is one fragment, named by class in an intent extra. The go
 * methods build the intent, and onCreate creates the fragment by name with all the intent extras
 * as its arguments and adds it to the base content container.
 */
package com.quaralia.ui.baseactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 承载单个Fragment的页面
 */
public class FrmFragmentActivity extends FrmBaseActivity {

    private static final String EXTRA_FRAGMENT = "fragmentClass";

    public static void go(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, FrmFragmentActivity.class);
        // The class name is stored as a string because Fragment.instantiate creates the fragment
        // from its name.
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        context.startActivity(intent);
    }

    /**
     * 按类名打开Fragment，args作为Fragment的参数
     */
    public static void go(Context context, String fragmentClass, Bundle args) {
        Intent intent = new Intent(context, FrmFragmentActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        // Put after args, so a same-named key in args cannot replace the fragment class.
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page hides the base navigation bar, so any title bar has to come from the fragment.
        pageControl.getNbBar().hide();
        // On recreation the fragment manager restores the fragment itself; adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            // Every extra, including the class-name key, becomes the fragment's arguments.
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(com.quaralia.ui.R.id.baseContent, fragment).commit();
        }
    }
}
