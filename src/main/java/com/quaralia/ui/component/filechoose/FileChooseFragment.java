/*
 * Shows one directory level of local files in a RecyclerView and hands user actions to a
 * FileListPresenter that is constructed with the fragment itself. As
 * FileListCallback.OnFileListListener, the fragment's onFilesShown and onEmpty fill the list or
 * show the empty status. File check changes come from FileListAdapter, directory taps arrive as
 * onItemClick, and the navigation bar's left image calls goUp. The fragment stays registered on
 * the default EventBus from onActivityCreated to onDestroyView, so that a matching MessageEvent
 * can trigger a refresh.
 */
package com.quaralia.ui.component.filechoose;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.BottomControl;
import com.quaralia.ui.component.filechoose.adapter.FileListAdapter;
import com.quaralia.ui.component.filechoose.callback.FileListCallback;
import com.quaralia.ui.component.filechoose.presenter.FileListPresenter;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileChooseFragment extends FrmBaseFragment implements View.OnClickListener, FileListAdapter.OnCheckListener, FileListCallback.OnFileListListener, ItemClickListener {
    private BottomControl control;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;

    private FileListPresenter presenter;

    /**
     * Creates the fragment with a pageStyle argument of -1 in its arguments bundle.
     */
    public static FileChooseFragment newInstance() {
        FileChooseFragment fragment = new FileChooseFragment();
        Bundle args = new Bundle();
        args.putInt("pageStyle", -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.frm_filechoose_local_fragment);

        EventBus.getDefault().register(this);

        initView();
        // The presenter is created and loaded only after initView, because onFilesShown needs
        // recyclerView and control to be set already.
        presenter = new FileListPresenter(this);

        presenter.load();
    }

    public void initView() {
        // The navigation bar and its back handler exist only when the host is a FrmBaseActivity;
        // otherwise control stays null, and every use of it is guarded.
        if (getActivity() instanceof FrmBaseActivity) {
            control = ((FrmBaseActivity) getActivity()).pageControl.getNbBar();
            control.getViewHolder().leftImage.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.choose_file_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onCheckChanged(int pos, boolean select) {
        presenter.notifyChooseView();
    }

    @Override
    public void onClick(View v) {
        if (control != null) {
            if (v == control.getViewHolder().leftImage) {
                presenter.goUp();
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        presenter.openItem(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent msgEvent) {
        if (FileChoose2Activity.REQUEST_CODE == msgEvent.type) {
            // An identity check on the fragment extra means only the instance named by the sender
            // refreshes when several instances listen for the same request code.
            if (msgEvent.extras != null && msgEvent.extras.get("fragment") == this) {
                presenter.refresh();
            }
        }
    }

    @Override
    public void onFilesShown(List<File> files, Boolean isRootPath) {
        // The adapter is built once and keeps the first list it received; later calls only notify
        // it, so changes show only if they are made to that same list in place.
        if (adapter == null) {
            adapter = new FileListAdapter(getContext(), files);
            recyclerView.setAdapter(adapter);
            adapter.setCheckListener(this);
            adapter.setItemClickListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (control != null) {
            // At the root the back arrow is hidden, since there is no parent to go up to.
            if (isRootPath) {
                control.hideNbBack();
            } else {
                control.showNbBack();
            }
        }
    }

    @Override
    public void onEmpty() {
        getStatusItem().showStatus(R.mipmap.img_file_none_bg, getString(R.string.myfile_empty));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onActivityCreated, so a destroyed view receives no more
        // events.
        EventBus.getDefault().unregister(this);
    }
}
