/*
 * Screen for choosing and ordering favourite modules. It loads favourite and other modules from
 * ModuleDao, shows each set in its own grid through ModuleCardEditAdapter and lets the favourites
 * be reordered by drag through ModuleCardTouchCallback. A tap on an item's button moves it between
 * the two lists. Finish saves the new state; cancel saves nothing; recover replaces the favourites
 * with a stored default list. The two lists are shared by reference with the adapters and the
 * touch callback, so they are changed in place and then the adapters are notified.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.module.ModuleDao;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModuleCardManageActivity extends FrmBaseActivity implements ItemClickListener {

    @BindView(R.id.rv_fav)
    RecyclerView rvFav;

    @BindView(R.id.rv_other)
    RecyclerView rvOther;

    private ModuleCardEditAdapter favAdapter;
    private ModuleCardEditAdapter otherAdapter;
    /**
     * Loaded on the first recover call and kept for later calls.
     */
    private String recoverJson;
    private List<ModuleBean> favList;
    private List<ModuleBean> otherList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_modulemanage_activity);
        initViews();
    }

    public void initViews() {
        setTitle(getString(R.string.module_manage));
        pageControl.getNbBar().hideNbBack();
        getNbViewHolder().rightTexts[0].setText(getString(R.string.finish));
        getNbViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
        getNbViewHolder().leftText.setText(getString(R.string.cancel));
        getNbViewHolder().leftText.setVisibility(View.VISIBLE);
        // Falls back to 3 columns when no spanCount extra is passed; start() always passes the
        // card's current span count.
        int spanCount = getIntent().getIntExtra("spanCount", 3);

        rvFav.setHasFixedSize(true);
        rvFav.setNestedScrollingEnabled(false);

        rvOther.setHasFixedSize(true);
        rvOther.setNestedScrollingEnabled(false);

        // Favourites and other modules are fetched by their fav flag values "1" and "0".
        favList = ModuleDao.getModulesByFav("1");
        otherList = ModuleDao.getModulesByFav("0");

        favAdapter = new ModuleCardEditAdapter(pageControl.getContext(), favList, true);
        favAdapter.setOnItemClickListener(this);
        rvFav.setItemAnimator(new DefaultItemAnimator());
        rvFav.setLayoutManager(new GridLayoutManager(pageControl.getContext(), spanCount));
        rvFav.setAdapter(favAdapter);

        otherAdapter = new ModuleCardEditAdapter(pageControl.getContext(), otherList, false);
        otherAdapter.setOnItemClickListener(this);
        rvOther.setItemAnimator(new DefaultItemAnimator());
        rvOther.setLayoutManager(new GridLayoutManager(pageControl.getContext(), spanCount));
        rvOther.setAdapter(otherAdapter);

        // Drag is attached only to the favourites grid. The callback gets the same favList and
        // favAdapter, so a drag reorders the very list that onNbRight saves.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ModuleCardTouchCallback(favList, new ArrayList<CardBean>(), favAdapter, 1));
        mItemTouchHelper.attachToRecyclerView(rvFav);
    }

    @Override
    public void onNbRight(View v, int buttonId) {
        super.onNbRight(v, buttonId);
        List<ModuleBean> sortedList = new ArrayList<>();

        // Order numbers count down from the total, with favourites first. For 3 favourites and 2
        // others, the favourites get 5, 4 and 3 and the others get 2 and 1, so list order becomes
        // descending orderNum.
        int orderNum = favList.size() + otherList.size();
        for (ModuleBean module : favList) {
            module.isFav = 1;
            module.orderNum = orderNum;
            sortedList.add(module);
            orderNum--;
        }

        for (ModuleBean module : otherList) {
            module.isFav = 0;
            module.orderNum = orderNum;
            sortedList.add(module);
            orderNum--;
        }

        ModuleDao.updateOrderAndFav(sortedList);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        // No DAO write happens, so the stored order and favourite flags stay as they were.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 恢复默认首页应用。
     */
    @OnClick(R.id.tv_recover)
    public void recover() {
        // The stored value is keyed by the platform URL joined with the user's loginid.
        if (TextUtils.isEmpty(recoverJson)) {
            recoverJson = ConfigStore.getConfigValue(UserSession.getInstance().getPlatformUrl() + UserSession.getInstance().getUserInfo().optString("loginid"));
        }

        if (!TextUtils.isEmpty(recoverJson)) {

            Type type = new TypeToken<ArrayList<ModuleBean>>() {
            }.getType();

            // The parsed list fills favList and otherList is emptied, so after a recover every
            // listed module is a favourite. Sorting uses ModuleBean's natural ordering. Nothing is
            // saved until finish is pressed.
            List<ModuleBean> list = new Gson().fromJson(recoverJson, type);
            favList.clear();
            otherList.clear();

            favList.addAll(list);
            Collections.sort(favList);

            otherAdapter.notifyDataSetChanged();
            favAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // The tag is true when the tap comes from the favourites grid, which moves the item to the
        // end of otherList; false moves it from otherList to the end of favList. A position of -1
        // only refreshes both grids.
        boolean isDelete = (Boolean) view.getTag();
        if (position != -1) {
            if (isDelete) {
                ModuleBean item = favList.get(position);
                favList.remove(position);
                otherList.add(item);
            } else {
                ModuleBean item = otherList.get(position);
                otherList.remove(position);
                favList.add(item);
            }
        }
        otherAdapter.notifyDataSetChanged();
        favAdapter.notifyDataSetChanged();
    }

    /**
     * The caller receives RESULT_OK after a save and RESULT_CANCELED after a cancel, under the
     * given request code.
     */
    public static void start(Fragment fragment, int requestCodeModuleManage, int spanCount) {
        Intent intent = new Intent(fragment.getContext(), ModuleCardManageActivity.class);
        intent.putExtra("spanCount", spanCount);
        fragment.startActivityForResult(intent, requestCodeModuleManage);
    }
}
