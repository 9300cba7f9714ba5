/*
 * A log viewer screen that shows logcat lines filtered by a keyword. It offers a grid of preset
 * module keywords, a search bar, a clear button and multi-select copying. LogcatReader is built in
 * onResume from the level, format and buffer stored in LogPrefUtil, and it posts messages to
 * LogMessageHandler. The handler appends lines, clears the list or trims it. onPause stops and
 * drops both objects, so each resume starts a fresh reader. The keyword is saved through
 * LogPrefUtil and survives restarts; if none is saved, the first module name is stored and used. A
 * long press enters select mode, and the select bar's copy or cancel button leaves it.
 */
package com.quaralia.testtool.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.testtool.R;
import com.quaralia.testtool.adapter.LogAdapter;
import com.quaralia.testtool.adapter.ModuleAdapter;
import com.quaralia.testtool.logcat.LogLine;
import com.quaralia.testtool.logcat.LogcatReader;
import com.quaralia.testtool.util.LogPrefUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.SearchNbControl;
import com.quaralia.ui.widget.NbTextView;
import com.quaralia.ui.widget.recycler.BaseRecyclerAdapter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EpointTestLogActivity extends FrmBaseActivity implements
        View.OnClickListener
{

    /**
     * Bound to the main thread's Looper because it is created in onResume. It is set to null in
     * onPause so that every resume gets a new one.
     */
    private LogMessageHandler logHandler;
    private RecyclerView logRecycler;
    private EditText searchEdit;
    /**
     * A tap at position n in the module grid reads moduleNames[n], so the grid's item order must
     * match this array.
     */
    private String[] moduleNames;
    private String currentSearch;
    private ModuleAdapter moduleAdapter;

    public RecyclerView moduleRecycler;

    public LinearLayout promptLayout;

    public LinearLayout moduleLayout;

    /**
     * Non-null only between onResume and onPause.
     */
    private LogcatReader presenter;

    private LogAdapter logAdapter;

    private RelativeLayout selectBar;

    private NbTextView copyButton;

    private NbTextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_logs);
        // Must be assigned before initViews, because initViews calls resolveSearchKeyword, which
        // may read moduleNames[0].
        moduleNames = new String[]{"OkHttp", "H5Log", "AppLog", "System.out", "com.quaralia.mqttshell.EpointMqttClientServiceImpl", "com.quaralia.im.mqtt"};
        // initViews binds the views that initModuleList and initLogList then configure, so this
        // order is required.
        initViews();
        initModuleList();
        initLogList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (logHandler == null) {
            logHandler = new LogMessageHandler(this);
        }
        if (presenter == null) {
            presenter = new LogcatReader(logHandler, LogPrefUtil.getLevel(this),
                    LogPrefUtil.getFormat(this), LogPrefUtil.getBuffer(this));
        }
        // The reader is started first and then given the keyword. With nothing saved, the keyword
        // is "OkHttp".
        presenter.start();
        if (presenter != null) {
            presenter.setKeyword(resolveSearchKeyword());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the handler and stopping the reader here means no new lines arrive while
        // paused, and onResume rebuilds both with the current preferences.
        logHandler = null;
        if (presenter != null) {
            presenter.stop();
        }
        presenter = null;
    }

    private String resolveSearchKeyword() {
        String keyword = LogPrefUtil.getSearchKeyword(this);
        // Null or empty both fall through. The default is written back so that later reads of the
        // preference see it too.
        if (!TextUtils.isEmpty(keyword))
            return keyword;

        LogPrefUtil.saveSearchKeyword(this, moduleNames[0]);
        return moduleNames[0];
    }

    @Override
    public void onNbSearch(String search) {
        super.onNbSearch(search);
        // An empty search is saved as it is, but the next resolveSearchKeyword call replaces it
        // with moduleNames[0].
        currentSearch = search;
        LogPrefUtil.saveSearchKeyword(this, currentSearch);
        if (presenter != null) {
            presenter.setKeyword(currentSearch);
        }
        hideSearchInput();
    }

    @Override
    public void onClick(View v) {
        // Cancel clears every selection flag before leaving select mode, so the next long press
        // starts with nothing selected.
        if (v == cancelButton) {
            for (int i = 0; i < logAdapter.getItems().size(); i++) {
                if (logAdapter.getItems().get(i).isSelected()) {
                    logAdapter.getItems().get(i).setSelected(false);
                }
            }
            logAdapter.setSelectMode(false);
            logAdapter.notifyDataSetChanged();
            selectBar.setVisibility(View.GONE);
        }
        else if (v == copyButton) {
            // Selected lines are joined in list order, each followed by "\n". For example,
            // selected lines "a" and "b" give "a\nb\n".
            StringBuffer selectedLog = new StringBuffer();
            for (int i = 0; i < logAdapter.getItems().size(); i++) {
                if (logAdapter.getItems().get(i).isSelected()) {
                    selectedLog.append(logAdapter.getItems().get(i).getContent() + "\n");
                    logAdapter.getItems().get(i).setSelected(false);
                }
            }
            // If nothing was selected, the string is empty, copyToClipboard returns early and no
            // toast appears.
            copyToClipboard(selectedLog.toString());
            logAdapter.setSelectMode(false);
            logAdapter.notifyDataSetChanged();
            selectBar.setVisibility(View.GONE);
        }
    }

    private void copyToClipboard(String selectedLog) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || TextUtils.isEmpty(selectedLog)) {
            return;
        }
        ClipData clip = ClipData.newPlainText(getString(R.string.some_logs),
                selectedLog);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(clip);
        Toast.makeText(this, R.string.logs_details_copied, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onBackPressed() {
        // While the search prompt is visible, back only closes it; a second back leaves the
        // screen.
        if (promptLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
        else {
            hideSearchInput();
        }
    }

    @Override
    public void onNbRight(View view, int rightId) {
        super.onNbRight(view, rightId);
        // Right id 0 is the nav bar text that initViews relabels as "clear".
        if (rightId == 0) {
            clearLogs();
        }
    }

    private void initViews() {
        pageControl.getNbBar().getViewHolder().rightTexts[0].setText(getResources().getString(R.string.clear));
        pageControl.getNbBar().getViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
        // 搜索栏的右侧文字默认是"取消"(返回)，这里作"清除"
        pageControl.getNbBar().getViewHolder().rightTexts[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNbRight(v, 0);
            }
        });
        currentSearch = resolveSearchKeyword();
        // The cast assumes the page's nav bar is a SearchNbControl.
        searchEdit = ((SearchNbControl) pageControl.getNbBar()).keyWordEdit;
        searchEdit.setText(currentSearch);
        // While not focusable, a tap opens the prompt through the click listener instead of
        // typing. showSearchInput restores focus in touch mode.
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EpointTestLogActivity.this.showSearchInput();
            }
        });
        moduleRecycler = (RecyclerView) findViewById(R.id.rv_module);// 筛选条件recyclerView
        promptLayout = (LinearLayout) findViewById(R.id.ll_prompt);// 筛选条件外层背景布局容器
        moduleLayout = (LinearLayout) findViewById(R.id.ll_module);
        logRecycler = (RecyclerView) findViewById(R.id.activity_main_recyclerview);// 日志recyclerView
        selectBar = (RelativeLayout) findViewById(R.id.rl_select);
        cancelButton = (NbTextView) findViewById(R.id.btn_select_cancel);
        copyButton = (NbTextView) findViewById(R.id.btn_select_copy);
        cancelButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    private void initModuleList() {
        moduleLayout.setVisibility(View.VISIBLE);
        moduleAdapter = new ModuleAdapter(pageControl.getContext());
        moduleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View view,
                                    int position) {
                // The guard skips taps that arrive while the activity is finishing, which would
                // otherwise save a keyword and restart the search.
                if (!pageControl.getActivity().isFinishing()) {
                    currentSearch = moduleNames[position];
                    searchEdit.setText(currentSearch);
                    searchEdit.setSelection(currentSearch.length());
                    // onNbSearch saves the keyword, sends it to the reader if one is running, and
                    // closes the prompt.
                    onNbSearch(currentSearch);
                    ActivityUtil.hideSoftInput(view);
                }
            }
        });
        moduleRecycler.setLayoutManager(new GridLayoutManager(pageControl.getContext(),
                3));// 创建布局管理
        moduleRecycler.setAdapter(moduleAdapter);
    }

    private void initLogList() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        // The list stacks from the bottom, so the newest lines stay in view, as they do in a
        // terminal.
        mLinearLayoutManager.setStackFromEnd(true);

        logAdapter = new LogAdapter();
        logRecycler.setHasFixedSize(true);
        logRecycler.setLayoutManager(mLinearLayoutManager);
        logRecycler.setAdapter(logAdapter);
        logAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.Adapter adapter,
                                        View view, int position) {
                // A long press only starts select mode; while select mode is already on, a long
                // press does nothing.
                if (!logAdapter.isSelectMode()) {
                    logAdapter.setSelectMode(true);
                    logAdapter.getItems().get(position).setSelected(true);
                    logAdapter.notifyDataSetChanged();
                    selectBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showSearchInput() {
        // The prompt and the log list are shown one at a time, and the clear text is hidden while
        // the prompt is open.
        if (promptLayout.getVisibility() == View.GONE) {
            promptLayout.setVisibility(View.VISIBLE);
            logRecycler.setVisibility(View.GONE);
            searchEdit.setFocusableInTouchMode(true);
            ActivityUtil.showSoftInput(searchEdit);
            pageControl.getNbBar().getViewHolder().rightTexts[0].setVisibility(View.GONE);
        }
    }

    private void hideSearchInput() {
        if (promptLayout.getVisibility() == View.VISIBLE) {
            promptLayout.setVisibility(View.GONE);
            logRecycler.setVisibility(View.VISIBLE);
            searchEdit.setFocusable(false);
            pageControl.getNbBar().getViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
        }
    }

    private void appendLogs(List<LogLine> linesList) {
        // Lines are added after the current last item, then the list scrolls to the new last
        // position.
        int startPosition = logAdapter.getItemCount();
        logAdapter.addItems(startPosition, linesList);
        logRecycler.smoothScrollToPosition(logAdapter.getItemCount() - 1);
    }

    private void clearLogs() {
        // The adapter is emptied at once on the UI thread; the logcat clear command runs on a
        // worker thread.
        logAdapter.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> commandList = new ArrayList<>();
                commandList.add("logcat");
                commandList.add("-c");
                try {
                    // exec returns once the process has started, so the toast below is posted
                    // without waiting for the clear to finish.
                    Runtime.getRuntime().exec(
                            commandList.toArray(new String[commandList.size()]));
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // 没有logcat程序：清空本进程记录的日志
                    LogcatReader.clearAppLog();
                }
                // Toasts must be shown on the UI thread, and this one appears whether exec
                // succeeded or fell back.
                EpointTestLogActivity.this.getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                EpointTestLogActivity.this.toast("清除完成");
                            }
                        });
            }
        }).start();
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a closed activity in
     * memory.
     */
    private static class LogMessageHandler extends Handler
    {

        private final WeakReference<EpointTestLogActivity> activityRef;

        public LogMessageHandler(EpointTestLogActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EpointTestLogActivity activity = activityRef.get();
            // The activity may already have been collected while messages were still queued; those
            // messages are dropped.
            if (activity == null)
                return;

            switch (msg.what) {
                // For what 0, obj must be a List of LogLine; any other type fails at the cast or
                // later in appendLogs.
                case 0:
                    // 新增日志行
                    @SuppressWarnings("unchecked")
                    List<LogLine> data = (List<LogLine>) msg.obj;
                    activity.appendLogs(data);
                    break;
                case 3:
                    activity.logAdapter.clear();
                    break;
                case 2:
                    // 只保留最近500条
                    if (!activity.logRecycler.canScrollVertically(-1))
                        break;
                    if (activity.logAdapter.getItemCount() > 500) {
                        // Passes the number of lines above 500; for example, 620 lines pass 120.
                        activity.logAdapter.removeItems(activity.logAdapter.getItemCount() - 500);
                    }
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    }
}
