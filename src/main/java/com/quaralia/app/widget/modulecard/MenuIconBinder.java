/*
 * Loads the entry menus from ModuleDao on a background task and fills a fixed array of icon views
 * with them, one menu per view in list order. Views beyond the number of menus are hidden. Each
 * shown icon carries its MenuBean as its tag, and a click reads that tag back and asks the
 * ModuleNavigator to open the module the menu holds. Call loadMenus after construction; release
 * drops the view array, so a load that finishes afterwards changes no views.
 */
package com.quaralia.app.widget.modulecard;

import android.view.View;
import android.widget.ImageView;

import com.quaralia.app.bean.MenuBean;
import com.quaralia.app.module.ModuleDao;
import com.quaralia.app.route.ModuleNavigator;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.AsyncTask;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.concurrent.Callable;

public class MenuIconBinder implements View.OnClickListener {
	private AsyncTask taskRunner;
	private ModuleNavigator menuHandler;
	private ImageView[] iconViews;

	/**
	 * 构造
	 * @param activityControl
	 * @param iconViews 将要显示菜单的实际iconview
	 */
	public MenuIconBinder(ActivityControl activityControl, ImageView[] iconViews) {
		menuHandler = new ModuleNavigator(activityControl);
		this.iconViews = iconViews;
		taskRunner = new AsyncTask();
	}

	/**
	 * 加载菜单
	 */
	public void loadMenus() {
		// The list from ModuleDao reaches onSuccess; a null list leaves the icons as they were,
		// and errors are ignored.
		taskRunner.execute(new Callable() {
			@Override
			public Object call() throws Exception {
				return ModuleDao.getEnterMenus();
			}
		}, new TaskCallback<List<MenuBean>>() {
			@Override
			public void onSuccess(List<MenuBean> result) {
				if (result != null) {
					showMenus(result);
				}
			}

			@Override
			public void onError(Throwable e) {

			}
		});
	}

	private void showMenus(List<MenuBean> enterMenus) {
		if (iconViews != null) {
			for (int i = 0; i < iconViews.length; i++) {
				ImageView iconView = iconViews[i];
				// Views and menus are paired by index: with 5 views and 3 menus, views 0 to 2 show
				// menus 0 to 2 and views 3 and 4 are set GONE.
				if (i < enterMenus.size()) {
					iconView.setVisibility(View.VISIBLE);
					MenuBean menuBean = enterMenus.get(i);
					ImageLoader.getInstance().displayImage(
							UserSession.getInstance().resolveUrl((String) menuBean.menulogo), iconView,
							AppContext.getImageOptions(0));
					// The tag is the only link from a clicked view back to its menu, and each load
					// overwrites it.
					iconView.setTag(menuBean);
					iconView.setOnClickListener(this);
				} else {
					iconView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Views whose tag is not a MenuBean, including a null tag, are ignored.
		if (v.getTag() instanceof MenuBean) {
			MenuBean loadBean = (MenuBean) v.getTag();
			menuHandler.openModule(loadBean.loadBean);
		}
	}

	public void release() {
		if (iconViews != null) {
			iconViews = null;
		}
		if (menuHandler != null) {
			menuHandler.release();
			menuHandler = null;
		}

	}
}
