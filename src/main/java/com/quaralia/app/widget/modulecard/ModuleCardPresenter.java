/*
 * Keeps the favourite modules (those stored with fav "1") and syncs them with the server module
 * list and its corner-count tips. loadCards fetches the server list; onCardsLoaded merges it on a
 * background task in updateModules, which rewrites the database and the JSON cache only when the
 * list changed. If the database was rewritten, the modules are reloaded from it and then tips are
 * fetched; otherwise tips are fetched for the modules already held. loadTips collects each
 * module's tip type, requests the counts and writes them into the modules and the database. The
 * listener hears each module load, each tip update, and null when no module has a tip type.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.api.AppApi;
import com.quaralia.app.api.CornerCountApi;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.app.module.ModuleDao;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.AsyncTask;
import com.quaralia.core.util.task.ResultCallback;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ModuleCardPresenter {
	/**
	 * 从数据库加载的模块
	 */
	private List<ModuleBean> modules = new ArrayList<>();
	private int spanCount = 4;
	private int fixedColumns = 2;
	private AsyncTask loader;
	private AsyncTask cardLoader;
	public Call<ResponseBody> tipRequest;
	/**
	 * Read once, when the presenter is constructed.
	 */
	private String tipRestUrl = ConfigStore.getConfigValue("tip-rest-url");
	public ResultCallback listener;
	public Call<ResponseBody> request;

	/**
	 * Replaces the held modules with the database favourites and notifies the listener, without
	 * fetching tips.
	 */
	public void loadModules() {
		if (loader == null) {
			loader = new AsyncTask();
		}
		loader.execute(new Callable() {

			@Override
			public Object call() {
				return ModuleDao.getModulesByFav("1");
			}
		}, new TaskCallback<List<ModuleBean>>() {

			@Override
			public void onSuccess(List<ModuleBean> result) {
				modules.clear();
				modules.addAll(result);
				if (listener != null) {
					listener.onResult(result);
				}
			}

			@Override
			public void onError(Throwable e) {

			}
		});
	}

	public void loadCards(final Context context) {
		// One Retrofit Call can run only once, so the stored request is reused while fresh and
		// cloned once it has executed.
		if (request == null) {
			request = AppApi.getModuleList();
		}
		if (request != null && request.isExecuted()) {
			request = request.clone();
		}
		new SimpleRequest(request, new ResponseCallback() {
			@Override
			public void onResponse(Object data) {
				handleCards((JsonArray) data);
			}

			public void handleCards(JsonArray array) {
				onCardsLoaded(array, context);
			}

			@Override
			public void onFailure(int errorCode, String message, JsonObject data) {
				// Failures only show the server message as a toast; the modules are left
				// unchanged.
				ToastUtil.show(context, message);
			}
		}).call();
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	public List<ModuleBean> getModules() {
		return modules;
	}

	public void setSpanCount(int spanCount) {
		this.spanCount = spanCount;
	}

	public int getSpanCount() {
		return spanCount;
	}

	public int getFixedColumns() {
		return fixedColumns;
	}

	/**
	 * lastTipTypes holds the type string behind tipRequest; lastModulesJson holds the last server
	 * module list as JSON text.
	 */
	private String lastTipTypes;
	private String lastModulesJson;

	/**
	 * 加载所有的模块，并刷新提醒
	 */
	private void loadModulesAndTips(final Context context) {
		if (loader == null) {
			loader = new AsyncTask();
		}
		loader.execute(new Callable() {

			@Override
			public Object call() throws Exception {
				return ModuleDao.getModulesByFav("1");
			}
		}, new TaskCallback<List<ModuleBean>>() {

			@Override
			public void onSuccess(List<ModuleBean> result) {
				modules.clear();
				modules.addAll(result);
				if (listener != null) {
					listener.onResult(result);
				}
				loadTips(context);
			}

			@Override
			public void onError(Throwable e) {

			}
		});
	}

	private void onCardsLoaded(final JsonArray array, final Context context) {
		if (cardLoader == null) {
			cardLoader = new AsyncTask();
		}
		cardLoader.execute(new Callable() {

			@Override
			public Object call() throws Exception {
				return updateModules(array);
			}
		}, new TaskCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				//重新加载模块
				if (result) {
					// true means the database now holds the new list, so it is reread before tips
					// are fetched.
					loadModulesAndTips(context);
				} else {
					loadTips(context);
				}

			}

			@Override
			public void onError(Throwable e) {

			}
		});
	}

	private void loadTips(final Context context) {
		String types = "";
		// Builds a string such as "mail;task;" from modules with tip types "mail" and "task"; only
		// a module's first tip-type param counts, and one with an empty value gets its tips reset
		// to 0.
		for (ModuleBean moduleBean : modules) {
			for (ParamBean paramBean : moduleBean.params) {
				if ("tip-type".equals(paramBean.name)) {
					if (!TextUtils.isEmpty(paramBean.value)) {
						types += paramBean.value + ";";
					} else {
						moduleBean.tips = 0;
					}
					break;
				}
			}
		}

		// With no tip types no request is sent, and the listener gets null.
		if (TextUtils.isEmpty(types)) {
			if (listener != null) {
				listener.onResult(null);
			}
			lastTipTypes = types;
			return;
		}
		// The request is rebuilt only when the type string changed; otherwise the previous one is
		// reused or cloned below.
		if (tipRequest == null || !TextUtils.equals(lastTipTypes, types)) {
			tipRequest = CornerCountApi.getCornerCount(tipRestUrl, types);
			lastTipTypes = types;
		}

		if (tipRequest != null && tipRequest.isExecuted()) {
			tipRequest = tipRequest.clone();
		}
		new SimpleRequest(tipRequest, new ResponseCallback() {
			@Override
			public void onResponse(Object data) {
				handleTips((JsonObject) data);
			}

			public void handleTips(JsonObject object) {
				// A missing or non-array cornerlist, or an empty one, updates nothing and does not
				// notify the listener.
				if (object.get("cornerlist") instanceof JsonArray) {
					JsonArray array = object.get("cornerlist").getAsJsonArray();
					if (array.size() > 0) {
						for (int i = 0; i < array.size(); i++) {
							JsonObject cornerObj = array.get(i).getAsJsonObject();
							String type = cornerObj.get("type").getAsString();
							int count = cornerObj.get("count").getAsInt();
							// Each entry sets the count on the first module whose tip type matches
							// and saves it: {type "mail", count 3} gives that module tips 3.
							for (ModuleBean bean : modules) {
								boolean updated = false;
								for (ParamBean paramBean : bean.params) {
									if ("tip-type".equals(paramBean.name)
											&& TextUtils.equals(paramBean.value, type)) {
										bean.tips = count;
										//保存tip到本地
										ModuleDao.updateTips(bean);
										updated = true;
										break;
									}
								}
								if (updated) {
									break;
								}
							}
						}

						if (listener != null) {
							listener.onResult(object);
						}
					}
				}

			}

			@Override
			public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject data) {

			}
		}).setAutoRefreshToken(false).call();
	}

	/**
	 * Runs on the background task; returns true only when the list changed and replaceAllModules
	 * reported a positive result.
	 */
	private boolean updateModules(JsonArray array) {

		if (array != null) {
			String json = array.toString();
			// The list is parsed when nothing has been loaded yet or when its JSON text differs
			// from the cached text.
			if (modules.isEmpty() || !isSameAsCache(json)) {
				Gson gson = new Gson();
				List<ModuleBean> moduleBeans = gson.fromJson(array, new TypeToken<ArrayList<ModuleBean>>() {
				}.getType());
				for (int i = 0; i < moduleBeans.size(); i++) {
					ModuleBean bean = moduleBeans.get(i);
					bean.isFav = 0;
					// A module counts as new when there is no previous JSON or the previous JSON
					// text does not contain its moduleguid as a substring.
					boolean isNew = TextUtils.isEmpty(lastModulesJson) || !lastModulesJson.contains(bean.moduleguid);
					if (isNew) {
						//新加的要排到最后面
						bean.isFav = 1;
						bean.orderNum = 999;
					} else {
						// A known module keeps the order, favourite flag and tip count it has in
						// the held list; one absent from that list stays with isFav 0.
						for (ModuleBean moduleBean : modules) {
							if (bean.moduleguid.equals(moduleBean.moduleguid)) {
								bean.orderNum = moduleBean.orderNum;
								bean.isFav = moduleBean.isFav;
								bean.tips = moduleBean.tips;
								break;
							}
						}
					}
				}
				// The cache is written before the database, so a later identical list is treated
				// as unchanged even if the replace below returned 0.
				lastModulesJson = json;
				ConfigStore.setConfigValue(favCacheKey, json);

				Collections.sort(moduleBeans);
				long result = ModuleDao.replaceAllModules(moduleBeans);

				if (result <= 0) {
					return false;
				} else {
					return true;
				}

			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * One cache entry per platform URL and login id; it is built at construction, so the session
	 * must already hold user info then.
	 */
	private String favCacheKey = UserSession.getInstance().getPlatformUrl()
			+ UserSession.getInstance().getUserInfo().optString("loginid");

	/**
	 * The cached JSON is read from ConfigStore only while the in-memory copy is empty.
	 */
	private boolean isSameAsCache(String result) {
		if (TextUtils.isEmpty(lastModulesJson)) {
			lastModulesJson = ConfigStore.getConfigValue(favCacheKey);
		}
		return TextUtils.equals(lastModulesJson, result);
	}

	/**
	 * Sums only positive counts: tips of 2, 0, -1 and 5 give 7.
	 */
	public int getTotalTips() {
		int totalTip = 0;
		for (ModuleBean bean : modules) {
			if (bean.tips > 0) {
				totalTip += bean.tips;
			}
		}
		return totalTip;
	}
}
