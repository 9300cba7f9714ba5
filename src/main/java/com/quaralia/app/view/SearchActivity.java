/*
 * Search screen built on CommonSearchActivity. The nav bar search box submits keywords to a
 * SearchPresenter, which answers through showModules, showMenus and showMessage. showPrompt
 * switches between the prompt panel, the pending footer and the result panel, and showMenus
 * reveals the results once they arrive. Module tiles open a module and close the screen; result
 * rows save the keyword to the search record and open the contact detail. The "TAG" extra written
 * by go() decides which detail variant opens.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.ContactListAdapter;
import com.quaralia.app.adapter.SearchModuleAdapter;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.contract.ModuleContract;
import com.quaralia.app.presenter.SearchPresenter;
import com.quaralia.app.route.ModuleNavigator;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.component.search.SearchRecordView;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;

import java.util.List;
import java.util.Map;

/**
 * 通讯录搜索界面
 */
public class SearchActivity extends CommonSearchActivity implements ModuleContract.IView {

    /**
     * 主界面可搜索模块展示列表
     */
    @BindView(R.id.rv_module)
    RecyclerView rvModule;
    /**
     * 主界面可搜索模块对象展示列表，包括标题
     */
    @BindView(R.id.ll_module)
    View canSearhModuleView;
    /**
     * 结果列表标题按钮
     */
    @BindView(R.id.ll_result_title)
    LinearLayout llResultTitle;
    /**
     * 结果列表外层布局
     */
    @BindView(R.id.sv_result)
    View resultParentView;
    /**
     * 搜索提示展示界面
     */
    @BindView(R.id.ll_prompt)
    View promptParentView;


    private SearchModuleAdapter moduleAdapter;
    /**
     * 搜索结果列表适配器
     */
    private ContactListAdapter resultAdapter;

    private ModuleNavigator moduleLauncher;
    /**
     * Presenter层接口实现
     */
    private ModuleContract.Presenter presenter;
    /**
     * 为1时以选人方式打开详情
     */
    private int sourceType = 0;

    @Override
    public void initViews() {
        setLayout(R.layout.wpl_search_activity);
        // searchRecordView, resultList and footerView are not declared in this class and are
        // looked up by hand, unlike the @BindView fields. They are set before presenter.start()
        // below.
        searchRecordView = (SearchRecordView) this.findViewById(R.id.srv);
        searchRecordView.setSearchRecordListener(this);
        resultList = (RecyclerView) this.findViewById(R.id.rv_result);
        footerView = this.findViewById(R.id.footer);

        rvModule.setHasFixedSize(true);
        rvModule.setNestedScrollingEnabled(false);
        resultList.setHasFixedSize(true);
        resultList.setNestedScrollingEnabled(false);

        moduleLauncher = new ModuleNavigator(pageControl);

        // go() always writes "TAG", using -1 in the two-argument form, so only a caller passing 1
        // gets the four-argument detail call in showMenus. The default of 0 applies only when some
        // other intent starts this screen.
        sourceType = getIntent().getIntExtra("TAG", 0);

        presenter = new SearchPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void onNbSearch(String keyword) {
        super.onNbSearch(keyword);
        // A new search hides any status page and switches to the pending state, with the footer
        // shown and the prompt and results hidden, before submitting the keyword.
        pageControl.getStatusPage().hideStatus();
        showPrompt(false);
        presenter.submit(keyword);
    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        showPrompt(true);
    }

    @Override
    public void showModules(final List<ModuleBean> modules) {
        // An empty module list hides the whole module block, including its title.
        if (modules.isEmpty()) {
            canSearhModuleView.setVisibility(View.GONE);
        } else {
            canSearhModuleView.setVisibility(View.VISIBLE);
            // The adapter and its click listener are built only on the first non-empty call. The
            // listener reads from the modules list of that first call, so later calls change
            // neither what is shown nor what a click opens. Tiles are laid out three per row.
            if (moduleAdapter == null) {
                moduleAdapter = new SearchModuleAdapter(getContext(), modules);
                moduleAdapter.setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                        if (!getActivity().isFinishing()) {
                            moduleLauncher.openModule(modules.get(position).loadBean);
                            // The search screen closes right after openModule is called.
                            getActivity().finish();
                        }
                    }
                });
                rvModule.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rvModule.setAdapter(moduleAdapter);
            }
        }
    }


    @Override
    public void showMenus(List<Map<String, String>> result) {
        resultParentView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
        // Like the module list, the result adapter keeps the first result list. Later calls only
        // pass the new keyword, notify and scroll back to the top.
        if (resultAdapter == null) {
            resultAdapter = new ContactListAdapter(getContext(), result);
            resultAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                    if (!getActivity().isFinishing()) {
                        // The keyword is saved to the search record only when a result is actually
                        // opened, not when it is submitted.
                        searchRecordView.saveRecord(keyword);
                        if (resultAdapter.getItem(position) != null) {
                            // sourceType 1 uses the four-argument ContactDetailActivity.go with
                            // null and 1, and any other value uses the plain form; both read the
                            // row's "userguid".
                            if (sourceType == 1) {
                                ContactDetailActivity.go(getContext(), resultAdapter.getItem(position).get("userguid"), null, 1);
                            } else {
                                ContactDetailActivity.go(getContext(), resultAdapter.getItem(position).get("userguid"));
                            }
                        }
                    }
                }
            });
            resultAdapter.setKeyword(keyword);
            resultList.setLayoutManager(new LinearLayoutManager(getContext()));
            resultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.setKeyword(keyword);
            resultAdapter.notifyDataSetChanged();
            resultList.scrollToPosition(0);
        }
    }
    /**
     * 是否需要设置提示语界面
     * @param isSetPrompt
     */
    public void showPrompt(boolean isSetPrompt) {
        // true shows only the prompt. false hides the prompt and the results and shows the footer
        // until showMenus replaces it with the result panel.
        if (isSetPrompt) {
            promptParentView.setVisibility(View.VISIBLE);
            resultParentView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        } else {
            promptParentView.setVisibility(View.GONE);
            resultParentView.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMessage(String message) {
        // A null or empty message hides the result title row.
        if (TextUtils.isEmpty(message)) {
            llResultTitle.setVisibility(View.GONE);
        } else {
            llResultTitle.setVisibility(View.VISIBLE);
            TextView tvResultTitle = (TextView) llResultTitle.findViewById(R.id.tv_resultTitle);
            tvResultTitle.setText(message);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    public static void go(Context context, boolean setPrompt) {
        // The two-argument form passes tag -1, which never equals 1 in showMenus.
        go(context, setPrompt, -1);
    }

    public static void go(Context context, boolean setPrompt, int tag) {
        // createIntent is given an empty string, and setClass then points the intent at this
        // subclass.
        Intent intent = CommonSearchActivity.createIntent("", setPrompt);
        intent.setClass(context, SearchActivity.class);
        intent.putExtra("TAG", tag);
        context.startActivity(intent);
    }
}
