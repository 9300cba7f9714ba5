/*
 * Builds one page for a pager: a RelativeLayout root holding a RecyclerView grid with spanCount
 * columns. bindModules fills the grid with modules through a new ModuleCardAdapter and sends item
 * clicks to the given listener. getView hands the root to the pager, and setGravity places the
 * grid inside it, centred by default.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.viewpager.FilePagerAdapter;

import java.util.List;

public class ModuleCardView implements FilePagerAdapter.BasePage {
	private ModuleCardAdapter adapter;
	private RecyclerView recyclerView;
	private Context context;
	private RelativeLayout root;

	public ModuleCardView(Context context, int spanCount) {
		this.context = context;
		root = new RelativeLayout(context);
		root.setGravity(Gravity.CENTER);
		recyclerView = new RecyclerView(context);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, spanCount);
		recyclerView.setLayoutManager(layoutManager);
		// Height wraps content, so the root's gravity decides where a short grid sits.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		recyclerView.setLayoutParams(rlp);
		root.addView(recyclerView);

	}

	public void bindModules(List<ModuleBean> modules, ItemClickListener itemClickListener) {
		// Each call creates a new adapter and replaces the previous one, click listener included.
		adapter = new ModuleCardAdapter(context, modules);
		adapter.setOnItemClickListener(itemClickListener);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public View getView() {
		return root;
	}

	public void setGravity(int gravity) {
		root.setGravity(gravity);
	}
}
